/*
 * Shows a filterable list of activities with four drop-down filters (city, school, type, day),
 * whose picks are written into the shared request map before the list is reloaded. init wires each
 * filter bar to ShowWindow, which builds a popup from a fixed JSONArray; a pick there updates the
 * matching id and label fields and the map, then calls reLoad. Picking a row with id "-1" instead
 * opens a chooser activity and raises cityChange or schChange, which onResume consumes by reading
 * the chosen id back through xp and reloading. onSuccess copies count fields from the reply into
 * the map and switches url from the first-load URL to the load-more URL. myAdapter draws each row
 * and toggles its mark state with a background GET whose reply is handled on the main thread.
 */
package com.example.xiaopangact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

@SuppressLint({ "InflateParams", "HandlerLeak", "NewApi" })
public class PrestigiousLecturesActivity extends ListActivity{
	// Each RelativeLayout is a filter bar that opens its popup, and the matching *_str TextView
	// shows the current choice for that filter.
	private RelativeLayout city,school,type,time;
	private TextView city_str,school_str,type_str,time_str;
	// search gets its click handler only in onSuccess, after a load has succeeded.
	private TextView search,fabu;
	// Holds the one open popup; ShowWindow dismisses it before building another, so only one is
	// shown at a time.
	private PopupWindow popupWindow;
	private View view;
	private ListView lv_group;
	// The array most recently shown in a popup, reassigned on each filter click.
	private JSONArray data;
	// Path appended to data_url for each mark request.
	private String markUrl;
	// Defaults match rows of the fixed arrays: "179" is the 北京 row of getCityArray, "149" the 讲座
	// row of getTypeArray, and "0" the 全部 rows for school and day. These ids are also handed to
	// FilterAdapter as the current choice.
	public String cityId = "179",cityName = "北京",schId = "0",schName = "学校",
			type_inf = "149",typeName = "讲座",dayName = "时间",dayId = "0";
	// Raised when a chooser activity is started for a "-1" row and cleared in onResume, so the
	// chooser's result is read back only once after that launch.
	private Boolean cityChange = false,schChange = false;
	@Override
	public void setContentPage() {
		setContentView(R.layout.prestigious_lectures);
	}

