/*
 * Lists users requested with the user's id from my_fensi_url, in the main_mymes layout with its
 * title set and vf hidden. Each row shows a name, a school name, a picture and a sex badge from
 * the adapter's JSON data. Tapping a row opens Other_InfActivity for that row's userId. onSuccess
 * also sends a second request to the same url on a background thread, with level set to 3.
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

public class MyFensiActivity extends ListActivity {
	
	private boolean flag = true;
	private TextView title;
	@Override
	public void setContentPage() {
		setContentView(R.layout.main_mymes);
	}
	
	@Override
	public void init() {
		map = new HashMap<String, String>();
		// When there is no user id, usrId is put in with a null value rather than left out.
		map.put("usrId", xp.getUsrId() == null ? null : xp.getUsrId().toString());
		current = this;
		url = getString(R.string.my_fensi_url);
		adapter = new myAdapter(this);
		title = (TextView) findViewById(R.id.main_title);
		// This screen shares the main_mymes layout, so the title text is set here and vf is
		// hidden.
		title.setText(R.string.myfensi);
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
		// This request uses the same url field as the list, joined onto data_url, with its own map
		// that adds level 3; its reply is not read.
		new Thread() {
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("usrId", xp.getUsrId() == null ? null : xp.getUsrId().toString());
				map.put("level", "3");
				xp.doGet(getString(R.string.data_url) + url, map);
			}
		}.start();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					Intent i = new Intent(MyFensiActivity.this,Other_InfActivity.class);
					// visitUid carries the tapped row's userId; a row without one only prints the
					// stack trace.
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
		 * Inflates visitor_adapter on every call without reusing convertView; positions at or past
		 * the data length return convertView as passed.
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
				
				// A missing key stops filling at that point, so the fields after it keep the
				// layout defaults.
				try {
					name.setText(getData().getJSONObject(position).getString("userName"));
					school.setText(getData().getJSONObject(position).getString("schName"));
					// The school view is filled and then hidden, and the same schName is shown in
					// the professional view instead.
					school.setVisibility(View.GONE);
					peofessional.setText(getData().getJSONObject(position).getString("schName"));
					xp.getImage(img, getData().getJSONObject(position).getString("userImg"));
					// A false usrSex switches the sex badge to jz_06; true leaves the layout's
					// default badge.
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
