package com.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;

import com.slidingmenu.lib.SlidingMenu;

/**
 * Small working replacement for the SlidingMenu library's activity (the library is not served):
 * its window holds a SlidingMenu with the content layout above and the menu layout behind, so
 * findViewById finds the views of both.
 */
public class SlidingFragmentActivity extends Activity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		super.setContentView(slidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		slidingMenu.setContent(layoutResID);
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(layoutResID);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}
}
