/*
 * Runs a keyword search for lectures and shows the results as a paged list with a load-more
 * footer. A search tap fills the shared map with keyword and city, clears the adapter and calls
 * loadData. loadData posts the map on a worker thread and hands the parsed reply to a main-thread
 * Handler, which appends rows, calls onSuccess and moves pageNo on. The fields list, url, pageNo
 * and map are used by both threads; loads run one at a time because search is disabled and the
 * more text is hidden while a request is out. Each row in myAdapter can toggle a mark on its
 * lecture with its own request.
 */
package com.example.xiaopangact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.example.xiaopangact.util.CustomEditText;
import com.example.xiaopangact.util.ListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//讲座搜索页
public class LectureSearchActivity extends Activity {
	
	protected ListView listView;
	protected LinearLayout loadProgressBar;
	protected View loadMore;
	protected TextView nodata;
	protected TextView moreTextView;
	/**
	 * Request parameters for every page: level, usrId, keyword, cityId, pageNo and the counts
	 * onSuccess copies from replies.
	 */
	protected Map<String,String> map;
	protected TextView exit;
	private CustomEditText customEditText;
	/**
	 * Next page to request, starting at 1; only a successful page that is not the end moves it on.
	 */
	protected Integer pageNo;
	/**
	 * Last parsed reply; the worker thread writes it before sending the message that makes the
	 * handler read it.
	 */
	protected JSONObject list;
	/**
	 * Path appended to data_url: act_load_url for a first page, then act_more_url once onSuccess
	 * has run.
	 */
	protected String url;
	protected TextView search;
	protected ListAdapter adapter;
	protected Xp xp;
	/**
	 * Path of the mark toggle request, read in init.
	 */
	private String markUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The application is cast to Xp, which supplies the user id, the recommended city, the
		// HTTP calls and image loading.
		xp=(Xp) getApplication();
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_search);
		
		getView();
		// The footer holds the more text and a progress bar, and the code shows one of them at a
		// time.
		loadMore=LayoutInflater.from(this).inflate(R.layout.list_page_load, null);
		moreTextView=(TextView) loadMore.findViewById(R.id.more_id);
		loadProgressBar=(LinearLayout) loadMore.findViewById(R.id.load_id);
		listView.addFooterView(loadMore);
		// The list and the no-data text stay hidden until the first reply decides which one to
		// show.
		listView.setVisibility(View.GONE);
		nodata.setVisibility(View.GONE);
		exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// init must run before setAdapter, because it creates the adapter and the map.
		init();
		pageNo=1;
		listView.setAdapter(adapter);
		/*调出输入法*/
		Timer timer=new Timer();
		// After 500 ms, on the Timer's own thread, the keyboard is asked to open for the search
		// box.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager =
						(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(customEditText, 0);
			}
		}, 500);
		
		customEditText.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				customEditText.getText().toString().trim();
				Drawable dbEtLeft=getResources().getDrawable(R.drawable.search);//输入框前有图片
				Drawable dbEtRight=getResources().getDrawable(R.drawable.szicon_50);//输入框后有叉叉
				// The right-hand clear icon shows only while the box holds text; the left search
				// icon is kept in both cases.
				if(s.length()!=0){
					customEditText.setCompoundDrawablesWithIntrinsicBounds(dbEtLeft,null,dbEtRight, null);
				}else{
					customEditText.setCompoundDrawablesWithIntrinsicBounds(dbEtLeft,null,null, null);
				}
				}
		});
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword=customEditText.getText().toString().trim();
				// A keyword of only spaces trims to empty and gets the tip instead of a request.
				if(keyword.equals("")){
					Toast.makeText(getApplicationContext(), getString(R.string.search_tip), Toast.LENGTH_SHORT).show();
				}else{
					map.put("keyword", keyword);
					// When xp has no recommended city id, a fixed city id is sent instead.
					if(xp.getRecCid()!=null){
						map.put("cityId", xp.getRecCid());
					}else {
						map.put("cityId", "176");
					}
					nodata.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					// A new search starts from an empty array, so changeList never appends to rows
					// from an earlier keyword.
					adapter.setData(new JSONArray());
					adapter.notifyDataSetChanged();
					// url and pageNo are reset so the new keyword's first page uses act_load_url
					// and pageNo 1.
					url=getString(R.string.act_load_url);
					pageNo=1;
					moreTextView.setText(getString(R.string.more_load));
					// Disabled until the reply comes, so a second tap cannot send a second
					// search whose rows would be added to this one's.
					search.setClickable(false);
					loadData();
				}
			}
		});
	}
	/**
	 * Builds the request map with level 1 and the user id, or null when xp has none; keyword and
	 * cityId are added by the search tap.
	 */
	public void init() {
		setMap(new HashMap<String,String>());
		map.put("level", "1");
		map.put("usrId", xp.getUsrId()==null?null:xp.getUsrId().toString());
		url=getString(R.string.act_load_url);
		adapter=new myAdapter(this);
		markUrl = getString(R.string.mark_act_url);
	}
	/**
	 * Runs on the main thread after each successful page. Counts found in the reply are copied
	 * into the map that later doPost calls receive, under the keys as written here; a missing key
	 * is skipped and a JSONException stops the copying.
	 */
	public void onSuccess() {
		try {
			if(list!=null){
				
				if(list.has("actCount"))
					getMap().put("actcount",list.getString("actCount"));
				if(list.has("futureCount"))
					getMap().put("futureCount",list.getString("futureCount"));
				if(list.has("futureSchCount"))
					getMap().put("futureSchCount",list.getString("futureSchCount"));
				if(list.has("actDayCount"))
					getMap().put("actDayCount",list.getString("actDayCount"));
				// Only the first page switches the path; later pages already hold act_more_url, so
				// the check fails and url stays put.
				if(url.equals(getString(R.string.act_load_url)))
					url=getString(R.string.act_more_url);
				}
		} catch (JSONException e) {
		}
			search.setVisibility(View.VISIBLE);
			// From here on the search button no longer searches this screen: a tap opens a new
			// LectureSearchActivity on top of it.
			search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(LectureSearchActivity.this,LectureSearchActivity.class);
					startActivity(intent);
				}
			});
			// A footer tap gives a position equal to the row count, for example 10 with 10 rows;
			// getJSONObject then throws and the exception is only printed.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Intent intent=new Intent(LectureSearchActivity.this,LectureInfActivity.class); 
					intent.putExtra("act_id", adapter.getData().getJSONObject(position).getString("id"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void loadData(){
		// The handler is created on the main thread and applies the result there. msg.what is the
		// server's "error" value: 0 is success; -1 (the reply did not parse) and any other value
		// show the network error and give the more text back.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Search is enabled again on every reply, whether it succeeded or failed.
			search.setClickable(true);
			switch(msg.what){
			case 0:{
				try {
					// end equal to 1 means no more rows: page 1 shows the no-data text, later
					// pages put the nothing-more text in the footer, and pageNo stays the same.
					if (list.has("end") && list.getInt("end") == 1) {
						if (pageNo == 1) {
							nodata.setVisibility(View.VISIBLE);
						}else {
							moreTextView.setVisibility(View.VISIBLE);
							loadProgressBar.setVisibility(View.GONE);
							moreTextView.setText(getString(R.string.more_loadnone));
						}
					} else {
						listView.setVisibility(View.VISIBLE);
						// Rows may come under data, list or both; each array found is appended in
						// that order.
						if (list.has("data")) {
							JSONArray data = list.getJSONArray("data");
							changeList(data);
						}
						if(list.has("list")){
							JSONArray data = list.getJSONArray("list");
							changeList(data);
						}
						// The more listener is set again on each page; a tap hides the text, shows
						// the progress bar and asks for pageNo, which is advanced below.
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
						// pageNo moves on only here, so a failed page is asked for again on the
						// next tap; after pages 1 and 2 load, pageNo is 3.
						pageNo++;
					}
				} catch (JSONException e) {
				}
				
				break;
			}
			default:
				moreTextView.setVisibility(View.VISIBLE);
				loadProgressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), getString(R.string.network_err), Toast.LENGTH_SHORT)
						.show();
				break;
			
			}
			}
		};
		Thread thread = new Thread() {
			public void run() {
				// pageNo is read on the worker thread; the main thread set it before the thread
				// started.
				getMap().put("pageNo", pageNo.toString());
				// The request goes to data_url followed by url, with the whole map as parameters.
				String json = xp.doPost(getString(R.string.data_url)+url, getMap());
				try {
					// list is replaced before the message is sent, so the handler reads this
					// reply.
					list = new JSONObject(json);
					// A reply without an error key throws here and takes the -1 path.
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
	 * Looks up the views of act_search, so it must run after setContentView.
	 */
	public void getView() {
		exit=(TextView) findViewById(R.id.main_exit);
		nodata=(TextView) findViewById(R.id.nodatatext);
		listView=(ListView) findViewById(R.id.city_list);
		customEditText=(CustomEditText) findViewById(R.id.choose_school_search);
		search=(TextView) findViewById(R.id.search);
	}
	public View getLoadMore() {
		return loadMore;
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
	/**
	 * Both analytics libraries are told of each resume here and of each pause in onPause.
	 */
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
	
	/**
	 * Draws one lecture per row from the adapter's JSONArray and wires that row's mark button.
	 */
	class myAdapter extends ListAdapter{
		public myAdapter(Activity activity) {
			super(activity);
		}

		private LayoutInflater mInflater;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call; convertView is not reused.
			mInflater=LayoutInflater.from(activity);
			// Only positions inside the data get a row; any other position returns convertView as
			// it was passed in.
			if(position<getData().length()){
				convertView=mInflater.inflate(R.layout.mingxiao_adapter, null);
				TextView title,date,time,school,view,person;
				final RelativeLayout mark;
				final ImageView markimg;
				ImageView img,personimg;
				title=(TextView) convertView.findViewById(R.id.title);
				date=(TextView) convertView.findViewById(R.id.time);
				time=(TextView) convertView.findViewById(R.id.time_inf);	
				school=(TextView) convertView.findViewById(R.id.addr_inf);	 
				view=(TextView) convertView.findViewById(R.id.scan_inf);
				
				mark=(RelativeLayout) convertView.findViewById(R.id.mark);
				markimg=(ImageView) convertView.findViewById(R.id.mark_img);
				person=(TextView) convertView.findViewById(R.id.mingxiao_per);
				personimg=(ImageView) convertView.findViewById(R.id.te_01);
				img=(ImageView)convertView.findViewById(R.id.img);
				try{
					JSONObject obj = getData().getJSONObject(position);
					String color=getData().getJSONObject(position).getString("color");
					title.setText(getData().getJSONObject(position).getString("title"));
					school.setText(getData().getJSONObject(position).getString("schName"));
					time.setText(getData().getJSONObject(position).getString("time"));
					view.setText(getData().getJSONObject(position).getString("view"));
					// The organiser text and its icon are hidden when actOrg is missing or empty.
					if(obj.has("actOrg")&&!obj.getString("actOrg").equals("")){
						person.setText(getData().getJSONObject(position).getString("actOrg"));
					}else {
						person.setVisibility(View.GONE);
						personimg.setVisibility(View.GONE);
					}
					// Without pic the image view is hidden; otherwise xp loads the picture into
					// it.
					if(obj.has("pic")){
						xp.getImage(img,obj.getString("pic"));
					}else{
						img.setVisibility(View.GONE);
					}
					// color picks the date badge: 0 shows year and date, 1 today, 2 tomorrow, 3
					// the day after; any other value leaves the layout's own text.
					if(color.equals("0")){
						date.setText(getData().getJSONObject(position).getString("year")+"\n"+getData().getJSONObject(position).getString("date"));
						date.setBackgroundColor(Color.parseColor("#8dc027"));
					}
					else if(color.equals("1")){
						date.setText("今天");
						date.setBackgroundColor(Color.parseColor("#f9617a"));
					}
					else if(color.equals("2")){
						date.setText("明天");
						date.setBackgroundColor(Color.parseColor("#00a0df"));
					}
					else if(color.equals("3")){
						date.setText("后天");
						date.setBackgroundColor(Color.parseColor("#028d1a"));
					}
					// A row already marked starts with the marked icon; otherwise the layout's
					// icon stays.
					if(getData().getJSONObject(position).getString("marked").equals("1")){
						markimg.setImageDrawable(getResources().getDrawable(R.drawable.jztp_40));
					}
					// The id is captured so the listener always sends the lecture this row was
					// drawn for.
					final String markId=getData().getJSONObject(position).getString("id");
					mark.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Only a user that passes filterUser can mark; anyone else gets the
							// login tip and no request.
							if(!xp.filterUser(LectureSearchActivity.this)){
								Toast.makeText(getApplicationContext(), activity.getString(R.string.login_first), Toast.LENGTH_SHORT).show();
								}else{
									// Disabled while the request runs, so a row sends one toggle
									// at a time; the handler enables it again on any message.
									mark.setClickable(false);
									final Handler handler = new Handler() {
										public void handleMessage(Message msg) {
											mark.setClickable(true);
											super.handleMessage(msg);
												// Error values other than 0 and -1 only re-enable
												// the button and show nothing.
												switch(msg.what){
													case 0:
														try {
															// code 0 is a failure; 1 means now marked and 2 now
															// unmarked, and obj is changed in place so a redrawn
															// row shows the new state.
															int code=((JSONObject) msg.obj).getInt("code");
															switch(code){
															case 0:
																mark.setClickable(true);
																Toast.makeText(getApplicationContext(), activity.getString(R.string.mark_func_error),Toast.LENGTH_SHORT).show();
																break;
															case 1:
																markimg.setImageDrawable(getResources().getDrawable(R.drawable.jztp_40));//标记后变为的图片
																obj.put("marked", "1");
																Toast.makeText(getApplicationContext(), activity.getString(R.string.mark_succed), Toast.LENGTH_SHORT).show();
															break;
															case 2:
																markimg.setImageDrawable(getResources().getDrawable(R.drawable.jztp_42));
																obj.put("marked", "0");
																Toast.makeText(getApplicationContext(), activity.getString(R.string.mark_cancel_succed), Toast.LENGTH_SHORT).show();
															break;
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
														break;
													case -1:
														Toast.makeText(getApplicationContext(), activity.getString(R.string.network_err), Toast.LENGTH_SHORT)
																	.show();
														break;
												}
											}
										};
										
									Thread thread = new Thread() {
										public void run() {
											Map<String, String> markmap = new HashMap<String, String>();
											markmap.put("markId", markId);
											markmap.put("usrId", xp.getUsrId().toString());
											// The toggle is a GET to data_url plus markUrl
											// carrying the lecture id and the user id.
											String json = xp.doGet(activity.getString(R.string.data_url)+markUrl, markmap);
											try {
												// Each reply goes with its own message, so a row's
												// handler reads that row's reply.
												JSONObject object = new JSONObject(json);
												handler.sendMessage(handler.obtainMessage(object.getInt("error"), object));
											} catch (JSONException e) {
												handler.sendEmptyMessage(-1);
											}
										}
									};
									thread.start();	
								}
							}
						});
					}catch (JSONException e) {
			
					}
				}
			return convertView;
		}
	}
}
