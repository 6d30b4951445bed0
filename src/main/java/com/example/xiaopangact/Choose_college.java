/*
 * Shows the colleges of one school and lets the user narrow them by typing. The launching intent
 * supplies the school's id and name as sch_id and sch_name. onCreate wires the views and starts a
 * background thread that fetches the list with schoolId as its parameter and parses it into data.
 * A Handler created on the UI thread then fills the ListView or shows a network error toast. The
 * search box's watcher rebuilds the adapter from a substring match on each entry's name, and a tap
 * on either list passes the school and the picked college to setCollege on the application object.
 */
package com.example.xiaopangact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.example.xiaopangact.util.CustomEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Choose_college extends Activity {
	
    /**
     * Holds the most recently created screen; being public and static, it can be reached from
     * outside this class.
     */
    public static Choose_college instance = null;
	private RelativeLayout school_exit;
	/**
	 * data is the full array parsed from the server and is written by the loader thread; filtered
	 * is the subset matching the search word, or the very same array as data when the word is
	 * empty.
	 */
	private JSONArray data,filtered;
	/**
	 * Both come from the launching intent and are passed unchanged with every pick; sch_id is also
	 * sent as the request parameter and is parsed with Long.parseLong on a tap.
	 */
	private String sch_name;
	private String sch_id;
	private ListView school_list;
	private ImageButton exit;
	private TextView title;
	private RelativeLayout top;
	private RelativeLayout loading;
	private CustomEditText edittext;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.choose_school);
		
		title = (TextView)findViewById(R.id.main_title);
		title.setText("选择院系");
		
    	instance = this;
    	edittext = (CustomEditText)findViewById(R.id.choose_school_search);
		school_list = (ListView)findViewById(R.id.school_list);
		loading = (RelativeLayout)findViewById(R.id.school_loading);
		
		top = (RelativeLayout)findViewById(R.id.choose_school_top);
		// Giving the top bar focus at start means the search field does not begin focused.
		top.setFocusable(true);
		top.setFocusableInTouchMode(true);
		top.requestFocus();
		
		Intent intent = getIntent();
		// getExtras() must be non-null here, so the launcher has to supply both sch_id and
		// sch_name.
		sch_id = intent.getExtras().getString("sch_id");
		sch_name = intent.getExtras().getString("sch_name");
		
		exit = (ImageButton)findViewById(R.id.choose_school_exit);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// word is trimmed but the icon test below uses the untrimmed length; for example,
				// typing one space shows the right-hand icon and still leaves the whole list
				// visible.
				String word = edittext.getText().toString().trim();
				Drawable dbEtLeft = getResources().getDrawable(R.drawable.search);
				Drawable dbEtRight = getResources().getDrawable(R.drawable.szicon_50);
				
				if(s.length()!=0){
					edittext.setCompoundDrawablesWithIntrinsicBounds(dbEtLeft,null, dbEtRight, null);
				}else{
					edittext.setCompoundDrawablesWithIntrinsicBounds(dbEtLeft,null, null, null);
				}
				
				
				
				// filter the loaded list by name; nothing to filter until it has loaded
				filtered = new JSONArray();
				if(word.equals("") || data == null){
					filtered = data;
				}else{
					// Matching is a case-sensitive substring test that keeps data's order: the
					// word "ab" keeps any name containing "ab" anywhere. An entry with no name is
					// logged and skipped.
					for(int i= 0; i < data.length(); i++){
						try {
							if(data.getJSONObject(i).getString("name").indexOf(word) !=-1){
								filtered.put(data.getJSONObject(i));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}	
				}
				// filtered is null only while data has not loaded, so typing before the load finishes
				// leaves the list as it is.
				if(filtered != null){		
					school_list.setAdapter(new City_common(Choose_college.this,filtered));
					// The listener is replaced together with the adapter because click positions
					// now index filtered, not data.
					school_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
							Xp xp = (Xp)getApplication();
										
							try {
								// The school id is parsed to a long and sent along with the school
								// name and the tapped college's numeric id and name, with this
								// activity as the last argument.
								xp.setCollege(Long.parseLong(sch_id),sch_name,filtered.getJSONObject(position).getLong("id"),filtered.getJSONObject(position).getString("name"),Choose_college.this);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
		
								
		// Because the Handler is built on the UI thread in onCreate, handleMessage runs there and
		// may touch views. Message 0 means data was parsed, and -1 means the response did not
		// parse.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 0:
					// An empty array sets no adapter and leaves the loading view showing.
					if(data != null && data.length()>0){		
						school_list.setAdapter(new City_common(Choose_college.this,data));
						loading.setVisibility(View.GONE);
						
						// These positions index data, which matches the adapter just set; the
						// first search replaces this listener with one over filtered.
						school_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
								try {	
									Xp xp = (Xp)getApplication();
									// A row missing id or name throws here, and the exception is
									// ignored, so tapping that row does nothing.
									xp.setCollege(Long.parseLong(sch_id),sch_name,data.getJSONObject(position).getLong("id"),data.getJSONObject(position).getString("name"),Choose_college.this);
								} catch (JSONException e) {
											
								}
							}
						});

						
								
					}
					
					break;
				case -1:
					Toast.makeText(getApplicationContext(), getString(R.string.network_err), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		
		// The request runs off the UI thread. If parsing fails, message -1 shows the network error
		// and the list does not appear.
		new Thread(){
			@Override
			public void run() {
				Xp xp = (Xp)getApplication();
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("schoolId",sch_id.toString());
				// The URL is the data_url resource followed by co_url; the response text is parsed
				// as a JSON array below.
				String json = xp.doGet(getString(R.string.data_url)+getString(R.string.co_url),paramsMap);
				
				try {
					// data is assigned before message 0 is sent, so the handler reads the loaded
					// array.
					data = new JSONArray(json);				
				} catch (JSONException e) {
					handler.sendEmptyMessage(-1);
					return;
				}
				handler.sendEmptyMessage(0);
			}
		}.start();


	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Both analytics SDKs are called in matching pairs, here on resume and in onPause on
		// pause.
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
	 * A list adapter over a JSONArray that inflates school_adapter for each row and sets the row's
	 * text to the entry's name.
	 */
	class myAdapter extends BaseAdapter{
		private JSONArray data;
		private Context context;
		private LayoutInflater mInflater;
		
		public myAdapter(Context context,JSONArray data){
			this.context = context;
			this.data=data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call rather than reusing convertView; for a position
			// at or past the end, convertView is returned as passed.
			mInflater = LayoutInflater.from(context);
			if(position <data.length()){
				convertView = mInflater.inflate(R.layout.school_adapter, null);
			TextView item_name = (TextView)convertView.findViewById(R.id.adapter_list);
							
				try {
					item_name.setText(data.getJSONObject(position).getString("name"));
				} catch (JSONException e) {
									
				}

			}
			return convertView;
		}

		@Override
		public int getCount() {
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			// If the lookup throws, the boxed position is returned instead of the entry.
			Object o = position;
			try {
				o = data.get(position);
			} catch (JSONException e) {
							
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}
		
	}


}
