/*
 * Lists the schools of one city, given by the launching intent's city_id and city_name extras, and
 * lets the user narrow them by typing. A background thread requests the list with cityId as its
 * parameter, and a UI-thread Handler shows the list or a network error toast. The search box
 * narrows the list by name. Two intent flags read in onCreate decide what a tap does. When
 * changeSchoolId is set, the picked id goes to setSchoolId and the screen closes. Otherwise
 * chooseCollege either opens Choose_college with the school's id and name, or the pick goes to
 * setSchool together with the city.
 */
package com.example.xiaopangact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.example.xiaopangact.util.CustomEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Choose_school extends Activity {
	
    /**
     * Holds the most recently created screen; being public and static, it can be reached from
     * outside this class.
     */
    public static Choose_school instance = null;
	/**
	 * data is the full parsed list, written by the loader thread; filtered is the subset for the
	 * current search word, or data itself when the word is empty.
	 */
	private JSONArray data,filtered;
	private String city_name;
	private String city_id;
	private ListView school_list;
	private ImageButton school_exit;
	private RelativeLayout top;
	private RelativeLayout loading;
	private CustomEditText edittext;
	/**
	 * Read with a default of false, so a launcher that omits it gets the setSchool path.
	 */
	private Boolean chooseCollege;
	/**
	 * Starts as false and changes only when the intent carries the extra; when true it overrides
	 * chooseCollege.
	 */
	private Boolean changeSchoolId = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.choose_school);
    	instance = this;
    	edittext = (CustomEditText)findViewById(R.id.choose_school_search);
		school_list = (ListView)findViewById(R.id.school_list);
		loading = (RelativeLayout)findViewById(R.id.school_loading);
		top = (RelativeLayout)findViewById(R.id.choose_school_top);
		// Focusing the top bar means the search field does not begin focused.
		top.setFocusable(true);
		top.setFocusableInTouchMode(true);
		top.requestFocus();
		
		Intent intent = getIntent();
		// getExtras() must be non-null, so the launcher has to supply city_id and city_name.
		city_id = intent.getExtras().getString("city_id");
		city_name = intent.getExtras().getString("city_name");
		chooseCollege = intent.getBooleanExtra("chooseCollege", false);
		if(intent.hasExtra("changeSchoolId")){
		    changeSchoolId = intent.getBooleanExtra("changeSchoolId", false);
		}
		
		
		school_exit = (ImageButton)findViewById(R.id.choose_school_exit);
		school_exit.setOnClickListener(new View.OnClickListener() {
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
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// word is trimmed while the icon test uses the raw length, so text of only spaces
				// shows the clear icon but still lists every school.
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
					// This is a case-sensitive substring test in data's order: the word "abc"
					// keeps any name containing "abc". An entry with no name is logged and
					// skipped.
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
				// filtered is null only before data has loaded.
				if(filtered != null){		
					school_list.setAdapter(new City_common(Choose_school.this,filtered));
					// Positions in this listener index the filtered list now shown.
					school_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
							Xp xp = (Xp)getApplication();
							
							try {
							    // Example: changeSchoolId false with chooseCollege true opens
							    // Choose_college; both false calls setSchool; changeSchoolId true
							    // ignores chooseCollege.
							    if(!changeSchoolId){
	                                if(chooseCollege){
	                                    Intent collegeIntent = new Intent(Choose_school.this, Choose_college.class);
	                                    // The id travels as a string, which Choose_college parses
	                                    // back with Long.parseLong, while setSchool below receives
	                                    // it as a long.
	                                    collegeIntent.putExtra("sch_id",filtered.getJSONObject(position).getString("id"));
	                                    collegeIntent.putExtra("sch_name", filtered.getJSONObject(position).getString("name"));
	                                    // This screen is not finished, so it stays beneath
	                                    // Choose_college and backing out of that screen returns to
	                                    // this list.
	                                    Choose_school.this.startActivity(collegeIntent);
	                                }else{
	                                    xp.setSchool(city_id,city_name,filtered.getJSONObject(position).getLong("id"),filtered.getJSONObject(position).getString("name"),Choose_school.this);
	                                }
							    }else{
	                                xp.setSchoolId(filtered.getJSONObject(position).getString("id"));
	                                // Only this branch calls finish here.
	                                Choose_school.this.finish();
							    }
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
		
								
		// The Handler is built on the UI thread, so handleMessage runs there and may update views.
		// Message 0 means data was parsed, and -1 means the response did not parse.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 0:
					// An empty array sets no adapter and leaves the loading view showing.
					if(data != null && data.length()>0){		
						school_list.setAdapter(new City_common(Choose_school.this,data));
						loading.setVisibility(View.GONE);
						school_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
								try {	
									Xp xp = (Xp)getApplication();
                                    // This is the same three-way choice as the filtered listener,
                                    // but these positions index data, which matches the adapter
                                    // set just above.
                                    if(!changeSchoolId){
                                        if(chooseCollege){
                                            Intent collegeIntent = new Intent(Choose_school.this, Choose_college.class);
                                            collegeIntent.putExtra("sch_id",data.getJSONObject(position).getString("id"));
                                            collegeIntent.putExtra("sch_name", data.getJSONObject(position).getString("name"));
                                            Choose_school.this.startActivity(collegeIntent);
                                        }else{
                                            xp.setSchool(city_id,city_name,data.getJSONObject(position).getLong("id"),data.getJSONObject(position).getString("name"),Choose_school.this);
                                        }
                                    }else{
                                        xp.setSchoolId(data.getJSONObject(position).getString("id"));
                                        Choose_school.this.finish();
                                    }
								} catch (JSONException e) {}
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
		// instead of the list.
		new Thread(){
			@Override
			public void run() {
				Xp xp = (Xp)getApplication();
				Map<String, String> paramsMap = new HashMap<String, String>();
				// city_id must be non-null here; it is sent as cityId.
				paramsMap.put("cityId",city_id.toString());
				// The URL is data_url followed by sch_url; the text that comes back is parsed as a
				// JSON array.
				String json = xp.doGet(getString(R.string.data_url)+getString(R.string.sch_url),paramsMap);
			
				
				try {
					// data is assigned before message 0 is sent, so the handler sees the loaded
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
		// Paired with the calls in onPause; each analytics SDK gets a matching resume and pause.
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}
}
