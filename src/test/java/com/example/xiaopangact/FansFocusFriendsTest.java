/*
 * Tests the fans, focus and friends screens, which share one list layout. get calls a backend
 * endpoint, follow makes one user follow another, and addfan reads the addfan number that the home
 * endpoint reports for a user. open starts a screen with no extras, so it lists for whoever xp
 * holds as signed in, and then lays out its rows. shown gives the title and name/school for each
 * person row, and click taps a row and returns the visitUid of the profile it opened. The tests
 * build a small follow graph, page through eleven fans, show an empty list and a network failure,
 * and sign out while a list is still loading.
 */
package com.example.xiaopangact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Fans, focus and friends: MyFensiActivity, MyFocusActivity, MyFriendActivity. */
public class FansFocusFriendsTest extends BackendTest {

	private JSONObject get(int url, String... kv) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			map.put(kv[i], kv[i + 1]);
		// The URL is data_url followed by the endpoint string the resource id names, and the reply
		// is parsed as a JSON object.
		return new JSONObject(xp.doGet(xp.getString(R.string.data_url) + xp.getString(url), map));
	}

	/**
	 * visitUid is the user being followed and usrId the follower.
	 */
	private void follow(long fan, long user) throws Exception {
		get(R.string.friend_op_url, "visitUid", "" + user, "usrId", "" + fan);
	}

	private int addfan(long user) {
		// Any failure gives -1, which none of the callers' conditions accept, so a waitFor on
		// addfan asks again.
		try {
			return get(R.string.home_url, "usrId", "" + user).getInt("addfan");
		} catch (Exception e) {
			return -1; // a reply lost to the app's own call at the same moment: ask again
		}
	}

	/** Starts the screen as Person_InfActivity does and waits until its first reply is shown. */
	private Activity open(Class<? extends ListActivity> screen) {
		final Activity a = Robolectric.buildActivity(screen, new Intent(xp, screen)).setup().get();
		waitFor(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
		// populateItems lays out the rows that shown and click read, so a list that grows later
		// needs it called again, as after the load-more click.
		shadowOf((ListView) a.findViewById(R.id.mingxiao_lv)).populateItems();
		return a;
	}

	/** What the list shows: "title|name/school|..." for each row. */
	private String shown(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.mingxiao_lv);
		StringBuilder s = new StringBuilder(((TextView) a.findViewById(R.id.main_title)).getText());
		// The adapter's last row is not a person, so the loop stops one short; two fans give a
		// count of three.
		for (int i = 0; i < lv.getAdapter().getCount() - 1; i++)
			s.append("|").append(((TextView) lv.getChildAt(i).findViewById(R.id.name)).getText()).append("/")
					.append(((TextView) lv.getChildAt(i).findViewById(R.id.professional)).getText());
		return s.toString();
	}

	/** Clicks a row; the visitUid of the profile it opened. */
	private String click(Activity a, int pos) {
		ListView lv = (ListView) a.findViewById(R.id.mingxiao_lv);
		// The child at pos exists only because open laid the rows out.
		lv.performItemClick(lv.getChildAt(pos), pos, pos);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Other_InfActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("visitUid");
	}

	@Test
	public void fansFocusAndFriendsListOpenProfiles() throws Exception {
		// a signs up last and is the user whose lists are shown, and c's usrSex is set false.
		long b = signUp("b@xp.cn", "小白"), c = signUp("c@xp.cn", "小陈"), a = signUp("a@xp.cn", "阿明");
		get(R.string.user_info_usrl, "usrId", "" + c, "usrSex", "false");
		follow(b, a);
		follow(c, a);
		follow(a, b);
		// b and c follow a and a follows b, so a has 2 fans, 1 focus (b) and 1 friend (b, who
		// follows back).
		assertEquals(2, addfan(a));

		Activity fans = open(MyFensiActivity.class);
		// c followed after b and is listed first.
		assertEquals("我的粉丝|小陈/武汉大学|小白/武汉大学", shown(fans));
		ListView lv = (ListView) fans.findViewById(R.id.mingxiao_lv);
		// c, whose usrSex is false, gets the jz_06 icon and b gets jz_04.
		assertEquals(R.drawable.jz_06, shadowOf(lv.getChildAt(0).findViewById(R.id.sex).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.jz_04, shadowOf(lv.getChildAt(1).findViewById(R.id.sex).getBackground()).getCreatedFromResId());
		// After the fans list opens, addfan drops to 0; the wait allows for the app's own request
		// finishing later.
		waitFor(() -> addfan(a) == 0);
		assertEquals("" + c, click(fans, 0));
		assertEquals("" + b, click(fans, 1));

		Activity focus = open(MyFocusActivity.class);
		assertEquals("我的关注|小白/武汉大学", shown(focus));
		assertEquals("" + b, click(focus, 0));

		Activity friends = open(MyFriendActivity.class);
		assertEquals("我的好友|小白/武汉大学", shown(friends));
		assertEquals("" + b, click(friends, 0));
	}

	@Test
	public void listsPageShowNoneAndReportNetworkErrors() throws Exception {
		long a = signUp("a@xp.cn", "阿明");
		// Eleven followers is one more than the first page of ten.
		for (int i = 1; i <= 11; i++)
			follow(signUp("f" + i + "@xp.cn", "粉丝" + i), a);
		// z follows no one, which gives the empty focus list below.
		signUp("z@xp.cn", "新人");

		// The login reply from the backend makes a the signed-in user in xp again.
		xp.loginInit(get(R.string.login_url, "usrMail", "a@xp.cn", "usrPwd", "abc123"));
		Activity fans = open(MyFensiActivity.class);
		ListView lv = (ListView) fans.findViewById(R.id.mingxiao_lv);
		TextView more = (TextView) fans.findViewById(R.id.more_id);
		assertEquals(10, lv.getAdapter().getCount() - 1);
		assertEquals("加载更多", more.getText().toString());
		more.performClick();
		// The second page adds one row, and after another populateItems the oldest follower, 粉丝1,
		// is the eleventh.
		waitFor(() -> lv.getAdapter().getCount() - 1 == 11);
		shadowOf(lv).populateItems();
		assertEquals("粉丝1", ((TextView) lv.getChildAt(10).findViewById(R.id.name)).getText().toString());
		more.performClick();
		// A load with nothing left turns the footer text into 没有更多了.
		waitFor(() -> more.getText().toString().equals("没有更多了"));
		waitFor(() -> addfan(a) == 0);

		xp.loginInit(get(R.string.login_url, "usrMail", "z@xp.cn", "usrPwd", "abc123"));
		Activity focus = open(MyFocusActivity.class);
		assertEquals(View.VISIBLE, focus.findViewById(R.id.nodata).getVisibility());
		// An empty list hides the ListView and shows nodata instead.
		assertEquals(View.GONE, focus.findViewById(R.id.mingxiao_lv).getVisibility());

		backend.stop();
		// MyFriendActivity is built without an intent; with the backend down it reports the
		// failure and hides its loading view.
		final Activity friends = Robolectric.buildActivity(MyFriendActivity.class).setup().get();
		waitFor(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, friends.findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void fansThatLoadAfterSigningOutLeaveNoCrash() throws Exception {
		long a = signUp("a@xp.cn", "阿明");
		follow(signUp("b@xp.cn", "小白"), a);
		xp.loginInit(get(R.string.login_url, "usrMail", "a@xp.cn", "usrPwd", "abc123"));
		final Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		// The default handler records any exception thrown on other threads, and the array lets
		// the lambda write the result back.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			final Activity fans = Robolectric.buildActivity(MyFensiActivity.class).setup().get();
			xp.userQuit(); // before its reply is shown
			waitFor(() -> fans.findViewById(R.id.loading).getVisibility() == View.GONE);
			// The sleep leaves time for the reply's handling after the loading view hides, so a
			// late exception would still be caught.
			Thread.sleep(300);
			assertNull(crash[0]);
		} finally {
			// The earlier handler is restored even if an assertion fails.
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
	}
}
