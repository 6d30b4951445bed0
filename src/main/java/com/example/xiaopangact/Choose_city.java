package com.example.xiaopangact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.example.xiaopangact.util.Content;
import com.example.xiaopangact.util.CustomSideBarAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the cities under their initial letters. With the extra changeCityId a pick only records
 * the city in Xp and closes; otherwise it opens Choose_school for that city.
 */
public class Choose_city extends Activity {
	public static Choose_city instance;
	private ListView city_list;
	private RelativeLayout loading;
	private List<Content> rows = new ArrayList<Content>();
	private Boolean changeCityId, chooseCollege;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_city);
		instance = this;
		changeCityId = getIntent().getBooleanExtra("changeCityId", false);
		chooseCollege = getIntent().getBooleanExtra("chooseCollege", false);
		city_list = (ListView) findViewById(R.id.city_list);
		loading = (RelativeLayout) findViewById(R.id.city_loading);
		findViewById(R.id.choose_city_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Content city = rows.get(position);
				// id "0" is a letter header
				if (city.getId().equals("0")) {
					return;
				}
				if (changeCityId) {
					Xp xp = (Xp) getApplication();
					xp.setCityId(city.getId());
					xp.setCityName(city.getName());
					finish();
				} else {
					Intent intent = new Intent(Choose_city.this, Choose_school.class);
					intent.putExtra("city_id", city.getId());
					intent.putExtra("city_name", city.getName());
					intent.putExtra("chooseCollege", chooseCollege);
					startActivity(intent);
				}
			}
		});
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				city_list.setAdapter(new CustomSideBarAdapter(Choose_city.this, rows));
				loading.setVisibility(View.GONE);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Xp xp = (Xp) getApplication();
				String json = xp.doGet(getString(R.string.data_url) + getString(R.string.all_city_url), null);
				try {
					JSONArray cities = new JSONArray(json);
					List<JSONObject> sorted = new ArrayList<JSONObject>();
					for (int i = 0; i < cities.length(); i++) {
						sorted.add(cities.getJSONObject(i));
					}
					Collections.sort(sorted, new Comparator<JSONObject>() {
						public int compare(JSONObject a, JSONObject b) {
							return a.optString("letter").compareTo(b.optString("letter"));
						}
					});
					String letter = null;
					for (JSONObject city : sorted) {
						if (!city.getString("letter").equals(letter)) {
							letter = city.getString("letter");
							rows.add(new Content("0", letter, letter));
						}
						rows.add(new Content(city.getString("id"), city.getString("name"), letter));
					}
				} catch (JSONException e) {
					return;
				}
				handler.sendEmptyMessage(0);
			}
		}.start();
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
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
