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
	private int[] img0={R.drawable.remind_kc,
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
		try {
			JSONArray item0=new JSONArray();
            JSONObject jsn10=new JSONObject();
            jsn10.put("name","课程精灵");
            jsn10.put("desc","手机上的课程表，还可和上课的同学聊天哦");
            jsn10.put("link","http://www.campus-apps.example/app1/app3.htm?filename=XiaoPangCur.apk&from=client");
            item0.put(jsn10);
            
            JSONObject jsn4=new JSONObject();
            jsn4.put("name","社团助手");
            jsn4.put("ico", "/images2/jz/jz.jpg");
            jsn4.put("desc","讲座查询系统，包含各高校讲座信息和其他活动信息。");
            jsn4.put("link","http://www.campus-apps.example/app1/app4.htm?filename=XiaoPangSoc.apk&from=client");
            item0.put(jsn4);
            
			JSONObject jsn1=new JSONObject();
            jsn1.put("name","校园讲座");
            jsn1.put("ico", "/images2/jz/jz.jpg");
            jsn1.put("desc","讲座查询系统，包含各高校讲座信息和其他活动信息。");
            jsn1.put("link","http://www.campus-apps.example/app1/app2.htm?filename=XiaoPangAct.apk&from=client");
            item0.put(jsn1);
			
			JSONObject jsn=new JSONObject();
            jsn.put("name", "校园宣讲会");
            jsn.put("desc", "手中宣讲会查询系统，可查询名校宣讲会，方便收藏，提醒。");
            jsn.put("link", "http://www.campus-apps.example/app1/app.htm?filename=xiaopang.apk&from=client");
            item0.put(jsn);
            adapter.setData(item0);
            this.listView.setVisibility(View.VISIBLE);
            this.onSuccess();
		} catch (JSONException e) {
		}
	}
	public void onSuccess() {
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					Intent i=new Intent(AppActivity.this,AppInfActivity.class);
					i.putExtra("link", adapter.getData().getJSONObject(arg2).getString("link"));
					i.putExtra("desc", adapter.getData().getJSONObject(arg2).getString("desc"));
					i.putExtra("title", adapter.getData().getJSONObject(arg2).getString("name"));
					i.putExtra("key", arg2);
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
				convertView=mInflater.inflate(R.layout.software_recommend, null);
				TextView title=(TextView)convertView.findViewById(R.id.title);
				TextView time=(TextView)convertView.findViewById(R.id.time);
				ImageView img=(ImageView)convertView.findViewById(R.id.img);
				try {
					time.setText(getData().getJSONObject(position).getString("desc"));
					title.setText(getData().getJSONObject(position).getString("name"));
					img.setImageResource(img0[position]);
				} catch (JSONException e) {
				}
				
			}
			return convertView;
		}
	}
}
