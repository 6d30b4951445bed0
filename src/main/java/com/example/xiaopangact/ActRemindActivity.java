/*
 * Lets the user save a reminder for an event whose name, company, start time and address arrive as
 * Intent extras. The remind-time field is prefilled and opens City_common's date-time picker when
 * tapped, while the address field gets the soft keyboard after a short delay. On confirm, the time
 * must be non-empty, parse as "yyyy-MM-dd HH:mm" and not lie in the past. A message is then stored
 * in the "xp_alarmact_record" preferences, keyed by that time string. onCreate also registers a
 * repeating one-minute broadcast alarm aimed at RemindReceiver.
 */
package com.example.xiaopangact;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.example.xiaopangact.util.RemindReceiver;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ActRemindActivity extends Activity {
	
	private Button exit;
	private Button remind;
	private EditText remind_time;
	private Context context;
	private String bTime;
	private TextView name;
	private EditText addr;
	private String schName;
	private String comName;
	private String startTime;
	private String addrData;
	private String bDate;
	private SharedPreferences myPreferences;
	private Xp xp;
	private Calendar c=Calendar.getInstance();
	
	private String  addr_data=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 隐藏标题栏标题*/
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** 加载页面*/
		setContentView(R.layout.actremind);
		getView();
		
		schName = this.getIntent().getStringExtra("schName");
		comName = this.getIntent().getStringExtra("comName");
		startTime = this.getIntent().getStringExtra("startTime");
		addrData = this.getIntent().getStringExtra("addrData");
		
		addr.setText(addrData);
		name.setText("名称："+schName);

		// The Timer waits 500 ms before asking for the keyboard, so the layout is already shown
		// and addr can take input.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager =
		        (InputMethodManager) ActRemindActivity.this.getSystemService(
						Context.INPUT_METHOD_SERVICE);
		        inputManager.showSoftInput(addr, 0);
			}
		}, 500);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
		Calendar cal = Calendar.getInstance();  
		try {  
		    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		    cal.setTime(curDate); 
		    // The suggested time is two hours before now: at 14:30 the field shows 12:30 of the
		    // same day, in the same pattern the confirm handler parses.
		    cal.add(Calendar.HOUR, -2);
		    remind_time.setText(sdf.format(cal.getTime()));
		} catch (ParseException e) {  
		    e.printStackTrace();  
		}  catch (Exception e2) {
			e2.printStackTrace();
		}

		addr_data=addr.getText().toString().trim();
		// Reminders go into this file as time-string keys mapped to message text.
		this.sf=this.getSharedPreferences("xp_alarmact_record", MODE_PRIVATE);
		AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);
		Intent i=new Intent(this,RemindReceiver.class);
		// Request code 0 with no flags yields the same PendingIntent for the same Intent each
		// time, so running onCreate again replaces the existing alarm rather than adding another.
		PendingIntent pi=PendingIntent.getBroadcast(this, 0, i, 0);
		// RTC with a trigger time of 0 lies in the past, so the first broadcast fires right away
		// and then every 60,000 ms; RTC alarms do not wake the device.
		am.setRepeating(AlarmManager.RTC, 0, 60*1000, pi);		//60*1000是1分钟

		
		/** 页面跳转*/
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		remind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// An empty field is rejected here, before any parsing.
				if(remind_time.getText().toString().equals("")||remind_time.getText().toString()==null){
					Toast.makeText(getApplicationContext(), "添加失败，请输入正确的时间", Toast.LENGTH_SHORT).show();
				}else{
					bTime=remind_time.getText().toString().trim();
					addrData=addr.getText().toString().trim();
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					try {
						Date date = df.parse(bTime);
						Date now = new Date();
						// A time earlier than the present moment is rejected and nothing is saved.
						if(date.before(now)){
							Toast.makeText(getApplicationContext(), "添加失败，你设置的时间点已经过去。", Toast.LENGTH_SHORT).show();
						    return ;
						}
					} catch (java.text.ParseException e1) {
						Toast.makeText(getApplicationContext(), "添加失败，请输入正确的时间", Toast.LENGTH_SHORT).show();
						return ;
					} catch (Exception e2) {
						e2.printStackTrace();
					}
						  
					// The key is the trimmed time string, so a second reminder for the same minute
					// overwrites the first; the message joins the start time, company name and
					// address.
					sf.edit().putString(bTime, startTime+" "+comName+"将在"+addrData+"举行讲座").commit();
					Toast.makeText(getApplicationContext(), "提醒已添加", Toast.LENGTH_SHORT).show();
					finish();	
				}
			}
		});
		remind_time.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				City_common.showDateTimePicker(ActRemindActivity.this, 
						remind_time);
			}
		});
	}
	
	private void getView(){
		exit=(Button)findViewById(R.id.choose);
		remind=(Button)findViewById(R.id.login);
		addr=(EditText)findViewById(R.id.addr_data);
		remind_time=(EditText)findViewById(R.id.begintime);
		name=(TextView)findViewById(R.id.school);
	}
    @Override
    public void onResume() {
      super.onResume();
      MobclickAgent.onResume(this);
      StatService.onResume(this);

    }
  	SharedPreferences sf;
    @Override
    public void onPause() {
      super.onPause();
      MobclickAgent.onPause(this);
      StatService.onPause(this);

    }

}
