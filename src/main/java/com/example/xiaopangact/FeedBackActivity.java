/*
 * Collects a feedback message and sends it to the server. A one-shot timer raises the soft
 * keyboard shortly after the screen opens, and the exit button closes the screen. The submit
 * button clears the field, then either shows a tip for blank text or shows a success toast and
 * posts the text on a background thread.
 */
package com.example.xiaopangact;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.example.xiaopangact.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FeedBackActivity extends Activity {
	private EditText feedBody;
	private TextView feedBtn;
	private ImageButton feedExit;
	private String feedBackUrl;
	/**
	 * Cached application object, used by the sending thread for doPost.
	 */
	private Xp xp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedbackactivity);
		
		xp = (Xp)getApplication();
		
		final Timer timer = new Timer();
		// Runs once, on the Timer's own thread, 500 ms after onCreate, to open the soft keyboard
		// for the feedback field; then the timer and its thread end.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(feedBody,0);
				timer.cancel();
			}
		}, 500);
		
		feedBody = (EditText)findViewById(R.id.feedback_inf);
		feedBtn = (TextView)findViewById(R.id.feedback_submit);
		feedExit = (ImageButton)findViewById(R.id.feedback_exit);
		// Read once here and appended to data_url when sending.
		feedBackUrl = getString(R.string.feedback_save_url);
		
		feedExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		feedBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String body = feedBody.getText().toString().trim();
				
				// The field is cleared before the blank check, so both outcomes leave it empty.
				feedBody.setText("");
				// body was trimmed, so text of only whitespace counts as blank and gets the tip
				// instead of being sent.
				if(StringUtil.isBlank(body)){
					Toast.makeText(getApplicationContext(), getString(R.string.feed_back_tip), Toast.LENGTH_SHORT).show();
				}else{
					// The success toast is shown before the request starts, and doPost's return
					// value is not read.
					Toast.makeText(getApplicationContext(), getString(R.string.feed_back_succed), Toast.LENGTH_SHORT).show();
					
					new Thread(){
						@Override
						public void run() {
							Map<String, String> paramsMap = new HashMap<String, String>();
							// The thread captures body, so later edits to the field do not change
							// what is sent; the text goes under the parameter name feedBody.
							paramsMap.put("feedBody", body);
							xp.doPost(getString(R.string.data_url)+feedBackUrl, paramsMap);
						}
						
					}.start();
				}
			}
		});
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the pause calls in onPause so that each analytics SDK sees matching resume
		// and pause events.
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
