/*
 * Lists users from my_fensi_url for the current user id, with focusEachOther set to "true", and
 * opens Other_InfActivity for the tapped row. init fills the map, url and adapter fields from
 * ListActivity. onSuccess starts a background doGet with level "3" and attaches the row click
 * listener. myAdapter turns each JSON object in the adapter data into a visitor_adapter row.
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

public class MyFriendActivity extends ListActivity {
	private TextView title;
	private boolean flag = true;
	@Override
	public void setContentPage() {
		setContentView(R.layout.main_mymes);
	}
	
	@Override
	public void init() {
		setMap(new HashMap<String, String>());
        // A missing user id is stored as a null map value instead of calling toString on null.
        map.put("usrId",xp.getUsrId()==null?null:xp.getUsrId().toString());
        map.put("focusEachOther", "true");
        current = this;
        url = getString(R.string.my_fensi_url);
        adapter = new myAdapter(this);
        title = (TextView)findViewById(R.id.main_title);
        title.setText(R.string.myfriend);
        // vf is hidden, and no click listener is ever set on it in this activity.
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
		// The doGet runs on a new thread and its return value is not used. The map here is a local
		// map, separate from the field map built in init.
		new Thread(){
			
			@Override
			public void run() {
				Map<String, String> map=new HashMap<String, String>();
				map.put("usrId", xp.getUsrId().toString());
				map.put("level", "3");
				xp.doGet(getString(R.string.data_url) + url, map);
			}
			
		}.start();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					Intent i=new Intent(MyFriendActivity.this,Other_InfActivity.class);
					// position indexes straight into adapter.getData(). If the row has no userId,
					// the JSONException is only logged and nothing opens.
					i.putExtra("visitUid", adapter.getData().getJSONObject(position).getString("userId"));
					startActivity(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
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
			 // A position at or past the data length returns convertView untouched, and Android
			 // may pass that as null.
			 if(position<this.getData().length()){
				// A fresh row is inflated on every call and the recycled convertView is ignored.
				// As a result, no badge or visibility change from an earlier row carries over.
				convertView = mInflater.inflate(R.layout.visitor_adapter, null);
				TextView name = (TextView) convertView.findViewById(R.id.name);    
				TextView school = (TextView) convertView.findViewById(R.id.school);
				TextView peofessional = (TextView) convertView.findViewById(R.id.professional);
				TextView sex = (TextView) convertView.findViewById(R.id.sex);
				ImageView img = (ImageView)convertView.findViewById(R.id.img);
				 try {
					name.setText(this.getData().getJSONObject(position).getString("userName"));
					school.setText(this.getData().getJSONObject(position).getString("schName"));
					school.setVisibility(View.GONE);
					peofessional.setText(this.getData().getJSONObject(position).getString("schName"));
					xp.getImage(img, this.getData().getJSONObject(position).getString("userImg"));
					// Only usrSex false swaps the sex badge to jz_06. True keeps the background
					// from the layout.
					if(!this.getData().getJSONObject(position).getBoolean("usrSex")){
						sex.setBackgroundDrawable(getResources().getDrawable(R.drawable.jz_06));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			 }
			
			return convertView;
		}

	}

}
