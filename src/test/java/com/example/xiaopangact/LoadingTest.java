/*
 * Builds the Loading activity and checks that it has no title bar. It also checks that its layout
 * shows three visible children in order: the app name, a ProgressBar and the loading text.
 */
package com.example.xiaopangact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

	@Test
	public void loadingScreenShowsFullScreen() {
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
		assertTrue(loading.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		List<String> shown = new ArrayList<String>();
		// The first child of android.R.id.content is the root of the inflated layout. The loop
		// records each TextView's text and the class name of anything else, so the expected list
		// mixes both.
		ViewGroup page = (ViewGroup) ((ViewGroup) loading.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < page.getChildCount(); i++) {
			View v = page.getChildAt(i);
			assertTrue(v.isShown());
			shown.add(v instanceof TextView ? ((TextView) v).getText().toString() : v.getClass().getSimpleName());
		}
		assertEquals(Arrays.asList("校旁讲座", ProgressBar.class.getSimpleName(), "加载中…"), shown);
	}
}
