/*
 * Shows another user's profile page for the id passed as the "visitUid" intent extra. onCreate
 * binds the views and, only when that id is present, builds the request map and URL suffixes and
 * calls loadData. loadData fetches JSON on a worker thread into the shared infoObject field and
 * posts the server's "error" value to a main-thread Handler, where 0 leads to onSuccess filling
 * the header, the visitor avatar grid and the viewed-activity list. The follow row and each
 * activity's mark button send their own background GET requests and update the UI from the
 * returned "code".
 */
package com.example.xiaopangact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.example.xiaopangact.util.ListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Other_InfActivity extends Activity implements OnClickListener {
	private TextView title, exit, user_name, school_name, inf_guanzhu_num,
			inf_fensi_num, inf_fabu_num, visit_num, act_num, focus;
	private ImageView user_img, user_sex, focus_img;
	private GridView visitorGrid;
	private RelativeLayout guanzhu, talk;
	private ListView actlv;
	private LinearLayout line_h;
	private MyAdapter peradapter;
	private Xp xp;
	private JSONObject infoObject;
	/**
	 * url, markUrl and focusUrl are path suffixes appended to the R.string.data_url base; all four
	 * are set in onCreate only when a visitUid was supplied.
	 */
	private String visitUid, url, markUrl,focusUrl;
	private ActAdapter actAdapter;
	private Map<String, String> map;
	/**
	 * Filled by onSuccess and handed to peradapter by reference, so the adapter and the activity
	 * share this same list.
	 */
	private List<String> visitlist = new ArrayList<String>();
	private JSONArray visitors ;
	{
		// Starts as an empty array so the field is non-null before any data arrives; onSuccess
		// replaces it with the server's array.
		visitors = new JSONArray();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which is why it sits first; Android rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.other_center_inf);
		xp = (Xp) getApplication();
		// Binds every view field; the listener registrations below depend on these fields being
		// non-null.
		getView();
		exit.setOnClickListener(this);
		inf_guanzhu_num.setOnClickListener(this);
		inf_fensi_num.setOnClickListener(this);
		inf_fabu_num.setOnClickListener(this);
		guanzhu.setOnClickListener(this);
		talk.setOnClickListener(this);
		actAdapter = new ActAdapter(this);
		peradapter = new MyAdapter();
		Intent intent = getIntent();
		visitUid = intent.getStringExtra("visitUid");
		// Without a visitUid no request map, URLs or listeners are set up and nothing is loaded,
		// leaving the layout's default content.
		if (visitUid != null) {
			map = new HashMap<String, String>();
			map.put("visitUid", visitUid);
			// usrId is sent only when someone is logged in, so anonymous visitors still get the
			// profile data.
			if(xp.getUsrId()!=null)
			map.put("usrId", xp.getUsrId().toString());
			url = getString(R.string.visit_url);
			markUrl = getString(R.string.mark_act_url);
			focusUrl = getString(R.string.friend_op_url);
			// Any avatar tap opens the full visitor list for the same visitUid; the tapped
			// position is ignored.
			visitorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent i = new Intent(
							Other_InfActivity.this,
							UserVisitorActivity.class);
					i.putExtra("visitUid", visitUid);
					startActivity(i);
				}
			});
			loadData();
		}
	}

	/**
	 * Must run on the main thread because it touches views; loadData's handler calls it on code 0.
	 * The "visitors" and "acts" sections are optional, but later keys such as usrName, usrPic,
	 * usrSex, focus, fan, pub, visited and visitAct are read unconditionally, so a missing key
	 * throws and the catch at the end leaves the remaining fields unset.
	 */
	public void onSuccess() {
		try {
			if (infoObject.has("visitors")) {
				visitors = infoObject.getJSONArray("visitors");
				// Each visitor object must carry "pic"; one missing entry aborts the loop and the
				// rest of onSuccess.
				if (visitors.length() > 0) {
					for (int i = 0; i < visitors.length(); i++) {
						String src = visitors.getJSONObject(i).getString("pic");
						visitlist.add(src);
					}
				}
				peradapter.setList(visitlist);
				visitorGrid.setAdapter(peradapter);
				// Height is recomputed after the adapter is attached, since it depends on the item
				// count the adapter now reports.
				City_common.setGridViewHeightBasedOnChildren(visitorGrid, line_h);
			}
			if (infoObject.has("acts")) {
				actAdapter.setData(infoObject.getJSONArray("acts"));
				actlv.setAdapter(actAdapter);
				// The clicked position indexes straight into the acts array to fetch the activity
				// "id" passed to the detail screen.
				actlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							Intent intent = new Intent(Other_InfActivity.this,
									LectureInfActivity.class);
							intent.putExtra("act_id",
									actAdapter.getData().getJSONObject(position)
											.getString("id"));
							startActivity(intent);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
				City_common.setListViewHeightBasedOnChildren(actlv, null);
			}
			user_name.setText(infoObject.getString("usrName"));
			xp.showCircleImage(user_img,
					infoObject.getString("usrPic"));
			// The school name comes from the app object's own data, not from the loaded profile.
			school_name.setText(xp.getUsrSchName());
			// usrSex true selects the jz_04 icon, false selects jz_06.
			if (infoObject.getBoolean("usrSex")) {
				user_sex.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.jz_04));
			} else {
				user_sex.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.jz_06));
			}
			inf_guanzhu_num.setText(infoObject.getString("focus"));
			inf_fensi_num.setText(infoObject.getString("fan"));
			inf_fabu_num.setText(infoObject.getString("pub"));
			// The "$1" placeholder takes the count, e.g. visited "12" gives 最近来访(12).
			visit_num.setText(("最近来访($1)").replace("$1",
					infoObject.getString("visited")));
			act_num.setText(("他看过的活动（$1）").replace("$1",
					infoObject.getString("visitAct")));
			// "focused" is optional; only the value "1" switches the row to the followed state,
			// otherwise the layout's default "follow" look stays.
			if (infoObject.has("focused")
					&& infoObject.getString("focused").equals("1")) {
				focus.setText("已关注");
				focus_img.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 取得网络数据
	private void loadData() {
		// Created on the main thread because loadData runs from onCreate, so handleMessage can
		// touch views. msg.what is the server's "error" value or -1 for unparsable responses; any
		// value other than 0 or -1 is silently ignored.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case -1:
					Toast.makeText(
							Other_InfActivity.this.getApplicationContext(),
							getString(R.string.network_err), Toast.LENGTH_SHORT)
							.show();
					break;
				case 0:
					try {
						onSuccess();
					} catch (Exception e) {
					}
					break;
				default:
					break;
				}

			}
		};
		Thread th = new Thread() {
			@Override
			public void run() {
				// Runs on the worker thread; the full address is the data_url base plus the visit
				// suffix, with map as parameters.
				String json = xp.doGet(
						getString(R.string.data_url) + url, map);
				try {
					// infoObject is assigned before the message is sent, so onSuccess reads the
					// parsed object when the handler runs.
					infoObject = new JSONObject(json);
					handler.sendEmptyMessage(infoObject.getInt("error"));
				} catch (JSONException e) {
					handler.sendEmptyMessage(-1);
				}
			}
		};
		th.start();
	}

	private void getView() {
		title = (TextView) findViewById(R.id.main_title);
		exit = (TextView) findViewById(R.id.exit);
		user_name = (TextView) findViewById(R.id.user_name);
		school_name = (TextView) findViewById(R.id.school_name);
		inf_guanzhu_num = (TextView) findViewById(R.id.inf_guanzhu_num);
		inf_fensi_num = (TextView) findViewById(R.id.inf_fensi_num);
		inf_fabu_num = (TextView) findViewById(R.id.inf_fabu_num);
		user_img = (ImageView) findViewById(R.id.user_img);
		user_sex = (ImageView) findViewById(R.id.user_sex);
		visitorGrid = (GridView) findViewById(R.id.act_img);
		actlv = (ListView) findViewById(R.id.history_lv);
		guanzhu = (RelativeLayout) findViewById(R.id.rela_04);
		talk = (RelativeLayout) findViewById(R.id.rela_05);
		visit_num = (TextView) findViewById(R.id.tex_04);
		act_num = (TextView) findViewById(R.id.tex_05);
		focus_img = (ImageView) findViewById(R.id.shoucang_img);
		focus = (TextView) findViewById(R.id.shoucang);
		line_h = (LinearLayout) findViewById(R.id.line_h);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit:
			finish();
			break;
		case R.id.rela_04:
			// Following requires a logged-in user; otherwise a toast is shown and no request is
			// made.
			if (!xp.filterUser(this)) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.login_first), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// The row is disabled while the request is in flight to block repeated taps;
			// handleMessage re-enables it first, whatever the outcome.
			guanzhu.setClickable(false);
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					guanzhu.setClickable(true);
					super.handleMessage(msg);
					switch (msg.what) {
					case -1:
						Toast.makeText(getApplicationContext(),
								getString(R.string.network_err),
								Toast.LENGTH_SHORT).show();
						break;
					case 0:
						try {
							// code 1 means now followed, 3 means unfollowed, 4 means the user
							// tried to follow themself, 0 and 2 show an error toast; other codes
							// change nothing.
							switch (((JSONObject) msg.obj).getInt("code")) {
							case 0:
								guanzhu.setClickable(true);
								Toast.makeText(getApplicationContext(),
										"出错了!请稍后再试。", Toast.LENGTH_SHORT)
										.show();
								break;
							case 1:
								focus_img.setVisibility(View.GONE);
								focus.setText("已关注");
								Toast.makeText(getApplicationContext(),
										"关注成功!", Toast.LENGTH_SHORT).show();
								break;
							case 2:
								Toast.makeText(getApplicationContext(),
										"出错了!请稍后再试。", Toast.LENGTH_SHORT)
										.show();
								break;
							case 3:
								focus_img.setVisibility(View.VISIBLE);
								focus.setText("+关注");
								Toast.makeText(getApplicationContext(),
										"已取消关注!", Toast.LENGTH_SHORT).show();
								break;
							case 4:
								focus_img.setVisibility(View.VISIBLE);
								focus.setText("+关注");
								Toast.makeText(getApplicationContext(),
										"不能关注自己!", Toast.LENGTH_SHORT).show();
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
			Thread th = new Thread() {
				@Override
				public void run() {
					Map<String, String> markmap = new HashMap<String, String>();
					markmap.put("visitUid", visitUid);
					markmap.put("usrId", xp.getUsrId().toString());
					
					String json = xp
							.doGet(getString(R.string.data_url) + focusUrl,
									markmap);
					try {
						JSONObject object = new JSONObject(json);
						// The parsed object rides along as msg.obj so the handler can read its
						// "code" when "error" is 0.
						handler.sendMessage(handler.obtainMessage(object.getInt("error"), object));
					} catch (JSONException e) {
						handler.sendEmptyMessage(-1);
					}
				}
			};
			th.start();
			break;
		case R.id.rela_05:
			// Opening a private chat needs the profile loaded (usrName present), a logged-in user
			// and a visited id different from the user's own; otherwise the tap does nothing.
			if (infoObject != null && infoObject.has("usrName")) {
				if (xp.filterUser(this)) {
					if (!xp.getUsrId().toString()
							.equals(visitUid)) {
						Intent intent = new Intent(this,
								MySixinDetailActivity.class);
						intent.putExtra("visitUid", visitUid);
						try {
							intent.putExtra("visitUname",
									infoObject.getString("usrName"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						startActivity(intent);
					}

				}
			}
			break;
		}
	}

	// 来访者头像
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<String> list;
		{
			list = new ArrayList<String>();
		}

		public int getCount() {
			return list.size();
		}

		public void setList(List<String> list) {
			this.list = list;
		}

		/**
		 * Items are never looked up by object; getItemId simply returns the position.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row is inflated on every call instead of reusing convertView; positions past the
		 * list size return convertView unchanged.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			mInflater = LayoutInflater.from(Other_InfActivity.this);
			if (position < list.size()) {
				convertView = mInflater.inflate(R.layout.fabu_image_adapter,
						null);
				ImageView v = (ImageView) convertView.findViewById(R.id.img);
				xp.getRoundCornerImage(v, list.get(position));

			}
			return convertView;
		}
	}

	/**
	 * Renders rows of the "acts" JSON array held by the ListAdapter base class, which supplies
	 * getData, setData and the activity field.
	 */
	class ActAdapter extends ListAdapter {
		private LayoutInflater mInflater;

		public ActAdapter(Activity rootactivity) {
			super(rootactivity);
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			mInflater = LayoutInflater.from(activity);
			if (position < getData().length()) {
				convertView = mInflater
						.inflate(R.layout.mingxiao_adapter, null);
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
				try {
					// Keys color, title, schName, time, view, marked and id are required; a
					// missing one throws, the empty catch swallows it and the row stays partly
					// filled.
					JSONObject obj = getData().getJSONObject(position);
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

					// The organiser label and its icon appear only when "actOrg" exists and is
					// non-empty.
					if (obj.has("actOrg") && !obj.getString("actOrg").equals("")) {
						person.setText(getData().getJSONObject(position)
								.getString("actOrg"));
					} else {
						person.setVisibility(View.GONE);
						personimg.setVisibility(View.GONE);
					}

					if (obj.has("pic")) {
						xp.getImage(img, obj.getString("pic"));
					}else{
						img.setVisibility(View.GONE);
					}
					// color chooses the date badge: "0" shows year, newline, date on green, e.g.
					// "2023\n05-01"; "1", "2" and "3" show 今天, 明天 and 后天 with their own colours;
					// any other value keeps the layout default.
					if (color.equals("0")) {
						date.setText(getData()
								.getJSONObject(position)
								.getString("year")
								+ "\n"
								+ getData().getJSONObject(position)
										.getString("date"));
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
					// "1" shows the marked icon jztp_40; otherwise the layout's default icon
					// remains.
					if (getData().getJSONObject(position).getString("marked")
							.equals("1")) {
						markimg.setImageDrawable(getResources().getDrawable(
								R.drawable.jztp_40));
					}
					// Copied into a final local so the click listener and its worker thread can
					// use this row's id.
					final String markId = getData().getJSONObject(position)
							.getString("id");
					mark.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (!xp.filterUser(Other_InfActivity.this)) {
								Toast.makeText(getApplicationContext(),
										activity.getString(R.string.login_first),
										Toast.LENGTH_SHORT).show();
							} else {
								// Same in-flight guard as the follow button: disabled here,
								// re-enabled when the reply arrives.
								mark.setClickable(false);
								final Handler handler = new Handler() {
									public void handleMessage(Message msg) {
										mark.setClickable(true);
										super.handleMessage(msg);
										switch (msg.what) {
										case -1:
											Toast.makeText(
													getApplicationContext(),
													activity.getString(R.string.network_err),
													Toast.LENGTH_SHORT).show();
											break;
										case 0:
											try {
												// code 1 marks the activity (jztp_40), 2 unmarks it
												// (jztp_42), 0 shows the mark error; other codes
												// change nothing.
												switch (((JSONObject) msg.obj).getInt("code")) {
												case 0:
													mark.setClickable(true);
													Toast.makeText(
															getApplicationContext(),
															activity.getString(R.string.mark_func_error),
															Toast.LENGTH_SHORT)
															.show();
													break;
												case 1:

													markimg.setImageDrawable(getResources()
															.getDrawable(
																	R.drawable.jztp_40));
													Toast.makeText(
															getApplicationContext(),
															activity.getString(R.string.mark_succed),
															Toast.LENGTH_SHORT)
															.show();
													break;
												case 2:
													markimg.setImageDrawable(getResources()
															.getDrawable(
																	R.drawable.jztp_42));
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
								Thread th = new Thread() {
									@Override
									public void run() {
										// The request identifies the activity by markId and the
										// acting user by usrId.
										Map<String, String> markmap = new HashMap<String, String>();
										markmap.put("markId", markId);
										markmap.put("usrId", xp.getUsrId().toString());
										String json = xp
												.doGet(activity
														.getString(R.string.data_url)
														+ markUrl, markmap);
										try {
											JSONObject object = new JSONObject(json);
											handler.sendMessage(handler.obtainMessage(object
													.getInt("error"), object));
										} catch (JSONException e) {
											handler.sendEmptyMessage(-1);
										}
									}
								};
								th.start();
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
	 * Forwards lifecycle events to both analytics SDKs so session time is counted; each onResume
	 * pairs with the onPause below.
	 */
	public void onResume() {
		super.onResume();
		// umeng
		MobclickAgent.onResume(this);
		// 百度
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		// umeng
		MobclickAgent.onPause(this);
		// 百度
		StatService.onPause(this);
	}

	public String getFocusUrl() {
		return focusUrl;
	}

	/**
	 * Replaces the suffix used by the next follow request; onCreate overwrites it whenever a
	 * visitUid is present.
	 */
	public void setFocusUrl(String focusUrl) {
		this.focusUrl = focusUrl;
	}
}
