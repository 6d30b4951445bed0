/*
 * Shows one lecture's details and lets the user add photos, toggle a mark and open reminder,
 * visitor and share screens. onCreate binds the views, puts a "0" entry first in imglist so the
 * photo grid always has an add tile at position 0, and calls loadData. loadData fetches the
 * details on a new thread and posts the reply's error code to a main-thread handler, which calls
 * onSuccess to fill the texts, both grids and the share action. Picking or shooting a photo goes
 * through onActivityResult to uploadImage, which uploads on a new thread and appends the result to
 * imglist and imgArray. The fields object and markObject are written on worker threads and read on
 * the main thread only after a message is posted.
 */
package com.example.xiaopangact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.example.xiaopangact.util.ShowDialog;
import com.example.xiaopangact.util.UploadUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LectureInfActivity extends Activity implements
		OnClickListener {
	/**
	 * Photo grid backed by imglist; the cell at position 0 opens the add-photo dialog and every
	 * other cell opens the viewer.
	 */
	private GridView gallery;
	private ImageView shoucang_img;
	/**
	 * Visitor avatars from the "visitors" array; tapping any avatar opens the full visitor list.
	 */
	private GridView galleryper;// 历史访客
	/**
	 * Query parameters for the detail request; uploadImage later adds "jsonImgs" and posts this
	 * same map, so actId and usrId go with it.
	 */
	private Map<String, String> map;
	private TextView addr, text_shoucang;
	private RelativeLayout share, collection, remind;
	/**
	 * imgArray entry i matches imglist entry i + 1, because imglist has the add tile first.
	 */
	private JSONArray visitors, imgArray;
	private TextView pub, exit, title, time, imgnum;// 发布按钮
	private TextView preson, inf, scan_inf;
	private MyAdapter imgadapter;
	private MyAdapter1 peradapter = new MyAdapter1();
	private String url;
	private ImageView personimg, img_inf;
	/**
	 * Detail reply, set on the loader thread before its message is sent; null until then.
	 */
	private JSONObject object;
	// 收藏接口的返回结果，与讲座详情分开保存
	private JSONObject markObject;
	/**
	 * Starts with the "0" entry for the add tile, followed by small-image paths in server order.
	 */
	private List<String> imglist = new ArrayList<String>();
	private String id;
	private LinearLayout line_, line_h;
	private List<String> visitlist = new ArrayList<String>();
	private String markUrl;
	private Xp xp;
	/**
	 * Upload replies keyed by local file path; the upload thread writes an entry and its handler
	 * reads it.
	 */
	private Map<String, String> imgmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lecture_inf);
		visitors = new JSONArray();
		xp = (Xp) this.getApplication();
		imgadapter = new MyAdapter(this);
		map = new HashMap<String, String>();
		imgmap = new HashMap<String, String>();
		Intent intent = this.getIntent();
		// The "act_id" extra must be present; getExtras() returning null would throw here.
		map.put("actId", intent.getExtras().getString("act_id"));
		// A user who is not logged in is sent as an empty usrId.
		map.put("usrId",
				xp.getUsrId() == null ? "" : xp.getUsrId().toString());
		id = intent.getExtras().getString("act_id");
		url = this.getString(R.string.huodong_detail_url);
		markUrl = this.getString(R.string.mark_act_url);
		getView();
		exit.setOnClickListener(this);
		pub.setOnClickListener(this);
		collection.setOnClickListener(this);
		remind.setOnClickListener(this);

		imgArray = new JSONArray();
		// MyAdapter draws the add-photo picture for the "0" entry.
		imglist.add("0");
		imgadapter.setList(imglist);
		this.gallery.setAdapter(imgadapter);
		// Repeated after every change to imglist so the grid's height follows its new row count.
		City_common.setGridViewHeightBasedOnChildren(gallery, this.line_h);

		this.gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				if (position == 0) {
					final ShowDialog dialog = new ShowDialog(
							LectureInfActivity.this, R.style.dialog);
					dialog.show();
					// The dialog's buttons are static fields of ShowDialog, so listeners are set
					// after show().
					ShowDialog.picture.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							/* 开启Pictures画面Type设定为image */
							intent.setType("image/*");
							/* 使用Intent.ACTION_GET_CONTENT这个Action */
							intent.setAction(Intent.ACTION_GET_CONTENT);
							/*
							 * 取得相片后返回到本画面
							 */
							Intent i = Intent.createChooser(intent, null);
							// Request code 1 marks a gallery pick in onActivityResult.
							LectureInfActivity.this.startActivityForResult(i, 1);
							dialog.dismiss();

						}
					});
					ShowDialog.takephoto
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (Environment.getExternalStorageState()
											.equals(Environment.MEDIA_MOUNTED)) {
										// Fixed file name, overwritten by each capture; kept in a
										// field because onActivityResult reads the photo from this
										// path.
										SD_CARD_TEMP_FILE = Environment
												.getExternalStorageDirectory()
												+ File.separator
												+ "tmpPhoto.jpg";
										Intent takePictureFromCameraIntent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										takePictureFromCameraIntent.putExtra(
												MediaStore.EXTRA_OUTPUT, Uri
														.fromFile(new File(
																SD_CARD_TEMP_FILE)));
										LectureInfActivity.this
												.startActivityForResult(
														takePictureFromCameraIntent,
														3);
										dialog.dismiss();

									} else {

										Toast.makeText(
												LectureInfActivity.this,
												LectureInfActivity.this
														.getString(R.string.sdcard_empty),
												Toast.LENGTH_LONG).show();

									}
								}
							});
				} else {
					// When getShow2G3GImg() is false, tapping a photo does nothing.
					if (LectureInfActivity.this.xp.getShow2G3GImg()) {
						Intent i = new Intent(LectureInfActivity.this,
								ActImgInfActivity.class);
						// Subtract the add tile: tapping position 3 opens imgArray index 2.
						// "total" counts the add tile too, so 3 photos give 4.
						i.putExtra("index", (position - 1));
						i.putExtra("json", imgArray.toString());
						i.putExtra("total", LectureInfActivity.this.gallery
								.getAdapter().getCount());
						startActivity(i);
					}
				}
			}
		});

		this.galleryper.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent i = new Intent(LectureInfActivity.this,
						ActVisitorActivity.class);
				i.putExtra("actId", id);
				startActivity(i);
			}
		});
		// Runs last so the views, adapters and listeners exist before any reply arrives.
		loadData();

	}

	/**
	 * Null until the camera option is chosen; only request code 3 reads it.
	 */
	private String SD_CARD_TEMP_FILE;

	/**
	 * Runs on the main thread once the reply's error is 0. Each step reads object in turn, and the
	 * single catch stops at the first failure: a missing "marked" or "title" key leaves every
	 * later field unset and the share action unbound.
	 */
	public void onSuccess() {
		try {
			if (object.has("imgs")) {
				imgArray = object.getJSONArray("imgs");
				// The count label changes only when there is at least one image.
				if (imgArray.length() > 0) {

					for (int i = 0; i < imgArray.length(); i++) {
						String src = imgArray.getJSONObject(i).getString(
								"simg");
						imglist.add(src);
					}
					// With 3 images the label reads "活动照片(3)".
					imgnum.setText("活动照片($1)".replace("$1",
							String.valueOf(imgArray.length())));
				}
				imgadapter.setList(imglist);
				imgadapter.notifyDataSetChanged();
				City_common.setGridViewHeightBasedOnChildren(gallery,
						this.line_h);
			}
			if (object.has("visitors")) {
				visitors = object.getJSONArray("visitors");
				if (visitors.length() > 0) {

					for (int i = 0; i < visitors.length(); i++) {
						String src = visitors.getJSONObject(i).getString("pic");
						visitlist.add(src);
					}
				}
				// The visitor adapter is attached only here, so the grid stays empty until details
				// load.
				this.peradapter.setList(visitlist);
				this.galleryper.setAdapter(peradapter);
				City_common.setGridViewHeightBasedOnChildren(galleryper,
						this.line_);
			}
			if (object.has("pic")) {
				this.img_inf.setVisibility(View.VISIBLE);
				this.xp.getImage(img_inf, object.getString("pic"));
			}
			// "marked" is required; "1" hides the icon and shows the already-marked text.
			if (object.getString("marked").equals("1")) {
				this.shoucang_img.setVisibility(View.GONE);
				this.text_shoucang.setText(R.string.already_col);
			}
			// Builds the share text from bracketed fields in a fixed order, skipping the optional
			// ones that are missing.
			StringBuilder shareBuilder = new StringBuilder();
			this.title.setText(object.getString("title"));
			shareBuilder.append("【标题】").append(object.getString("title"));
			this.time.setText(object.getString("time"));
			shareBuilder.append("【时间】").append(object.getString("time"));

			this.scan_inf.setText(object.getString("view"));
			this.scan_inf
					.setTextColor(getResources().getColor(R.color.huodong_inf));
			// A missing or empty "actOrg" hides both the speaker text and its icon and leaves it
			// out of the share text.
			if (!object.has("actOrg")
					|| object.getString("actOrg").equals("")) {
				this.preson.setVisibility(View.GONE);
				this.personimg.setVisibility(View.GONE);

			} else {
				this.preson.setText(object.getString("actOrg"));
				shareBuilder.append("【主讲人】").append(object.getString("actOrg"));
			}
			if (object.has("schName")) {
				shareBuilder.append("【学校】").append(object.getString("schName"));
			}
			// A missing "addr" hides the address view and leaves it out of the share text.
			if (!object.has("addr")) {
				this.addr.setVisibility(View.GONE);
			} else {
				shareBuilder.append("【地点】").append(object.getString("addr"));
				this.addr.setText(object.getString("addr"));
			}
			shareBuilder.append("---来自示例网讲座安卓版http://lecture.example");
			final String shareContent = shareBuilder.toString();
			// "detail" is HTML and is shown as styled text.
			Spanned text = Html.fromHtml(object.getString("detail"));
			// share gets no listener before this point, so it is bound only after a load that got
			// this far.
			share.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					// The chooser is started with this flag on the inner send intent.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(Intent.EXTRA_TEXT, shareContent);
					intent.putExtra(Intent.EXTRA_SUBJECT,"讲座信息分享--示例网");
					intent.setType("text/*");
					// 设置分享列表的标题，并且每次都显示分享列表
					startActivity(Intent.createChooser(intent, "分享"));
				}
			});
			this.inf.setText(text);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 图片adapter
	 * 
	 */
	class MyAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		/**
		 * setList stores the caller's list itself, so later changes to imglist show after
		 * notifyDataSetChanged().
		 */
		private List<String> list = new ArrayList<String>();

		public void setList(List<String> list) {
			this.list = list;
		}

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns no item; click handlers work from the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new cell on every call and ignores convertView.
			mInflater = LayoutInflater.from(LectureInfActivity.this);
			if (position < list.size()) {
				convertView = mInflater.inflate(R.layout.fabu_image_adapter,
						null);
				ImageView v = (ImageView) convertView.findViewById(R.id.img);
				// The "0" entry draws a bundled picture; other entries are passed to
				// xp.getRoundCornerImage as image paths.
				if (list.get(position).equals("0")) {
					v.setImageBitmap(BitmapFactory.decodeResource(
							LectureInfActivity.this.getResources(),
							R.drawable.jztp_03));
				} else {
					xp.getRoundCornerImage(v, list.get(position));
				}

			}
			return convertView;
		}

	}

	/**
	 * 用户头像图片adapter
	 * 
	 */
	class MyAdapter1 extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * Holds visitlist by reference; unlike MyAdapter it has no add-tile entry.
		 */
		private List<String> list = new ArrayList<String>();

		public void setList(List<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Same cell logic as MyAdapter with its own layout and no "0" case.
			mInflater = LayoutInflater.from(LectureInfActivity.this);
			if (position < list.size()) {
				convertView = mInflater.inflate(R.layout.fabu_image_adapter1,
						null);
				ImageView v = (ImageView) convertView.findViewById(R.id.img);
				xp.getRoundCornerImage(v, list.get(position));
			}
			return convertView;
		}

	}

	/**
	 * 加载网络数据
	 */
	private void loadData() {

		/**
		 * handler用于接受doget方法返回的数据
		 */
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.what is the reply's "error" field, or -1 when the reply is not valid JSON;
				// any other value is ignored silently.
				switch (msg.what) {
				case 0:
					/**
					 * 数据获取成功后的操作，刷新UI等
					 */
					try {
						// The handler is created on the main thread, so the UI work in onSuccess
						// runs there.
						onSuccess();

					} catch (Exception e) {

					}
					break;
				case -1:
					/**
					 * 数据获取失败后的提示信息及操作
					 */
					Toast.makeText(getApplicationContext(),
							LectureInfActivity.this.getString(R.string.network_err), Toast.LENGTH_SHORT)
							.show();

					break;
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				// Blocking request, so it runs on this worker thread; the address is data_url
				// followed by the detail path.
				String json = xp.doGet(
						LectureInfActivity.this.getString(R.string.data_url) + url,
						map);
				try {
					// object is assigned before the message is sent, so onSuccess sees the new
					// reply.
					object = new JSONObject(json);
					// A reply without an integer "error" throws JSONException and is reported as
					// -1.
					handler.sendEmptyMessage(object.getInt("error"));
				} catch (JSONException e) {
					handler.sendEmptyMessage(-1);

				}

			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-cancelled result is processed. A failure in either branch shows a short error.
		if (resultCode != RESULT_CANCELED) {

			// A gallery pick already carries a content URI, which uploadImage can query directly.
			if (requestCode == 1) {
				try {
					Uri uri = data.getData();
					uploadImage(uri);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), getString(R.string.mark_func_error), Toast.LENGTH_LONG).show();
				}
			} else if (requestCode == 3) {
				try {
					File tempFile = new File(SD_CARD_TEMP_FILE);
					// The camera wrote only a file, so it is added to the media store to get a URI
					// that uploadImage can query for its path.
					Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
							getContentResolver(), tempFile.getAbsolutePath(),
							null, null));
					uploadImage(uri);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), getString(R.string.mark_func_error), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Finds the file path by querying the URI's DATA column, checks the suffix, uploads on a new
	 * thread, and lets a main-thread handler add the result to the grid and save it to the server.
	 */
	private void uploadImage(Uri uri) {
		try {

			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, proj, null,
					null, null);
			// With a null cursor nothing happens, and no message is shown.
			if (cursor != null) {
				int colunm_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// Reads the path from the first row only.
				cursor.moveToFirst();
				final String picPath = cursor.getString(colunm_index);
				cursor.close();
				// Only paths ending in these image suffixes, in any case, are uploaded. Anything
				// else shows a tip and stops here.
				String lowerPath = picPath.toLowerCase();
				// The path is lower-cased first, so "IMG_01.JPEG" passes as "img_01.jpeg".
				if (lowerPath.endsWith("jpg") || lowerPath.endsWith("jpeg")
						|| lowerPath.endsWith("gif")
						|| lowerPath.endsWith("png")
						|| lowerPath.endsWith("pjpeg")) {

				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.pub_img_tip),
							Toast.LENGTH_LONG).show();
					return;
				}
				final File file = new File(picPath);
				Toast.makeText(getApplicationContext(),
						getString(R.string.img_uploading),
						Toast.LENGTH_LONG).show();
				// Created on the main thread, so the grid and toasts are updated there.
				final Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						JSONObject obj;
						try {
							// 如果请求成功
							if (imgmap.get(picPath) != null) {

								// The reply's "saveDir" is used as both the small and large image
								// of the new entry.
								obj = new JSONObject(imgmap.get(picPath));
								imglist.add(obj.getString("saveDir"));
								JSONObject img = new JSONObject();
								img.put("simg", obj.getString("saveDir"));
								img.put("bimg", obj.getString("saveDir"));
								imgArray.put(img);
								// The raw upload reply is posted as "jsonImgs" along with the
								// detail-query parameters.
								map.put("jsonImgs", imgmap.get(picPath));
								// The save request runs on its own thread, and its result is not
								// read; the grid updates without waiting.
								new Thread() {
									@Override
									public void run() {
										xp.doPost(LectureInfActivity.this
												.getString(R.string.data_url)
												+ getString(R.string.save_act_img_url),
												map);
									}
								}.start();
								imgadapter.setList(imglist);
								imgadapter.notifyDataSetChanged();
								City_common.setGridViewHeightBasedOnChildren(
										gallery, line_h);
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.img_uploaded),
										Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							// A reply without "saveDir" lands here and shows the network error.
							e.printStackTrace();
							Toast.makeText(getApplicationContext(),
									getString(R.string.network_err),
									Toast.LENGTH_LONG).show();
						}
					}
				};
				new Thread() {
					@Override
					public void run() {
						// Blocking upload, so it runs on this worker thread.
						String result = UploadUtil.uploadFile(file,
								getString(R.string.img_upload_url));
						// Stored before the message is sent so the handler finds the reply under
						// the same path.
						imgmap.put(picPath, result);
						handler.sendEmptyMessage(0);
					}
				}.start();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run after setContentView and before any listener is set, since it fills every view
	 * field used later.
	 */
	private void getView() {
		this.text_shoucang = (TextView) findViewById(R.id.shoucang);
		this.shoucang_img = (ImageView) findViewById(R.id.shoucang_img);
		this.exit = (TextView) findViewById(R.id.main_exit);
		this.scan_inf = (TextView) findViewById(R.id.scan_inf);
		this.imgnum = (TextView) findViewById(R.id.act_img_num);
		this.pub = (TextView) findViewById(R.id.add);
		this.title = (TextView) findViewById(R.id.title_top);
		this.preson = (TextView) findViewById(R.id.mingxiao_per);
		this.time = (TextView) findViewById(R.id.time_inf);
		this.inf = (TextView) findViewById(R.id.details);
		this.addr = (TextView) findViewById(R.id.addr_inf);
		this.collection = (RelativeLayout) findViewById(R.id.rela_03);
		this.share = (RelativeLayout) findViewById(R.id.rela_04);
		this.remind = (RelativeLayout) findViewById(R.id.rela_05);
		this.gallery = (GridView) findViewById(R.id.act_img);
		this.galleryper = (GridView) findViewById(R.id.history_his);
		this.img_inf = (ImageView) findViewById(R.id.img_inf);
		this.personimg = (ImageView) findViewById(R.id.te_01);
		this.line_h = (LinearLayout) findViewById(R.id.line_h);
		this.line_ = (LinearLayout) findViewById(R.id.line_);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The two analytics agents are resumed here and paused in onPause.
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_exit:
			this.finish();
			break;
		case R.id.rela_03:
			// Marking needs a user that passes filterUser; others get a login prompt.
			if (!xp.filterUser(this)) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.login_first), Toast.LENGTH_SHORT)
						.show();
			} else {
				// Disabled so a second tap cannot start another request; the handler enables it
				// again on any reply.
				collection.setClickable(false);
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						collection.setClickable(true);
						super.handleMessage(msg);
						// 0 means the reply arrived; -1 means it was not valid JSON. Other values
						// only re-enable the button.
						switch (msg.what) {
						case 0:
							int code;
							try {
								// code 0 is a failure, 1 means now marked and 2 means mark
								// removed; a missing "code" is only printed.
								code = markObject.getInt("code");

								switch (code) {
								case 0:
									collection.setClickable(true);
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.mark_func_error),
											Toast.LENGTH_SHORT).show();
									break;
								case 1:
									shoucang_img.setVisibility(View.GONE);
									text_shoucang.setText(R.string.already_col);
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.mark_succed),
											Toast.LENGTH_SHORT).show();
									break;
								case 2:
									// A removed mark shows the icon and the mark text again.
									shoucang_img.setVisibility(View.VISIBLE);
									text_shoucang
											.setText(R.string.func_shoucang);
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.mark_cancel_succed),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {

								e.printStackTrace();
							}

							break;
						case -1:
							/**
							 * 数据获取失败后的提示信息及操作
							 */
							Toast.makeText(getApplicationContext(),
									getString(R.string.network_err),
									Toast.LENGTH_SHORT).show();

							break;
						}
					}
				};

				new Thread() {
					@Override
					public void run() {
						Map<String, String> markmap = new HashMap<String, String>();
						markmap.put("markId", id);
						markmap.put("usrId", xp.getUsrId().toString());
						String json = xp
								.doGet(getString(R.string.data_url) + markUrl,
										markmap);
						try {
							// Kept in markObject so the mark reply does not replace the detail
							// reply in object.
							markObject = new JSONObject(json);
							handler.sendEmptyMessage(markObject.getInt("error"));
						} catch (JSONException e) {
							handler.sendEmptyMessage(-1);

						}

					}
				}.start();
			}
			break;
		case R.id.add:

			// Users who fail filterUser get no message, and nothing opens.
			if (xp.filterUser(this) == true) {

				Intent i = new Intent(LectureInfActivity.this,
						PubStepActivity.class);
				startActivity(i);
			}

			break;
		case R.id.rela_05:
			Intent i = new Intent(LectureInfActivity.this,
					ActRemindActivity.class);
			// The extras are read in order. The speaker is optional, as in the detail view; another
			// missing key, or a detail not yet loaded, stops the remaining extras from being added,
			// but the reminder screen still opens.
			try {
				// The title travels under the key "schName"; optString gives "" when "actOrg" is
				// missing.
				i.putExtra("schName", object.getString("title"));
				i.putExtra("comName", object.optString("actOrg"));
				i.putExtra("startTime", object.getString("time"));
				i.putExtra("addrData", object.getString("addr"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			startActivity(i);

			break;
		}
	}
}
