/*
 * Shows the user's profile settings and sends each change to the server as soon as it is made.
 * Edits to nickname, sex, entrance year, college and avatar each store a pending value in a field
 * and then call updateUserInfo. updateUserInfo snapshots those fields, posts them with the user id
 * from a background thread, and hands the parsed JSON reply to a main-thread Handler. That Handler
 * copies the returned values into xp and writes college and year to SharedPreferences. Avatar
 * changes come back as a gallery or camera activity result, are uploaded on another thread, and
 * then trigger a profile post carrying the upload reply.
 */
package com.example.xiaopangact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baidu.mobstat.StatService;
import com.example.xiaopangact.util.ShowDialog;
import com.example.xiaopangact.util.StringUtil;
import com.example.xiaopangact.util.UploadUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Person_SetActivity extends Activity implements View.OnClickListener {
	/**
	 * 设置
	 */
	
	private TextView baocun,department_name, school_time_inf,school_name,exit,change_img,nicheng;
	private EditText name;
	private RelativeLayout department, school_time;
	/**
	 * Pending profile values that updateUserInfo sends. Each stays null until the matching edit
	 * sets it. All but jsonImgs are never reset after a post, so once set they are sent again with
	 * every later update.
	 */
	private String updateInfoUrl,usrName,usrYear,coId,jsonImgs,usrSex;
	/**
	 * Chooses the animation pair for the next flip. It is false at start, so the first tap uses
	 * the right-hand animations.
	 */
	private boolean slideLeft=false;
	private ImageView user_img;
	private Xp xp;
	private ViewFlipper vf;
	/**
	 * Read from the launching intent's popTip extra, false when absent; when true, onCreate opens
	 * Cur_dialog_activity with type 2.
	 */
	private Boolean popTip;
	private Calendar c = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		xp=(Xp) this.getApplication();
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; Android throws if a feature is
		// requested after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_center_set);
		
		getView();
		popTip= this.getIntent().getBooleanExtra("popTip", false);
		
		updateInfoUrl=getString(R.string.user_info_usrl);
		nicheng.setText(xp.getUsrName());
		school_name.setText(xp.getUsrSchName());
		// The ViewFlipper starts on its first child; a true sex value from xp moves it to the next
		// one so the switch matches the stored value.
		if(xp.getUsrSex()){
			vf.showNext();
		}
		if(xp.getUsrCoId()!=null)
			department_name.setText(xp.getUsrCoName());
		if(xp.getUsrYear()!=null)
			school_time_inf.setText(xp.getUsrYear().toString());
		xp.getAvatarImage(user_img, xp.getUsrPic());
		exit.setOnClickListener(this);
		change_img.setOnClickListener(this);
		vf.setOnClickListener(this);
		school_name.setOnClickListener(this);
		school_time.setOnClickListener(this);
		department.setOnClickListener(this);
		nicheng.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 AlertDialog.Builder builder = new AlertDialog.Builder(Person_SetActivity.this); 
				 final EditText ed = new EditText(Person_SetActivity.this);
				 ed.setText(xp.getUsrName());
				 builder.setTitle("修改昵称");
				 builder.setView(ed);
				 builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						 dialog.dismiss();
						 String body=ed.getText().toString().trim();
						 nicheng.setText(body);
						 // A blank entry still replaces the shown nickname but is not stored in
						 // usrName or posted.
						 if(!StringUtil.isBlank(body)){
							 usrName=body;
							 updateUserInfo();
						 }
					}
				});
				 builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				 builder.create().show();
			}
		});
		 baocun.setVisibility(View.GONE);
		 if(popTip){
			 Intent intent=new Intent(this,Cur_dialog_activity.class);
			 intent.putExtra("type",2);
			 this.startActivity(intent);
		 }
	}

	private void getView() {
		baocun=(TextView) findViewById(R.id.baocun);
		department_name = (TextView) findViewById(R.id.department);
		school_time_inf = (TextView) findViewById(R.id.time);
		school_name = (TextView) findViewById(R.id.school);
		exit = (TextView) findViewById(R.id.exit);
		change_img = (TextView) findViewById(R.id.text_01);
		nicheng=(TextView) findViewById(R.id.request_switch);
		name=(EditText) findViewById(R.id.remind_switch);
		school_time = (RelativeLayout) findViewById(R.id.rela_11);
		department = (RelativeLayout) findViewById(R.id.rela_10);
		user_img = (ImageView) findViewById(R.id.person_img);
		vf=(ViewFlipper) findViewById(R.id.sex_switch);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Takes a new college only when xp has a college id, both school ids match, and the user
		// has no college or a different one. For example, user college 5 and xp college 7 at the
		// same school shows the new name, sets coId to "7" and posts.
		if(xp.getCoId()!=null&&xp.getSchId().toString().equals(xp.getUsrSchId().toString())&&((xp.getUsrCoId()==null)?true:(!xp.getUsrCoId().toString().equals(xp.getCoId().toString())))){
			this.department_name.setText(xp.getCoName());
			coId=xp.getCoId().toString();
			this.updateUserInfo();
		}
		// Posts on every resume even when nothing changed, so after the branch above two posts go
		// out with the same fields.
		this.updateUserInfo();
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
			case R.id.exit:
				finish();
				break;
			case R.id.rela_11:
				// Created on the main thread, so handleMessage runs there. On any message it reads
				// the year from school_time_inf's current text, stores it in usrYear and posts.
				Handler sHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						usrYear=school_time_inf.getText().toString().trim();
						updateUserInfo();
					}
				};
				City_common.showYearTimePicker(this, school_time_inf, sHandler);
				break;
			case R.id.text_01:
				// The dialog's picture and takephoto views start the gallery picker (request 1) or
				// the camera (request 2), and onActivityResult routes each by that code.
				final ShowDialog dialog=new ShowDialog(Person_SetActivity.this,R.style.dialog);
				dialog.show();
				dialog.picture.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						/* 开启Pictures画面Type设定为image */
						intent.setType("image/*");
						/* 使用Intent.ACTION_GET_CONTENT这个Action */
						intent.setAction(Intent.ACTION_GET_CONTENT);
						/* 取得相片后返回本画面 */
						Intent i = Intent.createChooser(intent, null);
						startActivityForResult(i, 1);
						dialog.dismiss();
					}
				});
				dialog.takephoto.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String status = Environment.getExternalStorageState();
						if (status.equals(Environment.MEDIA_MOUNTED)) {
							// Kept in a field because the camera writes to this path and the
							// request 2 result reads it back; without mounted storage only a toast
							// is shown.
							SD_CARD_TEMP_FILE = Environment.getExternalStorageDirectory() + File.separator + "tmpPhoto.jpg";
							Intent takePictureFromCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SD_CARD_TEMP_FILE)));
							startActivityForResult(takePictureFromCameraIntent, 2);
							dialog.dismiss();
						} else {
							Toast.makeText(Person_SetActivity.this,getString(R.string.sdcard_empty), Toast.LENGTH_LONG).show();
						}
					}
				});
				break;
			case R.id.sex_switch:
				// slideLeft alternates on each tap, so the slide direction switches between left and
				// right.
				if(slideLeft){
					vf.setInAnimation(getApplicationContext(), R.anim.push_left_in);
					vf.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
					slideLeft=false;
				}else{
					vf.setInAnimation(getApplicationContext(), R.anim.push_right_in);
					vf.setOutAnimation(getApplicationContext(), R.anim.push_right_out);
					slideLeft=true;
				}
				// Clicks are blocked while the flip and the post are started, then re-enabled.
				vf.setClickable(false);
				vf.showNext();
				// The new sex is the opposite of xp's stored value, not of the flipper, sent as a
				// string: stored true sends "false". xp changes only when a reply arrives, so a
				// second tap before then sends the same value again.
				usrSex=(xp.getUsrSex())?"false":"true";
				updateUserInfo();
				vf.setClickable(true);
				break;
			case R.id.rela_10:
				Intent i=new Intent(this,Choose_college.class);
				// Passes the user's school id and name; onResume later compares xp.getCoId() with
				// the user's college to pick up a change.
				i.putExtra("sch_id", xp.getUsrSchId().toString());
				i.putExtra("sch_name", xp.getUsrSchName());
				startActivity(i);
				break;
			default:
				break;
		}
	}
	
	protected void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On Back or Home the profile is posted before the default key handling runs.
		if(keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME){
			this.updateUserInfo();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Path of the camera output file, set just before the camera starts and null until then.
	 */
	private String SD_CARD_TEMP_FILE;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		// Any result code other than RESULT_CANCELED counts as a picture to upload.
		if (resultCode != RESULT_CANCELED) {
			try {
				// Request 1 returns a content URI for the picked image in the intent data.
				if (requestCode == 1) {
					/* 取得相片 */
					Uri uri = data.getData();
					this.uploadImage(uri);
				} else if (requestCode == 2) {
					File f = new File(SD_CARD_TEMP_FILE);
					 /* 将拍摄的照片存入媒体库 */
					 Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), f.getAbsolutePath(), null, null));
					 this.uploadImage(uri);
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), getString(R.string.mark_func_error), Toast.LENGTH_LONG).show();
			}
	    }
    }
	
	private void uploadImage(Uri uri) {
		try {
			// Resolves the URI to a file path through MediaStore's DATA column; a null cursor
			// skips the upload with no message.
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
			if(cursor!=null){
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String picPath = cursor.getString(column_index);
				cursor.close();
				// Accepts only paths ending in one of these suffixes. The check is case-sensitive,
				// so "IMG.JPG" gets the tip toast instead of an upload.
				if(!(picPath.endsWith("jpg")||picPath.endsWith("jpeg")||picPath.endsWith("gif")||picPath.endsWith("png")||picPath.endsWith("pjpeg"))){
					Toast.makeText(this.getApplicationContext(), getString(R.string.pub_img_tip), Toast.LENGTH_LONG).show();
				}else{
					final File file = new File(picPath);
					Toast.makeText(this.getApplicationContext(), getString(R.string.img_uploading), Toast.LENGTH_LONG).show();
					// Runs on the main thread after the upload thread has stored the reply in
					// jsonImgs, then posts that reply through updateUserInfo.
					final Handler handler = new Handler(){
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							updateUserInfo();
							Toast.makeText(Person_SetActivity.this.getApplicationContext(), getString(R.string.img_uploaded), Toast.LENGTH_LONG).show();
						}
					};
					// The upload runs off the main thread. jsonImgs is written before the message
					// is sent, so the handler sees the new value.
					new Thread(){
						public void run() {
							jsonImgs=UploadUtil.uploadFile(file,getString(R.string.img_upload_url));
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
	 * 更新用户资料
	 */
	private void updateUserInfo(){
		// Snapshot of the upload reply for this request; the reply handler compares against it
		// before clearing jsonImgs.
		final String imgs=jsonImgs;
		// msg.what carries the reply's error code: 0 applies the returned fields, 1 and -1 show a
		// network toast, and other codes are ignored.
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					JSONObject json=(JSONObject) msg.obj;
					// Cleared so the uploaded picture is not sent again with later updates; a
					// picture uploaded after this request was sent is kept for the next one.
					if(jsonImgs==imgs)
						jsonImgs=null;
					// Name, picture and sex are only set in xp, while college and year are also
					// written to the LOCAL_VALUE preferences.
					SharedPreferences sharedPreferences = xp.getSharedPreferences(Xp.LOCAL_VALUE, MODE_PRIVATE);
					SharedPreferences.Editor editor=sharedPreferences.edit();
					try {
						if(json.has("usrName"))
							xp.setUsrName(json.getString("usrName"));
						if(json.has("usrPic"))
							xp.setUsrPic(json.getString("usrPic"));
						if(json.has("usrSex"))
							xp.setUsrSex(json.getBoolean("usrSex"));
						if(json.has("usrCoId")){
							xp.setUsrCoId(json.getLong("usrCoId"));
							editor.putLong("usrCoId", json.getLong("usrCoId"));
							// usrCoName is read whenever usrCoId is present; if it is missing, the
							// JSONException skips the remaining keys and the commit.
							xp.setUsrCoName(json.getString("usrCoName"));
							editor.putString("usrCoName", json.getString("usrCoName"));
						}
						if(json.has("usrYear")){
							xp.setUsrYear(json.getInt("usrYear"));
							editor.putInt("usrYear", json.getInt("usrYear"));
						}
						editor.commit();
					} catch (JSONException e) {
						
					}
					break;
				case 1:
					Toast.makeText(Person_SetActivity.this.getApplicationContext(), getString(R.string.network_err), Toast.LENGTH_SHORT).show();
					break;
				case -1:
					Toast.makeText(Person_SetActivity.this.getApplicationContext(), getString(R.string.network_err), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		new Thread(){
			@Override
			public void run() {
				// Runs on a worker thread; fields the user has not changed go in as null values.
				Map<String,String> map=new HashMap<String,String>();
				map.put("imgjson", imgs);
				map.put("usrSex", usrSex);
				map.put("usrName", usrName);
				map.put("usrId", xp.getUsrId().toString());
				map.put("usrYear", usrYear);
				map.put("coId", coId);
				String result=xp.doPost(getString(R.string.data_url)+updateInfoUrl, map);
				try {
					JSONObject json=new JSONObject(result);
					// The reply's error field becomes msg.what and the whole JSON object becomes
					// msg.obj.
					handler.sendMessage(handler.obtainMessage(json.getInt("error"), json));
				} catch (Exception e) {
					// A reply that cannot be parsed, or has no error field, is reported as code 1
					// and shows the network-error toast.
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}
}
