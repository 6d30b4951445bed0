/*
 * Lists rows that myAdapter builds from the JSON array returned by getData(). init sets up the
 * request map with fixed parameters and the user id, and assigns the inherited current, url and
 * adapter fields. The getters and setters hand the map and load-more view back and forth. After
 * onSuccess, any row click opens Other_InfActivity without extras, so every row leads to the same
 * screen.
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

public class Person_fensiActivity extends ListActivity {
	
	private TextView title;
	private boolean flag=true;

	@Override
	public void setContentPage() {
		this.setContentView(R.layout.main_mymes);
	}
	
	@Override
	public void init() {
		// A new map replaces any earlier one. usrId is stored as null when xp has no user id, and
		// the other two parameters are fixed strings.
		this.setMap(new HashMap<String,String>());
		this.map.put("cityId", "176");
		this.map.put("level", "2");
		this.map.put("usrId", this.xp.getUsrId()==null?null:this.xp.getUsrId().toString());
		current=this;
		url=this.getString(R.string.xuanjiang_url);
		this.adapter=new myAdapter(this);
		title=(TextView) findViewById(R.id.main_title);
		title.setText(R.string.main_my_friend);
		this.vf.setVisibility(View.GONE);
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
		return this.map;
	}
	
	@Override
	public void setMap(Map<String, String> map) {
		this.map=map;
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
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Person_fensiActivity.this.startActivity(new Intent(Person_fensiActivity.this,Other_InfActivity.class));
			}
		});
		this.vf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ViewFlipper ignores clicks while showNext starts and accepts them again
				// afterwards.
				Person_fensiActivity.this.vf.setClickable(false);
				Person_fensiActivity.this.vf.showNext();
				Person_fensiActivity.this.vf.setClickable(true);
			}
		});
	}

	class myAdapter extends ListAdapter{
		private  LayoutInflater mInflater;
		public myAdapter(Activity activity) {
			super(activity);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			mInflater = LayoutInflater.from(activity);
			// A new row is inflated on every call and convertView is not reused. Positions at or
			// past the data length return convertView unchanged, which may be null.
			if(position<getData().length()){
				convertView =mInflater.inflate(R.layout.visitor_adapter, null);
				TextView title=(TextView) convertView.findViewById(R.id.name);
				TextView time=(TextView) convertView.findViewById(R.id.school);
				TextView school=(TextView) convertView.findViewById(R.id.professional);
				try {
					String color=getData().getJSONObject(position).getString("color");
					title.setText(getData().getJSONObject(position).getString("title"));
					school.setText(getData().getJSONObject(position).getString("schName"));
					// Code "0" shows the time alone. Codes "1", "2" and "3" put a fixed word
					// before it and switch colour, with the last two sharing a colour. Unknown
					// codes leave the time view as inflated. For example, code "1" with time
					// "09:30" shows the prefix followed by "09:30".
					if(color.equals("0"))
					{
						time.setText(getData().getJSONObject(position).getString("time"));
						time.setTextColor(Color.parseColor("#23a9db"));
					}
					else if(color.equals("1"))
					{
						time.setText("今天"+getData().getJSONObject(position).getString("time"));
						time.setTextColor(Color.parseColor("#f66f77"));
					}
					else if(color.equals("2"))
					{
						time.setText("明天"+getData().getJSONObject(position).getString("time"));
						time.setTextColor(Color.parseColor("#ed72db"));
					}
					else if(color.equals("3"))
					{
						time.setText("后天"+getData().getJSONObject(position).getString("time"));
						time.setTextColor(Color.parseColor("#ed72db"));
					}
					getData().getJSONObject(position).getString("id");
				} catch (JSONException e) {
					// A missing key stops filling the row at that point; the stack trace is
					// printed and the partly filled row is still returned.
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}
}
