/*
 * Drives LectureSearchActivity under Robolectric against the base class's backend, using
 * PrestigiousLecturesTest's helpers to publish lectures, read list titles, load further pages and
 * read a row's mark icon. The first test checks the empty-keyword toast, a keyword padded with
 * spaces, a first page of ten titles and the load-more footer. The second checks that a newly
 * drawn row shows the mark state after each toggle. The third sends two searches with real touches
 * and expects rows from the first search only.
 */
package com.example.xiaopangact;

import static com.example.xiaopangact.PrestigiousLecturesTest.icon;
import static com.example.xiaopangact.PrestigiousLecturesTest.more;
import static com.example.xiaopangact.PrestigiousLecturesTest.publish;
import static com.example.xiaopangact.PrestigiousLecturesTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** 搜索: a keyword finds the titles that hold it, page by page; an empty one shows search_tip. */
public class LectureSearchTest extends BackendTest {

	@Test
	public void keywordFindsTheTitlesThatHoldItAcrossPages() throws Exception {
		signUp("a@x.cn", "阿明");
		// Twelve titles are published and eleven of them hold the keyword, so with ten per page
		// the matches span two pages of 10 and 1. "机器人沙龙" must never appear.
		publish(xp, "人工智能讲座1", "人工智能讲座2", "人工智能讲座3", "人工智能讲座4", "人工智能讲座5", "人工智能讲座6",
				"人工智能讲座7", "人工智能讲座8", "人工智能讲座9", "人工智能讲座10", "人工智能讲座11", "机器人沙龙");
		LectureSearchActivity a = Robolectric.buildActivity(LectureSearchActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.city_list);
		final View progress = lv.findViewById(R.id.load_id);
		// With an empty box the search gives only the 请输入关键词 toast, and the list stays hidden.
		a.findViewById(R.id.search).performClick();
		assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
		assertFalse(lv.isShown());

		((EditText) a.findViewById(R.id.choose_school_search)).setText(" 人工智能 ");
		a.findViewById(R.id.search).performClick();
		// The list becomes visible only once a search has results, so this is the wait for the
		// first page.
		waitFor(() -> lv.isShown());
		List<String> found = titles(lv);
		assertEquals(10, found.size());
		// The last published match comes first.
		assertEquals("人工智能讲座11", found.get(0));
		// The footer's progress view load_id turning GONE marks the end of a page load, and more()
		// is given this as its wait.
		Runnable loaded = () -> waitFor(() -> progress.getVisibility() == View.GONE);
		// The first load-more answers 加载更多 and adds the eleventh match. The second finds nothing,
		// answers 没有更多了 and leaves the count at 11.
		assertEquals("加载更多", more(lv, loaded));
		found = titles(lv);
		assertEquals(11, found.size());
		for (String t : found)
			assertTrue(t, t.contains("人工智能讲座"));
		assertEquals("没有更多了", more(lv, loaded));
		assertEquals(11, titles(lv).size());
	}

	/**
	 * Builds a fresh activity, types the keyword and taps search. It returns only after the result
	 * list is shown, so it suits keywords that have matches.
	 */
	LectureSearchActivity searchFor(String keyword) {
		LectureSearchActivity a = Robolectric.buildActivity(LectureSearchActivity.class).setup().get();
		((EditText) a.findViewById(R.id.choose_school_search)).setText(keyword);
		a.findViewById(R.id.search).performClick();
		waitFor(() -> a.findViewById(R.id.city_list).isShown());
		return a;
	}

	@Test
	public void aRowDrawnAgainShowsItsNewMark() throws Exception {
		signUp("a@x.cn", "阿明");
		ListView lv = (ListView) searchFor("芯片").findViewById(R.id.city_list);
		// Passing a null convertView makes the adapter build a new row on each call. The later
		// getView calls therefore show what the adapter's data holds, while `row` is kept to tap
		// the mark again.
		View row = lv.getAdapter().getView(0, null, lv);
		row.findViewById(R.id.mark).performClick();
		waitFor(() -> "标记成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.jztp_40, icon(lv.getAdapter().getView(0, null, lv)));
		row.findViewById(R.id.mark).performClick();
		waitFor(() -> "已取消标记".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.jztp_42, icon(lv.getAdapter().getView(0, null, lv)));
	}

	/** A finger's tap: unlike performClick, it does nothing on a view that is not clickable. */
	static void touch(View v) {
		// Both events share one timestamp and the point (1,1). A View runs its click from a task
		// posted on ACTION_UP, so the main looper is idled to let that task run before returning.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aSecondSearchTapWhileTheFirstLoadsAddsNoRows() throws Exception {
		// No one signs up, so the search runs signed out.
		LectureSearchActivity a = Robolectric.buildActivity(LectureSearchActivity.class).setup().get();
		EditText box = (EditText) a.findViewById(R.id.choose_school_search);
		final ListView lv = (ListView) a.findViewById(R.id.city_list);
		box.setText("芯片");
		// touch is used instead of performClick because performClick would fire even if the button
		// had been made unclickable while the first search loads.
		touch(a.findViewById(R.id.search));
		box.setText("音乐会");
		touch(a.findViewById(R.id.search));
		waitFor(() -> lv.isShown());
		// The pause gives a late reply to the second tap time to arrive, so it would show up as
		// extra rows in the check below.
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(Arrays.asList("芯片设计入门"), titles(lv));
	}
}
