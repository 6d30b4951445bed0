/*
 * Publishes activities straight to act_save_url, then opens MyActActivity from the home screen's
 * published count. It reads rows through PublishTest.titles and through newly drawn adapter views.
 * The tests check the order, the hidden mark and the two-line time, and that a tap opens
 * LectureInfActivity. They check that cancelling a delete keeps the row and confirming it removes
 * the activity from the server. They also check the empty state, paging with the load-more footer,
 * deleting every row one by one, and a row drawn before an earlier delete.
 */
package com.example.xiaopangact;

import static com.example.xiaopangact.PublishTest.stored;
import static com.example.xiaopangact.PublishTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** My activities (MyActActivity): what the user published; delete asks, deletes and reloads. */
public class MyActTest extends BackendTest {

	/** Publishes as PubStepActivity sends it. */
	private void publish(String title, String begin) {
		// The body is a list holding one map, and the server answers "1" when it saves the
		// activity.
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", title);
		map.put("beginHours", begin);
		map.put("userId", xp.getUsrId().toString());
		map.put("typeId", "149");
		map.put("level", "2");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		list.add(map);
		assertEquals("1", xp.doPost(xp.getString(R.string.data_url) + xp.getString(R.string.act_save_url), list));
	}

	private MyActActivity openFromHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home screen's published count starts MyActActivity. Building the activity from that
		// same intent keeps any extras it carries.
		main.findViewById(R.id.inf_fabu_num).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(MyActActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(MyActActivity.class, i).setup().get();
	}

	private static View row(MyActActivity my, int position) {
		ListView lv = (ListView) my.findViewById(R.id.mingxiao_lv);
		// A null convertView gives a new row each time, drawn from the adapter's current data.
		return lv.getAdapter().getView(position, null, lv);
	}

	@Test
	public void myActivitiesAndDelete() throws Exception {
		signUp("mine@example.com", "小刚");
		publish("围棋讲座", "2030-04-01 14:00");
		publish("诗歌朗诵会", "2030-04-02 19:00");
		final MyActActivity my = openFromHome();
		waitFor(() -> titles(my).size() == 2);
		assertEquals("[诗歌朗诵会, 围棋讲座]", titles(my).toString());
		// The user's own activities hide the mark button.
		assertEquals(View.GONE, row(my, 0).findViewById(R.id.mark).getVisibility());
		// A begin time of "2030-04-02 19:00" is shown as the year, a line break, then month-day.
		assertEquals("2030\n04-02", ((TextView) row(my, 0).findViewById(R.id.time)).getText().toString());

		ListView lv = (ListView) my.findViewById(R.id.mingxiao_lv);
		lv.performItemClick(row(my, 1), 1, 1);
		Intent info = shadowOf(my).getNextStartedActivity();
		assertEquals(LectureInfActivity.class.getName(), info.getComponent().getClassName());
		// act_id carries the stored id of the tapped activity as a string.
		assertEquals(stored(backend, "围棋讲座", "id").toString(), info.getStringExtra("act_id"));

		row(my, 1).findViewById(R.id.text_del).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除这条活动信息么?", shadowOf(ask).getMessage().toString());
		// Cancelling closes the dialog and keeps both activities.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !ask.isShowing());
		assertEquals(2, titles(my).size());

		row(my, 1).findViewById(R.id.text_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> titles(my).size() == 1);
		assertEquals("诗歌朗诵会", titles(my).get(0));
		// Once deleted, the backend no longer holds an id for 围棋讲座.
		assertNull(stored(backend, "围棋讲座", "id"));
	}

	@Test
	public void emptyListPagesAndDeletingTheLast() throws Exception {
		signUp("mine@example.com", "小刚");
		final MyActActivity empty = openFromHome();
		waitFor(() -> empty.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		// When the list is empty the spinner is hidden and only nodata shows.
		assertEquals(View.GONE, empty.findViewById(R.id.loading).getVisibility());

		for (int i = 1; i <= 11; i++) {
			// Eleven activities with zero-padded days, for example "2030-04-01 10:00", give one
			// full page of 10 and a second page of 1.
			publish("活动" + i, String.format("2030-04-%02d 10:00", i));
		}
		final MyActActivity my = openFromHome();
		waitFor(() -> titles(my).size() == 10);
		assertEquals("活动11", titles(my).get(0));
		// The load-more footer comes from getLoadMore, not from the list's rows.
		final TextView more = (TextView) my.getLoadMore().findViewById(R.id.more_id);
		more.performClick();
		waitFor(() -> titles(my).size() == 11);
		more.performClick();
		waitFor(() -> "没有更多了".equals(more.getText().toString()));
		assertEquals(11, titles(my).size());

		// Each delete reloads the list with only its first page. For example, left=11 gives n=10
		// and 10 rows, and left=5 gives n=4 and 4 rows. Waiting for the spinner to hide as well
		// keeps the next tap from landing mid-reload.
		for (int left = 11; left > 0; left--) {
			row(my, 0).findViewById(R.id.text_del).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			final int n = left - 1;
			waitFor(() -> titles(my).size() == Math.min(n, 10) && my.findViewById(R.id.loading).getVisibility() == View.GONE);
		}
		assertEquals(View.VISIBLE, my.findViewById(R.id.nodata).getVisibility());
	}

	@Test
	public void aRowDrawnBeforeAnEarlierDeleteDeletesItsOwnActivity() throws Exception {
		signUp("mine@example.com", "小刚");
		publish("围棋讲座", "2030-04-01 14:00");
		publish("诗歌朗诵会", "2030-04-02 19:00");
		publish("书法展", "2030-04-03 10:00");
		final MyActActivity my = openFromHome();
		waitFor(() -> titles(my).size() == 3);
		// The view for row 1, 诗歌朗诵会, is drawn while three rows exist. After row 0 is deleted the
		// rows shift, and this old view must still delete its own activity, leaving 围棋讲座.
		View poems = row(my, 1);
		row(my, 0).findViewById(R.id.text_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> titles(my).size() == 2);
		poems.findViewById(R.id.text_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> titles(my).size() == 1);
		assertEquals("围棋讲座", titles(my).get(0));
	}
}
