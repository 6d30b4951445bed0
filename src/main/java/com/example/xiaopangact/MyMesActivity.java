/*
 * Lists entries from one of two feeds, chosen by showingSixin. The intent's optional "flag" extra
 * sets the starting feed, and a tap on vf switches feeds. init sets map, url and adapter.
 * onSuccess starts a background doGet with a level tied to the feed, attaches the vf click
 * listener, and sets or clears the row listener. myAdapter renders each JSON entry's name,
 * HTML-formatted text, date and image into a message_adapter row.
 */
package com.example.xiaopangact;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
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

/**
 * Toggles between two feeds: my_sixin_url when showingSixin is true (the default) and
 * my_xiaoxi_url when it is false.
 */
public class MyMesActivity extends ListActivity {
	private TextView title;
	private boolean showingSixin = true;
	@Override
	public void setContentPage() {
		setContentView(R.layout.main_mymes);
		
	}
	
	@Override
	public void init() {
		setMap(new HashMap<String, String>());
        // A missing user id becomes a null map value instead of throwing on toString.
        map.put("usrId",xp.getUsrId()==null?null:xp.getUsrId().toString());
        current = this;
        url = getString(R.string.my_sixin_url);
        Intent intent = getIntent();
        // Without the extra, the default true keeps my_sixin_url and vf is not advanced. With
        // "flag" false, url switches to my_xiaoxi_url and vf advances once, so both start on the
        // second feed.
        if(intent.hasExtra("flag")){
        	showingSixin = intent.getBooleanExtra("flag", true);
        	if(!showingSixin){
        		url = getString(R.string.my_xiaoxi_url);
        		vf.showNext();
        	}
        }
        adapter = new myAdapter(this);
        title = (TextView)findViewById(R.id.main_title);
        title.setText(R.string.main_my_mes);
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
		// The level follows showingSixin at the time onSuccess runs: "1" for true, "2" for false.
		if(showingSixin){
			// Both branches build a fresh local map on their own thread and ignore doGet's result.
			// They differ only in level.
			new Thread(){
				
				@Override
				public void run() {
					Map<String, String> map=new HashMap<String, String>();
					map.put("usrId", xp.getUsrId()==null?null:xp.getUsrId().toString());
					map.put("level", "1");
					xp.doGet(getString(R.string.data_url) + url, map);
				}
				
			}.start();
		}else{
			new Thread(){
				
				@Override
				public void run() {
					Map<String, String> map=new HashMap<String, String>();
					map.put("usrId", xp.getUsrId()==null?null:xp.getUsrId().toString());
					map.put("level", "2");
					xp.doGet(getString(R.string.data_url) + url, map);
				}
				
			}.start();
		}
		
		// Each click inverts showingSixin and sets the matching url before reLoad, so the reload
		// fetches the new feed; vf then advances to stay in step.
		vf.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// vf is unclickable while reLoad and showNext run, and it is re-enabled at the end
				// of this same handler call.
				vf.setClickable(false);
				if(showingSixin){
					showingSixin = false;
					url = getString(R.string.my_xiaoxi_url);
					MyMesActivity.this.reLoad();
				}else{
					showingSixin = true;
					url = getString(R.string.my_sixin_url);
					MyMesActivity.this.reLoad();
				}
				vf.showNext();
				vf.setClickable(true);
			}
		});
		// The item listener is attached only if showingSixin is true when onSuccess runs, and
		// removed otherwise, since notices open nothing.
		// MySixinDetailActivity reads both visitUid and visitUname from extras without checks, so
		// both must be sent.
		if(showingSixin){
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					try {
						Intent intent = new Intent(MyMesActivity.this,MySixinDetailActivity.class);
						// The row's "id" is passed as visitUid. The detail screen sends it as
						// "visitUid" in its list query and as "ids" when posting a message.
						intent.putExtra("visitUid", adapter.getData().getJSONObject(position).getString("id"));
						intent.putExtra("visitUname", adapter.getData().getJSONObject(position).getString("userName"));
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
			});
		}else{
			listView.setOnItemClickListener(null);
		}
	}
	
	class myAdapter extends ListAdapter{
		public myAdapter(Activity activity) {
			super(activity);
		}
		private LayoutInflater mInflater;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			
			 // A new inflater is fetched on each call from the adapter's activity field.
			 mInflater = LayoutInflater.from(activity);
			 // Positions at or past the data length return convertView unchanged. Smaller
			 // positions always get a freshly inflated row, never a recycled one.
			 if(position<this.getData().length()){
				convertView = mInflater.inflate(R.layout.message_adapter, null);
				TextView name = (TextView) convertView.findViewById(R.id.name);    
				ImageView img = (ImageView)convertView.findViewById(R.id.img);
				TextView message=(TextView)convertView.findViewById(R.id.message);
				TextView time = (TextView) convertView.findViewById(R.id.time);
				 try {
					name.setText(this.getData().getJSONObject(position).getString("userName"));
					// Html.fromHtml turns markup inside "text" into styled spans, so tags show as
					// formatting instead of raw characters.
					Spanned text = Html.fromHtml(this.getData().getJSONObject(position).getString("text"));
					message.setText(text);
					time.setText(this.getData().getJSONObject(position).getString("date"));
					xp.getImage(img, this.getData().getJSONObject(position).getString("userImg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			 }
			
			return convertView;
		}

	}

}
