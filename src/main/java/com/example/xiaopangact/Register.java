/*
 * Registration screen: it gathers mail, password, confirmation, name and entry year, and takes the
 * school and college from the shared Xp application object, which the picker screens it opens are
 * expected to fill. Clicking register checks that a college and a year are chosen, disables the
 * button and posts the form on a background thread. The JSON reply's "error" code either logs the
 * user in and closes the screen (0) or is sent to a main-thread Handler that re-enables the button
 * and shows the matching message. onResume re-reads Xp so choices made in the pickers appear.
 */
package com.example.xiaopangact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.example.xiaopangact.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity {
	private EditText et_mail, et_password, et_checkpsw, et_name, et_school, et_college;
	private EditText et_year;
	private ImageButton btn_exit;
	private Button btn_reg;
	private Xp xp;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The same application object is read again in onResume and in the request thread, so
        // school and college choices live there rather than in this activity.
        xp = (Xp)getApplication();
        
        setContentView(R.layout.zhuce);

        et_mail = (EditText)findViewById(R.id.zhuce_et_youxiang);
        et_password = (EditText)findViewById(R.id.zhuce_et_psw);
        et_checkpsw = (EditText)findViewById(R.id.zhuce_et_queren);
        et_name = (EditText)findViewById(R.id.zhuce_et_name);
        et_school = (EditText)findViewById(R.id.zhuce_et_school);
        et_college = (EditText)findViewById(R.id.zhuce_et_college);
        et_year = (EditText)findViewById(R.id.zhuce_et_year);
        if(xp.getSchName() != null)
        	et_school.setText(xp.getSchName());
        if(xp.getCoName() != null)
        	et_college.setText(xp.getCoName());
        btn_exit = (ImageButton)findViewById(R.id.zhuce_exit);
        btn_reg = (Button)findViewById(R.id.zhuce_btn_zhuce);   

        btn_exit.setOnClickListener(new OnClickListener() {				
			public void onClick(View v) {
				Register.this.finish();				
			}
		});
        // The year is chosen through a picker that writes into et_year rather than typed.
        et_year.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				City_common.showYearTimePicker(Register.this, et_year, null);
			}
		});
        btn_reg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The null test comes first so that unboxing getCoId() for the comparison with 0L
				// can never meet null.
				if(xp.getCoId()==null ||xp.getCoId()==0L){
					Toast.makeText(getApplicationContext(),"请选择学院", Toast.LENGTH_SHORT).show();
					return;
				}
				if(StringUtil.isBlank(et_year.getText().toString().trim())){
					Toast.makeText(getApplicationContext(),"请选择入学时间", Toast.LENGTH_SHORT).show();
					return;
				}
				// Built here inside onClick, on the main thread, so handleMessage runs there and
				// may touch views. Every message re-enables the button, whatever its code.
				final Handler handler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						btn_reg.setClickable(true);
						// Codes 1 to 8 are server "error" values; -1 means the reply could not be
						// parsed as JSON; 0 and any other code show nothing.
						switch (msg.what) {
							case -1:
								Toast.makeText(getApplicationContext(),getString(R.string.network_err), Toast.LENGTH_SHORT).show();
								break;
							case 1:
								Toast.makeText(getApplicationContext(),getString(R.string.reg_mail_empty), Toast.LENGTH_SHORT).show();
								break;
							case 2:
								Toast.makeText(getApplicationContext(),getString(R.string.reg_mail_format), Toast.LENGTH_SHORT).show();
								break;
							case 3:
								Toast.makeText(getApplicationContext(),getString(R.string.reg_mail_exist), Toast.LENGTH_SHORT).show();
								break;
							case 4:
								Toast.makeText(getApplicationContext(),getString(R.string.reg_pwd_length), Toast.LENGTH_SHORT).show();
								break;
							case 5:
								Toast.makeText(getApplicationContext(),getString(R.string.reg_pwd_format), Toast.LENGTH_SHORT).show();
								break;
							case 6:
								Toast.makeText(getApplicationContext(),getString(R.string.reg_pwd_confirm), Toast.LENGTH_SHORT).show();
								break;
							case 7:
								Toast.makeText(getApplicationContext(),getString(R.string.reg_name_confirm), Toast.LENGTH_SHORT).show();
								break;
							case 8:
								Toast.makeText(getApplicationContext(),getString(R.string.school_empty), Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
						}
					}
				};
				// Stays unclickable until the handler receives a message, so a second tap cannot
				// send a duplicate request while one is in flight.
				btn_reg.setClickable(false);
				Thread thread = new Thread(){
					@Override
					public void run() {
						// This local shadows the field but refers to the same application object.
						Xp xp = (Xp)getApplication();
						String s_mail = et_mail.getText().toString().trim();
						String s_password = et_password.getText().toString().trim();
						String s_checkpsw = et_checkpsw.getText().toString().trim();
						String s_name = et_name.getText().toString().trim();
						
						Map<String, String> regParam = new HashMap<String, String>();
						regParam.put("usrMail", s_mail);
						regParam.put("usrPwd", s_password);
						regParam.put("rePwd", s_checkpsw);
						regParam.put("usrName", s_name);
						regParam.put("schId", xp.getSchId().toString());
						regParam.put("coId", xp.getCoId().toString());
						regParam.put("usrYear", et_year.getText().toString().trim());
						
						// The endpoint is the base data URL followed by the registration path,
						// both string resources.
						String urlAddr = getString(R.string.data_url) + getString(R.string.reg_url);
						String url_result = xp.doPost(urlAddr, regParam); 
						JSONObject result;
						try {
							result = new JSONObject(url_result);
							// Example: {"error":0,...} is handed to loginInit and the screen
							// closes; {"error":3} sends message 3, the mail-exists toast.
							if(result.getInt("error") == 0){
								xp.loginInit(result);
								finish();
							}
							else
								handler.sendEmptyMessage(result.getInt("error"));
						} catch (JSONException e) {
							// Returning here skips the final 0 message; the -1 message already
							// re-enables the button.
							handler.sendEmptyMessage(-1);
							return;
						}
						// Sent after success and after a server error alike; code 0 falls to the
						// default case, so it only re-enables the button.
						handler.sendEmptyMessage(0);
					}
				};
				thread.start();
			}
		});     
        et_school.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(Register.this, Choose_city.class);
				intent.putExtra("chooseCollege", true);
				startActivity(intent);
			}
		});
        et_college.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
        	
        		// With a school already known the college list opens directly for it; otherwise
        		// the city screen is opened first with chooseCollege set.
        		if(xp.getSchId()!=null){
        			Intent intent = new Intent(Register.this,Choose_college.class);
        			intent.putExtra("sch_id",xp.getSchId().toString());
        			intent.putExtra("sch_name",xp.getSchName());
	          	 	startActivity(intent);
        		}
        		else{
        			Intent intent = new Intent(Register.this, Choose_city.class);
    				intent.putExtra("chooseCollege", true);
    				startActivity(intent);
        		}
        	}
		});
        
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Both analytics services are paired with their onPause calls below.
		MobclickAgent.onResume(this);
		StatService.onResume(this);
		
		// The pickers are started with startActivity, so no result comes back; their choice is
		// picked up from Xp here when this screen resumes.
		if(xp.getSchName() != null)
	    	et_school.setText(xp.getSchName());
	    if(xp.getCoName() != null)
	    	et_college.setText(xp.getCoName());
	}

	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}
}
