/*
 * Opens each of four ListActivity screens that load the xuanjiang_url list and checks they show
 * the same six Wuhan talks. Each screen is checked for its title text, the day labels and colour
 * of the time column, the more_id footer and, per screen, the mes_switch flipper or a row opening
 * Other_InfActivity. A second test posts five talks through act_save_url and pages through them
 * with the footer until the end, then stops the backend and checks that a failed page only toasts.
 * open waits until the list is visible and loading is gone. titles lays out the rows before
 * reading them, so getChildAt works.
 */
package com.example.xiaopangact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** MySixinActivity, Person_fabuActivity, Person_fensiActivity, Person_guanzhuActivity: the xuanjiang_url lists. */
public class RecruitmentTalkListsTest extends BackendTest {
	/**
	 * The titles in the order the rows show them.
	 */
	private static final List<String> WUHAN = Arrays.asList("社团招新日", "教育心理学前沿", "新年音乐会", "芯片设计入门",
			"大学生程序设计竞赛", "珞珈山下话人生");

	@Test
	public void eachListShowsTheCitysTalks() {
		for (Class<? extends ListActivity> screen : Arrays.asList(MySixinActivity.class, Person_fabuActivity.class,
				Person_fensiActivity.class, Person_guanzhuActivity.class)) {
			ListActivity list = open(screen);
			ListView lv = (ListView) list.findViewById(R.id.mingxiao_lv);
			assertEquals(WUHAN, titles(lv));
			TextView title = (TextView) list.findViewById(R.id.main_title);
			assertEquals(screen == MySixinActivity.class ? "我的私信" : "我的好友", title.getText().toString());
			// Child 5 is today's talk, labelled "今天" and drawn in #f66f77. Children 3 and 2 are
			// tomorrow's and the day after's, and child 0 shows only its hours.
			View today = lv.getChildAt(5), plain = lv.getChildAt(0);
			assertEquals("今天19:30-21:00", text(today, R.id.school));
			assertEquals(Color.parseColor("#f66f77"), ((TextView) today.findViewById(R.id.school)).getCurrentTextColor());
			assertEquals("明天14:00-16:00", text(lv.getChildAt(3), R.id.school));
			assertEquals("后天19:00-21:30", text(lv.getChildAt(2), R.id.school));
			assertEquals("10:00-16:00", text(plain, R.id.school));
			assertEquals("武汉大学", text(plain, R.id.professional));
			// asking for more when the city has no more talks
			final TextView more = (TextView) list.findViewById(R.id.more_id);
			more.performClick();
			waitFor(() -> more.getText().toString().equals("没有更多了"));
			// The adapter holds one row more than the six talks; the extra row is the footer.
			assertEquals(6, lv.getAdapter().getCount() - 1);
			ViewFlipper vf = (ViewFlipper) list.findViewById(R.id.mes_switch);
			// Only MySixinActivity shows the mes_switch flipper, and a click moves it to child 1;
			// the other three screens hide it.
			if (screen == MySixinActivity.class) {
				vf.performClick();
				assertEquals(1, vf.getDisplayedChild());
			} else {
				assertEquals(View.GONE, vf.getVisibility());
				// a row opens a profile with nobody named: it opens and loads nothing
				lv.performItemClick(lv.getChildAt(0), 0, 0);
				Intent profile = shadowOf(list).getNextStartedActivity();
				Other_InfActivity other = Robolectric.buildActivity(Other_InfActivity.class, profile).setup().get();
				assertFalse(other.isFinishing());
			}
		}
	}

	@Test
	public void pagesFollowOnUntilTheEndAndAFailedPageToasts() throws Exception {
		// Five talks dated 2099-01-01 to 2099-01-05, all of typeId 149. A reply of "1" means each
		// one was saved.
		long usr = signUp("pager@example.com", "翻页");
		for (int i = 1; i <= 5; i++) {
			Map<String, String> act = new HashMap<String, String>();
			act.put("title", "宣讲会" + i);
			act.put("beginHours", "2099-01-0" + i + " 10:00");
			act.put("typeId", "149");
			act.put("userId", String.valueOf(usr));
			assertEquals("1", xp.doPost(xp.getString(R.string.data_url) + xp.getString(R.string.act_save_url), act));
		}
		ListActivity list = open(Person_guanzhuActivity.class);
		final ListView lv = (ListView) list.findViewById(R.id.mingxiao_lv);
		final TextView more = (TextView) list.findViewById(R.id.more_id);
		// The first page holds ten talks, the five new ones newest first and then five of the six
		// seeded ones. The next page adds the sixth, so the count becomes 12: eleven talks plus
		// the footer.
		assertEquals(10, titles(lv).size());
		assertEquals("宣讲会5", titles(lv).get(0));
		more.performClick();
		waitFor(() -> lv.getAdapter().getCount() == 12 && more.getVisibility() == View.VISIBLE);
		assertEquals("加载更多", more.getText().toString());
		assertEquals("珞珈山下话人生", titles(lv).get(10));
		more.performClick();
		waitFor(() -> more.getText().toString().equals("没有更多了"));
		assertEquals(11, titles(lv).size());
		// With the backend stopped, the next page fails with the network toast and the eleven rows
		// stay.
		backend.stop();
		more.performClick();
		waitFor(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, titles(lv).size());
	}

	private ListActivity open(Class<? extends ListActivity> screen) {
		// The waits below make every assertion run only after the first page has loaded.
		final ListActivity list = Robolectric.buildActivity(screen, new Intent(xp, screen)).setup().get();
		waitFor(() -> list.findViewById(R.id.mingxiao_lv).getVisibility() == View.VISIBLE
				&& list.findViewById(R.id.loading).getVisibility() == View.GONE);
		return list;
	}

	private List<String> titles(ListView lv) {
		// populateItems lays out the adapter's rows as children. Rows without a name view, such as
		// the footer, are skipped.
		shadowOf(lv).populateItems();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (lv.getChildAt(i).findViewById(R.id.name) != null)
				titles.add(text(lv.getChildAt(i), R.id.name));
		}
		return titles;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
