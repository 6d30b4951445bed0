/*
 * Registers through Register, reaching school and college through the Choose_city, Choose_school
 * and Choose_college screens. pick builds each chooser from the intent the previous screen
 * started, so the chain passes its extras along, such as sch_id. register clears the toasts,
 * presses the button and waits for either a given toast or the screen finishing. The tests cover
 * one success from the login link, a refusal toast per bad input, an unknown school, a stopped
 * backend, and a reply that is not JSON.
 */
package com.example.xiaopangact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registering (Register), with school, college and year picked through their choosers. */
public class RegisterTest extends BackendTest {

	/** Starts the chooser, waits for its list and picks the row of that name; returns what it starts. */
	private Intent pick(Class<? extends Activity> screen, Intent intent, String name) {
		// Choose_school and Choose_college share the school_loading and school_list ids; only
		// Choose_city uses the city ones. The return is null when the chooser starts nothing, as
		// Choose_college does here.
		final Activity chooser = Robolectric.buildActivity(screen, intent).setup().get();
		final boolean city = screen == Choose_city.class;
		waitFor(() -> chooser.findViewById(city ? R.id.city_loading : R.id.school_loading).getVisibility() == View.GONE);
		ListView list = (ListView) chooser.findViewById(city ? R.id.city_list : R.id.school_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// contentEquals compares the row's CharSequence without first turning it into a
			// String.
			if (name.contentEquals(((TextView) row.findViewById(R.id.adapter_list)).getText())) {
				list.performItemClick(row, i, i);
			}
		}
		return shadowOf(chooser).getNextStartedActivity();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private void register(final Register reg, final String toast) {
		// The reset stops a matching toast left over from an earlier press from satisfying the
		// wait. A null toast means waiting for the screen to finish.
		ShadowToast.reset();
		reg.findViewById(R.id.zhuce_btn_zhuce).performClick();
		waitFor(() -> toast == null ? reg.isFinishing() : toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerFromTheLoginScreen() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		TextView link = (TextView) login.findViewById(R.id.zzz);
		((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
		assertTrue(login.isFinishing());
		ActivityController<Register> controller = Robolectric.buildActivity(Register.class, shadowOf(login).getNextStartedActivity()).setup();
		Register reg = controller.get();

		reg.findViewById(R.id.zhuce_et_school).performClick();
		Intent intent = pick(Choose_city.class, shadowOf(reg).getNextStartedActivity(), "武汉");
		intent = pick(Choose_school.class, intent, "武汉大学");
		// The chosen school reaches the college chooser as sch_id "65".
		assertEquals("65", intent.getStringExtra("sch_id"));
		assertNull(pick(Choose_college.class, intent, "计算机学院"));
		assertTrue(Choose_city.instance.isFinishing());
		assertTrue(Choose_school.instance.isFinishing());
		// The form goes through pause and resume before its school and college fields are checked.
		controller.pause().resume();
		assertEquals("武汉大学", ((EditText) reg.findViewById(R.id.zhuce_et_school)).getText().toString());
		assertEquals("计算机学院", ((EditText) reg.findViewById(R.id.zhuce_et_college)).getText().toString());

		type(reg, R.id.zhuce_et_youxiang, "ming@example.com");
		type(reg, R.id.zhuce_et_psw, "abc123");
		type(reg, R.id.zhuce_et_queren, "abc123");
		type(reg, R.id.zhuce_et_name, "小明");
		// forgot the year
		register(reg, "请选择入学时间");
		reg.findViewById(R.id.zhuce_et_year).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.year)).setValue(2023);
		picker.findViewById(R.id.btn_datetime_sure).performClick();
		assertEquals("2023", ((EditText) reg.findViewById(R.id.zhuce_et_year)).getText().toString());
		assertFalse(picker.isShowing());
		register(reg, null);

		// The new user gets id 1, the first in the backend.
		assertEquals(Long.valueOf(1), xp.getUsrId());
		assertEquals("小明", xp.getUsrName());
		assertEquals("计算机学院", xp.getUsrCoName());
		assertEquals(Integer.valueOf(2023), xp.getUsrYear());
		assertEquals("武汉", xp.getUsrCityName());
	}

	@Test
	public void eachRefusalShowsItsToast() throws Exception {
		Register reg = Robolectric.buildActivity(Register.class).setup().get();
		// With every field empty, the college check is the first refusal.
		register(reg, "请选择学院");
		signUp("taken@example.com", "先来");
		// Signing out leaves the taken address in the backend while the form registers a new user.
		xp.userQuit();
		type(reg, R.id.zhuce_et_year, "2023");
		String[][] cases = { // mail, password, again, name, toast
				{ "", "abc123", "abc123", "小明", "reg_mail_empty" },
				{ "ming@", "abc123", "abc123", "小明", "reg_mail_format" },
				{ "Taken@example.com", "abc123", "abc123", "小明", "reg_mail_exist" },
				{ "ming@example.com", "abc12", "abc12", "小明", "reg_pwd_length" },
				{ "ming@example.com", "abc_123", "abc_123", "小明", "reg_pwd_format" },
				{ "ming@example.com", "abc123", "abc124", "小明", "reg_pwd_confirm" },
				{ "ming@example.com", "abc123", "abc123", " ", "reg_name_confirm" } };
		for (String[] c : cases) {
			type(reg, R.id.zhuce_et_youxiang, c[0]);
			type(reg, R.id.zhuce_et_psw, c[1]);
			type(reg, R.id.zhuce_et_queren, c[2]);
			type(reg, R.id.zhuce_et_name, c[3]);
			register(reg, reg.getString(reg.getResources().getIdentifier(c[4], "string", reg.getPackageName())));
		}
		type(reg, R.id.zhuce_et_name, "小明");
		// A school id of 999 gives the school_empty refusal.
		xp.setSchId(999L);
		register(reg, reg.getString(R.string.school_empty));
		// With the backend stopped the network toast shows, the screen stays open and no user is
		// signed in.
		backend.stop();
		register(reg, reg.getString(R.string.network_err));
		assertFalse(reg.isFinishing());
		assertNull(xp.getUsrId());
	}

	@Test
	public void aReplyThatIsNoJsonShowsTheNetworkError() throws Exception {
		Register reg = Robolectric.buildActivity(Register.class).setup().get();
		signUp("taken@example.com", "先来");
		xp.userQuit();
		type(reg, R.id.zhuce_et_year, "2023");
		// The server returned by notJsonInstead answers with something other than JSON, and the
		// form shows network_err with the button clickable again. It is stopped in finally so it
		// does not outlive the test.
		HttpServer busy = notJsonInstead(new String[2]);
		try {
			register(reg, reg.getString(R.string.network_err));
			assertTrue(reg.findViewById(R.id.zhuce_btn_zhuce).isClickable());
		} finally {
			busy.stop(0);
		}
	}
}
