package com.example.xiaopangact;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

	@Test
	public void loadingScreenOpensWithItsLayout() {
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
		ViewGroup content = (ViewGroup) loading.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
	}
}
