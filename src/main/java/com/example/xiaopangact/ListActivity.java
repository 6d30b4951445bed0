/*
 * Base for screens that show a server list page by page with a load-more footer. A subclass gives
 * the layout in setContentPage, fills adapter, url, map and current in init, and reacts to each
 * good page in onSuccess. onCreate starts the first load only when all four are set. loadData then
 * fetches with doGet on a worker thread, and a main-thread Handler appends rows and moves pageNo
 * on; reLoad clears the list and starts again from page 1.
 */
package com.example.xiaopangact;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baidu.mobstat.StatService;
import com.example.xiaopangact.util.ListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//列表页基类
public abstract class ListActivity extends Activity {
	protected ListView listView;
	protected RelativeLayout loading;
	protected LinearLayout loadProgressBar;
	protected View loadMore;
	protected RelativeLayout nodata;
	protected TextView moreTextView;
	protected Map<String,String> map;
	protected TextView exit;
	protected Integer pageNo;
	protected JSONObject list;
	protected String url;
	protected ListAdapter adapter;
	protected Xp xp;
	/**
	 * Used for getString during loads; init must set it or onCreate never loads.
	 */
	protected ListActivity current;
	/**
	 * When a subclass sets it true in init, the footer is removed right after setAdapter, so no
	 * more text ever shows.
	 */
	protected boolean removeFooter=false;
	protected ViewFlipper vf;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		xp=(Xp) getApplication();
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setContentPage must call setContentView before getView looks the views up.
		setContentPage();
		getView();
		loadMore=LayoutInflater.from(this).inflate(R.layout.list_page_load, null);
		moreTextView=(TextView) loadMore.findViewById(R.id.more_id);
		loadProgressBar=(LinearLayout) loadMore.findViewById(R.id.load_id);
		/* 需要给列表（ListView）或网格（GridView）添加页眉或者页脚的View，
		必须在调用setAdapter()函数以前添加 */
		listView.addFooterView(loadMore);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		init();
		// A subclass that leaves any of these null gets no adapter on the list and no request.
		if(adapter!=null&&url!=null&&getMap()!=null&&current!=null){
			pageNo=1;
			listView.setAdapter(adapter);
			if(removeFooter)listView.removeFooterView(loadMore);
			loadData();
		}
	}
	/**
	 * Puts the screen back in its loading state and fetches page 1; setting the adapter again
	 * makes the list draw the empty array.
	 */
	protected void reLoad(){
		nodata.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		adapter.setData(new JSONArray());
		listView.setAdapter(adapter);
		loadMore.setVisibility(View.GONE);
		pageNo=1;
		moreTextView.setText(getString(R.string.more_load));
		loadData();
	}
	public abstract void setContentPage();
	public abstract void init();
	public abstract void onSuccess();
	/**
	 * msg.what is the reply's error value: 0 adds rows and -1 means the reply did not parse; any
	 * other value is ignored and leaves the loading view shown.
	 */
	protected void loadData(){
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				try {
					loading.setVisibility(View.GONE);
					// end equal to 1 stops paging: page 1 shows the nodata view, later pages put
					// the nothing-more text in the footer.
					if(list.has("end")&&list.getInt("end")==1){
							if(pageNo == 1)
								nodata.setVisibility(View.VISIBLE);
							else{
								moreTextView.setVisibility(View.VISIBLE);
								loadProgressBar.setVisibility(View.GONE);
								moreTextView.setText(current.getString(R.string.more_loadnone));
							}
						}
					else{
						loadMore.setVisibility(View.VISIBLE);
						listView.setVisibility(View.VISIBLE);
						if(list.has("data")){
							JSONArray data = list.getJSONArray("data");
							changeList(data);
						}
						if(list.has("list")){
							JSONArray data = list.getJSONArray("list");
							changeList(data);
						}
						moreTextView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								moreTextView.setVisibility(View.GONE);
								loadProgressBar.setVisibility(View.VISIBLE);
								loadData();
							}
						});
						onSuccess();
						moreTextView.setVisibility(View.VISIBLE);
						loadProgressBar.setVisibility(View.GONE);
						// Only a good page moves pageNo on, so a retry after a failure asks for
						// the same page.
						pageNo++;
					}
				} catch (JSONException e) {
				}
				break;
			case -1:
				// A failed page stops the loading views and gives the more text back, so it can be
				// tapped again.
				loading.setVisibility(View.GONE);
				moreTextView.setVisibility(View.VISIBLE);
				loadProgressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), current.getString(R.string.network_err), Toast.LENGTH_SHORT)
						.show();
				break;
			
			}
			}
		};
		Thread thread = new Thread() {
			public void run() {
				getMap().put("pageNo", pageNo.toString());
				// The map sent here holds the pageNo put in just above, plus whatever init and the
				// subclass placed in it.
				String json = xp.doGet(current.getString(R.string.data_url)+url, getMap());
				try {
					list = new JSONObject(json);
					handler.sendEmptyMessage(list.getInt("error"));
				} catch (JSONException e) {
					handler.sendEmptyMessage(-1);
				}
			}
		};
		thread.start();
	}
	/**
	 * Appends each element to the adapter's existing array, never replacing it, then redraws once;
	 * an element that can't be read is skipped.
	 */
	public void changeList(JSONArray data) {
		for(int i=0;i<data.length();i++){
			try {
				adapter.getData().put(data.get(i));
			} catch (JSONException e) {
			}
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * The layout set in setContentPage must contain all these ids.
	 */
	public void getView(){
		exit=(TextView) findViewById(R.id.main_exit);
		loading=(RelativeLayout) findViewById(R.id.loading);
		nodata=(RelativeLayout) findViewById(R.id.nodata);
		listView=(ListView) findViewById(R.id.mingxiao_lv);
		vf=(ViewFlipper) findViewById(R.id.mes_switch);
	}
	public View getLoadMore() {
		return loadMore;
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
	
	public void setLoadMore(View loadMore) {
		this.loadMore = loadMore;
	}
	public Map<String, String> getMap() {
		return map;
	}
	public void setMap(Map<String, String> map) {
		this.map = map;
	}	
	
}
