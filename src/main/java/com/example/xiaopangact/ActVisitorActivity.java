/*
 * Lists the users who also viewed a given activity, built on the package's ListActivity base,
 * whose inherited fields init fills in. init puts the "actId" extra into the request map, takes
 * the URL from the visitor_act_url string resource, installs myAdapter and hides vf. Each row
 * shows a user's name, school text, avatar and a sex icon taken from the adapter's JSON data. Once
 * onSuccess is called, tapping a row opens Other_InfActivity for that user's "id".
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

public class ActVisitorActivity extends ListActivity{
	private TextView title;
	private boolean flag=true;
	
	@Override
	public void setContentPage() {
		setContentView(R.layout.main_mymes);		
	}

	@Override
	public void init() {
		// Each init starts a fresh map holding only "actId", read from the Intent extras, which
		// must be present.
		setMap(new HashMap<String, String>());
		Intent intent=getIntent();
		this.getMap().put("actId", intent.getExtras().getString("actId"));
		current=this;
		this.url=this.getString(R.string.visitor_act_url);
		adapter=new myAdapter(this);
		this.title=(TextView)this.findViewById(R.id.main_title);
		this.title.setText("他们也看过");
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
	class myAdapter extends ListAdapter {
		private LayoutInflater mInflater;
		public myAdapter(Activity act) {
			super(act);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			mInflater=LayoutInflater.from(activity);
			if(position<this.getData().length()){
				// A new row is inflated on every call and convertView is not reused; a position
				// past the data length returns convertView unchanged.
				convertView=mInflater.inflate(R.layout.visitor_adapter, null);
				TextView name=(TextView)convertView.findViewById(R.id.name);
				TextView school=(TextView)convertView.findViewById(R.id.school);
				TextView peofessional=(TextView)convertView.findViewById(R.id.professional);
				TextView sex=(TextView)convertView.findViewById(R.id.sex);
				ImageView img=(ImageView)convertView.findViewById(R.id.img);
				try {
					name.setText(this.getData().getJSONObject(position).getString("userName"));
					school.setText(this.getData().getJSONObject(position).getString("schName"));
					// The school view is filled but hidden, and the "schName" value is shown in
					// the professional view instead.
					school.setVisibility(View.GONE);
					peofessional.setText(this.getData().getJSONObject(position).getString("schName"));
					xp.getImage(img, this.getData().getJSONObject(position).getString("userImg"));
					// Only a false "usrSex" swaps the icon to jz_06; true keeps the layout's
					// default background.
					if(!this.getData().getJSONObject(position).getBoolean("usrSex"))
						sex.setBackgroundDrawable(getResources().getDrawable(R.drawable.jz_06));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
		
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
		// The row position maps straight to the JSON element, so tapping row 3 sends the fourth
		// user's "id" as "visitUid".
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Intent intent=new Intent(ActVisitorActivity.this,Other_InfActivity.class);
					intent.putExtra("visitUid", adapter.getData().getJSONObject(position)
							.getString("id"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
}
