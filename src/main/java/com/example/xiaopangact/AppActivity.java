/*
 * Shows a fixed list of four recommended apps with icons and descriptions, and opens
 * AppInfActivity for the one tapped. onCreate sets the layout, wires the exit view and calls init,
 * which builds the map and adapter. Only when adapter, map and current are all set does it attach
 * the adapter and call loadData. loadData builds the list locally as a JSONArray, hands it to the
 * adapter and then installs the click listener through onSuccess.
 */
package com.example.xiaopangact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.example.xiaopangact.util.ListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Activity {
	/**
	 * Icons are picked by row position, so entry i of the list built in loadData uses icon i; the
	 * list and this array must keep the same length and order.
	 */
	private int[] appIcons={R.drawable.remind_kc,
			R.drawable.remind_st,R.drawable.remind_jz,
			R.drawable.remind_xjh};
	private RelativeLayout exit;
	private ListView listView;
	private TextView title;
	private ListAdapter adapter;
	private Map<String,String> map;
	private AppActivity current;
	private Xp xp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// xp is read before super.onCreate, so it is ready for the adapter that init creates.
		xp=(Xp) getApplication();
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentPage();
        getView();
        this.exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        init();
        // init assigns all three, so this guard passes as long as init keeps doing so.
        if(adapter!=null&&getMap()!=null&&current!=null){
            listView.setAdapter(adapter);
            loadData();
        }
    }
	public void init() {
		setMap(new HashMap<String, String>());
		current=this;
		adapter=new myAdapter(this);
		this.title=(TextView)this.findViewById(R.id.main_title);
		this.title.setText(R.string.func_app_title);
	}
	private void loadData() {
		// Any JSONException ends loading silently: the adapter gets no data and no click listener
		// is installed.
		try {
			// Order matters: positions 0 to 3 select both the icon in appIcons and the detail
			// image in AppInfActivity through the "key" extra.
			JSONArray apps=new JSONArray();
            JSONObject courseApp=new JSONObject();
            courseApp.put("name","课程精灵");
            courseApp.put("desc","手机上的课程表，还可和上课的同学聊天哦");
            courseApp.put("link","http://www.campus-apps.example/app1/app3.htm?filename=XiaoPangCur.apk&from=client");
            apps.put(courseApp);
            
            JSONObject clubApp=new JSONObject();
            clubApp.put("name","社团助手");
            // "ico" is set on two entries, but the adapter never reads it; icons come from
            // appIcons.
            clubApp.put("ico", "/images2/jz/jz.jpg");
            clubApp.put("desc","讲座查询系统，包含各高校讲座信息和其他活动信息。");
            clubApp.put("link","http://www.campus-apps.example/app1/app4.htm?filename=XiaoPangSoc.apk&from=client");
            apps.put(clubApp);
            
			JSONObject lectureApp=new JSONObject();
            lectureApp.put("name","校园讲座");
            lectureApp.put("ico", "/images2/jz/jz.jpg");
            lectureApp.put("desc","讲座查询系统，包含各高校讲座信息和其他活动信息。");
            lectureApp.put("link","http://www.campus-apps.example/app1/app2.htm?filename=XiaoPangAct.apk&from=client");
            apps.put(lectureApp);
			
			JSONObject talkApp=new JSONObject();
            talkApp.put("name", "校园宣讲会");
            talkApp.put("desc", "手中宣讲会查询系统，可查询名校宣讲会，方便收藏，提醒。");
            talkApp.put("link", "http://www.campus-apps.example/app1/app.htm?filename=xiaopang.apk&from=client");
            apps.put(talkApp);
            adapter.setData(apps);
            this.listView.setVisibility(View.VISIBLE);
            // Called only after setData, so every click indexes into data that is already loaded.
            this.onSuccess();
		} catch (JSONException e) {
		}
	}
	public void onSuccess() {
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				try {
					Intent i=new Intent(AppActivity.this,AppInfActivity.class);
					// The detail screen receives the entry's link, desc and name (as "title"),
					// plus the row position as "key"; tapping the third row sends key 2, which
					// AppInfActivity maps to its jzxq image.
					i.putExtra("link", adapter.getData().getJSONObject(position).getString("link"));
					i.putExtra("desc", adapter.getData().getJSONObject(position).getString("desc"));
					i.putExtra("title", adapter.getData().getJSONObject(position).getString("name"));
					i.putExtra("key", position);
					startActivity(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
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
	public void getView() {
		this.exit=(RelativeLayout)findViewById(R.id.main_exit);
		this.listView=(ListView)findViewById(R.id.mingxiao_lv);
	}

	public void setContentPage() {
		setContentView(R.layout.app_reconmend);
	}

	public Map<String, String> getMap() {
		return map;
	}
	public void setMap(Map<String, String> map) {
		this.map = map;
	}
	class myAdapter extends ListAdapter {
		private LayoutInflater mInflater;
		
		public myAdapter(Activity act) {
			super(act);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			mInflater=LayoutInflater.from(activity);
			if(position<this.getData().length()){
				// Each call inflates a fresh row; a position at or past the data length returns
				// convertView as given.
				convertView=mInflater.inflate(R.layout.software_recommend, null);
				TextView title=(TextView)convertView.findViewById(R.id.title);
				TextView desc=(TextView)convertView.findViewById(R.id.time);
				ImageView img=(ImageView)convertView.findViewById(R.id.img);
				try {
					desc.setText(getData().getJSONObject(position).getString("desc"));
					title.setText(getData().getJSONObject(position).getString("name"));
					// position indexes appIcons directly, so it must stay below that array's four
					// entries.
					img.setImageResource(appIcons[position]);
				} catch (JSONException e) {
				}
				
			}
			return convertView;
		}
	}
}
