package com.example.xiaopangact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

/** About (AboutActivity): opens from the side menu and goes back. */
public class AboutTest extends BackendTest {

	@Test
	public void opensFromTheSideMenuAndGoesBack() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_exit).performClick();
		main.findViewById(R.id.about).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
		ArrayList<View> shown = new ArrayList<View>();
		about.getWindow().getDecorView().findViewsWithText(shown, about.getString(R.string.about_version), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
		about.findViewById(R.id.main_exit).performClick();
		assertTrue(about.isFinishing());
	}
}
