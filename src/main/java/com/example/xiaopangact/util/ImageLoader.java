/*
 * Loads bitmaps from URLs on one background thread and hands them back on the thread that built
 * the loader, keeping decoded bitmaps in a soft-reference cache keyed by URL. A show method tags
 * the ImageView with its URL and calls loadImageAsyn, which returns a cached bitmap at once or
 * queues a Task and wakes the worker. The worker downloads and decodes queued Tasks in order,
 * caches each result and posts the Task to the handler, which calls the Task's callback. Callbacks
 * compare the URL with the view's tag before drawing.
 */
package com.example.xiaopangact.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 异步加载图片类，包含了图片缓存功能
 */
public class ImageLoader {

    private static final String TAG = "AsynImageLoader";
    private Map<String, SoftReference<Bitmap>> caches;// 保存缓存的集合
    private List<Task> taskQueue;// 工作队列
    private boolean isRunning = false;// 线程运行标记
    /**
     * Created without a Looper argument, so it binds to the thread that constructs the
     * ImageLoader; that thread needs a Looper, and every callback runs on it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Task task = (Task) msg.obj;
            task.callback.loadImage(task.path, task.bitmap);
        }
    };

    public ImageLoader() {
        // Both collections are used by the calling thread and the worker thread, hence the
        // synchronized wrappers.
        caches = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
        taskQueue = Collections.synchronizedList(new ArrayList<Task>());
        isRunning = true;
        new Thread(runnable).start();// 启动图片加载线程
    }

    public void showImageAsyn(ImageView imageView, String url) {
        imageView.setTag(url);
        Bitmap bitmap = loadImageAsyn(url, getImageCallback(imageView));
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public void showRoundCornerImageAsyn(ImageView imageView, String url){
        imageView.setTag(url);
        Bitmap bitmap = loadImageAsyn(url, getRoundCornerImageCallback(imageView));
        if (bitmap != null) {
            // A cache hit is drawn at once with the same 100 by 100 zoom and corner radius 10 that
            // the callback applies to a download, so both paths look alike.
            Bitmap roundBitmap = ImageUtil.getRoundedCornerBitmap(ImageUtil.zoomBitmap(bitmap, 100, 100), 10);
            BitmapDrawable bd = new BitmapDrawable(roundBitmap);
            imageView.setBackgroundDrawable(bd);
        }
    }
    public void showCircleImageAsyn(ImageView imageView, String url) {
        imageView.setTag(url);
        Bitmap bitmap = loadImageAsyn(url, getRoundImageCallback(imageView));
        if (bitmap != null) {
            // Same as the round-corner form but with radius 50, half of the 100-pixel zoomed side.
            Bitmap roundBitmap = ImageUtil.getRoundedCornerBitmap(ImageUtil.zoomBitmap(bitmap, 100, 100), 50);
            BitmapDrawable bd = new BitmapDrawable(roundBitmap);
            imageView.setBackgroundDrawable(bd);
        }
    }

    /**
     * 加载图片
     */
    public Bitmap loadImageAsyn(String path, ImageCallback callback) {
        // 如果缓存过就会从缓存中取出数据
        if (caches.containsKey(path)) {
            SoftReference<Bitmap> reference = caches.get(path);
            Bitmap bitmap = reference.get();
            if (bitmap != null) {
                Log.i(TAG, "return image in cache" + path);
                return bitmap;
            }
            // The stale entry (cleared, or a failed download) is dropped and the download queued again.
            caches.remove(path);
        }
        Task task = new Task();
        task.path = path;
        task.callback = callback;
        Log.i(TAG, "new Task ," + path);
        // Task.equals compares the path only. A second request for a pending path is not
        // queued; its callback is called after the pending one's.
        synchronized (taskQueue) {
            int pending = taskQueue.indexOf(task);
            if (pending < 0) {
                taskQueue.add(task);
            } else {
                Task queued = taskQueue.get(pending);
                final ImageCallback first = queued.callback, second = callback;
                queued.callback = new ImageCallback() {
                    public void loadImage(String path, Bitmap bitmap) {
                        first.loadImage(path, bitmap);
                        second.loadImage(path, bitmap);
                    }
                };
            }
        }
        // 唤醒任务队列
        synchronized (runnable) {
            runnable.notify();
        }
        // Null means the bitmap will arrive later through the callback, not that loading failed.
        return null;
    }

    /**
     * 回调接口
     */

    public interface ImageCallback {

        public void loadImage(String path, Bitmap bitmap);
    }

    /**
     * 回调对象
     */
    private ImageCallback getImageCallback(final ImageView imageView) {
        return new ImageCallback() {
            @Override
            public void loadImage(String path, Bitmap bitmap) {
                // A view reused for another path since keeps that one.
                if (path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        };
    }

    private ImageCallback getRoundImageCallback(final ImageView imageView) {
        return new ImageCallback() {
            @Override
            public void loadImage(String path, Bitmap bitmap) {
                // A failed download arrives with a null bitmap and is skipped here, keeping the
                // view's current background.
                if (bitmap != null && path.equals(imageView.getTag())) {
                    Bitmap roundBitmap = ImageUtil.getRoundedCornerBitmap(ImageUtil.zoomBitmap(bitmap, 100, 100), 50);
                    BitmapDrawable bd = new BitmapDrawable(roundBitmap);
                    imageView.setBackgroundDrawable(bd);
                }
            }
        };
    }

    private ImageCallback getRoundCornerImageCallback(final ImageView imageView) {
        return new ImageCallback() {
            @Override
            public void loadImage(String path, Bitmap bitmap) {
                if (bitmap != null && path.equals(imageView.getTag())) {
                    Bitmap roundBitmap = ImageUtil.getRoundedCornerBitmap(ImageUtil.zoomBitmap(bitmap, 100, 100), 10);
                    BitmapDrawable bd = new BitmapDrawable(roundBitmap);
                    imageView.setBackgroundDrawable(bd);
                }
            }
        };
    }

    /**
     * 加载任务
     */
    class Task {

        String path;
        Bitmap bitmap;
        ImageCallback callback;
        @Override
        public boolean equals(Object o) {
            // Only the path is compared, which is what indexOf in loadImageAsyn relies on; any
            // non-Task argument throws ClassCastException.
            Task task = (Task) o;
            return task.path.equals(path);
        }
    }

    /**
     * 图片加载线程
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            while (isRunning) {
                // 如果任务量大于0则执行任务
                while (taskQueue.size() > 0) {
                    // 获取第一个任务,并将之移除队列
                    Task task = taskQueue.remove(0);
                    try {
                        URL myFileURL = new URL(task.path);
                        HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
                        // Only connecting is limited to 60 seconds; no read timeout is set here.
                        conn.setConnectTimeout(60 * 1000);
                        conn.setDoInput(true);
                        conn.setUseCaches(false);
                        InputStream is = conn.getInputStream();
                        task.bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 将数据添加到缓存
                    caches.put(task.path, new SoftReference<Bitmap>(task.bitmap));
                    // 调用此方法来实现通知图片处理完成,更新图片
                    if (handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.obj = task;
                        handler.sendMessage(msg);
                    }

                }
                // 如果任务队列为空,则令线程等待
                synchronized (this) {
                    try {
                        if (taskQueue.size() == 0) {
                            wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
}
