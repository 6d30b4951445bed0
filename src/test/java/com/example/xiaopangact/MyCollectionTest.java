/*
 * Marks activities through mark_act_url, counts a user's marks through my_mark_huodong_url, and
 * opens MyCollectionActivity from the home screen's shoucang button. The first test lists two
 * marked activities and toggles a row's mark three times. It checks the icon (jztp_40 marked,
 * jztp_42 unmarked), the toast and the server's count, and that fabu opens PubStepActivity. The
 * second test shows nodata for an empty collection. It then checks the failure toasts when the
 * activity has been deleted by its publisher and when the backend is stopped, and that the icon
 * stays marked.
 */
package com.example.xiaopangact;

import static com.example.xiaopangact.PublishTest.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** My collection (MyCollectionActivity): the marked activities; unmark from a row. */
public class MyCollectionTest extends BackendTest {

	/** Marks or unmarks as the lists send it; returns the reply's code. */
	private int toggle(String actId) throws Exception {
		// The same request flips the mark, and marking answers code 1.
		Map<String, String> map = new HashMap<String, String>();
		map.put("markId", actId);
		map.put("usrId", xp.getUsrId().toString());
		return new JSONObject(xp.doGet(xp.getString(R.string.data_url) + xp.getString(R.string.mark_act_url), map)).getInt("code");
	}

	private int markedCount() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("usrId", xp.getUsrId().toString());
		JSONObject o = new JSONObject(xp.doGet(xp.getString(R.string.data_url) + xp.getString(R.string.my_mark_huodong_url), map));
		// When a reply has no data key, the count is taken as 0.
		return o.has("data") ? o.getJSONArray("data").length() : 0;
	}

	private MyCollectionActivity openFromHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.shoucang).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(MyCollectionActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(MyCollectionActivity.class, i).setup().get();
	}

	private static View row(MyCollectionActivity c, int position) {
		ListView lv = (ListView) c.findViewById(R.id.mingxiao_lv);
		return lv.getAdapter().getView(position, null, lv);
	}

	private static int icon(View row) {
		// The id of the drawable resource the mark image was made from.
		return shadowOf(((ImageView) row.findViewById(R.id.mark_img)).getDrawable()).getCreatedFromResId();
	}

	private void tapMark(final View row) {
		// Clearing first means that any toast seen belongs to this tap.
		ShadowToast.reset();
		row.findViewById(R.id.mark).performClick();
		// The wait also needs the mark to be clickable again, so the row's request must have
		// finished.
		waitFor(() -> ShadowToast.shownToastCount() > 0 && row.findViewById(R.id.mark).isClickable());
	}

	@Test
	public void markedActivitiesAndUnmark() throws Exception {
		signUp("fav@example.com", "小丽");
		assertEquals(1, toggle("9"));
		assertEquals(1, toggle("14"));
		final MyCollectionActivity c = openFromHome();
		waitFor(() -> titles(c).size() == 2);
		assertEquals("[社团招新日, 珞珈山下话人生]", titles(c).toString());
		View row = row(c, 1);
		assertEquals(R.drawable.jztp_40, icon(row));

		tapMark(row);
		assertEquals("已取消标记", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.jztp_42, icon(row));
		// A newly drawn row also shows the unmarked icon, so the adapter's data changed and not
		// only the old view.
		assertEquals(R.drawable.jztp_42, icon(row(c, 1)));
		assertEquals(1, markedCount());
		tapMark(row);
		assertEquals("标记成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.jztp_40, icon(row));
		assertEquals(2, markedCount());
		// The third tap unmarks again, and the count falls back to 1.
		tapMark(row);
		assertEquals(1, markedCount());

		c.findViewById(R.id.fabu).performClick();
		assertEquals(PubStepActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unmarkFailures() throws Exception {
		signUp("fav@example.com", "小丽");
		final MyCollectionActivity empty = openFromHome();
		waitFor(() -> empty.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);

		// an activity its publisher deletes while it shows here
		long owner = signUp("owner@example.com", "发布者");
		Map<String, String> act = new HashMap<String, String>();
		act.put("title", "毕业舞会");
		act.put("beginHours", "2030-06-01 19:00");
		act.put("userId", String.valueOf(owner));
		act.put("typeId", "154");
		assertEquals("1", xp.doPost(xp.getString(R.string.data_url) + xp.getString(R.string.act_save_url), act));
		// signUp again so that a different user marks the owner's activity.
		signUp("fav2@example.com", "小丽");
		toggle("16");
		toggle("9");
		final MyCollectionActivity c = openFromHome();
		waitFor(() -> titles(c).size() == 2);
		assertEquals("毕业舞会", titles(c).get(1));
		Map<String, String> del = new HashMap<String, String>();
		del.put("usrId", String.valueOf(owner));
		del.put("lifeId", "16");
		// The owner deletes the activity through del_act_url while its row is still on screen. The
		// next tap on that row then gets the 操作失败 toast.
		xp.doGet(xp.getString(R.string.data_url) + xp.getString(R.string.del_act_url), del);
		tapMark(row(c, 1));
		assertEquals("操作失败，请稍后重试", ShadowToast.getTextOfLatestToast());

		View row = row(c, 0);
		// With the backend stopped, the tap gives the network toast and the row keeps its marked
		// icon.
		backend.stop();
		tapMark(row);
		assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.jztp_40, icon(row));
	}
}
