/*
 * Shows a school's activity listing with filters, using the request map, url, adapter and list
 * views inherited from ListActivity. init runs only when xp.filterSchool accepts the activity. It
 * seeds the map with the school id, level and user id, and sets the first-page URL and the row
 * adapter. Tapping the type or time bar opens a popup of fixed options. Picking one writes that
 * filter into the map, resets url and calls reLoad, which clears the list and loads page one.
 * onSuccess copies counts from the response into the map and moves url to the paging URL. Each
 * row's mark button sends a request on a worker thread, and a Handler on the UI thread updates the
 * icon and the row's JSON.
 */
package com.example.xiaopangact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.example.xiaopangact.util.FilterAdapter;
import com.example.xiaopangact.util.ListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * map, url, adapter, loadMore, listView, pageNo, list and the status views are not declared here.
 * This class fills them in init and getView and reads them back in reLoad and onSuccess.
 */
public class UniversityLecturesActivity extends ListActivity {
	private TextView title;
	/**
	 * Path appended to the data_url string to build the mark request address.
	 */
	private String markUrl;

	// 筛选相关内容
	private RelativeLayout type, time;
	/**
	 * Show the name of the currently selected type and day filter.
	 */
	private TextView type_str, time_str;

	private TextView search, fabu;

	/**
	 * At most one popup is kept. showWindow dismisses the previous one before building a new one.
	 */
	private PopupWindow popupWindow;
	private View view;
	private ListView lv_group;

	private JSONArray data;

	/**
	 * Selected type id, passed to FilterAdapter so the current choice is marked. "0" means all,
	 * and is sent as a null seTypeId.
	 */
	public String type_inf = "0";
	public String typeName = "类型";
	/**
	 * Selected day id, with the same rule as type_inf: "0" is sent as a null day.
	 */
	public String dayId = "0";
	public String dayName = "时间";

	@Override
	public void setContentPage() {
		setContentView(R.layout.university_lecture);
	}

