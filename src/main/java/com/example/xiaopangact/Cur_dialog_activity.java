package com.example.xiaopangact;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * A small dialog screen asking a user who signed in without a college to fill it in.
 */
public class Cur_dialog_activity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cur_sure_dialog);
		findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
