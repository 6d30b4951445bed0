/*
 * Lists the most recent visitors of a user whose id arrives in the "visitUid" intent extra, loaded
 * by the ListActivity base class from the visitor URL. init stores that id in the request map and
 * sets the URL and row adapter. After each load, onSuccess makes tapping a row open the visitor's
 * profile with that row's "id".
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

public class UserVisitorActivity extends ListActivity {
	private TextView title;
	private boolean flag = true;

	@Override
	public void setContentPage() {
		setContentView(R.layout.main_mymes);
	}

	@Override
	public void init() {
		setMap(new HashMap<String, String>());
		Intent intent = this.getIntent();
		// The activity must be started with an extras bundle containing "visitUid". That value is
		// the only request parameter put in the map here.
		map.put("visitUid", intent.getExtras().getString("visitUid"));
		current = this;
		url = getString(R.string.visitor_user_url);
		adapter = new myAdapter(this);

		title = (TextView) findViewById(R.id.main_title);
		title.setText("最近来访");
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

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}

	@Override
	public void onSuccess() {
		// Passes the tapped row's "id" as the visitUid of the profile to open. An out-of-range
		// position throws a JSONException, which is caught.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					Intent i = new Intent(UserVisitorActivity.this,
							Other_InfActivity.class);
					i.putExtra("visitUid", adapter.getData().getJSONObject(position)
							.getString("id"));
					startActivity(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Inflates a fresh visitor row per call. Positions at or past the data length return
	 * convertView as given.
	 */
	class myAdapter extends ListAdapter {
		private LayoutInflater mInflater;

		public myAdapter(Activity activity) {
			super(activity);
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			mInflater = LayoutInflater.from(activity);
			if (position < getData().length()) {
				convertView = mInflater.inflate(R.layout.visitor_adapter, null);
				TextView name = (TextView) convertView
						.findViewById(R.id.name);
				TextView school = (TextView) convertView
						.findViewById(R.id.school);
				TextView peofessional = (TextView) convertView
						.findViewById(R.id.professional);
				TextView sex = (TextView) convertView
						.findViewById(R.id.sex);

				ImageView img = (ImageView) convertView.findViewById(R.id.img);

				try {
					name.setText(getData().getJSONObject(position).getString(
							"userName"));
					school.setText(getData().getJSONObject(position).getString(
							"schName"));
					// The school view is hidden, and the school name appears in the professional
					// view instead.
					school.setVisibility(View.GONE);
					peofessional.setText(getData().getJSONObject(position)
							.getString("schName"));

					xp.getImage(img, getData().getJSONObject(position)
							.getString("userImg"));
					
					// Only a false "usrSex" swaps the sex badge background. A missing key throws a
					// JSONException, which is caught and leaves the fields already set in place.
					if(!getData().getJSONObject(position)
							.getBoolean("usrSex")){
						sex.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.jz_06));
					}							

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return convertView;
		}
	}

}
