/*
 * Shows a list screen on top of a ListActivity base, which receives its request parameters,
 * adapter and load-more view through the overridden hooks. init builds the request map, sets the
 * URL from a string resource and installs myAdapter. myAdapter's getView turns each JSON object in
 * the base's data array into a row. onSuccess then makes rows open another screen and makes the
 * flipper advance on taps. Both analytics SDKs are resumed and paused alongside the activity.
 */
package com.example.xiaopangact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.example.xiaopangact.util.ListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class Person_guanzhuActivity extends ListActivity {
	private TextView title;
	private boolean flag=true;
	@Override
	public void setContentPage() {
		setContentView(R.layout.main_mymes);
	}

	@Override
	public void init() {
		setMap(new HashMap<String,String>());
		map.put("cityId", "176");
		map.put("level", "2");
		// When there is no user id, the key is stored with a null value rather than being left out
		// of the map.
		map.put("usrId", xp.getUsrId()==null?null:xp.getUsrId().toString());
		this.current=this;
		this.url=this.getString(R.string.xuanjiang_url);
		adapter=new myAdapter(this);
		title=(TextView) findViewById(R.id.main_title);
		title.setText(R.string.main_my_friend);
		// The flipper starts hidden, and its click handler is attached only later, in onSuccess.
		vf.setVisibility(View.GONE);
	}

	@Override
	public View getLoadMore() {
		return loadMore;
	}

	@Override
	public void setLoadMore(View loadMore) {
		this.loadMore=loadMore;
	}

	@Override
	public Map<String, String> getMap() {
		return map;
	}

	@Override
	public void setMap(Map<String, String> map) {
		this.map = map;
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

	@Override
	public void onSuccess() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The intent carries no extras, so the same screen opens whichever row is tapped.
				Person_guanzhuActivity.this.startActivity(new Intent(Person_guanzhuActivity.this,Other_InfActivity.class));
			}
		});
		vf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clickability is dropped and restored within this one call, around the advance to
				// the next child.
				vf.setClickable(false);
				vf.showNext();
				vf.setClickable(true);
			}
		});
	}
	class myAdapter extends ListAdapter {
		private LayoutInflater mInflater;
		public myAdapter(Activity activity) {
			super(activity);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The inflater is fetched again on every call.
			mInflater = LayoutInflater.from(activity);
			// Positions at or past the data array length skip inflation and return convertView
			// exactly as passed, which may be null.
			if(position<getData().length()){

				
				// A fresh row is inflated each time and any recycled convertView is discarded, so
				// no text from a previous row can remain.
				convertView = mInflater.inflate(R.layout.visitor_adapter, null);
				// The local names differ from the view ids: the name view shows "title", the
				// school view shows the time, and the professional view shows "schName".
				TextView title=(TextView)convertView.findViewById(R.id.name);
				TextView time =(TextView)convertView.findViewById(R.id.school);
				TextView school =(TextView)convertView.findViewById(R.id.professional);

				
				// A missing key throws and is logged, leaving later fields as inflated, so one
				// bad entry blanks only its own row. Any "color" other than "0" to "3" leaves the
				// time text unset.
				try {
					// "color" selects the day prefix and text colour for the time
					String color=getData().getJSONObject(position).getString("color");
					title.setText(getData().getJSONObject(position).getString("title"));
					school.setText(getData().getJSONObject(position).getString("schName"));
		        	if(color.equals("0")){
		        		time.setText(getData().getJSONObject(position).getString("time"));
		        		time.setTextColor(Color.parseColor("#23a9db"));
					}
					else if(color.equals("1")){
						time.setText("今天"+getData().getJSONObject(position).getString("time"));
		        		time.setTextColor(Color.parseColor("#f66f77"));
					}
					else if(color.equals("2")){
						time.setText("明天"+getData().getJSONObject(position).getString("time"));
		        		time.setTextColor(Color.parseColor("#ed72db"));
					}
					else if(color.equals("3")){
						time.setText("后天"+getData().getJSONObject(position).getString("time"));
		        		time.setTextColor(Color.parseColor("#ed72db"));
					}
					// The value is discarded, but a missing "id" still throws after the row's text
					// has been set.
					getData().getJSONObject(position).getString("id");


				} catch (JSONException e) {
					e.printStackTrace();
				}
		
			}
			return convertView;
		}
	}
}
