/*
 * Lists users requested with the user's id from my_focus_url, in the shared main_mymes layout with
 * its title set and vf hidden. myAdapter fills each row with a name, a school name, a picture and
 * a sex badge from the adapter's JSON data. onSuccess makes a row tap open Other_InfActivity for
 * that row's userId.
 */
package com.example.xiaopangact;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.example.xiaopangact.util.ListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MyFocusActivity extends ListActivity {
	
	private boolean flag = true;
	private TextView title;
	@Override
	public void setContentPage() {
		setContentView(R.layout.main_mymes);
	}
	
	@Override
	public void init() {
		map = new HashMap<String, String>();
		// usrId goes in as null when xp has no user id.
		map.put("usrId", xp.getUsrId() == null ? null : xp.getUsrId().toString());
		current = this;
		url = getString(R.string.my_focus_url);
		adapter = new myAdapter(this);
		title = (TextView) findViewById(R.id.main_title);
		// main_mymes is shared with other screens, so the title is set here and vf is hidden.
		title.setText(R.string.myguanzhu);
		vf.setVisibility(View.GONE);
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
		// Positions index adapter.getData() directly; a row with no userId only prints the stack
		// trace.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					Intent i = new Intent(MyFocusActivity.this,Other_InfActivity.class);
					i.putExtra("visitUid", adapter.getData().getJSONObject(position).getString("userId"));
					startActivity(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	class myAdapter extends ListAdapter {
		
		public myAdapter(Activity activity) {
			super(activity);
		}
		private LayoutInflater mInflater;
		/**
		 * Inflates a fresh visitor_adapter row on every call; positions at or past the data length
		 * return convertView unchanged.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			mInflater = LayoutInflater.from(activity);
			if (position < getData().length()) {
				convertView = mInflater.inflate(R.layout.visitor_adapter, null);
				TextView name = (TextView)convertView.findViewById(R.id.name);
				TextView school = (TextView)convertView.findViewById(R.id.school);
				TextView peofessional = (TextView)convertView.findViewById(R.id.professional);
				TextView sex = (TextView)convertView.findViewById(R.id.sex);
				ImageView img = (ImageView)convertView.findViewById(R.id.img);
				
				// A missing key stops filling at that point, leaving the later fields as the
				// layout defines them.
				try {
					name.setText(getData().getJSONObject(position).getString("userName"));
					school.setText(getData().getJSONObject(position).getString("schName"));
					// schName is shown in the professional view, while the school view is hidden.
					school.setVisibility(View.GONE);
					peofessional.setText(getData().getJSONObject(position).getString("schName"));
					xp.getImage(img, getData().getJSONObject(position).getString("userImg"));
					// The jz_06 badge replaces the default only when usrSex is false.
					if (!getData().getJSONObject(position).getBoolean("usrSex")) sex.setBackgroundDrawable(getResources().getDrawable(R.drawable.jz_06));
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}

}
