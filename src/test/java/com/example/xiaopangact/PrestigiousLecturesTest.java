/*
 * Drives the lecture list screen against the backend's fixed lecture data. It covers the default
 * city and type, the city, school, type and time filter popups, and the city and school choosers
 * reached through 其他. It also covers paging through the more footer and marking from a row.
 * Fetches run off the main thread, so each step calls loaded before reading the list; loaded waits
 * until the screen's loading view and the load_id footer are both gone. Several tests stop the
 * backend to get the network-error toast, then restart it with Backend.start so later requests
 * succeed.
 */
package com.example.xiaopangact;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.xiaopangact.util.CustomSideBarAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** 明星讲座: the city's list, its four filter popups, the choosers behind 其他, paging, and marking from a row. */
public class PrestigiousLecturesTest extends BackendTest {

	static String text(Activity a, int id) {
		// Reads a TextView's current text by id; throws if the id is missing or not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts (view id) of the list's rows, as the list shows them; none while it is hidden. */
	static List<String> rows(ListView lv, int id) {
		// Each row is built through getView with no recycled view, so rows past the laid-out
		// children are counted too; rows without the id are skipped.
		List<String> t = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		// While the list is hidden, for example behind the no-data view, no rows are read and the
		// result is empty.
		for (int i = 0; lv.isShown() && i < a.getCount(); i++) {
			View row = a.getView(i, null, lv);
			if (row.findViewById(id) != null)
				t.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return t;
	}

	static List<String> titles(ListView lv) {
		return rows(lv, R.id.title);
	}

	/** Opens a filter's popup and taps the row with that label. */
	static void pick(Activity a, int filter, String label) {
		a.findViewById(filter).performClick();
		// The popup is found as the application's latest popup, so it must be the one the click
		// just opened.
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		ListView lv = (ListView) w.getContentView().findViewById(R.id.pop_lv);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (((TextView) row.findViewById(R.id.fabu_sin)).getText().toString().equals(label)) {
				// Tapping a row closes the popup; a label with no row ends in the AssertionError
				// below.
				lv.performItemClick(row, i, i);
				assertFalse(w.isShowing());
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** Publishes lectures (type 149) at the signed-in user's school 武汉大学, through the app's act_save call. */
	static void publish(Xp xp, String... titles) {
		// The day starts at 10 and rises by one per title, so each published lecture has its own
		// start time.
		int day = 10;
		for (String title : titles) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("title", title);
			m.put("beginHours", "2031-01-" + day++ + " 19:00");
			m.put("userId", xp.getUsrId().toString());
			m.put("typeId", "149");
			// The backend answers "1" for each saved lecture; anything else fails the test at that
			// title.
			assertEquals("1", xp.doPost(xp.getString(R.string.data_url) + xp.getString(R.string.act_save_url), m));
		}
	}

	/** The more footer's text, tapped, once its page has come. */
	static String more(ListView lv, Runnable loaded) {
		// The footer is found by id inside the list.
		TextView more = (TextView) lv.findViewById(R.id.more_id);
		more.performClick();
		loaded.run();
		// The text is read after the page arrives, so it shows the footer's state once loading has
		// ended.
		return more.getText().toString();
	}

	void loaded(ListActivity a) {
		// Both views must be gone: the loading view covers the first page and load_id covers a
		// more page.
		waitFor(() -> a.loading.getVisibility() == View.GONE && a.findViewById(R.id.load_id).getVisibility() == View.GONE);
	}

	PrestigiousLecturesActivity start() {
		PrestigiousLecturesActivity a = Robolectric.buildActivity(PrestigiousLecturesActivity.class).setup().get();
		loaded(a);
		return a;
	}

	@Test
	public void cityListFiltersRowSearchAndPublish() throws Exception {
		PrestigiousLecturesActivity a = start();
		assertEquals("北京", text(a, R.id.city));
		assertEquals("讲座", text(a, R.id.type));
		assertEquals(asList("心理健康与学业压力", "航空航天科技前沿讲座", "中国古代文学名篇赏析", "经济学视角下的城市发展", "人工智能的前沿与未来",
				"5G通信技术讲座"), titles(a.listView));
		pick(a, R.id.rela_04, "全部");
		loaded(a);
		// Type 全部 widens the list to eight lectures.
		assertEquals(8, titles(a.listView).size());
		pick(a, R.id.rela_05, "今天");
		loaded(a);
		assertEquals(asList("读书沙龙：科幻与未来", "人工智能的前沿与未来"), titles(a.listView));
		pick(a, R.id.rela_02, "武汉");
		loaded(a);
		// Picking a city resets the school filter to 全部.
		assertEquals("全部", text(a, R.id.school));
		assertEquals(asList("珞珈山下话人生"), titles(a.listView));
		pick(a, R.id.rela_03, "华科");
		loaded(a);
		assertTrue(a.nodata.isShown());
		// With no match the no-data view shows and the list is hidden, so titles reads nothing.
		assertEquals(asList(), titles(a.listView));
		pick(a, R.id.rela_05, "全部");
		loaded(a);
		assertEquals(asList("新年音乐会", "芯片设计入门"), titles(a.listView));
		// Resetting the time filter keeps the school filter chosen before it.
		assertEquals("华科", text(a, R.id.school));

		a.listView.performItemClick(a.listView.getChildAt(1), 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(LectureInfActivity.class.getName(), open.getComponent().getClassName());
		// The second row's id reaches LectureInfActivity as a string extra.
		assertEquals("10", open.getStringExtra("act_id"));
		a.findViewById(R.id.search).performClick();
		assertEquals(LectureSearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// signed out, 发布 asks for a login first
		a.findViewById(R.id.fabu).performClick();
		assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The same screen reacts to the new sign-in without being rebuilt.
		signUp("a@x.cn", "阿明");
		a.findViewById(R.id.fabu).performClick();
		assertEquals(PubStepActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void otherRowsOpenTheChoosersWhosePickIsAppliedOnReturn() {
		ActivityController<PrestigiousLecturesActivity> c = Robolectric.buildActivity(PrestigiousLecturesActivity.class).setup();
		PrestigiousLecturesActivity a = c.get();
		loaded(a);
		pick(a, R.id.rela_02, "其他");
		Intent i = shadowOf(a).getNextStartedActivity();
		// The city chooser is started with changeCityId set to true.
		assertTrue(i.getBooleanExtra("changeCityId", false));
		// Pausing before the chooser and resuming after it runs the screen's resume path, where
		// the pick is applied.
		c.pause();
		final Choose_city city = Robolectric.buildActivity(Choose_city.class, i).setup().get();
		final ListView cl = (ListView) city.findViewById(R.id.city_list);
		waitFor(() -> cl.getAdapter() != null);
		List<?> cities = ((CustomSideBarAdapter) cl.getAdapter()).getList();
		for (int p = 0; p < cities.size(); p++)
			if (((com.example.xiaopangact.util.Content) cities.get(p)).getName().equals("武汉"))
				cl.performItemClick(cl.getAdapter().getView(p, null, cl), p, p);
		assertTrue(city.isFinishing());
		c.resume();
		loaded(a);
		assertEquals("武汉", text(a, R.id.city));
		// All three of the city's lectures show, since the school filter is back to 全部.
		assertEquals(asList("教育心理学前沿", "芯片设计入门", "珞珈山下话人生"), titles(a.listView));

		pick(a, R.id.rela_03, "其他");
		i = shadowOf(a).getNextStartedActivity();
		// The school chooser receives the chosen city's id as city_id.
		assertEquals("176", i.getStringExtra("city_id"));
		c.pause();
		Choose_school school = Robolectric.buildActivity(Choose_school.class, i).setup().get();
		final ListView sl = (ListView) school.findViewById(R.id.school_list);
		waitFor(() -> sl.getAdapter() != null);
		for (int p = 0; p < sl.getAdapter().getCount(); p++)
			if (((JSONObject) sl.getAdapter().getItem(p)).optString("name").equals("华中科技大学"))
				sl.performItemClick(sl.getAdapter().getView(p, null, sl), p, p);
		assertTrue(school.isFinishing());
		c.resume();
		loaded(a);
		assertEquals(asList("芯片设计入门"), titles(a.listView));

		// back to 全部, then 其他 again and back out of the chooser without a pick: the list stays
		pick(a, R.id.rela_03, "全部");
		loaded(a);
		pick(a, R.id.rela_03, "其他");
		c.pause();
		// The chooser is finished without a pick, so the screen resumes with no new school.
		Robolectric.buildActivity(Choose_school.class, shadowOf(a).getNextStartedActivity()).setup().get().finish();
		c.resume();
		loaded(a);
		// The three lectures of the city remain, as before the chooser was opened.
		assertEquals(3, titles(a.listView).size());
	}

	@Test
	public void moreLoadsTheNextPageAndSaysWhenThereIsNone() throws Exception {
		signUp("a@x.cn", "阿明");
		// Eight new lectures plus the city's three existing ones make eleven, one more than a
		// page.
		publish(xp, "武大讲座1", "武大讲座2", "武大讲座3", "武大讲座4", "武大讲座5", "武大讲座6", "武大讲座7", "武大讲座8");
		final PrestigiousLecturesActivity a = start();
		pick(a, R.id.rela_02, "武汉");
		loaded(a);
		// The first page holds ten rows.
		assertEquals(10, titles(a.listView).size());
		assertEquals("加载更多", more(a.listView, () -> loaded(a)));
		assertEquals(11, titles(a.listView).size());
		// The eleventh row, after the new lectures, is the city's older lecture.
		assertEquals("珞珈山下话人生", titles(a.listView).get(10));
		// A further tap finds nothing, so the footer says 没有更多了 and the row count stays eleven.
		assertEquals("没有更多了", more(a.listView, () -> loaded(a)));
		assertEquals(11, titles(a.listView).size());
	}

	static int icon(View row) {
		// The mark icon is identified by the resource its drawable was created from.
		return shadowOf(((ImageView) row.findViewById(R.id.mark_img)).getDrawable()).getCreatedFromResId();
	}

	String markedTitles() {
		// Fetches the signed-in user's marked list as raw response text.
		return xp.doGet(xp.getString(R.string.data_url) + xp.getString(R.string.my_mark_huodong_url) + "?usrId=" + xp.getUsrId(), null);
	}

	@Test
	public void markFromARowTogglesForASignedInUserAndAsksOthersToLogIn() throws Exception {
		PrestigiousLecturesActivity a = start();
		View row = a.listView.getChildAt(1);
		assertEquals("航空航天科技前沿讲座", ((TextView) row.findViewById(R.id.title)).getText().toString());
		row.findViewById(R.id.mark).performClick();
		// Signed out, the tap only toasts and opens Login; nothing is marked.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		signUp("a@x.cn", "阿明");
		// The same row view is reused after signing in, and the tap now marks.
		row.findViewById(R.id.mark).performClick();
		waitFor(() -> "标记成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.jztp_40, icon(row));
		// A freshly built row shows the mark too, so the adapter's data changed, not only the
		// view.
		assertEquals(R.drawable.jztp_40, icon(a.listView.getAdapter().getView(1, null, a.listView)));
		assertTrue(markedTitles().contains("航空航天科技前沿讲座"));
		// A new screen loaded from the backend also shows the row marked.
		assertEquals(R.drawable.jztp_40, icon(start().listView.getChildAt(1)));
		row.findViewById(R.id.mark).performClick();
		waitFor(() -> "已取消标记".equals(ShadowToast.getTextOfLatestToast()));
		// A second tap unmarks, and the icon returns to jztp_42.
		assertEquals(R.drawable.jztp_42, icon(row));
		assertTrue(markedTitles().contains("\"end\":1"));
	}

	@Test
	public void markOfAVanishedActivityOrWithoutAnAnswerSaysSo() throws Exception {
		signUp("a@x.cn", "阿明");
		publish(xp, "将删除的讲座");
		PrestigiousLecturesActivity a = start();
		pick(a, R.id.rela_02, "武汉");
		loaded(a);
		View row = a.listView.getChildAt(0);
		assertEquals("将删除的讲座", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// The backend drops the lecture the row still shows, so the next mark fails on the server
		// side.
		xp.doGet(xp.getString(R.string.data_url) + xp.getString(R.string.del_act_url) + "?lifeId=16&usrId=" + xp.getUsrId(), null);
		row.findViewById(R.id.mark).performClick();
		waitFor(() -> "操作失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.jztp_42, icon(row));
		// After a failure the icon stays unmarked and the button stays clickable, so the user can
		// try again.
		assertTrue(row.findViewById(R.id.mark).isClickable());
		backend.stop();
		row.findViewById(R.id.mark).performClick();
		waitFor(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// With no backend the toast changes to the network error, and the icon still stays
		// unmarked.
		assertEquals(R.drawable.jztp_42, icon(row));
	}

	@Test
	public void aFailedPageStopsLoadingAndMoreAsksAgain() throws Exception {
		backend.stop();
		PrestigiousLecturesActivity none = Robolectric.buildActivity(PrestigiousLecturesActivity.class).setup().get();
		// With no backend from the start, the first page fails, toasts and hides the loading view.
		waitFor(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, none.loading.getVisibility());

		// The backend field is reassigned, so the running instance is the one stopped later.
		backend = Backend.start();
		final PrestigiousLecturesActivity a = start();
		backend.stop();
		ShadowToast.reset();
		TextView more = (TextView) a.listView.findViewById(R.id.more_id);
		more.performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		// After the failed more request the footer stays visible and load_id is hidden, so the
		// footer can be tapped again.
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.load_id).getVisibility());
		backend = Backend.start();
		// The default six rows fit one page, so once the backend is back the retried more reports
		// 没有更多了.
		assertEquals("没有更多了", more(a.listView, () -> loaded(a)));
	}
}
