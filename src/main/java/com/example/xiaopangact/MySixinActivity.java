/*
 * Lists entries from xuanjiang_url for a fixed cityId and level. Each tap on vf moves it to its
 * next child, sliding left and right in turn. init fills map, url and adapter, and onSuccess only
 * attaches the vf click listener. myAdapter renders each JSON entry's title, schName and a time
 * whose prefix and colour depend on the entry's "color" code.
 */
package com.example.xiaopangact;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.example.xiaopangact.util.ListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MySixinActivity extends ListActivity {
	private TextView title;
	/**
	 * Starts true, so the first tap uses the push_left pair and the second uses push_right.
	 */
	private boolean slideLeft = true;
	@Override
	public void setContentPage() {
		setContentView(R.layout.main_mymes);
		
	}
	
	@Override
	public void init() {
		setMap(new HashMap<String, String>());
        // cityId and level are constants. Only usrId varies between users.
        map.put("cityId", "176");
        map.put("level", "2");
        map.put("usrId",xp.getUsrId()==null?null:xp.getUsrId().toString());
        current = this;
        url = getString(R.string.xuanjiang_url);
        adapter = new myAdapter(this);
        title = (TextView)findViewById(R.id.main_title);
        title.setText(R.string.main_my_sixin);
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
		
		// Alternates slide direction: slideLeft true uses the push_left pair and then sets false; false
		// uses push_right. Animations must be set before showNext for them to apply.
		vf.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(slideLeft){
					// The application context is used to load the animation resources. The effect
					// is the same for any context that can resolve R.anim.
					vf.setInAnimation(MySixinActivity.this.getApplicationContext(), R.anim.push_left_in);
					vf.setOutAnimation(MySixinActivity.this.getApplicationContext(), R.anim.push_left_out);
					slideLeft = false;
				}
				else{
					vf.setInAnimation(MySixinActivity.this.getApplicationContext(), R.anim.push_right_in);
					vf.setOutAnimation(MySixinActivity.this.getApplicationContext(), R.anim.push_right_out);
					slideLeft = true;
				}
				// vf is unclickable only around showNext and is re-enabled straight after, inside
				// this one click.
				vf.setClickable(false);
				vf.showNext();
				vf.setClickable(true);
			}
		});
		
	}
	
	class myAdapter extends ListAdapter{
		public myAdapter(Activity activity) {
			super(activity);
		}
		private LayoutInflater mInflater;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			
			 mInflater = LayoutInflater.from(activity);
			 if(position<this.getData().length()){
				// A fresh visitor_adapter row is inflated each call. Views are then bound by id as
				// they stand: R.id.school receives the time text and R.id.professional receives
				// schName.
				convertView = mInflater.inflate(R.layout.visitor_adapter, null);
				TextView title = (TextView) convertView.findViewById(R.id.name);    
				TextView time = (TextView) convertView.findViewById(R.id.school);
				TextView school = (TextView) convertView.findViewById(R.id.professional);
				 try {
					 // A missing "color" key throws before any text is set. The exception is
					 // logged, and the row stays blank.
					 String color=this.getData().getJSONObject(position).getString("color"); 
					title.setText(this.getData().getJSONObject(position).getString("title"));
					school.setText(this.getData().getJSONObject(position).getString("schName"));
					// color picks the prefix and the hex colour. For example, color "1" with time
					// "14:00" shows 今天14:00 in #f66f77. "0" shows the plain time in #23a9db, and
					// "2" and "3" share #ed72db. Any other value leaves the time view as inflated.
					if(color.equals("0")){
						time.setText(this.getData().getJSONObject(position).getString("time"));
						time.setTextColor(Color.parseColor("#23a9db"));
					}else if(color.equals("1")){
						time.setText("今天"+this.getData().getJSONObject(position).getString("time"));
						time.setTextColor(Color.parseColor("#f66f77"));
					}else if(color.equals("2")){
						time.setText("明天"+this.getData().getJSONObject(position).getString("time"));
						time.setTextColor(Color.parseColor("#ed72db"));
					}else if(color.equals("3")){
						time.setText("后天"+this.getData().getJSONObject(position).getString("time"));
						time.setTextColor(Color.parseColor("#ed72db"));
					}
					String id=this.getData().getJSONObject(position).getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			 }
			
			return convertView;
		}

	}

}
