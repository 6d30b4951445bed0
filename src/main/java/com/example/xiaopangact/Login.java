/*
 * Runs the sign-in screen: a button that reads both fields on a worker thread and passes them,
 * with a Handler made on the UI thread, to the Xp application's login; a link that swaps this
 * screen for Register; and a close button. The Handler turns numeric result codes into toasts or,
 * on success, closes the screen. Every message it gets re-enables the login button that the tap
 * disabled, so no second attempt starts while one is pending.
 */
package com.example.xiaopangact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.example.xiaopangact.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

public class Login extends Activity {
	private EditText et_name;
	private EditText et_password;
	private Button login;
	private ImageButton login_exit;

	private TextView zhuce_link;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		
		login = (Button) findViewById(R.id.login_btn_login);
		et_name = (EditText) findViewById(R.id.login_et_uid);
		et_password = (EditText) findViewById(R.id.login_et_psw);
		login_exit = (ImageButton) findViewById(R.id.login_exit);
		
		zhuce_link=(TextView)findViewById(R.id.zzz);
		SpannableString spannableString = new SpannableString(getString(R.string.zhuce));
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(Login.this,Register.class);
				startActivity(intent);
				Login.this.finish();
			}
		};
		// The span runs from 0 to the string's length, so a tap anywhere on the text opens
		// Register, and this screen finishes so that Back does not return to it.
		spannableString.setSpan(clickableSpan, 0, getString(R.string.zhuce).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		zhuce_link.setText(spannableString);
		// Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
		zhuce_link.setMovementMethod(LinkMovementMethod.getInstance());
		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Built inside onClick on the UI thread, so its messages run on the main looper
				// and may touch views; each tap makes a new Handler.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						login.setClickable(true);
						switch (msg.what) {
						// Codes -1, 1, 2 and 4 are never sent in this file; this handler is only
						// passed to user.login, so they come from there. Codes 1 and 3 show the
						// same toast.
						case -1:
							Toast.makeText(getApplicationContext(), getString(R.string.network_err),
									Toast.LENGTH_SHORT).show();
							break;
						case 1:
							Toast.makeText(getApplicationContext(), getString(R.string.user_mailpwd_none),
									Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(getApplicationContext(), getString(R.string.user_state_err),
									Toast.LENGTH_SHORT).show();
							break;
						case 3:
							Toast.makeText(getApplicationContext(), getString(R.string.user_mailpwd_none),
									Toast.LENGTH_SHORT).show();
							break;
						case 4:
							// Success: when the company id is null or 0, the settings screen opens
							// with popTip set; either way this screen finishes.
							Xp user = (Xp) getApplication();
							if(user.getUsrCoId()==null||user.getUsrCoId() == 0){
								Intent intent = new Intent(Login.this,Person_SetActivity.class);
								intent.putExtra("popTip", true);
								startActivity(intent);
							}
							finish();
							break;
						}
					}
				};
				login.setClickable(false);
				new Thread() {
					@Override
					public void run() {
						String user_name = et_name.getText().toString().trim();
						String password = et_password.getText().toString().trim();
						// Both trimmed fields must be non-blank; otherwise code 3 is sent and
						// login is never called.
						if (!StringUtil.isBlank(user_name) && !StringUtil.isBlank(password)) {
							Xp user = (Xp) Login.this.getApplication();
							user.login(user_name, password, Login.this, handler);
						} else {
							handler.sendEmptyMessage(3);
						}
						// Sent on both branches; 0 has no case, so it only re-enables the button.
						handler.sendEmptyMessage(0);
					}
				}.start();
			}
		});
		login_exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
		// 百度
		StatService.onResume(this);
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
