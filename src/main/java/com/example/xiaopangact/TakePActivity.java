/*
 * Lets a user compose and publish an activity post with a title, start and end time, type, place,
 * people, description and up to nine images. Each image, from a gallery chooser or the camera, is
 * uploaded on a background thread as soon as it is picked. The upload response is kept in imgmap
 * under the local path, and its saveDir is shown in the grid. Publishing checks the form on a
 * worker thread, posts the fields plus every stored upload response, and reports back to the UI
 * thread through a Handler whose message code picks a toast. The type comes from a popup list, and
 * tapping the flipper toggles the level sent with the post.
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

public class TakePActivity extends Activity implements OnClickListener{
	private GridView gallery;
	private EditText start_time;
	private EditText end_time;
	private EditText title_inf;
	private EditText act_inf;
	private EditText ren_inf;
	private EditText addrI_inf;
	private EditText des_inf;
	private ViewFlipper vf;
	private TextView pub;
	private TextView exit;
	private PopupWindow popupWindow;
	private View view;
	private ListView lv_group;
	private LinearLayout line_h;
    private Xp xp;
	// 拍照临时文件的绝对路径
	private String SD_CARD_TEMP_FILE; 
	/**
	 * Starts true and flips on every tap of the flipper; publishing sends level "2" while true and
	 * "3" while false.
	 */
	private boolean flag=true;
	/**
	 * Local paths of uploaded images, kept in step with list: imgs.get(k) belongs to list.get(k +
	 * 1), because list has the add button at index 0.
	 */
	private List<String> imgs = new ArrayList<String>();
	/**
	 * Grid items shown by MyAdapter: index 0 is always the "0" placeholder drawn as the add
	 * button, and the rest are saveDir values from upload responses.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * Synchronized because upload threads write it while the UI thread and the publish thread read
	 * it. Values are the raw upload response strings, and entries are never removed, even when an
	 * image is deleted from the grid.
	 */
	private Map<String,String> imgmap = Collections.synchronizedMap(new HashMap<String,String>());
	private MyAdapter adapter = new MyAdapter();
	
	/**
	 * Stays null until a type is picked from the popup; publishing refuses to post while it is
	 * null and sends message 6 instead.
	 */
	public String typeId;
	public String typeName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Taken before super.onCreate so it is ready for every listener registered below.
		xp = (Xp) getApplication();

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.takepactivity);
		
		
		// Views must be looked up and the placeholder added before listeners and the adapter are
		// attached, or they would be null or show an empty grid.
		getView();
		init();
		
		exit.setOnClickListener(this);
		pub.setOnClickListener(this);
		
		start_time.setOnClickListener(this);
		end_time.setOnClickListener(this);
		vf.setOnClickListener(this);
		
		
		gallery.setAdapter(adapter);
		// Called again after every change to list so the grid's height follows its item count.
		City_common.setGridViewHeightBasedOnChildren(gallery, line_h);

		
		act_inf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showWindow(v,200,0, getTypeArray());
			}
        });
		
		gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View itemView, int position, long id) {
				// Position 0 is the add-image placeholder; any other position is an uploaded
				// image, offered for deletion.
				if(position==0)
				{
					// Adding is allowed while eight or fewer images exist, so at most nine can be
					// added: at size 8 one more is accepted, at 9 the dialog no longer opens.
					if(imgs.size()<=8)
					{
						final ShowDialog dialog=new ShowDialog(TakePActivity.this,R.style.dialog);
						dialog.show();
						// picture and takephoto are static fields on ShowDialog, read after show()
						// so the dialog's views exist when the listeners are set.
						ShowDialog.picture.setOnClickListener(new OnClickListener() {
									
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();  
						        intent.setType("image/*");  
						        intent.setAction(Intent.ACTION_GET_CONTENT);  
						        Intent i=Intent.createChooser(intent, null);
						        startActivityForResult(i, 1);
						        dialog.dismiss();
									
							}
						});
						ShowDialog.takephoto.setOnClickListener(new OnClickListener() {
									
							@Override
							public void onClick(View v) {
								// 判断存储卡是否可以用，可用进行存储
								if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

									// EXTRA_OUTPUT makes the camera write the full picture to this
									// file, so onActivityResult reads the image from disk, not
									// from the returned intent.
									SD_CARD_TEMP_FILE = Environment.getExternalStorageDirectory()
											+ File.separator + "tmpPhoto.jpg";
									Intent takePictureFromCameraIntent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									takePictureFromCameraIntent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(SD_CARD_TEMP_FILE)));
									startActivityForResult(takePictureFromCameraIntent, 2);
									dialog.dismiss();
									
								} else {
									Toast.makeText(TakePActivity.this,TakePActivity.this.getString(R.string.sdcard_empty),Toast.LENGTH_LONG).show();
								}
									
							}
						});
						
						
					}
				}else{
					// Copied into a final local so the dialog's inner listener can use it.
					final int posotion = position;
					Dialog dialog =new AlertDialog.Builder(TakePActivity.this).setTitle(TakePActivity.this.getString(R.string.dialog_tip))
					.setMessage(TakePActivity.this.getString(R.string.dialog_delimg))
							.setPositiveButton(TakePActivity.this.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Grid position maps to imgs index minus one: with list ["0",
									// dirA, dirB] and imgs [pathA, pathB], tapping position 2
									// removes dirB and pathB.
									list.remove(posotion);
									imgs.remove(posotion-1);
									adapter.notifyDataSetChanged();
									City_common.setGridViewHeightBasedOnChildren(gallery, line_h);
								}
							}).setNegativeButton(R.string.dialog_cancel, null).create();
					dialog.show();
					
				}
			}

		});

		pub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(xp.filterUser(TakePActivity.this))
				{
				// Created on the UI thread, so handleMessage runs there. Every message re-enables
				// pub, which is disabled here and stays so while the request runs.
				final Handler handler = new Handler() {
				    public void handleMessage(Message msg) {
				        super.handleMessage(msg);
				        pub.setClickable(true);
				        switch (msg.what){
				        	case -1:
				        		Toast.makeText(getApplicationContext(),getString(R.string.network_err), Toast.LENGTH_SHORT).show();
				        		break;
				        	case 0:
				        		Toast.makeText(getApplicationContext(),getString(R.string.pub_failed), Toast.LENGTH_SHORT).show();
				        		break;
				        	case 1:
				        		Toast.makeText(getApplicationContext(),getString(R.string.pub_succed), Toast.LENGTH_SHORT).show();
				        		finish();
				        		break;
				        	case 3:
				        		Toast.makeText(getApplicationContext(),getString(R.string.pub_title_empty), Toast.LENGTH_SHORT).show();
				        		break;
				        	case 4:
				        		Toast.makeText(getApplicationContext(),"开始时间不能晚于结束时间", Toast.LENGTH_SHORT).show();
				        		break;
				        	case 5:
				        		Toast.makeText(getApplicationContext(),"请选择活动开始时间和结束时间", Toast.LENGTH_SHORT).show();
				        		break;
				        	case 6:
				        		Toast.makeText(getApplicationContext(),"请选择活动类型", Toast.LENGTH_SHORT).show();
				        		break;
				        
				        }
				    }
				};
				// Disabled before the thread starts so a second tap can't post twice; every
				// handler message turns it back on.
				pub.setClickable(false);
				new Thread() {
					public void run() {
						String title = title_inf.getText().toString().trim();
						if(StringUtil.isBlank(title))
						{
							handler.sendEmptyMessage(3);
						}else{
							
							String beginHour = start_time.getText().toString().trim();
							String endHour = end_time.getText().toString().trim();
							// Both times must match this pattern. Empty or unparsable text throws
							// ParseException and sends 5. A begin strictly after the end sends 4,
							// and equal times pass because after() is strict.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							try {
								Date begin = sdf.parse(beginHour);
								Date end = sdf.parse(endHour);
								if(begin.after(end))
								{
									handler.sendEmptyMessage(4);
									return;
								}
							} catch (ParseException e) {
								handler.sendEmptyMessage(5);
								return;
							}

							if(typeId!=null)
							{	
								// The posted list holds the form fields as its first map, then one
								// map per uploaded image under "jsonImgs"; two uploaded images
								// give three maps.
								List<Map<String,String>>lists = new ArrayList<Map<String,String>>();
								Map<String,String>map = new HashMap<String,String>();
								map.put("title", title);
								map.put("beginHours", start_time.getText().toString().trim());
								map.put("endHours", end_time.getText().toString().trim());
								map.put("actAddr",addrI_inf.getText().toString().trim());
								map.put("actPer", ren_inf.getText().toString().trim());
								// actOrg is filled from the same ren_inf field as actPer.
								map.put("actOrg", ren_inf.getText().toString().trim());
								map.put("actBody", des_inf.getText().toString().trim());
								map.put("userId", xp.getUsrId().toString());
								map.put("typeId", typeId);
								
								if(TakePActivity.this.flag)
								{
									map.put("level", "2");
								}else{
									map.put("level", "3");
								}
								lists.add(map);
								for(int i = 0 ;i<imgs.size();i++)
								{
									// Skips images whose upload has not returned yet (null) or
									// whose response was "0".
									if(imgmap.get(imgs.get(i))!=null && !imgmap.get(imgs.get(i)).equals("0"))
									{
										Map<String,String>imgParam = new HashMap<String,String>();
										imgParam.put("jsonImgs", TakePActivity.this.imgmap.get(imgs.get(i)));
										lists.add(imgParam);
									}									
								}
								String json=xp.doPost(getString(R.string.data_url)+getString(R.string.act_save_url),lists);
								// A plain "1" or "0" reply maps straight to messages 1 and 0. Any
								// other reply is parsed as JSON with an "error" code.
								if(json.equals("1"))
								{
					        		handler.sendEmptyMessage(1);
					        		return;
								}else if(json.equals("0"))
								{
					        		handler.sendEmptyMessage(0);
					        		return;
								}else{
									try {
										JSONObject obj = new JSONObject(json);
										if(obj.getInt("error")==0)
										{
											// error 0 finishes from this worker thread without
											// sending a message, so pub is not re-enabled first.
											finish();
										}else{
											// Codes 3 to 6 share the validation toasts above; any
											// other code only re-enables pub, with no toast.
											handler.sendEmptyMessage(obj.getInt("error"));
										}
									} catch (JSONException e) {
										// A reply that is neither "0", "1" nor JSON with an int
										// "error" is reported as a network error.
										handler.sendEmptyMessage(-1);
									}
								}
							}else{
								handler.sendEmptyMessage(6);
							}
						}
					}
				}.start();			
			}						
				
			}
		});
		
		Intent i = getIntent();
		// When started with directPhoto set to true, the same gallery-or-camera chooser opens at
		// once, without waiting for a tap on the add button.
		if(i.hasExtra("directPhoto")&& i.getBooleanExtra("directPhoto", false) && imgs.size()<=8)
		{
			final ShowDialog dialog=new ShowDialog(TakePActivity.this,R.style.dialog);
			dialog.show();
			ShowDialog.picture.setOnClickListener(new OnClickListener() {
						
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();  
			        intent.setType("image/*");  
			        intent.setAction(Intent.ACTION_GET_CONTENT);  
			        Intent i=Intent.createChooser(intent, null);
			        startActivityForResult(i, 1);
			        dialog.dismiss();
						
				}
			});
			ShowDialog.takephoto.setOnClickListener(new OnClickListener() {
						
				@Override
				public void onClick(View v) {
					// 判断存储卡是否可以用，可用进行存储
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

						SD_CARD_TEMP_FILE = Environment.getExternalStorageDirectory()
								+ File.separator + "tmpPhoto.jpg";
						Intent takePictureFromCameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						takePictureFromCameraIntent.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(SD_CARD_TEMP_FILE)));
						startActivityForResult(takePictureFromCameraIntent, 2);
						dialog.dismiss();
						
					} else {
						Toast.makeText(TakePActivity.this,TakePActivity.this.getString(R.string.sdcard_empty),Toast.LENGTH_LONG).show();
					}
						
				}
			});
		
		}

		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the gallery chooser and 2 the camera. Any failure,
		// such as a null data intent, shows a short error.
		if (resultCode != RESULT_CANCELED) {
			try {
				if (requestCode == 1) {
					// A null data intent throws here and falls into the catch below.
					Uri uri = data.getData();
					uploadImage(uri);
				}else if(requestCode == 2){
					// Reads the file the camera was told to write, using the path stored when it
					// was launched.
					File f = new File(SD_CARD_TEMP_FILE);
					// The camera writes to SD_CARD_TEMP_FILE. Inserting it into MediaStore yields a
					// content Uri, so uploadImage can read the path back through the DATA column.
					Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), f.getAbsolutePath(), null, null));
					uploadImage(uri);
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), getString(R.string.mark_func_error), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Resolves the Uri to a file path through the MediaStore DATA column, checks the extension,
	 * then uploads on a new thread. When the reply arrives, a UI-thread Handler adds it to the
	 * grid. Any exception, such as a missing DATA column, is only printed.
	 */
	private void uploadImage(Uri uri){
		try{
			String[] projection = { MediaStore.Images.Media.DATA};
			Cursor cursor =getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				int colunm_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				final String picPath = cursor.getString(colunm_index);
				cursor.close();
				
				// Rejects a null path or one whose name doesn't end in jpg, jpeg, gif, png or
				// pjpeg; the match is case-sensitive, so "photo.JPG" is rejected.
				if (picPath == null || !picPath.endsWith("jpg") && !picPath.endsWith("jpeg")
						&& !picPath.endsWith("gif") && !picPath.endsWith("png")
						&& !picPath.endsWith("pjpeg")) {
					Toast.makeText(getApplicationContext(), getString(R.string.pub_img_tip),
							Toast.LENGTH_LONG).show();
				} else {
					
					final File file=new File(picPath);
					Toast.makeText(getApplicationContext(), getString(R.string.img_uploading),
							Toast.LENGTH_LONG).show();
					// Built on the UI thread, since uploadImage runs from onActivityResult, so
					// handleMessage can touch the grid and adapter.
					final Handler handler = new Handler() {
					    @Override
					    public void handleMessage(final Message msg) {
					        super.handleMessage(msg);
					        

					        
					        // With no stored response, nothing is added, but the "uploaded" toast
					        // below still shows.
					        if(TakePActivity.this.imgmap.get(picPath)!=null)
							{
								
									try {
										// The response must be JSON with a "saveDir" string. list
										// and imgs are appended together so the grid-to-imgs
										// offset of one is kept.
										JSONObject obj = new JSONObject(TakePActivity.this.imgmap.get(picPath));
										list.add(obj.getString("saveDir"));
										imgs.add(picPath);
										adapter.notifyDataSetChanged();
										City_common.setGridViewHeightBasedOnChildren(gallery, line_h);
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(getApplicationContext(), getString(R.string.network_err), Toast.LENGTH_LONG).show();
										// Returns before the "uploaded" toast, so a failed parse
										// shows only the network error.
										return;
									}

							}
					        Toast.makeText(getApplicationContext(), getString(R.string.img_uploaded),
									Toast.LENGTH_LONG).show();


					    }
					};
					
					
					
					new Thread() {
						public void run() {
						    String jsonImgs = UploadUtil.uploadFile(file,getString(R.string.img_upload_url));
						    // The response is stored before the message is sent, so the handler
						    // always finds the entry for picPath.
						    imgmap.put(picPath, jsonImgs);
						    handler.sendEmptyMessage(0);
						}
					}.start();
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	
		
		/**
		 * Shows array in a drop-down list anchored under parent. Any popup already open is
		 * dismissed first, so only one exists at a time. Picking a row closes the popup and sets
		 * typeId and typeName from that row's "id" and "name", which publishing needs. xpos is not
		 * used.
		 */
		private void showWindow(View parent,int width,int xpos,final JSONArray array) {		
	        if (popupWindow != null) {
	            popupWindow.dismiss();
	        }
	        
	        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	        view = layoutInflater.inflate(R.layout.popup, null);
	        lv_group= (ListView) view.findViewById(R.id.pop_lv);
	        FilterAdapter groupAdapter = new FilterAdapter(TakePActivity.this,"0");
	        groupAdapter.setData(array);
	        lv_group.setAdapter(groupAdapter);
	       
	        // The popup height is taken from the list's children, so all rows fit without the
	        // popup sizing itself.
	        int listHeight=City_common.getListViewHeightBasedOnChildren(lv_group);

	        popupWindow = new PopupWindow(view,width,listHeight);
	        		
	        popupWindow.setFocusable(true);
	        popupWindow.setOutsideTouchable(true);
	        // A background drawable lets the focusable, outside-touchable popup close when the
	        // user touches outside it.
	        popupWindow.setBackgroundDrawable(new BitmapDrawable());

	    	popupWindow.showAsDropDown(parent);
	        lv_group.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View itemView,
						int position, long id) {
					if(popupWindow!=null)
					{
						popupWindow.dismiss();
					}
					
					try {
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
		 * Builds the fixed type list as nine objects with "id" and "name", in the order shown in
		 * the popup. Returns null if any entry fails to parse, so it returns either the full list
		 * or nothing.
		 */
		private JSONArray getTypeArray()
		{
			JSONArray result=null;
			try {
				result=new JSONArray();
				JSONObject obj = new JSONObject("{\"id\":\"149\",\"name\":\"讲座\"}");
				result.put(obj);
				obj = new JSONObject("{\"id\":\"150\",\"name\":\"赛事\"}");
				result.put(obj);
				obj = new JSONObject("{\"id\":\"152\",\"name\":\"旅游\"}");
				result.put(obj);
				obj = new JSONObject("{\"id\":\"153\",\"name\":\"体育\"}");
				result.put(obj);
				obj = new JSONObject("{\"id\":\"154\",\"name\":\"演出\"}");
				result.put(obj);
				obj = new JSONObject("{\"id\":\"155\",\"name\":\"公益\"}");
				result.put(obj);
				obj = new JSONObject("{\"id\":\"246\",\"name\":\"招新\"}");
				result.put(obj);
				obj = new JSONObject("{\"id\":\"158\",\"name\":\"沙龙\"}");
				result.put(obj);
				obj = new JSONObject("{\"id\":\"159\",\"name\":\"联谊\"}");
				result.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
				result=null;
			}
			return result;
		}
		
	/**
	 * Shows list in the grid. getItem returns null, and every call to getView inflates a new view
	 * instead of reusing convertView.
	 */
	class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		
		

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
			mInflater = LayoutInflater.from(TakePActivity.this);
			if(position<list.size()){
				convertView = mInflater.inflate(R.layout.fabu_image_adapter, null);
				ImageView img = (ImageView) convertView.findViewById(R.id.img);
				// The "0" placeholder at index 0 draws the add-image drawable; other entries are
				// saveDir values given to xp.showImage.
				if(list.get(position).equals("0"))
				{
					img.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.jztp_04));
				}else{
					xp.showImage(img,list.get(position));
				}				
			}
			return convertView;
		}
	}
		private void init() {
			// 第一项 "0" 为添加图片按钮
			list.add("0");
		}
		
		private void getView() {
			exit = (TextView) findViewById(R.id.main_exit);
			pub=(TextView) findViewById(R.id.pub);
			title_inf = (EditText) findViewById(R.id.title_inf);
			act_inf = (EditText) findViewById(R.id.act_inf);
			start_time = (EditText) findViewById(R.id.begintime);
			end_time = (EditText) findViewById(R.id.endtime);
			ren_inf = (EditText) findViewById(R.id.ren_inf);
			addrI_inf = (EditText) findViewById(R.id.addr_inf);
			des_inf=(EditText)findViewById(R.id.des_inf);
			vf = (ViewFlipper) findViewById(R.id.fabudao_inf);
			gallery= (GridView) findViewById(R.id.upload_img);
			line_h=(LinearLayout)findViewById(R.id.line_h);
		}
		
	    /**
	     * Reads the stream in 1024-byte chunks until read returns -1, then closes both streams; an
	     * empty stream gives an empty array.
	     */
	    public static byte[] readStream(InputStream inStream) throws Exception {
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
	     * Decodes the file at the given path. An IOException, such as a missing file, returns
	     * null, and decodeStream also returns null for data it can't decode.
	     */
	    public static Bitmap getLoacalBitmap(String url) {
	         Bitmap bitmap ;
		     try {
		          FileInputStream fis = new FileInputStream(url);
		          bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片        
		          fis.close();
	
		          return bitmap;
		     } catch (IOException e) {
		          e.printStackTrace();
		          return null;
		   }
	    }
	    
	    /**
	     * Returns null for null bytes; null opts decodes with default options.
	     */
	    public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
	        if (bytes != null)
	            if (opts != null) {
	                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	            }
	            else {
	                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	            }
	        return null;
	    }
		
	    
	/**
	 * Resume and pause are forwarded to both analytics agents in pairs so each can time the
	 * screen.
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
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.main_exit:
				finish();
				break;
			case R.id.begintime:
				City_common.showDateTimePicker(TakePActivity.this, start_time);
				break;
			case R.id.endtime:
				City_common.showDateTimePicker(TakePActivity.this, end_time);
				break;		
			// Each tap shows the next child of vf, sliding left when flag was true and right when
			// it was false, and flips flag, which sets the level sent on publish.
			case R.id.fabudao_inf:
				if(flag)
				{
					vf.setInAnimation(getApplicationContext(),R.anim.push_left_in);
					vf.setOutAnimation(getApplicationContext(),R.anim.push_left_out);
					flag=false;
				}
				else{
					vf.setInAnimation(getApplicationContext(),R.anim.push_right_in);
					vf.setOutAnimation(getApplicationContext(),R.anim.push_right_out);
					flag=true;
				}
				vf.setClickable(false);  
			    vf.showNext();  
			    vf.setClickable(true); 
				break;
		}
	}

	

}