	@Override
	public void init() {
		// If filterSchool returns false, none of the setup below happens, and the map, url and
		// adapter are left as they were before init.
		if (xp.filterSchool(this)) {
			title.setText(R.string.classified_btn_benxiao);
			// 筛选相关内容
			type = (RelativeLayout) findViewById(R.id.rela_04);
			time = (RelativeLayout) findViewById(R.id.rela_05);
			type_str = (TextView) findViewById(R.id.type);
			time_str = (TextView) findViewById(R.id.time);

			search = (TextView) findViewById(R.id.search);
			fabu = (TextView) findViewById(R.id.fabu);

			// The map has to exist before the puts below, since getMap and reLoad's load use this
			// same instance.
			setMap(new HashMap<String, String>());

			map.put("schoolId", xp.getSchId().toString());
			map.put("level", "2");
			// With no logged-in user the usrId entry is stored as null rather than left out.
			map.put("usrId", xp.getUsrId() == null ? null : xp.getUsrId()
					.toString());
			current = this;
			// url starts as the first-page URL. onSuccess replaces it with the paging URL after
			// the first load.
			url = getString(R.string.act_load_url);
			adapter = new myAdapter(this);
			markUrl = getString(R.string.mark_act_url);
			type = (RelativeLayout) findViewById(R.id.rela_04);
			time = (RelativeLayout) findViewById(R.id.rela_05);
			search = (TextView) findViewById(R.id.search);
			fabu = (TextView) findViewById(R.id.fabu);
			// 获得屏幕的高
			WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			// Captured as final so both click listeners can pass the screen height to showWindow
			// as the upper bound for the popup.
			final int height = w.getDefaultDisplay().getHeight();
			type.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The option list is rebuilt on each tap. The last argument 1 selects the type
					// branch in the item click handler, and 2 selects the day branch.
					data = getTypeArray();
					showWindow(v, type.getWidth(), height, 0, data, 1);
				}
			});
			time.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					data = getDayArray();
					showWindow(v, time.getWidth(), height, 0, data, 2);
				}
			});
			fabu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a user accepted by filterUser can open the publishing screen.
					if (xp.filterUser(UniversityLecturesActivity.this)) {
						Intent intent = new Intent(
								UniversityLecturesActivity.this,
								PubStepActivity.class);
						startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * Shows the given options below parent, with width set to the bar's width. index 1 updates the
	 * type filter and index 2 updates the day filter. Selecting an item dismisses the popup and
	 * reloads the list.
	 */
	private void showWindow(View parent, int width, int height, int xpos,
			final JSONArray array, final int index) {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.popup, null);

		lv_group = (ListView) view.findViewById(R.id.pop_lv);
		// The adapter receives the id of the current selection for whichever filter is being
		// shown.
		FilterAdapter filterAdapter = new FilterAdapter(
				UniversityLecturesActivity.this, (index == 1) ? type_inf
						: dayId);
		filterAdapter.setData(array);
		lv_group.setAdapter(filterAdapter);
		// Measured height of every row together, compared below against the space left under the
		// bars.
		int listviewHeight = City_common.getListViewHeightBasedOnChildren(lv_group);
		Log.v("zxw", "===" + listviewHeight);
		int filter_height = (int) getResources().getDimension(
				R.dimen.filter_height);
		int title_height = (int) getResources().getDimension(
				R.dimen.title_height);
		// If the whole list fits below the filter and title bars, the popup is as tall as the
		// list. Otherwise it is the screen height minus the filter bar, the title bar and 150 px.
		// For example, 1280 - 96 - 96 - 150 = 938.
		if (height - filter_height - title_height >= listviewHeight) {
			popupWindow = new PopupWindow(view, width, listviewHeight);
		} else {
			popupWindow = new PopupWindow(view, width, height - filter_height
					- title_height - 150);
		}
		// Focus, outside touch and a background drawable together let a tap outside the popup
		// close it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent, xpos, 0);
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				try {
					// Resetting to the first-page URL matters because onSuccess switched url to
					// the paging URL. Without this, the reload would hit the wrong endpoint.
					url = getString(R.string.act_load_url);
					if (index == 1) {
						type_inf = array.getJSONObject(position)
								.getString("id");
						typeName = array.getJSONObject(position)
								.getString("name");
						type_str.setText(typeName);
						// Picking the row with id "150" stores "150" under seTypeId. Picking the
						// id "0" row stores null, so the type filter is dropped.
						map.put(
								"seTypeId",
								array.getJSONObject(position).getString("id")
										.equals("0") ? null : array
										.getJSONObject(position)
										.getString("id"));
						// The map now carries the new filter, so the list is cleared and fetched
						// from page one.
						reLoad();
					}
					if (index == 2) {
						dayId = array.getJSONObject(position).getString("id");
						dayName = array.getJSONObject(position).getString(
								"name");
						time_str.setText(dayName);
						// Same mapping as the type branch, stored under the day key.
						map.put(
								"day",
								array.getJSONObject(position).getString("id")
										.equals("0") ? null : array
										.getJSONObject(position)
										.getString("id"));
						reLoad();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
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
		// Returns the same map instance the filters and onSuccess write into.
		return map;
	}

	@Override
	public void setMap(Map<String, String> map) {
		this.map = map;
	}

	@Override
	public void getView() {
		// title is assigned only here, so init's call to title.setText needs this method to have
		// run first.
		exit = (TextView) findViewById(R.id.main_exit);
		loading = (RelativeLayout) findViewById(R.id.loading);
		nodata = (RelativeLayout) findViewById(R.id.nodata);
		listView = (ListView) findViewById(R.id.mingxiao_lv);
		title = (TextView) findViewById(R.id.main_title);
	}

	@Override
	public void reLoad() {// 当map已经改变时，重新加载列表
		nodata.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		// An empty array makes the list start blank while loading.
		adapter.setData(new JSONArray());
		listView.setAdapter(adapter);
		loadMore.setVisibility(View.GONE);
		pageNo = 1;
		moreTextView.setText(getString(R.string.more_load));
		loadData();
	}

	@Override
	public void onSuccess() {
		// list is the parsed response. The counts it carries are written into the map, so they are
		// present in later requests.
		try {
			if (list != null) {
				if (list.has("actCount")) {
					getMap().put("actcount", list.getString("actCount"));
				}
				if (list.has("futureCount")) {
					getMap().put("futureCount", list.getString("futureCount"));
				}
				if (list.has("futureSchCount")) {
					getMap().put("futureSchCount",
							list.getString("futureSchCount"));
				}
				if (list.has("actDayCount")) {
					getMap().put("actDayCount", list.getString("actDayCount"));
				}
				// Switches url only after the first page. Later pages already use the paging URL,
				// and a filter change resets it.
				if (url.equals(getString(R.string.act_load_url))) {
					url = getString(R.string.act_more_url);
				}
			}
		} catch (JSONException e) {
		}
		// 搜索
		search.setVisibility(View.VISIBLE);
		// Set again after each load, replacing the previous listener with an identical one.
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UniversityLecturesActivity.this,
						LectureSearchActivity.class);
				startActivity(intent);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				try {
					Intent i = new Intent(UniversityLecturesActivity.this,
							LectureInfActivity.class);
					// The row's "id" from adapter data goes to the detail screen. A position
					// outside the data makes getJSONObject throw a JSONException, which is caught
					// here.
					i.putExtra("act_id", adapter.getData().getJSONObject(position)
							.getString("id"));
					startActivity(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Inflates a new row view on every call instead of reusing convertView. Positions at or past
	 * the data length return convertView unchanged.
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
				convertView = mInflater.inflate(R.layout.mingxiao_adapter, null);
				TextView title = (TextView) convertView.findViewById(R.id.title);
				TextView date = (TextView) convertView.findViewById(R.id.time);
				TextView time = (TextView) convertView
						.findViewById(R.id.time_inf);
				TextView school = (TextView) convertView
						.findViewById(R.id.addr_inf);
				TextView view = (TextView) convertView
						.findViewById(R.id.scan_inf);
				final RelativeLayout mark = (RelativeLayout) convertView
						.findViewById(R.id.mark);
				final ImageView markimg = (ImageView) convertView
						.findViewById(R.id.mark_img);

				TextView person = (TextView) convertView
						.findViewById(R.id.mingxiao_per);
				ImageView personimg = (ImageView) convertView
						.findViewById(R.id.te_01);

				ImageView img = (ImageView) convertView.findViewById(R.id.img);
				JSONObject obj;
				try {
					obj = getData().getJSONObject(position);
					// The "color" code picks the date cell. "0" shows year and date on two lines,
					// "1" to "3" show a fixed label with its own background, and any other value
					// leaves the cell as inflated.
					String color = getData().getJSONObject(position).getString(
							"color");
					title.setText(getData().getJSONObject(position).getString(
							"title"));
					school.setText(getData().getJSONObject(position).getString(
							"schName"));
					time.setText(getData().getJSONObject(position).getString(
							"time"));
					view.setText(getData().getJSONObject(position).getString(
							"view"));
					// A missing or empty "actOrg" hides both the organiser text and its icon.
					if (obj.has("actOrg")
							&& !obj.getString("actOrg").equals("")) {
						person.setText(getData().getJSONObject(position)
								.getString("actOrg"));
					} else {
						person.setVisibility(View.GONE);
						personimg.setVisibility(View.GONE);
					}
					// Without "pic" the image view is hidden rather than left empty.
					if (obj.has("pic")) {
						xp.getImage(img, obj.getString("pic"));
					} else {
						img.setVisibility(View.GONE);
					}
					if (color.equals("0")) {
						date.setText(getData().getJSONObject(position)
								.getString("year")
								+ "\n"
								+ getData().getJSONObject(position).getString(
										"date"));
						date.setBackgroundColor(Color.parseColor("#8dc027"));
					} else if (color.equals("1")) {
						date.setText("今天");
						date.setBackgroundColor(Color.parseColor("#f9617a"));
					} else if (color.equals("2")) {
						date.setText("明天");
						date.setBackgroundColor(Color.parseColor("#00a0df"));
					} else if (color.equals("3")) {
						date.setText("后天");
						date.setBackgroundColor(Color.parseColor("#028d1a"));
					}
					// 收藏 显示、
					if (getData().getJSONObject(position).getString("marked")
							.equals("1")) {
						markimg.setImageDrawable(UniversityLecturesActivity.this
								.getResources().getDrawable(R.drawable.jztp_40));
					}
					// Captured as final for use by the worker thread.
					final String markId = getData().getJSONObject(position)
							.getString("id");
					mark.setOnClickListener(new View.OnClickListener() {

						public void onClick(View arg0) {
							if (xp.filterUser(UniversityLecturesActivity.this)) {
								// The button stays disabled until the Handler receives a reply, so
								// a second tap cannot send a duplicate request.
								mark.setClickable(false);
								// Created inside onClick on the UI thread, so handleMessage runs
								// there and may touch views.
								final Handler handler = new Handler() {
									public void handleMessage(Message msg) {
										mark.setClickable(true);
										super.handleMessage(msg);
										// what is the reply's "error" value, or -1 when the reply
										// could not be parsed.
										switch (msg.what) {
										case -1:
											Toast.makeText(
													getApplicationContext(),
													activity.getString(R.string.network_err),
													Toast.LENGTH_SHORT).show();
											break;
										case 0:
											try {
												int code = ((JSONObject) msg.obj).getInt("code");
												// Code 1 means marked and code 2 means unmarked.
												// Each updates the icon and the row's JSON, while
												// code 0 only shows a failure toast.
												switch (code) {
												case 0:
													mark.setClickable(true);
													Toast.makeText(
															getApplicationContext(),
															activity.getString(R.string.mark_func_error),
															Toast.LENGTH_SHORT)
															.show();
													break;
												case 1:
													markimg.setImageDrawable(UniversityLecturesActivity.this
															.getResources()
															.getDrawable(
																	R.drawable.jztp_40));
													// obj is the object held in the adapter's data, so
													// the new state survives when this row is drawn
													// again.
													obj.put("marked", "1");
													Toast.makeText(
															getApplicationContext(),
															activity.getString(R.string.mark_succed),
															Toast.LENGTH_SHORT)
															.show();
													break;
												case 2:
													markimg.setImageDrawable(UniversityLecturesActivity.this
															.getResources()
															.getDrawable(
																	R.drawable.jztp_42));
													obj.put("marked", "0");
													Toast.makeText(
															getApplicationContext(),
															activity.getString(R.string.mark_cancel_succed),
															Toast.LENGTH_SHORT)
															.show();
													break;

												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
											break;
										default:
											break;
										}
									}
								};
								// The request runs off the UI thread, and its result returns only
								// through the handler.
								new Thread() {
									public void run() {
										Map<String, String> markmap = new HashMap<String, String>();
										markmap.put("markId", markId);
										// filterUser has passed at this point, so a user id is
										// expected to be present.
										markmap.put("usrId", xp.getUsrId()
												.toString());
										String json = xp
												.doGet(activity
														.getString(R.string.data_url)
														+ markUrl, markmap);
										try {
											// The parsed reply goes with its own message, so each
											// row's handler reads that row's reply.
											JSONObject object = new JSONObject(json);
											handler.sendMessage(handler.obtainMessage(object
													.getInt("error"), object));
										} catch (JSONException e) {
											// An unparseable reply becomes what -1, which shows
											// the network error toast and re-enables the button.
											handler.sendEmptyMessage(-1);
										}
									}
								}.start();
							} else {
								Toast.makeText(getApplicationContext(),
										activity.getString(R.string.login_first),
										Toast.LENGTH_SHORT).show();
							}

						}
					});

				} catch (JSONException e) {
				}

			}
			return convertView;

		}
	}

	/**
	 * Ten fixed type options, the first with id "0" for all. Returns null if any entry fails to
	 * parse.
	 */
	private JSONArray getTypeArray() {
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray();
			JSONObject object = new JSONObject(
					"{\"id\":\"0\",\"name\":\"全部\"}");
			jsonArray.put(object);
			object = new JSONObject(
					"{\"id\":\"149\",\"name\":\"讲座\"}");
			jsonArray.put(object);
			object = new JSONObject(
					"{\"id\":\"150\",\"name\":\"赛事\"}");
			jsonArray.put(object);
			object = new JSONObject(
					"{\"id\":\"152\",\"name\":\"旅游\"}");
			jsonArray.put(object);
			object = new JSONObject(
					"{\"id\":\"153\",\"name\":\"体育\"}");
			jsonArray.put(object);
			object = new JSONObject(
					"{\"id\":\"154\",\"name\":\"演出\"}");
			jsonArray.put(object);
			object = new JSONObject(
					"{\"id\":\"155\",\"name\":\"公益\"}");
			jsonArray.put(object);
			object = new JSONObject(
					"{\"id\":\"246\",\"name\":\"招新\"}");
			jsonArray.put(object);
			object = new JSONObject(
					"{\"id\":\"158\",\"name\":\"沙龙\"}");
			jsonArray.put(object);
			object = new JSONObject(
					"{\"id\":\"159\",\"name\":\"联谊\"}");
			jsonArray.put(object);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonArray = null;
		}

		return jsonArray;
	}

	/**
	 * Five fixed day options, with id "0" first for all. Returns null on a parse failure.
	 */
	private JSONArray getDayArray() {
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray();
			JSONObject object = new JSONObject(
					"{\"id\":\"0\",\"name\":\"全部\"}");
			jsonArray.put(object);
			object = new JSONObject(
					"{\"id\":\"1\",\"name\":\"今天\"}");
			jsonArray.put(object);
			object = new JSONObject(
					"{\"id\":\"2\",\"name\":\"明天\"}");
			jsonArray.put(object);
			object = new JSONObject(
					"{\"id\":\"3\",\"name\":\"周末\"}");
			jsonArray.put(object);
			object = new JSONObject(
					"{\"id\":\"4\",\"name\":\"近一周\"}");
			jsonArray.put(object);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonArray = null;
		}

		return jsonArray;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this screen's resume to both analytics services. onPause reports the matching
		// pause.
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}
}
