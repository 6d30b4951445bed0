/*
 * Drives the school and college choosers through Robolectric against the backend that BackendTest
 * provides. open builds a chooser from the intent the previous screen fired and waits until its
 * loading view is gone. rows reads each row's label through the adapter. pick clicks the row with
 * a given label and returns the activity that click started. The first test goes from the home
 * screen's side menu through cities to schools and checks where the chosen school ends up, while
 * the second seeds a school in xp and picks a college from the register screen.
 */
package com.example.xiaopangact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Choosing a school (Choose_city, Choose_school) or a college (Choose_college). */
public class ChooseSchoolTest extends BackendTest {

	/** Starts the chooser the intent names and waits for its list. */
	private ListView open(Class<? extends Activity> screen, Intent intent, int list, final int loading) {
		// setup() takes the activity through create, start and resume, so its list request is
		// already under way when the wait begins.
		final Activity chooser = Robolectric.buildActivity(screen, intent).setup().get();
		// The list is read only after the loading view is GONE, so the backend's reply is already
		// shown.
		waitFor(() -> chooser.findViewById(loading).getVisibility() == View.GONE);
		return (ListView) chooser.findViewById(list);
	}

	/**
	 * Each row's view is built fresh from the adapter instead of read from the ListView's
	 * children, so rows that are not laid out are read too.
	 */
	private static String[] rows(ListView list) {
		String[] names = new String[list.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.adapter_list)).getText().toString();
		}
		return names;
	}

	private static Intent pick(ListView list, String name) {
		// indexOf gives -1 for a name the list does not show, so callers pass only names that are
		// present.
		int i = Arrays.asList(rows(list)).indexOf(name);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		// The started intent is read from the activity that hosts the list, not from the caller's
		// screen, and it is null when the click started nothing.
		return shadowOf((Activity) list.getContext()).getNextStartedActivity();
	}

	@Test
	public void chooseASchoolFromTheSideMenu() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		home.get().findViewById(R.id.choose_school).performClick();
		ListView cities = open(Choose_city.class, shadowOf(home.get()).getNextStartedActivity(), R.id.city_list, R.id.city_loading);
		// a letter header is no city
		cities.performItemClick(null, 0, 0);
		// A click on position 0 with no view must start nothing.
		assertNull(shadowOf((Activity) cities.getContext()).getNextStartedActivity());
		Intent toSchools = pick(cities, "武汉");
		// The city's id reaches the school chooser as a string extra.
		assertEquals("176", toSchools.getStringExtra("city_id"));
		ListView schools = open(Choose_school.class, toSchools, R.id.school_list, R.id.school_loading);
		assertEquals(10, schools.getAdapter().getCount());
		((EditText) ((Activity) schools.getContext()).findViewById(R.id.choose_school_search)).setText("华中");
		// Setting the search text filters at once with no wait, and the three matches come in this
		// order.
		assertEquals("[华中科技大学, 华中师范大学, 华中农业大学]", Arrays.toString(rows(schools)));
		pick(schools, "华中师范大学");

		// A school pick finishes both choosers, which returns the user to the home screen.
		assertTrue(((Activity) schools.getContext()).isFinishing());
		assertTrue(((Activity) cities.getContext()).isFinishing());
		assertEquals(Long.valueOf(66), xp.getSchId());
		SharedPreferences sf = xp.getSharedPreferences(Xp.LOCAL_VALUE, Context.MODE_PRIVATE);
		assertEquals("华中师范大学", sf.getString("schName", null));
		assertEquals("176", sf.getString("cid", null));
		// The home screen goes through pause and resume before zhuce_2 is checked for the new
		// school.
		home.pause().resume();
		assertEquals("华中师范大学", ((TextView) home.get().findViewById(R.id.zhuce_2)).getText().toString());
	}

	@Test
	public void chooseACollegeOfTheChosenSchool() {
		// Choose_college needs a school, so one is set in xp directly.
		xp.setSchId(65L);
		xp.setSchName("武汉大学");
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		register.findViewById(R.id.zhuce_et_college).performClick();
		Intent intent = shadowOf(register).getNextStartedActivity();
		assertEquals(Choose_college.class.getName(), intent.getComponent().getClassName());
		// Choose_college uses the same list, loading and search ids as the school chooser.
		ListView colleges = open(Choose_college.class, intent, R.id.school_list, R.id.school_loading);
		Activity chooser = (Activity) colleges.getContext();
		assertEquals("选择院系", ((TextView) chooser.findViewById(R.id.main_title)).getText().toString());
		EditText search = (EditText) chooser.findViewById(R.id.choose_school_search);
		search.setText("理工");
		// A search with no match empties the adapter, and clearing the text brings back all four
		// colleges.
		assertEquals(0, colleges.getAdapter().getCount());
		search.setText("");
		assertEquals("[计算机学院, 经济管理学院, 外国语学院, 文学院]", Arrays.toString(rows(colleges)));
		pick(colleges, "外国语学院");
		assertTrue(chooser.isFinishing());
		assertEquals(Long.valueOf(6503), xp.getCoId());
		assertEquals(6503, xp.getSharedPreferences(Xp.LOCAL_VALUE, Context.MODE_PRIVATE).getLong("coId", 0));
		// Only the chooser finishes, and Register stays open for the rest of the form.
		assertFalse(register.isFinishing());
	}
}
