/*
 * Runs a form for writing and publishing an event post with a title, a type, start and end times,
 * an address, people, a description and a grid of pictures. Each picture is uploaded on its own as
 * soon as it is picked, from the gallery or the camera. The server's reply for each picture is
 * kept in imgmap, keyed by its local path, while list and imgs drive the grid. Publishing checks
 * the fields on a background thread, then posts them with every stored picture reply, and a
 * UI-thread Handler turns the result code into a toast. A picture is only sent with the post if
 * its upload has finished before publish is pressed.
 */
package com.example.xiaopangact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baidu.mobstat.StatService;
import com.example.xiaopangact.util.FilterAdapter;
import com.example.xiaopangact.util.ShowDialog;
import com.example.xiaopangact.util.StringUtil;
import com.example.xiaopangact.util.UploadUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PubStepActivity extends Activity implements OnClickListener {

	/**
	 * Tapping it switches between two panels; each tap flips flag, which picks the level value
	 * sent on publish.
	 */
	private ViewFlipper vf;
	private TextView exit, pub;
	private EditText title_inf, act_inf, start_time, end_time, ren_inf,
			addrI_inf, des_inf;
	/**
	 * True at start and after every even number of flipper taps. For example, one tap makes it
	 * false, so "level" is sent as "3".
	 */
	private boolean flag = true;

	private MyAdapter adapter = new MyAdapter();
	private GridView gallery;

	private PopupWindow popupWindow;
	private ListView lv_group;
	private View view;

	/**
	 * typeId stays null until a type is picked from the popup, and publishing is refused while it
	 * is null.
	 */
	public String typeName, typeId;
	private LinearLayout line_h;

	final int BEGIN_DATE_DIALOG = 1;
	final int BEGIN_TIME_DIALOG = 2;
	final int END_DATE_DIALOG = 3;
	final int END_TIME_DIALOG = 4;

	private Xp xp;

	/**
	 * imgs holds local file paths, while list holds the "0" add-tile sentinel at index 0 and then
	 * one stored path per picture, so list index i matches imgs index i - 1.
	 */
	private List<String> imgs = new ArrayList<String>();
	private List<String> list = new ArrayList<String>();
	/**
	 * Written by upload threads and read by the UI and publish threads, hence the synchronized
	 * wrapper. Each value is the raw upload reply, which may be null.
	 */
	private Map<String, String> imgmap = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Set just before the camera starts and read back in onActivityResult to find the photo the
	 * camera wrote.
	 */
	private String SD_CARD_TEMP_FILE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		xp = (Xp) getApplication();
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pubstep);
		getView();
		init();
		exit.setOnClickListener(this);
		pub.setOnClickListener(this);
		start_time.setOnClickListener(this);
		end_time.setOnClickListener(this);
		vf.setOnClickListener(this);
		gallery.setAdapter(adapter);
		// Resizes the grid to fit its rows, because the grid sits inside another layout; this is
		// repeated after every add or delete.
		City_common.setGridViewHeightBasedOnChildren(gallery, line_h);
		act_inf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showWindow(v, 150, 0, getTypeArray());
			}
		});
		gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Position 0 is always the add tile from init(); every other position is an
				// uploaded picture.
				if (position == 0) {
					// 上传图片
					if (imgs.size() <= 8) {
						final ShowDialog dialog = new ShowDialog(
								PubStepActivity.this, R.style.dialog);
						dialog.show();
						// The buttons are reached through static fields of ShowDialog, so the
						// listeners are attached after show().
						ShowDialog.picture
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setType("image/*");
										intent.setAction(Intent.ACTION_GET_CONTENT);
										Intent i = Intent.createChooser(intent,
												null);
										// Request code 1 marks a gallery pick in onActivityResult.
										startActivityForResult(i, 1);
										dialog.dismiss();
									}
								});
						ShowDialog.takephoto
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// The camera writes to a file on external storage, so
										// without a mounted card only a toast is shown.
										if (Environment
												.getExternalStorageState()
												.equals(Environment.MEDIA_MOUNTED)) {
											// 调用系统相机进行拍照
											SD_CARD_TEMP_FILE = Environment
													.getExternalStorageDirectory()
													+ File.separator
													+ "tmpPhoto.jpg";
											Intent takePictureFromCameraIntent = new Intent(
													"android.media.action.IMAGE_CAPTURE");
											takePictureFromCameraIntent
													.putExtra(
															MediaStore.EXTRA_OUTPUT,

															Uri.fromFile(new File(
																	SD_CARD_TEMP_FILE)));
											// Request code 2 marks a camera shot in
											// onActivityResult.
											startActivityForResult(
													takePictureFromCameraIntent,
													2);
											dialog.dismiss();
										} else {
											Toast.makeText(
													PubStepActivity.this,
													getString(R.string.sdcard_empty),
													Toast.LENGTH_LONG).show();
										}
									}
								});

					}
				} else {
					// 删除图片
					final int posotion = position;
					Dialog dialog = new AlertDialog.Builder(PubStepActivity.this)
							.setTitle(getString(R.string.dialog_tip))
							.setMessage(getString(R.string.dialog_delimg))
							.setPositiveButton(getString(R.string.dialog_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 删除图片信息
											list.remove(posotion);
											imgs.remove(posotion - 1);
											adapter.notifyDataSetChanged();
											City_common
													.setGridViewHeightBasedOnChildren(
															gallery, line_h);
										}
									})
							.setNegativeButton(R.string.dialog_cancel, null)
							.create();
					dialog.show();
				}
			}
		});
		// This replaces the listener set on pub earlier, so a publish click runs this handler and
		// not the activity's onClick.
		pub.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (xp.filterUser(PubStepActivity.this)) {
					// Created on the UI thread, so the toasts and finish() in handleMessage run
					// there even though the work thread sends the codes.
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// Every reply re-enables the button that the click disabled, so
							// another attempt is possible.
							pub.setClickable(true);
							// -1 means a reply that is not JSON, 0 and 1 are plain failure and
							// success replies, 3 to 6 are local checks, and a JSON "error" value
							// is passed through as the code.
							switch (msg.what) {
							case -1:
								Toast.makeText(getApplicationContext(),
										getString(R.string.network_err), Toast.LENGTH_SHORT)
										.show();
								break;
							case 0:
								Toast.makeText(getApplicationContext(),
										getString(R.string.pub_failed), Toast.LENGTH_SHORT)
										.show();
								break;
							case 1:
								Toast.makeText(getApplicationContext(),
										getString(R.string.pub_succed), Toast.LENGTH_SHORT)
										.show();
								finish();
								break;
							case 3:
								Toast.makeText(getApplicationContext(),
										getString(R.string.pub_title_empty), Toast.LENGTH_SHORT)
										.show();
								break;
							case 4:
								Toast.makeText(getApplicationContext(),
										"开始时间不能晚于结束时间", Toast.LENGTH_SHORT).show();
								break;
							case 5:
								Toast.makeText(getApplicationContext(),
										"请选择活动开始时间和结束时间", Toast.LENGTH_SHORT).show();
								break;
							case 6:
								Toast.makeText(getApplicationContext(),
										"请选择活动类型", Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
							}
						}
					};
					// Disabled before the thread starts so a second tap cannot send the post twice
					// while the first is in flight.
					pub.setClickable(false);
					new Thread() {
						@Override
						public void run() {
							String title = title_inf.getText().toString()
									.trim();
							if (!StringUtil.isBlank(title)) {
								// 活动开始时间
								String beginHour = start_time.getText()
										.toString().trim();
								// 结束时间
								String endHour = end_time.getText().toString()
										.trim();
								// Both times must match this pattern. An empty or half-filled
								// field fails to parse and gives code 5.
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm");
								try {
									Date begin = sdf.parse(beginHour);
									Date end = sdf.parse(endHour);
									// after() is strict, so equal start and end times are
									// accepted.
									if (begin.after(end)) {
										handler.sendEmptyMessage(4);
										return;
									}
								} catch (ParseException e) {
									handler.sendEmptyMessage(5);
									return;
								}

								if (typeId == null) {
									handler.sendEmptyMessage(6);
									return;
								}
								// The first map holds the form fields, and each later map holds
								// one picture reply under "jsonImgs".
								List<Map<String, String>> paramList = new ArrayList<Map<String, String>>();
								Map<String, String> map = new HashMap<String, String>();
								// 标题
								map.put("title", title);
								// 活动开始时间
								map.put("beginHours", start_time.getText()
										.toString().trim());
								// 活动结束时间
								map.put("endHours", end_time.getText()
										.toString().trim());
								// 活动地址
								map.put("actAddr", addrI_inf.getText()
										.toString().trim());
								// 活动人员
								map.put("actPer", ren_inf.getText().toString()
										.trim());
								// 活动机构
								map.put("actOrg", ren_inf.getText().toString()
										.trim());
								// 活动内容
								map.put("actBody", des_inf.getText().toString()
										.trim());
								// 用户id
								map.put("userId", xp.getUsrId().toString());
								// 活动类型id
								map.put("typeId", typeId);
								if (flag) {
									map.put("level", "2");
								} else {
									map.put("level", "3");
								}
								paramList.add(map);
								for (int i = 0; i < imgs.size(); i++) {
									// Pictures whose upload has not finished yet, or whose reply
									// is null or "0", are left out of the post.
									if (imgmap.get(imgs.get(i)) != null
											&& !imgmap.get(imgs.get(i)).equals(
													"0")) {
										Map<String, String> imgParam = new HashMap<String, String>();
										imgParam.put("jsonImgs",
												imgmap.get(imgs.get(i)));
										paramList.add(imgParam);
									}
								}
								// The reply is "1" for success, "0" for failure, or else a JSON
								// object with an "error" code.
								String json = xp
										.doPost(
												getString(R.string.data_url)
														+ getString(R.string.act_save_url),
												paramList);
								if (json.equals("1")) {
									handler.sendEmptyMessage(1);
									return;
								} else if (json.equals("0")) {
									handler.sendEmptyMessage(0);
									return;
								} else {
									try {
										JSONObject object = new JSONObject(
												json);
										// An error value of 0 closes the screen directly. Any
										// other value goes to the handler, where unmatched codes
										// show nothing.
										if (object.getInt("error") == 0) {
											finish();
										} else {
											handler.sendEmptyMessage(object
													.getInt("error"));
										}
									} catch (JSONException e) {
										handler.sendEmptyMessage(-1);
									}

								}
							} else {
								// 系统提示标题不能为空
								handler.sendEmptyMessage(3);
							}
						}
					}.start();
				}
			}
		});
		// A caller can pass directPhoto=true to open the camera as soon as the screen is built.
		Intent i = getIntent();
		if (i.hasExtra("directPhoto")) {
			if (i.getBooleanExtra("directPhoto", false)) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 调用系统相机进行拍照
					SD_CARD_TEMP_FILE = Environment
							.getExternalStorageDirectory() + File.separator
							+ "tmpPhoto.jpg";
					Intent takePictureFromCameraIntent = new Intent(
							"android.media.action.IMAGE_CAPTURE");
					takePictureFromCameraIntent.putExtra(
							MediaStore.EXTRA_OUTPUT,

							Uri.fromFile(new File(SD_CARD_TEMP_FILE)));
					startActivityForResult(takePictureFromCameraIntent, 2);
				} else {
					Toast.makeText(PubStepActivity.this,
							getString(R.string.sdcard_empty), Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	/**
	 * Any exception, such as a missing data intent or a failed media-store insert, shows the error
	 * toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or camera adds nothing. Request 1 is the
		// gallery chooser and 2 is the camera.
		if (resultCode != RESULT_CANCELED) {
			try {
				if (requestCode == 1) {
					Uri uri = data.getData();
					uploadImage(uri);
				} else if (requestCode == 2) {
					File f = new File(SD_CARD_TEMP_FILE);
					// The camera file is added to the media store, and the returned URI string is
					// parsed so uploadImage can query it like a gallery pick.
					Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
							getContentResolver(), f.getAbsolutePath(), null,
							null));
					uploadImage(uri);
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.mark_func_error), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Looks up the file path behind a content URI, checks its extension, and uploads it on a
	 * background thread. The grid is updated only when the handler finds a stored reply.
	 */
	private void uploadImage(Uri uri) {
		try {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, projection, null,
					null, null);
			if (cursor != null) {
				int colunm_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// Only the first row is read, since a single image URI is expected to give one
				// row.
				cursor.moveToFirst();
				final String picPath = cursor.getString(colunm_index);
				cursor.close();
				// A null path, or a name not ending in jpg, jpeg, gif, png or pjpeg, is rejected
				// with a tip toast.
				if (picPath == null || !picPath.endsWith("jpg") && !picPath.endsWith("jpeg")
						&& !picPath.endsWith("gif") && !picPath.endsWith("png")
						&& !picPath.endsWith("pjpeg")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.pub_img_tip), Toast.LENGTH_LONG)
							.show();
				} else {
					final File file = new File(picPath);
					Toast.makeText(getApplicationContext(),
							getString(R.string.img_uploading),
							Toast.LENGTH_LONG).show();
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// A null reply adds nothing to the grid, though the uploaded toast is
							// still shown below.
							if (imgmap.get(picPath) != null) {
								try {
									JSONObject obj = new JSONObject(imgmap
											.get(picPath));
									// The server's saveDir value goes into list for display, and
									// the local path goes into imgs, so the two lists stay in
									// step.
									list.add(obj.getString("saveDir"));
									imgs.add(picPath);
									adapter.notifyDataSetChanged();
									City_common
											.setGridViewHeightBasedOnChildren(
													gallery, line_h);

								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(getApplicationContext(),
											getString(R.string.network_err),
											Toast.LENGTH_LONG).show();
									return;
								}
							}
							Toast.makeText(getApplicationContext(),
									getString(R.string.img_uploaded),
									Toast.LENGTH_LONG).show();
						}
					};
					new Thread() {
						@Override
						public void run() {
							String jsonImgs = UploadUtil.uploadFile(file,
									getString(R.string.img_upload_url));
							// The reply is stored before the message is sent, so the handler
							// always finds it, or finds null if the upload gave nothing.
							imgmap.put(picPath, jsonImgs);
							handler.sendEmptyMessage(0);

						}
					}.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a dropdown under the anchor view listing the given types. Picking one sets typeId and
	 * typeName and shows the name in the type field.
	 */
	private void showWindow(View parent, int width, int xpos, JSONArray array) {
		// Any earlier popup is closed first so taps on the field never stack windows.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.popup, null);
		lv_group = (ListView) view.findViewById(R.id.pop_lv);
		FilterAdapter groupAdapter = new FilterAdapter(this, "0");
		groupAdapter.setData(array);
		lv_group.setAdapter(groupAdapter);
		// The popup's height is taken from the total height of the list rows so every entry shows
		// without scrolling.
		int listHeight = City_common.getListViewHeightBasedOnChildren(lv_group);
		popupWindow = new PopupWindow(view, width, listHeight);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so outside touches can dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent);
		lv_group.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				if (popupWindow != null)
					popupWindow.dismiss();
				try {
					// The position indexes the same array the adapter was given, so the row and
					// the JSON object match.
					typeId = array.getJSONObject(position).getString("id");
					typeName = array.getJSONObject(position).getString("name");
					act_inf.setText(typeName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds a fixed list of nine types, each an id and a display name. It returns null only if
	 * one of the literals fails to parse.
	 */
	private JSONArray getTypeArray() {
		JSONArray array = null;
		try {
			array = new JSONArray();
			JSONObject obj = new JSONObject(
					"{\"id\":\"149\",\"name\":\"讲座\"}");
			array.put(obj);
			obj = new JSONObject(
					"{\"id\":\"150\",\"name\":\"赛事\"}");
			array.put(obj);
			obj = new JSONObject(
					"{\"id\":\"152\",\"name\":\"旅游\"}");
			array.put(obj);
			obj = new JSONObject(
					"{\"id\":\"153\",\"name\":\"体育\"}");
			array.put(obj);
			obj = new JSONObject(
					"{\"id\":\"154\",\"name\":\"演出\"}");
			array.put(obj);
			obj = new JSONObject(
					"{\"id\":\"155\",\"name\":\"公益\"}");
			array.put(obj);
			obj = new JSONObject(
					"{\"id\":\"246\",\"name\":\"招新\"}");
			array.put(obj);
			obj = new JSONObject(
					"{\"id\":\"158\",\"name\":\"沙龙\"}");
			array.put(obj);
			obj = new JSONObject(
					"{\"id\":\"159\",\"name\":\"联谊\"}");
			array.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
			array = null;
		}
		return array;
	}

	/**
	 * Puts the "0" sentinel at list index 0 so the grid always starts with the add tile.
	 */
	private void init() {
		list.add("0");
	}

	/**
	 * 获取页面组件
	 */
	private void getView() {
		// Binds every view field used by the listeners, so it must run before onCreate attaches
		// them.
		exit = (TextView) findViewById(R.id.main_exit);
		pub = (TextView) findViewById(R.id.pub);

		title_inf = (EditText) findViewById(R.id.title_inf);
		act_inf = (EditText) findViewById(R.id.act_inf);
		start_time = (EditText) findViewById(R.id.begintime);

		end_time = (EditText) findViewById(R.id.endtime);
		ren_inf = (EditText) findViewById(R.id.ren_inf);
		addrI_inf = (EditText) findViewById(R.id.addr_inf);
		des_inf = (EditText) findViewById(R.id.des_inf);
		vf = (ViewFlipper) findViewById(R.id.fabudao_inf);
		gallery = (GridView) findViewById(R.id.upload_img);
		line_h = (LinearLayout) findViewById(R.id.line_h);
	}

	// 将输入流读取为字节数组
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Copies the stream in 1024-byte chunks until read() returns -1, then closes both streams.
		// An empty stream gives an empty array.
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * Decodes the file at the given path. It returns null on an IOException, and BitmapFactory
	 * itself gives null for data it cannot decode.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		try {
			FileInputStream fis = new FileInputStream(url);
			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns null for null bytes, and decodes with default options when opts is null.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/**
	 * Forwards the resume to both analytics agents, paired with the calls in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}

	/**
	 * Handles exit, the two time pickers and the flipper. Publish clicks go to the separate
	 * listener set in onCreate.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_exit:
			// 返回
			finish();
			break;
		case R.id.begintime:
			City_common.showDateTimePicker(PubStepActivity.this, start_time);
			break;
		case R.id.endtime:
			City_common.showDateTimePicker(PubStepActivity.this, end_time);
			break;
		case R.id.fabudao_inf:
			// The slide direction alternates with flag, so panels go left on one tap and back
			// right on the next.
			if (flag) {
				vf.setInAnimation(getApplicationContext(), R.anim.push_left_in);
				vf.setOutAnimation(getApplicationContext(),
						R.anim.push_left_out);
				flag = false;
			} else {
				vf.setInAnimation(getApplicationContext(),
						R.anim.push_right_in);
				vf.setOutAnimation(getApplicationContext(),
						R.anim.push_right_out);
				flag = true;
			}
			// Clicks are blocked while showNext() runs and allowed again right after.
			vf.setClickable(false);
			vf.showNext();
			vf.setClickable(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Feeds the grid from list, so the count includes the add tile. For example, two uploaded
	 * pictures give three cells.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns null because the grid only reads views and never asks for items.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new view is inflated for every call, and convertView is never reused.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			mInflater = LayoutInflater.from(PubStepActivity.this);
			if (position < list.size()) {
				convertView = mInflater.inflate(R.layout.fabu_image_adapter,
						null);
				ImageView v = (ImageView) convertView.findViewById(R.id.img);
				// The "0" sentinel shows the add-picture drawable. Any other entry is a stored
				// path passed to xp.showImage.
				if (list.get(position).equals("0")) {
					v.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.jztp_04));
				} else {
					xp.showImage(v, list.get(position));
				}
			}
			return convertView;
		}
	}
}
