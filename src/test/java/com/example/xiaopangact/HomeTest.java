/*
 * Tests start-up and the home screen. start builds MainActivity and waits until check_update is
 * clickable, and text reads a TextView's string. The tests check a signed-out start, then a start
 * that reads what an earlier session left in the LOCAL_VALUE preferences, then that entries
 * needing a user send a signed-out user to Login, and finally that back asks for confirmation
 * before leaving.
 */
package com.example.xiaopangact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start and the home screen (Xp, MainActivity). */
public class HomeTest extends BackendTest {

	private MainActivity start() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The checks on the version check's dialog and toast run only after this wait.
		waitFor(() -> main.findViewById(R.id.check_update).isClickable());
		return main;
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void startsWithItsSavedStateAndQuietVersionCheck() {
		MainActivity main = start();
		assertTrue(main.findViewById(R.id.login_show).isShown());
		assertFalse(main.findViewById(R.id.login_hide).isShown());
		// A signed-out start shows login_show and a fans count of 0.
		assertEquals("0", text(main, R.id.inf_fensi_num));
		// no school yet: 本校讲座 sends the user to choose one
		main.findViewById(R.id.benxiao).performClick();
		assertEquals(Choose_city.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// what an earlier session left behind, read again when the app starts
		xp.getSharedPreferences(Xp.LOCAL_VALUE, Context.MODE_PRIVATE).edit().putLong("usrId", 7).putString("usrName", "小胖")
				.putBoolean("usrSex", false).putLong("schId", 67).putString("schName", "华中科技大学")
				.putString("usrSchName", "武汉大学").putInt("focus", 2).putInt("fan", 5).putInt("pub", 1).commit();
		// Runs the application's onCreate again so xp reads the values written above, as it would
		// on a new start.
		xp.onCreate();
		main = start();
		assertEquals("华中科技大学", text(main, R.id.zhuce_2));
		assertEquals("小胖", text(main, R.id.user_name));
		// zhuce_2 shows the chosen school from schName, while school_name shows the user's own
		// school from usrSchName.
		assertEquals("武汉大学", text(main, R.id.school_name));
		assertTrue(main.findViewById(R.id.login_hide).isShown());
		// With a saved usrId the user counts as signed in, so login_hide shows and login_show is
		// GONE.
		assertEquals(View.GONE, main.findViewById(R.id.login_show).getVisibility());
		// focus, fan and pub appear as the guanzhu, fensi and fabu counts.
		assertEquals("2", text(main, R.id.inf_guanzhu_num));
		assertEquals("5", text(main, R.id.inf_fensi_num));
		assertEquals("1", text(main, R.id.inf_fabu_num));
		// nothing newer than the app's version 6: no dialog, no toast of the check
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The latest toast may be anything except the version_unchange message.
		assertFalse(main.getString(R.string.version_unchange).equals(ShadowToast.getTextOfLatestToast()));
		main.findViewById(R.id.benxiao).performClick();
		// With a school chosen, 本校讲座 opens the lecture list instead of the city chooser.
		assertEquals(UniversityLecturesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void entriesNeedingAUserSendASignedOutUserToLogin() {
		MainActivity main = start();
		int[] entries = { R.id.login_show, R.id.user_img, R.id.inf_guanzhu_num, R.id.inf_guanzhu, R.id.inf_fensi_num,
				R.id.inf_fensi, R.id.inf_fabu_num, R.id.inf_fabu, R.id.act, R.id.mes, R.id.shoucang };
		for (int id : entries) {
			main.findViewById(id).performClick();
			// getNextStartedActivity takes the intent off the queue, so each pass of the loop sees
			// only its own click's intent.
			assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// open to all
		main.findViewById(R.id.mingxiao).performClick();
		assertEquals(PrestigiousLecturesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backAsksFirstAndOnlyTheConfirmationLeaves() {
		MainActivity main = start();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The key is sent down and then up, and idling the main looper runs the posted work that
		// shows the dialog.
		shadowOf(main.getMainLooper()).idle();
		// Back alone does not finish the screen.
		assertFalse(main.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(main.getMainLooper()).idle();
		// Only the positive button finishes the activity.
		assertTrue(main.isFinishing());
	}
}
