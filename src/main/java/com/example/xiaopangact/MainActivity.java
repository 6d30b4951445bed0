/*
 * Runs the home screen: a main layout with a sliding menu behind it, and a header that shows the
 * signed-in user's name, picture, school, sex icon and three counts, all read from the Xp
 * application object. onCreate binds the views, fills the header and wires each row to open
 * another activity, most of them only when xp.filterUser or xp.filterSchool returns true. onResume
 * redraws the header on every return, and the logout dialog redraws it right after xp.userQuit. A
 * version check runs on a worker thread at start and again on demand, passing the parsed reply
 * through the versionInfo field to a UI-thread Handler.
 */
package com.example.xiaopangact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity {
	/**
	 * The menu provided by SlidingFragmentActivity; showBehind opens it and showAbove returns to
	 * the main content.
	 */
	private SlidingMenu sm;
	/**
	 * set_school_name shows xp.getSchName(), while school_name shows xp.getUsrSchName() for the
	 * signed-in user.
	 */
	private TextView open_menu, title, title_sub, user_name, school_name, guanzhu_num, fensi_num, fabu_num, set_school_name;
	private TextView inf_guanzhu,inf_fensi,inf_fabu;
	private RelativeLayout mingxiao, benxiao, huodong, xiaoxi, shoucang, zhaoxiang, set_user_inf, set_choose_school,
			set_out, set_shoucang, set_top,set_feedback;
	private RelativeLayout app_rec;
	private RelativeLayout set_update,about;
	private RelativeLayout loginShow,loginHide;
	private ImageView user_img, user_sex;
	/**
	 * The Application cast to Xp; it holds the session, counts, version and network calls that
	 * every listener here reads.
	 */
	private Xp xp;
	private Map<String, String> map;

	private String url;
	/**
	 * Written by the version-check thread just before it sends its message, then read by that
	 * check's handler and by the update dialog's button.
	 */
	private JSONObject versionInfo;
	private JSONArray data;
	private JSONObject list;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		xp = (Xp) getApplication();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The main_set layout becomes the panel behind the main content; getView binds the menu
		// rows from it.
		setBehindContentView(R.layout.main_set);
		sm = getSlidingMenu();
		// Leaves actionbar_home_width of the main content visible while the menu is open.
		sm.setBehindOffsetRes(R.dimen.actionbar_home_width);
		getView();
		// getMap returns this empty map until setMap replaces it.
		setMap(new HashMap<String, String>());
		// 账户信息
		if (xp.getUsrId() != null) {
			user_name.setText(xp.getUsrName());
			xp.showCircleImage(user_img, xp.getUsrPic());
			school_name.setText(xp.getUsrSchName());
			loginShow.setVisibility(View.GONE);
			loginHide.setVisibility(View.VISIBLE);
			// The ! unboxes getUsrSex, so it must be non-null once a user id exists. Only the
			// false case sets an icon here; otherwise the layout's default image stays.
			if (!xp.getUsrSex()) {
				user_sex.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.jz_06));
			}
		}
		// 账户信息
		//登录显示
		loginShow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each gated row opens its target only when the filter returns true; on false
				// nothing starts here.
				if (xp.filterUser(MainActivity.this))
					startActivity(new Intent(MainActivity.this, Person_InfActivity.class));

			}
		});
		// state数目
		guanzhu_num.setText(xp.getFocus().toString());
		fensi_num.setText(xp.getFan().toString());
		fabu_num.setText(xp.getPub().toString());

		// Each count and its label open the same screen, so fans, follows and posts each have two
		// listeners doing the same thing.
		fensi_num.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (xp.filterUser(MainActivity.this)) {
					startActivity(new Intent(MainActivity.this, MyFensiActivity.class));
				}

			}
		});
		inf_fensi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (xp.filterUser(MainActivity.this)) {
					startActivity(new Intent(MainActivity.this, MyFensiActivity.class));
				}
			}
		});
		guanzhu_num.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (xp.filterUser(MainActivity.this)) {
					startActivity(new Intent(MainActivity.this, MyFocusActivity.class));
				}

			}
		});
		inf_guanzhu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (xp.filterUser(MainActivity.this)) {
					startActivity(new Intent(MainActivity.this, MyFocusActivity.class));
				}
			}
		});

		fabu_num.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (xp.filterUser(MainActivity.this)) {
					startActivity(new Intent(MainActivity.this, MyActActivity.class));
				}
			}
		});
		inf_fabu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (xp.filterUser(MainActivity.this)) {
					startActivity(new Intent(MainActivity.this, MyActActivity.class));
				}
			}
		});

		// 明星讲座
		mingxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.this.startActivity(new Intent(MainActivity.this, PrestigiousLecturesActivity.class));
			}
		});
		// 本校讲座
		benxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This row is gated by filterSchool instead of filterUser, while the mingxiao row
				// above opens with no check at all.
				if (xp.filterSchool(MainActivity.this))
					MainActivity.this.startActivity(new Intent(MainActivity.this, UniversityLecturesActivity.class));
			}
		});
		// 校内活动
		huodong.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (xp.filterUser(MainActivity.this)) {
					// Opens MyActActivity, the same screen as the post count and its label.
					MainActivity.this.startActivity(new Intent(MainActivity.this, MyActActivity.class));
				}
			}
		});
		// 消息盒
		xiaoxi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (xp.filterUser(MainActivity.this)) {
					MainActivity.this.startActivity(new Intent(MainActivity.this, MyMesActivity.class));
				}
			}
		});
		// 找个靓照
		zhaoxiang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, TakePActivity.class);
				intent.putExtra("directPhoto", true);
				startActivity(intent);
			}
		});
		// 我的收藏
		shoucang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (xp.filterUser(MainActivity.this)) {
					MainActivity.this.startActivity(new Intent(MainActivity.this, MyCollectionActivity.class));
				}
			}
		});
		// 首页
		set_top.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the menu and shows the main content again.
				sm.showAbove();
			}

		});
		// 选择学校
		set_choose_school.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 首页切换学校
				MainActivity.this.startActivity(new Intent(MainActivity.this, Choose_city.class));
			}

		});
		// 个人信息
		set_user_inf.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (xp.filterUser(MainActivity.this)) {
					Intent personinfoIntent = new Intent(MainActivity.this, Person_InfActivity.class);
					startActivity(personinfoIntent);
				}
			}
		});
		
		//关于我们
		about.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				startActivity(new Intent(MainActivity.this,AboutActivity.class));
			}

		});
		// 退出当前用户
		set_out.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setMessage("\u786e\u5b9a\u8981\u9000\u51fa\u767b\u5f55\u5417\uff1f");
				builder.setTitle("\u63d0\u9192");
				builder.setPositiveButton("\u786e\u8ba4", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// userQuit runs before the redraw, so the redraw below reads the state it
						// leaves behind. If a user id is still set, the profile block is redrawn;
						// otherwise the sign-in row comes back.
						xp.userQuit();
						sm.showAbove();
						user_img.setBackgroundResource(R.drawable.xjhd_08);
						// 学校名
						set_school_name.setText(xp.getSchName());
						// 账户信息
						if (xp.getUsrId() != null) {
							user_name.setText(xp.getUsrName());
							xp.showCircleImage(user_img, xp.getUsrPic());
							school_name.setText(xp.getUsrSchName());
							loginShow.setVisibility(View.GONE);
							loginHide.setVisibility(View.VISIBLE);
							// Unlike onCreate, both sex cases set an icon here, so the view never
							// keeps the icon it showed before.
							if (!xp.getUsrSex()) {
								user_sex.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.jz_06));
							} 
							else {
								user_sex.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.jz_04));
							}
						} 
						else {
							loginShow.setVisibility(View.VISIBLE);
							loginHide.setVisibility(View.GONE);
						}
						// 账户信息
						// state数目
						guanzhu_num.setText(xp.getFocus().toString());
						// The counts are read again after logout, whatever values xp now reports.
						fensi_num.setText(xp.getFan().toString());
						fabu_num.setText(xp.getPub().toString());
					}
				});
				builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});

		// 用户头像
		user_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (xp.filterUser(MainActivity.this)) {
					startActivity(new Intent(MainActivity.this, Person_InfActivity.class));
				}
			}

		});

		set_update.setOnClickListener(new OnClickListener() {// 检查更新
			@Override
			public void onClick(View v) {
				// Mode 1 is the manual check, with toasts for progress, errors and the no-update
				// case.
				CheckUpdate(1);
			}

		});

		open_menu.setOnClickListener(new OnClickListener() {// 打开侧滑菜单

			@Override
			public void onClick(View v) {
				sm.showBehind();
			}

		});

		// 意见反馈
		set_feedback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent feedbackIntent = new Intent(MainActivity.this, FeedBackActivity.class);
				startActivity(feedbackIntent);
			}
		});
		// 应用推荐
		app_rec.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent appIntent = new Intent(MainActivity.this, AppActivity.class);
				startActivity(appIntent);
			}
		});
		// 检查版本
		CheckUpdate(0);
	}

	/**
	 * mode == 1 means a manual check with feedback toasts; any other value only shows the update
	 * dialog. The row is disabled until the reply's message arrives, whatever it is.
	 */
	private void CheckUpdate(final int mode) {
		if (mode == 1) {
			Toast.makeText(getApplicationContext(), getString(R.string.version_checking), Toast.LENGTH_SHORT).show();
		}
		// Disabled in both modes, so the update row cannot start a second check whose thread would
		// overwrite versionInfo before this check's handler reads it.
		this.set_update.setClickable(false);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Any reply re-enables the row, including error codes that have no case below.
				set_update.setClickable(true);
				switch (msg.what) {
				case -1:// 错误
					if (mode == 1) {
						Toast.makeText(getApplicationContext(), getString(R.string.network_err), Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 0:// 无错误
					try {
						// Example: a server version of 12 against xp.getVersion() of 11 shows the
						// dialog. 11 against 11 shows nothing in mode 0 and the unchanged toast in
						// mode 1. The negative button passes a null listener, so it only dismisses
						// the dialog.
						long version = versionInfo.getLong("version");
						if (version > xp.getVersion()) {
							Dialog updateDialog = new AlertDialog.Builder(MainActivity.this).setTitle("\u53d1\u73b0\u65b0\u7248\u672c")
									.setMessage(versionInfo.getString("desc"))
									.setPositiveButton("\u7acb\u5373\u66f4\u65b0", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											try {
												// Opens the link field with ACTION_VIEW, leaving it
												// to whichever installed app handles that URI.
												Intent intent = new Intent(Intent.ACTION_VIEW,
														Uri.parse(versionInfo.getString("link")));
												startActivity(intent);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}).setNegativeButton("\u4e0b\u6b21\u518d\u8bf4", null).create();
							updateDialog.show();
						} else {
							if (mode == 1) {
								Toast.makeText(getApplicationContext(), getString(R.string.version_unchange),
										Toast.LENGTH_SHORT).show();
							}
						}

					} catch (JSONException e) {
						// A reply that lacks version, or desc when an update is found, ends here:
						// the row is already re-enabled, but no toast or dialog appears.
						e.printStackTrace();
					}
					break;
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				// Runs off the UI thread; the request URL is the two string resources joined.
				String result = xp.doGet(getString(R.string.data_url) + getString(R.string.app_version_url), null);
				try {
					versionInfo = new JSONObject(result);
					// The reply's error field becomes the message code, so only 0 and -1 reach a
					// case; any other value just re-enables the row.
					handler.sendEmptyMessage(versionInfo.getInt("error"));
				} catch (JSONException e) {
					// Text that is not JSON, or a reply with no error field, is reported as -1 and
					// shows the network-error toast in mode 1.
					handler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}

	/**
	 * Back or home asks for confirmation first. Returning true consumes the key, so the activity
	 * finishes only when the confirm button is pressed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("\u786e\u5b9a\u8981\u9000\u51fa\u6821\u65c1\u8bb2\u5ea7\u5417\uff1f");
			builder.setTitle("\u63d0\u9192");
			builder.setPositiveButton("\u786e\u8ba4", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called after both layouts are set, so it can look up views from the main content and from
	 * the menu panel behind it.
	 */
	private void getView() {
		open_menu = (TextView) findViewById(R.id.main_exit);
		title = (TextView) findViewById(R.id.main_exit);
		title_sub = (TextView) findViewById(R.id.main_title);
		user_name = (TextView) findViewById(R.id.user_name);
		school_name = (TextView) findViewById(R.id.school_name);
		guanzhu_num = (TextView) findViewById(R.id.inf_guanzhu_num);
		fensi_num = (TextView) findViewById(R.id.inf_fensi_num);
		fabu_num = (TextView) findViewById(R.id.inf_fabu_num);
		user_img = (ImageView) findViewById(R.id.user_img);
		user_sex = (ImageView) findViewById(R.id.user_sex);
		mingxiao = (RelativeLayout) findViewById(R.id.mingxiao);
		benxiao = (RelativeLayout) findViewById(R.id.benxiao);
		huodong = (RelativeLayout) findViewById(R.id.act);
		shoucang = (RelativeLayout) findViewById(R.id.shoucang);
		xiaoxi = (RelativeLayout) findViewById(R.id.mes);
		zhaoxiang = (RelativeLayout) findViewById(R.id.takep);
		set_choose_school = (RelativeLayout) findViewById(R.id.choose_school);
		set_out = (RelativeLayout) findViewById(R.id.out);
		set_user_inf = (RelativeLayout) findViewById(R.id.user_info);
		set_update = (RelativeLayout) findViewById(R.id.check_update);
		set_school_name = (TextView) findViewById(R.id.zhuce_2);
		set_shoucang = (RelativeLayout) findViewById(R.id.shoucang);
		set_top = (RelativeLayout) findViewById(R.id.homepage);
		set_feedback = (RelativeLayout) findViewById(R.id.feedback);
		app_rec=(RelativeLayout)findViewById(R.id.reconmmend);
		
		loginShow=(RelativeLayout)findViewById(R.id.login_show);
		loginHide=(RelativeLayout)findViewById(R.id.login_hide);
		inf_guanzhu=(TextView)findViewById(R.id.inf_guanzhu);
		inf_fensi=(TextView)findViewById(R.id.inf_fensi);
		inf_fabu=(TextView)findViewById(R.id.inf_fabu);
		
		about=(RelativeLayout)findViewById(R.id.about);
	}

	@Override
	public void onResume() {
		// Redraws the header on every resume, including the first one after onCreate, so changes
		// made in screens opened from here show on return.
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
		// 百度
		StatService.onResume(this);
		// 学校名
		set_school_name.setText(xp.getSchName());
		// 账户信息
		if (xp.getUsrId() != null) {
			user_name.setText(xp.getUsrName());
			xp.showCircleImage(user_img, xp.getUsrPic());
			// The logout row shows only while signed in; onResume is where its visibility is set.
			set_out.setVisibility(View.VISIBLE);
			school_name.setText(xp.getUsrSchName());
			loginShow.setVisibility(View.GONE);
			loginHide.setVisibility(View.VISIBLE);
			if (!xp.getUsrSex()) {
				user_sex.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.jz_06));
			} else {
				user_sex.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.jz_04));
			}
		} else {
			set_out.setVisibility(View.GONE);
			loginShow.setVisibility(View.VISIBLE);
			loginHide.setVisibility(View.GONE);
		}
		// 账户信息
		// state数目
		guanzhu_num.setText(xp.getFocus().toString());
		// toString is called directly on getFocus, getFan and getPub, so each must return a
		// non-null value whether or not anyone is signed in.
		fensi_num.setText(xp.getFan().toString());
		fabu_num.setText(xp.getPub().toString());
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
		// 百度
		StatService.onPause(this);
	}
}
