/*
 * Exercises Login against the backend. register() creates the account directly through Xp.doPost.
 * logIn() fills the form, taps the button and waits either for the activity to finish, when no
 * toast is given, or for that exact toast. The tests cover an empty and a wrong password, and a
 * padded mail that succeeds and stores the user in Xp and the preferences. They also cover the
 * redirect to Person_SetActivity for a user with no college, a stopped backend, and a gateway that
 * answers with something other than JSON.
 */
package com.example.xiaopangact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

/** Logging in from the home screen's login prompt (Login). */
public class LoginTest extends BackendTest {

	/**
	 * Sends the same fields as the sign-up form, with the fixed password abc123. An empty coId
	 * gives the user no college.
	 */
	private void register(String mail, String coId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("usrMail", mail);
		map.put("usrPwd", "abc123");
		map.put("rePwd", "abc123");
		map.put("usrName", "小红");
		map.put("schId", "67");
		map.put("coId", coId);
		map.put("usrYear", "2022");
		xp.doPost(xp.getString(R.string.data_url) + xp.getString(R.string.reg_url), map);
	}

	private void logIn(final Login login, String mail, String pwd, final String toast) {
		// Clearing the toasts first stops a toast with the same text from an earlier attempt from
		// satisfying the wait.
		ShadowToast.reset();
		((EditText) login.findViewById(R.id.login_et_uid)).setText(mail);
		((EditText) login.findViewById(R.id.login_et_psw)).setText(pwd);
		login.findViewById(R.id.login_btn_login).performClick();
		// A null toast means success is expected, and success is seen as the activity finishing.
		waitFor(() -> toast == null ? login.isFinishing() : toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logInFromTheHomeScreen() {
		register("hong@example.com", "6702");
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		home.get().findViewById(R.id.login_show).performClick();
		Intent intent = shadowOf(home.get()).getNextStartedActivity();
		Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
		// An empty password and a wrong one both give the user_mailpwd_none toast, and the screen
		// stays open.
		logIn(login, "hong@example.com", "", login.getString(R.string.user_mailpwd_none));
		logIn(login, "hong@example.com", "abc124", login.getString(R.string.user_mailpwd_none));
		assertFalse(login.isFinishing());
		// The mail is padded with spaces and the login still succeeds.
		logIn(login, " hong@example.com ", "abc123", null);
		// A successful login from the home screen just finishes and starts no other screen.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		assertEquals("小红", xp.getUsrName());
		// These names are expected for the registered schId 67 and coId 6702.
		assertEquals("数学与统计学院", xp.getUsrCoName());
		SharedPreferences sf = xp.getSharedPreferences(Xp.LOCAL_VALUE, Context.MODE_PRIVATE);
		assertEquals(1, sf.getLong("usrId", 0));
		assertEquals("华中科技大学", sf.getString("schName", null));
		// Pausing and resuming the home screen makes it show the stored user in its header and
		// switch to the login_hide area.
		home.pause().resume();
		assertEquals("小红", ((TextView) home.get().findViewById(R.id.user_name)).getText().toString());
		assertEquals("华中科技大学", ((TextView) home.get().findViewById(R.id.zhuce_2)).getText().toString());
		assertTrue(home.get().findViewById(R.id.login_hide).isShown());
	}

	@Test
	public void aUserWithoutACollegeIsAskedForIt() {
		// With an empty coId, a successful login opens Person_SetActivity with popTip set. That
		// screen in turn opens Cur_dialog_activity.
		register("hong@example.com", "");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		logIn(login, "hong@example.com", "abc123", null);
		Intent set = shadowOf(login).getNextStartedActivity();
		assertEquals(Person_SetActivity.class.getName(), set.getComponent().getClassName());
		assertTrue(set.getBooleanExtra("popTip", false));
		Person_SetActivity settings = Robolectric.buildActivity(Person_SetActivity.class, set).setup().get();
		assertEquals(Cur_dialog_activity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noAnswerShowsTheNetworkError() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// The backend is stopped before the attempt, so the request gets no answer.
		backend.stop();
		logIn(login, "hong@example.com", "abc123", login.getString(R.string.network_err));
		assertFalse(login.isFinishing());
	}

	@Test
	public void thePasswordGoesInTheBodyAndAPageThatIsNotJsonShowsTheNetworkError() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// From the asserts below, the gateway records the request path in seen[0] and the request
		// body in seen[1].
		final String[] seen = new String[2];
		HttpServer gateway = notJsonInstead(seen);
		try {
			logIn(login, "hong@example.com", "abc123", login.getString(R.string.network_err));
		} finally {
			// Stopping the gateway in finally frees it even when the wait fails.
			gateway.stop(0);
		}
		assertEquals("/app/login", seen[0]);
		assertTrue(seen[1].contains("usrPwd=abc123"));
		// After the failure the login button must be clickable again.
		assertTrue(login.findViewById(R.id.login_btn_login).isClickable());
	}
}