	@Override
	public void init() {
		city = (RelativeLayout) findViewById(R.id.rela_02);
		school = (RelativeLayout) findViewById(R.id.rela_03);
		type = (RelativeLayout) findViewById(R.id.rela_04);
		time = (RelativeLayout) findViewById(R.id.rela_05);
		city_str = (TextView) findViewById(R.id.city);
		school_str = (TextView) findViewById(R.id.school);
		type_str = (TextView) findViewById(R.id.type);
		time_str = (TextView) findViewById(R.id.time);
		search = (TextView) findViewById(R.id.search);
		fabu = (TextView) findViewById(R.id.fabu);
		setMap(new HashMap<String,String>());
		// When xp.getRecCity() is non-null, the city fields start from xp.getRecCid() and
		// xp.getRecCity() instead of the defaults.
		if(xp.getRecCity()!= null){
			cityId = xp.getRecCid();
			cityName = xp.getRecCity();
			map.put("cityId", xp.getRecCity());
		}else
			map.put("cityId", cityId);
		// After this line the map's cityId always holds the field cityId, which by now is the
		// recorded city id when one exists.
		map.put("cityId", cityId);
		map.put("level", "1");
		// usrId is stored as null when xp.getUsrId() returns null.
		map.put("usrId", xp.getUsrId() == null?null:xp.getUsrId().toString());
		// The type filter starts at "149", so the first load asks for that type only, matching the
		// label set below.
		map.put("seTypeId", type_inf);
		current = PrestigiousLecturesActivity.this;
		// url starts at act_load_url; onSuccess swaps it to act_more_url after the first answer.
		url = getString(R.string.act_load_url);
		// adapter and current are inherited fields, used by reLoad and by the xp.setCity calls.
		adapter = new myAdapter(PrestigiousLecturesActivity.this);
		markUrl = getString(R.string.mark_act_url);
		city_str.setText(cityName);
		type_str.setText(typeName);

		//创建并显示popUpWindow
		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		final int screenHeight = wm.getDefaultDisplay().getHeight();
		city.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each filter click rebuilds its fixed array and passes an index (1 city, 2
				// school, 3 type, 4 day); ShowWindow and its item handler branch on that index.
				data = getCityArray();
				ShowWindow(arg0,city.getWidth(),screenHeight,0,data,1);
			}
		});

		school.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The school list depends on cityId. After a "-1" city pick it parses to -1, and
				// getSchArray then falls to its default single row.
				data = getSchArray(Integer.parseInt(cityId));
				ShowWindow(arg0,school.getWidth(),screenHeight,0,data,2);
			}
			});

		type.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				data = getTypeArray();
				ShowWindow(arg0,type.getWidth(),screenHeight,0,data,3);
			}
		});

		time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				data = getDayArray();
				ShowWindow(arg0,time.getWidth(),screenHeight,0,data,4);
			}
		});
		fabu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发布
				if(xp.filterUser(PrestigiousLecturesActivity.this))
					startActivity(new Intent(PrestigiousLecturesActivity.this,PubStepActivity.class));
			}
		});
	}
	// Builds a fresh popup for one filter on each call. xpos is the horizontal offset from the
	// anchor v, and height is the screen height used to cap the popup.
	private void ShowWindow(View v,int width,int height,int xpos,JSONArray data,final int index){
		if(popupWindow!= null)
			popupWindow.dismiss();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popup, null);

		lv_group = (ListView) view.findViewById(R.id.pop_lv);

		// The adapter is given the id currently chosen for this index: cityId, schId, type_inf or
		// dayId.
		FilterAdapter mAdapter_group = new FilterAdapter(PrestigiousLecturesActivity.this,index == 1?cityId:(index == 2?schId:(index == 3?type_inf:dayId)));
		//添加数据
		mAdapter_group.setData(data);

		lv_group.setAdapter(mAdapter_group);
		// The value returned here is the list's full height, compared below against the free
		// space.
		int lvHeight = City_common.getListViewHeightBasedOnChildren(lv_group);
		int filterHeight = (int) getResources().getDimension(R.dimen.filter_height);
		int titleHeight = (int) getResources().getDimension(R.dimen.title_height);
		// The full list height is used when it fits in the space left after the filter and title
		// bars; otherwise that space less 150 px. Example: height 1920, filter 100 and title 120
		// leave 1700, so a 900-px list gets 900 and a 2000-px list gets 1550.
		if(height - filterHeight - titleHeight >= lvHeight){
			popupWindow = new PopupWindow(view, width, lvHeight);
		}
		else{
			popupWindow = new PopupWindow(view, width, height - filterHeight - titleHeight - 150);
		}

		// 需要设置一下此参数，点击外边可消失
		popupWindow.setFocusable(true);
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Opens below the tapped filter bar, shifted sideways by xpos.
		popupWindow.showAsDropDown(v,xpos,0);
		lv_group.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Dismissed first, so the popup is gone whether the pick reloads the list or
				// starts a chooser.
				if(popupWindow!= null)
					popupWindow.dismiss();

				try {
					// Reset to the first-page URL, because onSuccess switches url to act_more_url
					// and a changed filter must start from the first page.
					url = getString(R.string.act_load_url);
					if(index == 1){
						// A city pick resets the school filter to 全部, clears schoolId and sets
						// level "1", since school ids come from the previous city's list.
						cityId = data.getJSONObject(position).getString("id");
						cityName = data.getJSONObject(position).getString("name");
						city_str.setText(cityName);
						map.put("schoolId", null);
						map.put("level", "1");
						schId ="0";
						schName = "全部";
						school_str.setText(schName);
						// The "-1" row (其他) opens Choose_city instead of reloading. The result is
						// applied in onResume, and until then cityId stays "-1".
						if(cityId.equals("-1")){
							Intent intent = new Intent(PrestigiousLecturesActivity.this,Choose_city.class);
							intent.putExtra("changeCityId", true);
							startActivity(intent);
							cityChange = true;
						}
						else{
							// For any id other than "-1", the id goes into the map and to
							// xp.setCity, each stored as null when it is "0", and the list
							// reloads.
							map.put("cityId", data.getJSONObject(position).getString("id").equals("0") ? null:data.getJSONObject(position).getString("id"));
							xp.setCity(data.getJSONObject(position).getString("id").equals("0") ? null:data.getJSONObject(position).getString("id"),data.getJSONObject(position).getString("name").equals("0") ? null : data.getJSONObject(position).getString("name"),current);
							reLoad();
						}
					}
					if(index == 2){
						// level is "1" for 全部 (id "0") and "2" for a single school. A "-1" pick
						// opens Choose_school with the current city and waits for onResume; any
						// other id becomes schoolId (null for "0") and reloads.
						schId = data.getJSONObject(position).getString("id");
						schName = data.getJSONObject(position).getString("name");
						map.put("level", schId.equals("0")?"1":"2");
						school_str.setText(schName);
						if(schId.equals("-1")){
							Intent intent = new Intent(PrestigiousLecturesActivity.this,Choose_school.class);
							intent.putExtra("city_id", cityId);
							intent.putExtra("city_name", cityName);
							intent.putExtra("changeSchoolId", true);
							startActivity(intent);
							schChange = true;
						}
						else{
							map.put("schoolId",schId.equals("0") ? null:schId);
							reLoad();
						}
					}
					if(index == 3){
						// Type picks always reload, and id "0" (全部) stores seTypeId as null.
						// Example: picking 赛事 puts "150" under seTypeId.
						type_inf = data.getJSONObject(position).getString("id");
						typeName = data.getJSONObject(position).getString("name");
						type_str.setText(typeName);
						map.put("seTypeId",data.getJSONObject(position).getString("id").equals("0") ? null:data.getJSONObject(position).getString("id"));
						reLoad();
					}
					if(index == 4){
						// Day picks work the same way under the day key. For example, 今天 stores
						// "1", and 全部 stores null.
						dayId = data.getJSONObject(position).getString("id");
						dayName = data.getJSONObject(position).getString("name");
						time_str.setText(dayName);
						map.put("day", data.getJSONObject(position).getString("id").equals("0") ? null:data.getJSONObject(position).getString("id"));
						reLoad();
					}
				} catch (JSONException e) {
					// A JSON failure is only printed; fields already assigned before it keep their
					// new values.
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
	// getMap and setMap expose the shared request map; onSuccess writes reply counts into the same
	// map that carries the filter keys.
	@Override
	public Map<String, String> getMap() {
		return map;
	}
	@Override
	public void setMap(Map<String, String> map) {
		this.map = map;
	}
	@Override
	public void getView() {
		exit = (TextView) findViewById(R.id.main_exit);
		loading = (RelativeLayout) findViewById(R.id.loading);
		nodata = (RelativeLayout) findViewById(R.id.nodata);
		listView = (ListView) findViewById(R.id.mingxiao_lv);

	}
	@Override
	public void reLoad(){
		nodata.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		// Attaching a new empty array clears the old rows before the new request answers.
		adapter.setData(new JSONArray());
		listView.setAdapter(adapter);
		loadMore.setVisibility(View.GONE);
		pageNo = 1;
		moreTextView.setText(getString(R.string.more_load));
		loadData();
	}
	@Override
	public void onSuccess() {
		try {
			if(list != null){
				if(list.has("actCount"))
					getMap().put("actcount", list.getString("actCount"));
				if(list.has("futureCount"))
					getMap().put("futureCount", list.getString("futureCount"));
				if(list.has("futureSchCount"))
					getMap().put("futureSchCount", list.getString("futureSchCount"));
				if(list.has("actDayCount"))
					getMap().put("actDayCount", list.getString("actDayCount"));
				// The switch happens only from act_load_url, so later successes keep act_more_url
				// until a filter pick resets it.
				if(url.equals(getString(R.string.act_load_url)))
					url = getString(R.string.act_more_url);
			}
		} catch (JSONException e) {
		}
		// The handlers are set again on every success, replacing the previous ones.
		search.setVisibility(View.VISIBLE);
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 搜索
				startActivity(new Intent(PrestigiousLecturesActivity.this,LectureSearchActivity.class));
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// 用户点击活动
				try {
					Intent intent = new Intent(PrestigiousLecturesActivity.this,LectureInfActivity.class);
					// position indexes adapter.getData() directly, so it must fall within the loaded
					// rows.
					intent.putExtra("act_id", adapter.getData().getJSONObject(position).getString("id"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	// Fixed city list whose ids match the switch cases in getSchArray. The last row, id "-1" (其他),
	// opens Choose_city, and no row has id "0". Returns null if building a row fails.
	private JSONArray getCityArray(){
		JSONArray data = null;
		try {
			data = new JSONArray();
			JSONObject object = new JSONObject("{\"id\":\"176\",\"name\":\"武汉\"}");
			data.put(object);
			object = new JSONObject("{\"id\":\"179\",\"name\":\"北京\"}");
			data.put(object);
			object = new JSONObject("{\"id\":\"180\",\"name\":\"上海\"}");
			data.put(object);
			object = new JSONObject("{\"id\":\"181\",\"name\":\"广州\"}");
			data.put(object);
			object = new JSONObject("{\"id\":\"182\",\"name\":\"南京\"}");
			data.put(object);
			object = new JSONObject("{\"id\":\"183\",\"name\":\"西安\"}");
			data.put(object);
			object = new JSONObject("{\"id\":\"184\",\"name\":\"成都\"}");
			data.put(object);
			object = new JSONObject("{\"id\":\"185\",\"name\":\"重庆\"}");
			data.put(object);
			object = new JSONObject("{\"id\":\"359\",\"name\":\"天津\"}");
			data.put(object);
			object = new JSONObject("{\"id\":\"-1\",\"name\":\"其他\"}");
			data.put(object);
		} catch (JSONException e){
			data = null;
			e.printStackTrace();
		}
		return data;
	}

	// Fixed type list; id "0" (全部) stores seTypeId as null, and the other ids are sent as they
	// are.
	private JSONArray getTypeArray(){
		JSONArray data = null;
		try {
			data = new JSONArray();
			JSONObject object = new JSONObject("{\"id\":\"0\",\"name\":\"全部\"}");
			data.put(object);
			object = new JSONObject("{\"id\":\"149\",\"name\":\"讲座\"}");
			data.put(object);
			object = new JSONObject("{\"id\":\"150\",\"name\":\"赛事\"}");
			data.put(object);
			object = new JSONObject("{\"id\":\"152\",\"name\":\"旅游\"}");
			data.put(object);
			object = new JSONObject("{\"id\":\"153\",\"name\":\"体育\"}");
			data.put(object);
			object = new JSONObject("{\"id\":\"154\",\"name\":\"演出\"}");
			data.put(object);
			object = new JSONObject("{\"id\":\"155\",\"name\":\"公益\"}");
			data.put(object);
			object = new JSONObject("{\"id\":\"246\",\"name\":\"招新\"}");
			data.put(object);
			object = new JSONObject("{\"id\":\"158\",\"name\":\"沙龙\"}");
			data.put(object);
			object = new JSONObject("{\"id\":\"159\",\"name\":\"联谊\"}");
			data.put(object);
		} catch (JSONException e){
			data = null;
			e.printStackTrace();
		}
		return data;
	}

	// Fixed day list; its ids go to the map's day key, with "0" stored as null.
	private JSONArray getDayArray(){
		JSONArray data = null;
		try {
			data = new JSONArray();
			JSONObject object = new JSONObject("{\"id\":\"0\",\"name\":\"全部\"}");
			data.put(object);
			object = new JSONObject("{\"id\":\"1\",\"name\":\"今天\"}");
			data.put(object);
			object = new JSONObject("{\"id\":\"2\",\"name\":\"明天\"}");
			data.put(object);
			object = new JSONObject("{\"id\":\"3\",\"name\":\"周末\"}");
			data.put(object);
			object = new JSONObject("{\"id\":\"4\",\"name\":\"近一周\"}");
			data.put(object);
		} catch (JSONException e){
			data = null;
			e.printStackTrace();
		}
		return data;
	}

	// Returns the school rows for a city id from getCityArray: first a 全部 row with id "0", last a
	// 其他 row with id "-1". Any other id, including -1 after a 其他 city pick, yields one 选学校 row
	// with id "-1", so picking it opens Choose_school. This class reads only id and name. Returns
	// null if a row fails to parse.
	private JSONArray getSchArray(int id){
		JSONArray data = new JSONArray();
		try {
			switch (id){
			case 176://武汉
				data.put(new JSONObject("{\"id\":\"0\",\"name\":\"全部\",\"name1\":\"全部高校\"}"));
				data.put(new JSONObject("{\"id\":\"65\",\"name\":\"武大\",\"name1\":\"武汉大学\"}"));
				data.put(new JSONObject("{\"id\":\"67\",\"name\":\"华科\",\"name1\":\"华中科技大学\"}"));
				data.put(new JSONObject("{\"id\":\"76\",\"name\":\"武理工\",\"name1\":\"武汉理工大学\"}"));
				data.put(new JSONObject("{\"id\":\"66\",\"name\":\"华师\",\"name1\":\"华中师范大学\"}"));
				data.put(new JSONObject("{\"id\":\"69\",\"name\":\"财大\",\"name1\":\"中南财经政法大学\"}"));
				data.put(new JSONObject("{\"id\":\"68\",\"name\":\"地大\",\"name1\":\"中国地质大学\"}"));
				data.put(new JSONObject("{\"id\":\"70\",\"name\":\"武科大\",\"name1\":\"武汉科技大学\"}"));
				data.put(new JSONObject("{\"id\":\"72\",\"name\":\"湖大\",\"name1\":\"湖北大学\"}"));
				data.put(new JSONObject("{\"id\":\"75\",\"name\":\"民大\",\"name1\":\"中南民族大学\"}"));
				data.put(new JSONObject("{\"id\":\"74\",\"name\":\"华农\",\"name1\":\"华中农业大学\"}"));
				data.put(new JSONObject("{\"id\":\"-1\",\"name\":\"其他\",\"name1\":\"其他\"}"));
				break;
			case 179://北京
				data.put(new JSONObject("{\"id\":\"0\",\"name\":\"全部\",\"name1\":\"全部高校\"}"));
				data.put(new JSONObject("{\"id\":\"97\",\"name\":\"清华\",\"name1\":\"清华大学\"}"));
				data.put(new JSONObject("{\"id\":\"96\",\"name\":\"北大\",\"name1\":\"北京大学\"}"));
				data.put(new JSONObject("{\"id\":\"167\",\"name\":\"人大\",\"name1\":\"中国人民大学\"}"));
				data.put(new JSONObject("{\"id\":\"174\",\"name\":\"北理工\",\"name1\":\"北京理工大学\"}"));
				data.put(new JSONObject("{\"id\":\"172\",\"name\":\"北航\",\"name1\":\"北京航空航天大学\"}"));
				data.put(new JSONObject("{\"id\":\"175\",\"name\":\"北科大\",\"name1\":\"北京科技大学\"}"));
				data.put(new JSONObject("{\"id\":\"173\",\"name\":\"北邮\",\"name1\":\"北京邮电大学\"}"));
				data.put(new JSONObject("{\"id\":\"171\",\"name\":\"北交大\",\"name1\":\"北京交通大学\"}"));
				data.put(new JSONObject("{\"id\":\"191\",\"name\":\"北师大\",\"name1\":\"北京师范大学\"}"));
				data.put(new JSONObject("{\"id\":\"146\",\"name\":\"中财\",\"name1\":\"中央财经大学\"}"));
				data.put(new JSONObject("{\"id\":\"181\",\"name\":\"华电\",\"name1\":\"华北电力大学\"}"));
				data.put(new JSONObject("{\"id\":\"185\",\"name\":\"矿大\",\"name1\":\"中国矿业大学\"}"));
				data.put(new JSONObject("{\"id\":\"197\",\"name\":\"农大\",\"name1\":\"中国农业大学\"}"));
				data.put(new JSONObject("{\"id\":\"180\",\"name\":\"石大\",\"name1\":\"中国石油大学\"}"));
				data.put(new JSONObject("{\"id\":\"176\",\"name\":\"北化\",\"name1\":\"北京化工大学\"}"));
				data.put(new JSONObject("{\"id\":\"170\",\"name\":\"北工大\",\"name1\":\"北京工业大学\"}"));
				data.put(new JSONObject("{\"id\":\"-1\",\"name\":\"其他\",\"name1\":\"其他\"}"));
				break;
			case 180://上海
				data.put(new JSONObject("{\"id\":\"0\",\"name\":\"全部\",\"name1\":\"全部高校\"}"));
				data.put(new JSONObject("{\"id\":\"98\",\"name\":\"复旦\",\"name1\":\"复旦大学\"}"));
				data.put(new JSONObject("{\"id\":\"99\",\"name\":\"交大\",\"name1\":\"上海交通大学\"}"));
				data.put(new JSONObject("{\"id\":\"736\",\"name\":\"上大\",\"name1\":\"上海大学\"}"));
				data.put(new JSONObject("{\"id\":\"743\",\"name\":\"理工大\",\"name1\":\"上海理工大学\"}"));
				data.put(new JSONObject("{\"id\":\"753\",\"name\":\"上财\",\"name1\":\"上海财经大学\"}"));
				data.put(new JSONObject("{\"id\":\"789\",\"name\":\"华师\",\"name1\":\"华东师范大学\"}"));
				data.put(new JSONObject("{\"id\":\"766\",\"name\":\"同济\",\"name1\":\"同济大学\"}"));
				data.put(new JSONObject("{\"id\":\"-1\",\"name\":\"其他\",\"name1\":\"其他\"}"));
				break;
			case 181://广州
				data.put(new JSONObject("{\"id\":\"0\",\"name\":\"全部\",\"name1\":\"全部高校\"}"));
				data.put(new JSONObject("{\"id\":\"100\",\"name\":\"中大\",\"name1\":\"中山大学\"}"));
				data.put(new JSONObject("{\"id\":\"1798\",\"name\":\"暨大\",\"name1\":\"暨南大学\"}"));
				data.put(new JSONObject("{\"id\":\"101\",\"name\":\"华工\",\"name1\":\"华南理工大学\"}"));
				data.put(new JSONObject("{\"id\":\"1828\",\"name\":\"广工\",\"name1\":\"广东工业大学\"}"));
				data.put(new JSONObject("{\"id\":\"1770\",\"name\":\"广大\",\"name1\":\"广州大学\"}"));
				data.put(new JSONObject("{\"id\":\"-1\",\"name\":\"其他\",\"name1\":\"其他\"}"));
				break;
			case 182://南京
				data.put(new JSONObject("{\"id\":\"0\",\"name\":\"全部\",\"name1\":\"全部高校\"}"));
				data.put(new JSONObject("{\"id\":\"102\",\"name\":\"南大\",\"name1\":\"南京大学\"}"));
				data.put(new JSONObject("{\"id\":\"103\",\"name\":\"东大\",\"name1\":\"东南大学\"}"));
				data.put(new JSONObject("{\"id\":\"895\",\"name\":\"南航\",\"name1\":\"南京航空航天大学\"}"));
				data.put(new JSONObject("{\"id\":\"855\",\"name\":\"南理工\",\"name1\":\"南京理工大学\"}"));
				data.put(new JSONObject("{\"id\":\"-1\",\"name\":\"其他\",\"name1\":\"其他\"}"));
				break;
			case 183://西安
				data.put(new JSONObject("{\"id\":\"0\",\"name\":\"全部\",\"name1\":\"全部高校\"}"));
				data.put(new JSONObject("{\"id\":\"2142\",\"name\":\"西大\",\"name1\":\"西北大学\"}"));
				data.put(new JSONObject("{\"id\":\"105\",\"name\":\"交大\",\"name1\":\"西安交通大学\"}"));
				data.put(new JSONObject("{\"id\":\"106\",\"name\":\"西工大\",\"name1\":\"西北工业大学\"}"));
				data.put(new JSONObject("{\"id\":\"2143\",\"name\":\"西电\",\"name1\":\"西安电子科技大学\"}"));
				data.put(new JSONObject("{\"id\":\"2287\",\"name\":\"陕师\",\"name1\":\"陕西师范大学\"}"));
				data.put(new JSONObject("{\"id\":\"2172\",\"name\":\"建大\",\"name1\":\"西安建筑科技大学\"}"));
				data.put(new JSONObject("{\"id\":\"-1\",\"name\":\"其他\",\"name1\":\"其他\"}"));
				break;
			case 184://成都
				data.put(new JSONObject("{\"id\":\"0\",\"name\":\"全部\",\"name1\":\"全部高校\"}"));
				data.put(new JSONObject("{\"id\":\"107\",\"name\":\"川大\",\"name1\":\"四川大学\"}"));
				data.put(new JSONObject("{\"id\":\"2040\",\"name\":\"交大\",\"name1\":\"西南交通大学\"}"));
				data.put(new JSONObject("{\"id\":\"2018\",\"name\":\"西财\",\"name1\":\"西南财经大学\"}"));
				data.put(new JSONObject("{\"id\":\"-1\",\"name\":\"其他\",\"name1\":\"其他\"}"));
				break;
			case 185://重庆
				data.put(new JSONObject("{\"id\":\"0\",\"name\":\"全部\",\"name1\":\"全部高校\"}"));
				data.put(new JSONObject("{\"id\":\"109\",\"name\":\"重大\",\"name1\":\"重庆大学\"}"));
				data.put(new JSONObject("{\"id\":\"110\",\"name\":\"西南大\",\"name1\":\"西南大学\"}"));
				data.put(new JSONObject("{\"id\":\"1991\",\"name\":\"重师\",\"name1\":\"重庆师范大学\"}"));
				data.put(new JSONObject("{\"id\":\"-1\",\"name\":\"其他\",\"name1\":\"其他\"}"));
				break;
			case 359://天津
				data.put(new JSONObject("{\"id\":\"0\",\"name\":\"全部\",\"name1\":\"全部高校\"}"));
				data.put(new JSONObject("{\"id\":\"232\",\"name\":\"南开\",\"name1\":\"南开大学\"}"));
				data.put(new JSONObject("{\"id\":\"283\",\"name\":\"河工大\",\"name1\":\"河北工业大学\"}"));
				data.put(new JSONObject("{\"id\":\"225\",\"name\":\"天财\",\"name1\":\"天津财经大学\"}"));
				data.put(new JSONObject("{\"id\":\"242\",\"name\":\"天工大\",\"name1\":\"天津工业大学\"}"));
				data.put(new JSONObject("{\"id\":\"234\",\"name\":\"科大\",\"name1\":\"天津科技大学\"}"));
				data.put(new JSONObject("{\"id\":\"-1\",\"name\":\"其他\",\"name1\":\"其他\"}"));
				break;
			default:
				data.put(new JSONObject("{\"id\":\"-1\",\"name\":\"选学校\",\"name1\":\"选学校\"}"));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatService.onResume(this);
		// After Choose_city, the new city is applied only when xp.getCityId() is non-null and
		// either xp.getRecCid() is null or differs from it. xp.setCityId(null) runs in every case,
		// so a later chooser launch that sets nothing can't pick up this value.
		if(cityChange){
			cityChange = false;
			// Example: recorded 179 and chooser result 183 set cityId to 183, update the label and
			// map, and reload. If the result equals 179, nothing is applied and cityId stays "-1".
			if(xp.getCityId() != null && (xp.getRecCid() == null || (xp.getRecCid() != null && !xp.getCityId().equals(xp.getRecCid())))){
				cityId = xp.getCityId();
				cityName = xp.getCityName();
				city_str.setText(cityName);
				map.put("cityId", xp.getCityId());
				xp.setCity(xp.getCityId(), xp.getCityName(), current);
				reLoad();
				xp.setCityId(null);
				xp.setCityName(null);
			}
			xp.setCityId(null);
		}
		// After Choose_school, a non-null xp.getSchoolId() that differs from schId becomes both
		// schId and the map's schoolId and triggers a reload. The stored id is then cleared either
		// way.
		if(schChange){
			schChange = false;
			if(xp.getSchoolId() != null && (schId == null || (schId != null & !xp.getSchoolId().equals(schId)))){
				schId = xp.getSchoolId();
				map.put("schoolId", xp.getSchoolId());
				reLoad();
			}
			xp.setSchoolId(null);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}
	// Row adapter for the activity list; each call inflates a new row view for positions within
	// getData().
	class myAdapter extends ListAdapter{
		private LayoutInflater mInflater;
		public myAdapter(Activity activity) {
			super(activity);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			mInflater = LayoutInflater.from(activity);
			// For positions at or past getData().length(), no row is built and convertView is
			// returned unchanged.
			if(position < getData().length()){
				convertView = mInflater.inflate(R.layout.mingxiao_adapter, null);
				TextView title = (TextView) convertView.findViewById(R.id.title);
				TextView date = (TextView) convertView.findViewById(R.id.time);
				TextView time = (TextView) convertView.findViewById(R.id.time_inf);
				TextView school = (TextView) convertView.findViewById(R.id.addr_inf);
				TextView view = (TextView) convertView.findViewById(R.id.scan_inf);
				final RelativeLayout mark = (RelativeLayout) convertView.findViewById(R.id.mark);
				final ImageView markimg = (ImageView) convertView.findViewById(R.id.mark_img);
				TextView person = (TextView) convertView.findViewById(R.id.mingxiao_per);
				ImageView personimg = (ImageView) convertView.findViewById(R.id.te_01);
				ImageView img = (ImageView) convertView.findViewById(R.id.img);
				try {
					// color, title, schName, time and view are read with getString, so a missing
					// one throws. The empty catch then leaves the rest of the row as inflated.
					JSONObject obj = getData().getJSONObject(position);
					String color = getData().getJSONObject(position).getString("color");
					title.setText(getData().getJSONObject(position).getString("title"));
					school.setText(getData().getJSONObject(position).getString("schName"));
					time.setText(getData().getJSONObject(position).getString("time"));
					view.setText(getData().getJSONObject(position).getString("view"));
					// The organiser text and its icon are hidden when actOrg is missing or empty.
					if(obj.has("actOrg") && !obj.getString("actOrg").equals(""))
						person.setText(getData().getJSONObject(position).getString("actOrg"));
					else{
						person.setVisibility(View.GONE);
						personimg.setVisibility(View.GONE);
					}
					// The picture view is hidden when there is no pic field; otherwise xp.getImage
					// is given the view and that value.
					if(obj.has("pic"))
						xp.getImage(img, obj.getString("pic"));
					else 
						img.setVisibility(View.GONE);
					// color picks the date badge: "0" shows year and date on green, while "1" 今天,
					// "2" 明天 and "3" 后天 each get their own colour. Any other value leaves the
					// badge as inflated.
					if(color.equals("0")){
						date.setText(getData().getJSONObject(position).getString("year") + "\n" + getData().getJSONObject(position).getString("date"));
						date.setBackgroundColor(Color.parseColor("#8dc027"));}
					else if(color.equals("1")){
						date.setText("今天");
						date.setBackgroundColor(Color.parseColor("#f9617a"));}
					else if(color.equals("2")){
						date.setText("明天");
						date.setBackgroundColor(Color.parseColor("#00a0df"));}
					else if(color.equals("3")){
						date.setText("后天");
						date.setBackgroundColor(Color.parseColor("#028d1a"));}
					// Only "1" switches to the marked icon; otherwise the inflated icon stays.
					if(getData().getJSONObject(position).getString("marked").equals("1"))
					{
						markimg.setImageDrawable(getResources().getDrawable(R.drawable.jztp_40));
					}
					// markId is captured per row, so each click sends this row's own id.
					final String markId = getData().getJSONObject(position).getString("id");
					mark.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// When xp.filterUser(...) returns false, a login toast is shown and no
							// request is sent.
							if(!xp.filterUser(PrestigiousLecturesActivity.this))
								Toast.makeText(getApplicationContext(),activity.getString(R.string.login_first),Toast.LENGTH_SHORT).show();
							else{
								// Stays disabled until the reply arrives, so one row can't start
								// overlapping requests. handleMessage re-enables it first for
								// every message.
								mark.setClickable(false);
								// Created in the click callback on the main thread, so
								// handleMessage runs there and can touch the row's views.
								final Handler handler = new Handler(){
									@Override
									public void handleMessage(Message msg) {
										mark.setClickable(true);
										super.handleMessage(msg);
										// msg.what is the reply's error value. -1, also sent when
										// the reply can't be parsed, shows a network toast; 0 goes
										// on to read code; other values only restore clickability.
										switch(msg.what){
										case -1://网络异常
											Toast.makeText(getApplicationContext(),activity.getString(R.string.network_err),Toast.LENGTH_SHORT).show();
											break;
										case 0:
											try {
												// msg.obj is this row's own reply, sent with the
												// message. Codes 1 and 2 set the marked and unmarked
												// icons, and the row's data keeps the state for when
												// the row is drawn again.
												switch (((JSONObject) msg.obj).getInt("code")) {
												case 0:
													// 方法调用错误!
													mark.setClickable(true);
													Toast.makeText(getApplicationContext(),activity.getString(R.string.mark_func_error),Toast.LENGTH_SHORT).show();
													break;
												case 1:
													markimg.setImageDrawable(getResources().getDrawable(R.drawable.jztp_40));
													obj.put("marked", "1");
													Toast.makeText(getApplicationContext(),activity.getString(R.string.mark_succed),Toast.LENGTH_SHORT).show();
													break;
												case 2:										
													markimg.setImageDrawable(getResources().getDrawable(R.drawable.jztp_42));
													obj.put("marked", "0");
													Toast.makeText(getApplicationContext(),activity.getString(R.string.mark_cancel_succed),Toast.LENGTH_SHORT).show();
													break;
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
											break;
										}
									}
								};
								// The GET runs off the main thread, and the parsed reply goes back
								// as msg.obj with what set to its "error" int. Example:
								// {"error":0,"code":1} shows the marked icon and sets the row's
								// marked to "1".
								new Thread(){
									@Override
									public void run() {
										Map<String, String> markmap = new HashMap<String, String>();
										markmap.put("markId", markId);
										markmap.put("usrId", xp.getUsrId().toString());
										// The request URL is data_url followed by markUrl, with
										// markId and usrId as parameters.
										String json = xp.doGet(activity.getString(R.string.data_url) + markUrl, markmap);
										try {
											JSONObject object = new JSONObject(json);
											handler.sendMessage(handler.obtainMessage(object.getInt("error"), object));
										} catch (JSONException e) {
											handler.sendEmptyMessage(-1);
										}
									}
								}.start();
							}
						}
					});
				} catch (JSONException e) {
				}
			}
			return convertView;
		}
	}
}
