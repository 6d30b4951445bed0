/*
 * Shows a list of activities requested with the user's id, and lets the user open one, start
 * publishing a new one, or delete one. init fills the inherited map, url and adapter fields with
 * the usrId parameter, the list URL and a row adapter, and wires the publish button. onSuccess
 * links row taps to LectureInfActivity using that row's id. myAdapter draws each row from the
 * adapter's JSON data. A row's delete label shows a confirm dialog, then sends a background GET
 * and reloads the list on the main thread.
 */
package com.example.xiaopangact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.baidu.mobstat.StatService;
import com.example.xiaopangact.util.ListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActActivity extends ListActivity {

	private TextView fabu;

	@Override
	public void setContentPage() {
		setContentView(R.layout.main_myact);
	}

	@Override
	public void init() {
		map = new HashMap<String, String>();
		map = new HashMap<String, String>();
		// When xp has no user id, usrId is still put into the map, with a null value, rather than
		// being left out.
		map.put("usrId", xp.getUsrId() == null ? null : xp.getUsrId().toString());
		current = this;
		url = getString(R.string.my_fabu_huodong_url);
		adapter = new myAdapter(this);
		fabu = (TextView) findViewById(R.id.fabu);
		fabu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The publish screen opens only when xp.filterUser accepts this activity;
				// otherwise the tap does nothing.
				if (xp.filterUser(MyActActivity.this))
					startActivity(new Intent(MyActActivity.this,
							PubStepActivity.class));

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
		// Returns the same map object built in init, so changes made through it change the usrId
		// parameters held here.
		return map;
	}

	@Override
	public void setMap(Map<String, String> map) {
		this.map = map;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Both analytics calls come after the superclass call, and onPause makes the matching
		// pair.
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
	public void onSuccess() {
		// Taps are mapped by position straight into adapter.getData(), so list positions must
		// match JSON array indexes; a row without a string id only prints the stack trace and
		// opens nothing.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					Intent i = new Intent(MyActActivity.this,
							LectureInfActivity.class);
					i.putExtra("act_id", adapter.getData().getJSONObject(position)
							.getString("id"));
					startActivity(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Draws one activity row per object in the adapter's JSON data, with the delete label shown
	 * and the mark control hidden.
	 */
	class myAdapter extends ListAdapter {

		public myAdapter(Activity activity) {
			super(activity);
		}

		private LayoutInflater mInflater;

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so a passed convertView is never reused; for a
			// position at or past the data length, convertView is returned as given, which may be
			// null.
			mInflater = LayoutInflater.from(activity);
			if (position < getData().length()) {
				convertView = mInflater.inflate(R.layout.mingxiao_adapter, null);
				TextView title = (TextView) convertView
						.findViewById(R.id.title);
				TextView date = (TextView) convertView.findViewById(R.id.time);
				TextView time = (TextView) convertView
						.findViewById(R.id.time_inf);
				TextView school = (TextView) convertView
						.findViewById(R.id.addr_inf);
				TextView view = (TextView) convertView
						.findViewById(R.id.scan_inf);
				RelativeLayout mark = (RelativeLayout) convertView
						.findViewById(R.id.mark);
				ImageView markimg = (ImageView) convertView
						.findViewById(R.id.mark_img);
				TextView person = (TextView) convertView
						.findViewById(R.id.mingxiao_per);
				ImageView personimg = (ImageView) convertView.findViewById(R.id.te_01);
				final ImageView img = (ImageView) convertView
						.findViewById(R.id.img);
				final TextView del = (TextView) convertView
						.findViewById(R.id.text_del);

				// Any missing key throws out of this block, and the empty catch leaves the rest of
				// the row as inflated; a row with no color field, for example, keeps the layout's
				// default title and gets no delete listener.
				try {
					final JSONObject obj = getData().getJSONObject(position);
					String color = getData().getJSONObject(position)
							.getString("color");
					title.setText(getData().getJSONObject(position).getString(
							"title"));
					school.setText(getData().getJSONObject(position).getString(
							"schName"));
					time.setText(getData().getJSONObject(position).getString(
							"time"));
					view.setText(getData().getJSONObject(position).getString(
							"view"));
					
					// An absent or empty actOrg hides both the organizer text and its icon.
					if (!obj.has("actOrg")||obj.getString("actOrg").equals("")) 
					{
						person.setVisibility(View.GONE);
						personimg.setVisibility(View.GONE);
					} else person.setText(getData().getJSONObject(position).getString(
							"actOrg"));
					
					// Without a pic key the image view is removed from the layout; otherwise the
					// image is handed to xp.getImage.
					if (!obj.has("pic")) img.setVisibility(View.GONE);
					else xp.getImage(img, obj.getString("pic"));
					
					// color picks the date badge: 0 shows year and date on two lines, and 1, 2 and
					// 3 show today, tomorrow and the day after, each with its own background; any
					// other value keeps the layout's default text and color.
					if (color.equals("0")) {
						date.setText(getData().getJSONObject(position).getString(
										"year") + "\n" +
								getData().getJSONObject(position).getString(
										"date"));
						date.setBackgroundColor(Color.parseColor("#8dc027"));
					} else if (color.equals("1")) {
						date.setText("今天");
						date.setBackgroundColor(Color.parseColor("#f9617a"));
					} else if (color.equals("2")) {
						date.setText("明天");
						date.setBackgroundColor(Color.parseColor("#00a0df"));
					} else if (color.equals("3")) {
						date.setText("后天");
						date.setBackgroundColor(Color.parseColor("#028d1a"));
					}
					// This screen hides the mark control in every row, and the delete label takes
					// its place.
					mark.setVisibility(View.GONE);
					markimg.setVisibility(View.GONE);
					
					del.setVisibility(View.VISIBLE);
					
					del.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							AlertDialog.Builder builder = new AlertDialog.Builder(MyActActivity.this);
							builder.setMessage("确定要删除这条活动信息么?");
							builder.setTitle("提醒");
							
							// Only the confirm button deletes; cancel just closes the dialog.
							builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// The Handler is created here on the main thread, so reLoad
									// runs on the main thread even though the request runs on the
									// thread below.
									final Handler handler = new Handler(){
										@Override
										public void handleMessage(Message msg) {
											reLoad();
										}
									};
									new Thread(){
										@Override
										public void run() {
											// A local map is built for the delete, so the list's
											// own map field keeps only its usrId.
											Map<String,String>map = new HashMap<String, String>();
											try {
												map.put("usrId", xp.getUsrId().toString());
												// The id is read from the row's own data as it was
												// drawn, so an earlier delete's reload cannot shift it.
												map.put("lifeId", obj.getString("id"));
												xp.doGet(getString(R.string.data_url)+getString(R.string.del_act_url),map);
												// The handler ignores the message contents and
												// reloads on any message. The result of doGet is not
												// checked; if reading the id throws, the list reloads
												// all the same.
												handler.sendEmptyMessage(0);
											} catch (JSONException e) {
												e.printStackTrace();
												handler.sendEmptyMessage(0);
											}
										}
									}.start();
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
					
				} catch (JSONException e) {
				}
			}
			// Rows past the data length fall through to here and return convertView unchanged.
			return convertView;
		}
	}
}
