/*
 * Checks MainActivity's side menu: opening and closing it, the screen each row starts, and logging
 * out through a confirming AlertDialog. start waits until check_update is clickable before any
 * step runs. opened clicks a row and takes the next started intent off Robolectric's queue, so
 * consecutive calls each see only their own row's activity. The logout test sets fan and focus
 * counts before start so the menu has numbers to clear.
 */
package com.example.xiaopangact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** MainActivity's side menu: its rows, and logging out from it. */
public class SideMenuTest extends BackendTest {

	private MainActivity start() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Steps begin only once check_update has become clickable.
		waitFor(() -> main.findViewById(R.id.check_update).isClickable());
		return main;
	}

	private static String opened(MainActivity main, int row) {
		// Reading the next started activity also removes it from the queue, so the next call sees
		// only what its own row started.
		main.findViewById(row).performClick();
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void opensClosesAndEachRowOpensItsScreen() throws Exception {
		MainActivity main = start();
		View menu = main.findViewById(R.id.homepage);
		// The menu starts hidden, main_exit shows it, and tapping the homepage view hides it
		// again. The out row is hidden while signed out.
		assertFalse(menu.isShown());
		main.findViewById(R.id.main_exit).performClick();
		assertTrue(menu.isShown());
		assertFalse(main.findViewById(R.id.out).isShown());
		main.findViewById(R.id.homepage).performClick();
		assertFalse(menu.isShown());

		main.findViewById(R.id.main_exit).performClick();
		assertEquals(Choose_city.class.getName(), opened(main, R.id.choose_school));
		// signed out: user info asks for a login first
		assertEquals(Login.class.getName(), opened(main, R.id.user_info));
		assertEquals(FeedBackActivity.class.getName(), opened(main, R.id.feedback));
		assertEquals(AppActivity.class.getName(), opened(main, R.id.reconmmend));
		assertEquals(AboutActivity.class.getName(), opened(main, R.id.about));
		signUp("ming@example.com", "小明");
		// The same row opens Person_InfActivity once a user is signed in, so sign-in state is
		// checked at the click and not at start.
		assertEquals(Person_InfActivity.class.getName(), opened(main, R.id.user_info));
	}

	@Test
	public void logOutAfterConfirming() throws Exception {
		signUp("ming@example.com", "小明");
		// Set before start so the side menu shows the fan count, 3.
		xp.setFan(3);
		xp.setFocus(2);
		MainActivity main = start();
		assertEquals("3", ((TextView) main.findViewById(R.id.inf_fensi_num)).getText().toString());
		main.findViewById(R.id.main_exit).performClick();
		assertTrue(main.findViewById(R.id.out).isShown());
		// a slip: the dialog is cancelled and nothing changes
		main.findViewById(R.id.out).performClick();
		// The negative button leaves login_hide shown and the user still signed in.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(main.findViewById(R.id.login_hide).isShown());
		assertEquals(Long.valueOf(1), xp.getUsrId());

		main.findViewById(R.id.out).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出登录吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button left on the main looper before the views are checked.
		shadowOf(main.getMainLooper()).idle();
		assertFalse(main.findViewById(R.id.homepage).isShown());
		assertTrue(main.findViewById(R.id.login_show).isShown());
		assertFalse(main.findViewById(R.id.login_hide).isShown());
		// All three counts are reset to "0", and usrId is gone from the LOCAL_VALUE preferences.
		for (int id : new int[] { R.id.inf_guanzhu_num, R.id.inf_fensi_num, R.id.inf_fabu_num }) {
			assertEquals("0", ((TextView) main.findViewById(id)).getText().toString());
		}
		assertNull(xp.getUsrId());
		assertFalse(xp.getSharedPreferences(Xp.LOCAL_VALUE, Context.MODE_PRIVATE).contains("usrId"));
		// the school chosen stays
		assertEquals("武汉大学", ((TextView) main.findViewById(R.id.zhuce_2)).getText().toString());
	}
}
