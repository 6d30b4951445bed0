/*
 * Lists activities requested with the user's id; each row carries a mark toggle instead of a
 * delete label. init sets the inherited map, url and adapter fields and the markUrl that the rows
 * use. onSuccess wires the publish button and opens LectureInfActivity for a tapped row. Tapping a
 * row's mark disables the mark control and sends a GET with markId and usrId on a background
 * thread. That row's own Handler then re-enables the control and updates the icon, the row's JSON
 * and a toast from the reply's error and code values.
 */
package com.example.xiaopangact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.example.xiaopangact.util.ListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionActivity extends ListActivity {
	
	private TextView fabu;

	@Override
	public void setContentPage() {
		setContentView(R.layout.main_mycollection);
	}
	
	@Override
	public void init() {
		map = new HashMap<String, String>();
		// When there is no user id, usrId is put in with a null value rather than omitted.
		map.put("usrId", xp.getUsrId() == null ? null : xp.getUsrId().toString());
		current = this;
		url = getString(R.string.my_mark_huodong_url);
		adapter = new myAdapter(this);
		// markUrl is later joined onto data_url when a row's mark is tapped.
		markUrl = getString(R.string.mark_act_url);
	}
	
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
	 * Path of the mark request; it is set in init and read by each row's request thread.
	 */
	private String markUrl;
	@Override
	public void onSuccess() {
		
		// The publish button is wired here rather than in init, and it opens the publish screen
		// without calling xp.filterUser.
		fabu = (TextView) findViewById(R.id.fabu);
		fabu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyCollectionActivity.this, PubStepActivity.class));
				
			}
		});
		// Positions index adapter.getData() directly, so a row without a string id only prints the
		// stack trace and opens nothing.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					Intent i = new Intent(MyCollectionActivity.this,LectureInfActivity.class);
					i.putExtra("act_id", adapter.getData().getJSONObject(position).getString("id"));
					startActivity(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public View getLoadMore() {
		return loadMore;
	}
	@Override
	public void setLoadMore(View loadMore) {
		this.loadMore = loadMore;
	}
	@Override
	public Map<String, String> getMap() {
		return map;
	}
	@Override
	public void setMap(Map<String, String> map) {
		this.map = map;
	}
	
	/**
	 * Draws one activity row per object in the adapter's JSON data and attaches a mark toggle to
	 * each row.
	 */
	class myAdapter extends ListAdapter{

		public myAdapter(Activity activity) {
			super(activity);
		}

		private LayoutInflater mInflater;
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and ignores convertView; positions at or past the
			// data length return convertView as passed.
			mInflater = LayoutInflater.from(activity);
			if (position < getData().length()) {
				convertView = mInflater.inflate(R.layout.mingxiao_adapter,null);
				
				TextView title = (TextView)convertView.findViewById(R.id.title);
				TextView date = (TextView)convertView.findViewById(R.id.time);
				TextView time = (TextView)convertView.findViewById(R.id.time_inf);
				TextView school = (TextView)convertView.findViewById(R.id.addr_inf);
				TextView view = (TextView)convertView.findViewById(R.id.scan_inf);
				// mark and markimg are final so that the click listener and its Handler can change
				// this particular row's control.
				final RelativeLayout mark = (RelativeLayout)convertView.findViewById(R.id.mark);
				final ImageView markimg = (ImageView)convertView.findViewById(R.id.mark_img);
				TextView person = (TextView)convertView.findViewById(R.id.mingxiao_per);
				ImageView personimg = (ImageView) convertView.findViewById(R.id.te_01);
				ImageView img = (ImageView)convertView.findViewById(R.id.img);
				
				// A missing key throws out of this block, and the empty catch leaves the rest of
				// the row unfilled and the mark without a listener.
				try {
					final JSONObject obj = getData().getJSONObject(position);
					String color = getData().getJSONObject(position).getString("color");
					title.setText(getData().getJSONObject(position).getString("title"));
					school.setText(getData().getJSONObject(position).getString("schName"));
					time.setText(getData().getJSONObject(position).getString("time"));
					view.setText(getData().getJSONObject(position).getString("view"));
					
					// An absent or empty actOrg hides the organizer text and its icon together.
					if (!obj.has("actOrg")||obj.getString("actOrg").equals("")) 
					{
						person.setVisibility(View.GONE);
						personimg.setVisibility(View.GONE);
					} else person.setText(getData().getJSONObject(position).getString(
							"actOrg"));
					// Rows without a pic key lose the image view; otherwise the image is handed to
					// xp.getImage.
					if (!obj.has("pic")) img.setVisibility(View.GONE);
					else xp.getImage(img, obj.getString("pic"));
					
					// color codes 0 to 3 choose year and date, today, tomorrow or the day after,
					// each with its own background; other values keep the layout's default.
					if (color.equals("0")) {
						date.setText(getData().getJSONObject(position).getString("year") + "\n" + getData().getJSONObject(position).getString("date"));
						date.setBackgroundColor(Color.parseColor("#8dc027"));
					}else if (color.equals("1")) {
						date.setText("今天");
						date.setBackgroundColor(Color.parseColor("#f9617a"));
					}else if (color.equals("2")) {
						date.setText("明天");
						date.setBackgroundColor(Color.parseColor("#00a0df"));
					}else if (color.equals("3")) {
						date.setText("后天");
						date.setBackgroundColor(Color.parseColor("#028d1a"));
					}
					// Every row starts with the jztp_40 icon, unless a code 2 response has set its
					// data's "marked" to "0"; the handler keeps "marked" in step with the icon.
					if (!obj.optString("marked").equals("0"))
						markimg.setImageDrawable(getResources().getDrawable(R.drawable.jztp_40));
				
					// The id is read when the row is drawn and captured by the listener, which
					// sends it as markId.
					final String markId = getData().getJSONObject(position).getString("id");
					
					mark.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// If xp.filterUser does not accept the activity, only the login toast
							// shows and no request is sent.
							if (!xp.filterUser(MyCollectionActivity.this))
								Toast.makeText(getApplicationContext(), activity.getString(R.string.login_first), Toast.LENGTH_SHORT).show();
								
							else {
								// Clicking is turned off until the reply arrives, so a second tap
								// cannot send another request while one is pending; the handler
								// turns it back on for every message, errors included.
								mark.setClickable(false);
								// Created on the main thread inside the click, so handleMessage
								// can change this row's views directly.
								final Handler handler = new Handler(){
									@Override
									public void handleMessage(Message msg) {
										mark.setClickable(true);
										super.handleMessage(msg);
										switch (msg.what) {
										case 0:
											try {
												// A reply whose code is missing or not an int only
												// prints the stack trace, and the icon and data stay
												// as they were.
												int code = ((JSONObject) msg.obj).getInt("code");
												switch (code) {
												// Code 0 leaves the icon and the marked value
												// unchanged and shows the failure toast.
												case 0:
													mark.setClickable(true);
													Toast.makeText(getApplicationContext(), activity.getString(R.string.mark_func_error), Toast.LENGTH_SHORT).show();
													break;
												case 1:
													markimg.setImageDrawable(getResources().getDrawable(R.drawable.jztp_40));
													// obj is the object held in the adapter's data
													// array, so writing marked here keeps the icon
													// correct when the row is drawn again.
													obj.put("marked", "1");
													Toast.makeText(getApplicationContext(), activity.getString(R.string.mark_succed), Toast.LENGTH_SHORT).show();
													break;
												case 2:
													markimg.setImageDrawable(getResources().getDrawable(R.drawable.jztp_42));
													obj.put("marked", "0");
													Toast.makeText(getApplicationContext(), activity.getString(R.string.mark_cancel_succed), Toast.LENGTH_SHORT).show();
													break;					
												default:
													break;
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
											break;
										case -1:
											Toast.makeText(getApplicationContext(), activity.getString(R.string.network_err), Toast.LENGTH_SHORT).show();
											break;
										default:
											break;
										}
									}
								};
								
								new Thread(){
									public void run() {
										// The parameters for this one request: markId and usrId,
										// kept apart from the list's map.
										Map<String,String> markmap = new HashMap<String, String>();
										markmap.put("markId", markId);
										markmap.put("usrId", xp.getUsrId().toString());
										String json = xp.doGet(activity.getString(R.string.data_url)+markUrl,markmap);
										try {
											JSONObject object = new JSONObject(json);
											// The response goes with its message as msg.obj, so each
											// row's handler reads its own reply. Its "error" value
											// becomes msg.what. 0
											// goes on to read "code", -1 shows the network error
											// toast, and anything else is ignored. A response that
											// cannot be parsed, or has no "error", sends -1.
											handler.sendMessage(handler.obtainMessage(object.getInt("error"), object));
										} catch (JSONException e) {
											handler.sendEmptyMessage(-1);
										}
									};
								}.start();
							}
						}
					});
				} catch (JSONException e1) {
				}
			}
			// Rows past the data length return the convertView that was passed in.
			return convertView;
		}
		
	}
}
