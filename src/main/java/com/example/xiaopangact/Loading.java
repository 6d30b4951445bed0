/*
 * Shows the loading layout with no title bar and does nothing else.
 */
package com.example.xiaopangact;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class Loading extends Activity {
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading);
	}
}
