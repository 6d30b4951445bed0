/*
 * Checks UniversityLecturesActivity, using PrestigiousLecturesTest's pick, text and titles
 * helpers. Without a chosen school it starts Choose_city and stays loading. After sign-up it lists
 * the school's talks and re-filters them by type (rela_04) and day (rela_05); loaded waits until
 * loading is gone after each change. A row click starts LectureInfActivity with the talk's id.
 */
package com.example.xiaopangact;

import static com.example.xiaopangact.PrestigiousLecturesTest.pick;
import static com.example.xiaopangact.PrestigiousLecturesTest.text;
import static com.example.xiaopangact.PrestigiousLecturesTest.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 本校讲座: the chosen school's list with its type and day filters; without a school, Choose_city. */
public class UniversityLecturesTest extends BackendTest {

	void loaded(ListActivity a) {
		// Reads the activity's loading field directly, so this waits until that view is gone.
		waitFor(() -> a.loading.getVisibility() == View.GONE);
	}

	@Test
	public void schoolListWithTypeAndDayFiltersOrChooseCityWithoutSchool() throws Exception {
		// no school chosen yet: Choose_city opens and this screen loads nothing
		UniversityLecturesActivity none = Robolectric.buildActivity(UniversityLecturesActivity.class).setup().get();
		// Without a school, Choose_city is started, the list stays hidden and loading stays
		// visible.
		assertEquals(Choose_city.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
		assertFalse(none.listView.isShown());
		assertTrue(none.loading.isShown());

		signUp("a@x.cn", "阿明");
		UniversityLecturesActivity a = Robolectric.buildActivity(UniversityLecturesActivity.class).setup().get();
		loaded(a);
		assertEquals("本校", text(a, R.id.main_title));
		assertEquals(asList("社团招新日", "珞珈山下话人生"), titles(a.listView));
		// The type filter "招新" leaves one talk. Adding the day filter "今天" leaves none, so nodata
		// shows.
		pick(a, R.id.rela_04, "招新");
		loaded(a);
		assertEquals("招新", text(a, R.id.type));
		assertEquals(asList("社团招新日"), titles(a.listView));
		pick(a, R.id.rela_05, "今天");
		loaded(a);
		assertTrue(a.nodata.isShown());
		// Setting the type back to "全部" while "今天" still holds shows a talk hidden before, so the
		// two filters combine.
		pick(a, R.id.rela_04, "全部");
		loaded(a);
		assertEquals(asList("珞珈山下话人生"), titles(a.listView));
		a.listView.performItemClick(a.listView.getChildAt(0), 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(LectureInfActivity.class.getName(), open.getComponent().getClassName());
		// The row's talk id is passed as the act_id extra, "9" here.
		assertEquals("9", open.getStringExtra("act_id"));
	}
}
