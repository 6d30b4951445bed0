/*
 * Drives the personal-center screen against a running backend. Setup posts follow, letter and
 * visit calls through Xp.doPost, then opens the screen the way MainActivity starts it. The test
 * waits for the asynchronous load to fill the visitor caption before checking counts, badges, the
 * visitor grid and the activity each row starts. The second test changes name and sex on the
 * backend only: it checks that the screen copies them into Xp and hides zero badges, and that with
 * the backend stopped it toasts the network error but keeps the cached name.
 */
package com.example.xiaopangact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Personal center (Person_InfActivity): the backend's name, counts and badges, and where its rows lead. */
public class PersonCenterTest extends BackendTest {

	@Test
	public void showsCountsAndBadgesAndOpensItsRows() throws Exception {
		long fan = signUp("ming@example.cn", "小明");
		// The screen later shows this second account, so the last signUp is the one the center
		// presents.
		long me = signUp("hong@example.cn", "小红");
		// 小明 follows 小红 (a notice and a new fan), writes her a letter and looks at her profile; she follows him back
		call(R.string.friend_op_url, "usrId", fan, "visitUid", me);
		call(R.string.sixin_save_url, "usrId", fan, "ids", me, "letterContent", "明天一起听讲座吗");
		call(R.string.visit_url, "usrId", fan, "visitUid", me);
		call(R.string.friend_op_url, "usrId", me, "visitUid", fan);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_exit).performClick();
		main.findViewById(R.id.user_info).performClick();
		// The center is built from the intent that the user_info click started, so it receives
		// whatever extras MainActivity puts there.
		final Person_InfActivity center = Robolectric.buildActivity(Person_InfActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The load runs off the main thread, so every assertion below waits on the caption first;
		// one visit call gives the count 1.
		waitFor(() -> text(center, R.id.tex_04).equals("最近来访(1)"));
		assertEquals("小红", text(center, R.id.user_name));
		assertEquals("武汉大学", text(center, R.id.school_name));
		// One follow each way gives 1 followed and 1 fan; nothing was published, so the third
		// count is 0.
		assertEquals("1", text(center, R.id.inf_guanzhu_num));
		assertEquals("1", text(center, R.id.inf_fensi_num));
		assertEquals("0", text(center, R.id.inf_fabu_num));
		// Each badge reads (1) after one follow notice, one letter and one follow-back.
		assertEquals("(1)", text(center, R.id.mes_num));
		assertEquals("(1)", text(center, R.id.sixin_num));
		assertEquals("(1)", text(center, R.id.friend_num));
		assertEquals(1, (int) xp.getFan());

		GridView grid = center.findViewById(R.id.GridView);
		// populateItems lays out the grid's children; without it getChildAt(0) would be null.
		shadowOf(grid).populateItems();
		assertEquals("小明", ((TextView) grid.getChildAt(0).findViewById(R.id.ItemText)).getText().toString());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent visitors = shadowOf(center).getNextStartedActivity();
		// The visitor tile opens the list of the signed-in user's visitors, so visitUid carries
		// her id, not the visitor's.
		assertEquals(String.valueOf(me), visitors.getStringExtra("visitUid"));
		UserVisitorActivity list = Robolectric.buildActivity(UserVisitorActivity.class, visitors).setup().get();
		final ListView rows = list.findViewById(R.id.mingxiao_lv);
		// The first row is read only once the adapter holds more than one entry.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
		shadowOf(rows).populateItems();
		assertEquals("小明", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());

		// notices: MyMesActivity on its second feed (flag false); letters: its first (no flag)
		assertFalse(assertOpens(center, R.id.mymes, MyMesActivity.class).getBooleanExtra("flag", true));
		assertFalse(assertOpens(center, R.id.mysixin, MyMesActivity.class).hasExtra("flag"));
		assertOpens(center, R.id.myfriend, MyFriendActivity.class);
		assertOpens(center, R.id.inf_fensi, MyFensiActivity.class);
		// For follows the number itself is the tap target, while fans use their row.
		assertOpens(center, R.id.inf_guanzhu_num, MyFocusActivity.class);
		assertOpens(center, R.id.inf_fabu, MyActActivity.class);
		assertOpens(center, R.id.edit, Person_SetActivity.class);
		center.findViewById(R.id.exit).performClick();
		assertTrue(center.isFinishing());
	}

	@Test
	public void takesTheBackendsChangesHidesEmptyBadgesAndReportsNoAnswer() throws Exception {
		long me = signUp("hong@example.cn", "小红");
		// changed elsewhere: the backend now has another name and sex than the cached ones
		Map<String, String> change = new HashMap<String, String>();
		// This post goes straight to the backend, so Xp still caches the signup name and sex until
		// the screen reloads.
		change.put("usrId", String.valueOf(me));
		change.put("usrName", "红红");
		change.put("usrSex", "false");
		xp.doPost(xp.getString(R.string.data_url) + xp.getString(R.string.user_info_usrl), change);

		final Person_InfActivity center = Robolectric.buildActivity(Person_InfActivity.class).setup().get();
		waitFor(() -> text(center, R.id.user_name).equals("红红"));
		assertEquals("红红", xp.getUsrName());
		assertFalse(xp.getUsrSex());
		ImageView sex = center.findViewById(R.id.user_sex);
		// The sex icon is compared by the resource its bitmap was decoded from: jz_06 for usrSex
		// false.
		assertEquals(R.drawable.jz_06, shadowOf(((BitmapDrawable) sex.getDrawable()).getBitmap()).getCreatedFromResId());
		// Zero counts hide each badge instead of showing (0).
		for (int badge : new int[] { R.id.mes_num, R.id.sixin_num, R.id.friend_num })
			assertEquals(View.GONE, center.findViewById(badge).getVisibility());
		assertEquals("最近来访(0)", text(center, R.id.tex_04));

		backend.stop();
		// The reset clears earlier toasts, so the wait below can only be met by the offline
		// screen's toast.
		ShadowToast.reset();
		final Person_InfActivity offline = Robolectric.buildActivity(Person_InfActivity.class).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(xp.getString(R.string.network_err), ShadowToast.getTextOfLatestToast());
		// The failed load leaves the name cached in Xp from the first screen.
		assertEquals("红红", text(offline, R.id.user_name));
	}

	/**
	 * kv alternates key and value; values go through String.valueOf, so call(url, "usrId", 7L)
	 * posts {usrId=7}. An odd count throws ArrayIndexOutOfBoundsException and a non-String key
	 * throws ClassCastException.
	 */
	private void call(int url, Object... kv) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			map.put((String) kv[i], String.valueOf(kv[i + 1]));
		xp.doPost(xp.getString(R.string.data_url) + xp.getString(url), map);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent assertOpens(android.app.Activity a, int row, Class<?> screen) {
		a.findViewById(row).performClick();
		// getNextStartedActivity removes the intent it returns, so each click is checked against
		// its own intent; if the click started nothing, next is null and getComponent throws.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}
}
