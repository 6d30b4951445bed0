/*
 * Shows the signed-in user's profile page and refreshes it from the server. onCreate first fills
 * the views from values cached on the Xp application object. loadData then fetches JSON on a
 * background thread into infoObject and posts the response's error code to a Handler. For code 0,
 * onSuccess runs on the main thread, updates only fields that changed, writes them back to Xp, and
 * fills the visitor grid through MyAdapter from the shared visitors array. Taps open related
 * activities, and onResume re-reads the cached name, picture and sex.
 */
package com.example.xiaopangact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.example.xiaopangact.util.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Person_InfActivity extends Activity implements View.OnClickListener {
	private TextView exit;
	private ImageView edit;
	private TextView inf_guanzhu, inf_fensi, inf_fabu;
	private TextView inf_guanzhu_num, inf_fensi_num, inf_fabu_num;
	private GridView gv;
	private MyAdapter peradapter;
	/**
	 * Replaced by the server's visitors array in onSuccess; MyAdapter reads it for both its count
	 * and its rows.
	 */
	private JSONArray visitors = new JSONArray();
	private RelativeLayout mymes, mysixin, myfriend;
	private TextView mes_num, sixin_num, friend_num, visit_num;
	private TextView user_name, school_name;
	private ImageView user_img, user_sex;
	private Map<String, String> map;
	private String url;
	private Xp xp;
	/**
	 * Written by the background thread in loadData and read on the main thread in onSuccess and
	 * onResume; stays null until the first response parses.
	 */
	private JSONObject infoObject;
	private Person_InfActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which is why it is the first
		// call after super.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.person_center_inf);
		// Must run before the listener setup below, since every view field is null until getView
		// assigns it.
		getView();
		
		xp = (Xp) getApplication();

		exit.setOnClickListener(this);
		edit.setOnClickListener(this);
		mymes.setOnClickListener(this);
		mysixin.setOnClickListener(this);
		myfriend.setOnClickListener(this);

		map = new HashMap<String, String>();
		// Query parameters for doGet in loadData; holds only the user id.
		map.put("usrId", xp.getUsrId().toString());
		user_name.setText(xp.getUsrName());
		xp.showCircleImage(user_img, xp.getUsrPic());
		school_name.setText(xp.getUsrSchName());
		Bitmap bitmap = ImageUtil.getBtimapformResources(this,
				R.drawable.ts_02);
		float cornerRadius = 500.0f;
		Bitmap cbit = ImageUtil.getRoundedCornerBitmap(bitmap, cornerRadius);
		BitmapDrawable bd = new BitmapDrawable(cbit);
		edit.setBackgroundDrawable(bd);
		// Only the false case changes the icon here, so for true the layout's default image stays;
		// onResume sets both cases.
		if (!xp.getUsrSex())
			user_sex.setImageBitmap(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.jz_06));

		inf_guanzhu_num.setText(xp.getFocus().toString());
		inf_fensi_num.setText(xp.getFan().toString());
		inf_fabu_num.setText(xp.getPub().toString());
		
		// Path appended to data_url when loadData builds the request address.
		url = this.getString(R.string.home_url);
		loadData();
	}
	
	/**
	 * Called only from the Handler when the response's error field is 0. A missing key or wrong
	 * type throws, and the catch below ends the method, so fields after the failing one are not
	 * updated.
	 */
	public void onSuccess() {
		try {
			if (infoObject.has("visitors")) {
				visitors = infoObject.getJSONArray("visitors");

				peradapter = new MyAdapter();

				gv.setAdapter(peradapter);
				// Every cell opens the same visitor list for the current user; pos is not used.
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> p, View v, int pos,
							long id) {
						Intent i=new Intent(Person_InfActivity.this,UserVisitorActivity.class);
						i.putExtra("visitUid", xp.getUsrId().toString());
						startActivity(i);										
					}
				});// 点击监听器
			}
			
			// equals is called on the cached name, so a null cached name throws and skips all
			// later updates.
			if(!xp.getUsrName().equals(infoObject.getString("usrName"))) {
				user_name.setText(infoObject.getString("usrName"));
				xp.setUsrName(infoObject.getString("usrName"));			
			}			
			
			if(!xp.getUsrPic().equals(infoObject.getString("usrPic"))) {
				xp.showImage(user_img, infoObject.getString("usrPic"));
				xp.setUsrPic(infoObject.getString("usrPic"));
			}
				
			school_name.setText(xp.getUsrSchName());
			
			// Parses as (!cached) == server, which is true when they differ; for example, cached
			// false and server true gives true == true, so the icon becomes jz_04 and the cache is
			// set to true.
			if(!xp.getUsrSex()==infoObject.getBoolean("usrSex")) {
				if (infoObject.getBoolean("usrSex"))
					user_sex.setImageBitmap(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.jz_04));
				else 
					user_sex.setImageBitmap(BitmapFactory.decodeResource(
						this.getResources(), R.drawable.jz_06));
				xp.setUsrSex(infoObject.getBoolean("usrSex"));
			}				

			// Compared as ints but displayed with getString, so the label shows the server's value
			// as sent.
			if(xp.getFocus()!=infoObject.getInt("focus")) {
				inf_guanzhu_num.setText(infoObject.getString("focus"));
				xp.setFocus(infoObject.getInt("focus"));
			}				
			if (xp.getFan()!=infoObject.getInt("fan")) {
				inf_fensi_num.setText(infoObject.getString("fan"));
				xp.setFan(infoObject.getInt("fan"));
			}				
			if(xp.getPub()!=infoObject.getInt("pub")) {
				inf_fabu_num.setText(infoObject.getString("pub"));
				xp.setPub(infoObject.getInt("pub"));
			}			
			
			// Zero or negative hides the badge, while a positive value is shown in parentheses,
			// e.g. tip 3 shows "(3)"; nothing in this class makes a hidden badge visible again.
			if (infoObject.getInt("tip") > 0)
				mes_num.setText("($1)".replace("$1", infoObject.getString("tip")));
			else
				mes_num.setVisibility(View.GONE);
			
			if (infoObject.getInt("letter") > 0)
				sixin_num.setText("($1)".replace("$1", infoObject.getString("letter")));
			else
				sixin_num.setVisibility(View.GONE);
			
			if (infoObject.getInt("addfan") > 0)
				friend_num.setText("($1)".replace("$1", infoObject.getString("addfan")));
			else
				friend_num.setVisibility(View.GONE);
			
			// Always shown, even at zero; e.g. visited 5 gives "最近来访(5)".
			visit_num.setText("最近来访($1)".replace("$1", infoObject.getString("visited")));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * doGet runs on a new thread so the request does not block the UI; the Handler is created here
	 * on the main thread, because onCreate calls this, so its messages are handled there.
	 */
	private void loadData() {

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Sent when the body fails to parse or has no integer error field.
				case -1:
					Toast.makeText(Person_InfActivity.this.getApplicationContext(), Person_InfActivity.this.getString(R.string.network_err), Toast.LENGTH_SHORT).show();
					break;
				// Any other non-zero error value matches no case and is ignored.
				case 0:
					try {					
						onSuccess();
					} catch (Exception e) {
						
					}
					break;
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				String json = xp.doGet(Person_InfActivity.this.getString(R.string.data_url)
						+ url, map);
				try {
					// infoObject is set before the message is posted, so onSuccess reads this
					// response.
					infoObject = new JSONObject(json);
					handler.sendEmptyMessage(infoObject.getInt("error"));
				} catch (JSONException e) {
					handler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	/**
	 * Binds every view field, then wires each count and its label to the same screen so either one
	 * can be tapped.
	 */
	private void getView() {
		exit = (TextView) this.findViewById(R.id.exit);
		user_name = (TextView) this.findViewById(R.id.user_name);
		school_name = (TextView) this.findViewById(R.id.school_name);
		edit = (ImageView) this.findViewById(R.id.edit);
		inf_guanzhu_num = (TextView) this.findViewById(R.id.inf_guanzhu_num);
		inf_fensi_num = (TextView) this.findViewById(R.id.inf_fensi_num);
		inf_fabu_num = (TextView) this.findViewById(R.id.inf_fabu_num);
		inf_guanzhu = (TextView) this.findViewById(R.id.inf_guanzhu);
		inf_fensi = (TextView) this.findViewById(R.id.inf_fensi);
		inf_fabu = (TextView) this.findViewById(R.id.inf_fabu);
		gv = (GridView) this.findViewById(R.id.GridView);
		mymes = (RelativeLayout) this.findViewById(R.id.mymes);
		mysixin = (RelativeLayout) this.findViewById(R.id.mysixin);
		myfriend = (RelativeLayout) this.findViewById(R.id.myfriend);
		mes_num = (TextView) this.findViewById(R.id.mes_num);
		sixin_num = (TextView) this.findViewById(R.id.sixin_num);
		friend_num = (TextView) this.findViewById(R.id.friend_num);
		user_img = (ImageView) this.findViewById(R.id.user_img);
		user_sex = (ImageView) this.findViewById(R.id.user_sex);
		visit_num = (TextView) this.findViewById(R.id.tex_04);

		inf_fensi_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Person_InfActivity.this, MyFensiActivity.class));
			}
		});
		inf_fensi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Person_InfActivity.this, MyFensiActivity.class));
			}
		});
		inf_guanzhu_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Person_InfActivity.this, MyFocusActivity.class));
			}
		});
		inf_guanzhu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Person_InfActivity.this, MyFocusActivity.class));
			}
		});
		inf_fabu_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Person_InfActivity.this, MyActActivity.class));
			}
		});
		inf_fabu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Person_InfActivity.this, MyActActivity.class));
			}
		});
	}

	/**
	 * Handles the views registered in onCreate; ids not listed here do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit:
			finish();
			break;
		case R.id.edit:
			this.startActivity(new Intent(this, Person_SetActivity.class));
			break;
		case R.id.mymes:
			Intent intent = new Intent(this, MyMesActivity.class);
			// The messages row passes flag false, while the letters row below opens the same
			// activity without the extra.
			intent.putExtra("flag",false);
			this.startActivity(intent);
			break;
			
		case R.id.mysixin:
			this.startActivity(new Intent(this, MyMesActivity.class));
			break;
			
		case R.id.myfriend:
			this.startActivity(new Intent(this, MyFriendActivity.class));
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatService.onResume(this);
		// Re-reads the cached name so changes stored in Xp while this activity was paused show on
		// return.
		user_name.setText(xp.getUsrName());

		if (infoObject != null) {
			try {
				// Reloads the avatar from the cached picture only when it differs from the last
				// server response; before the first response, infoObject is null and this is
				// skipped.
				if (!xp.getUsrPic().equals(infoObject.getString("usrPic"))) {
					xp.showImage(user_img, xp.getUsrPic());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// Both branches set the icon, so it always matches the cached sex.
		if (!xp.getUsrSex())
			user_sex.setImageBitmap(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.jz_06));
		else
			user_sex.setImageBitmap(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.jz_04));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}

	/**
	 * One grid cell per entry in visitors; getItem returns null, so item data is read from
	 * visitors by position.
	 */
	class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public int getCount() {
			return visitors.length();
		}

		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so convertView is replaced, not reused, and
			// each cell takes its name and pic from its JSON entry.
			mInflater = LayoutInflater.from(Person_InfActivity.this);
			ImageView img;
			TextView name;
			// Positions come from getCount, so a position outside that range returns convertView
			// unchanged.
			if (position < visitors.length()) {
				convertView = mInflater.inflate(R.layout.his_visitor_adapter,
						null);
				img = (ImageView) convertView.findViewById(R.id.ItemImage);
				name = (TextView) convertView.findViewById(R.id.ItemText);
				try {
					name.setText(visitors.getJSONObject(position).getString(
							"name"));
					xp.showImage(img, visitors.getJSONObject(position).getString("pic"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return convertView;

		}
	}
}
