/*
 * Runs the settings screen end to end. Nickname, sex, enrolment year, avatar and college are each
 * changed through their dialog or chooser, and each change is awaited in Xp. A final login
 * confirms the backend stored the same values and serves the uploaded bytes. An avatar pick is
 * simulated by registering Picked under the "picked" authority and sending a content Uri into the
 * activity's pending result; Picked answers any query with one DATA row holding the path in its
 * static field. The second test covers a non-image file, a cancelled pick, a cancelled year picker
 * and a sex toggle with the backend stopped.
 */
package com.example.xiaopangact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Personal settings (Person_SetActivity): each edit reaches the backend and comes back into Xp. */
public class PersonSetTest extends BackendTest {

	@Test
	public void eachEditReachesTheBackendAndXp() throws Exception {
		signUp("hong@example.cn", "小红");
		ActivityController<Person_SetActivity> screen = Robolectric.buildActivity(Person_SetActivity.class).setup();
		final Person_SetActivity set = screen.get();
		// Name, college and year start as the screen reads them from Xp right after signUp.
		assertEquals("小红", text(set, R.id.request_switch));
		assertEquals("计算机学院", text(set, R.id.department));
		assertEquals("2024", text(set, R.id.time));

		// a blank nickname is only shown, then a real one is stored
		rename(set, "   ");
		// A whitespace-only name is shown trimmed to empty while Xp keeps the old name.
		assertEquals("", text(set, R.id.request_switch));
		assertEquals("小红", xp.getUsrName());
		// The surrounding spaces are trimmed before storing, so Xp ends up with the bare name.
		rename(set, " 红红 ");
		waitFor(() -> "红红".equals(xp.getUsrName()));

		set.findViewById(R.id.sex_switch).performClick();
		// Sex starts true after signUp (the second test asserts it stays true), so one click flips
		// it to false.
		waitFor(() -> !xp.getUsrSex());

		set.findViewById(R.id.rela_11).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		NumberPicker years = picker.findViewById(R.id.year);
		// The minimum year is chosen, so the test reads the year back from the screen instead of
		// hard-coding it.
		years.setValue(years.getMinValue());
		picker.findViewById(R.id.btn_datetime_sure).performClick();
		final int year = Integer.parseInt(text(set, R.id.time));
		waitFor(() -> xp.getUsrYear() == year);

		// the avatar before the college: the college's two updates on resume would clear a picture
		// picked while they are still out
		File png = File.createTempFile("avatar", ".png");
		Files.write(png.toPath(), Files.readAllBytes(Paths.get("res/drawable/jzxq.png")));
		pick(set, png);
		// The uploading toast appears as soon as the result is delivered; the uploaded toast and
		// /upload/ path arrive after the request returns.
		assertEquals(xp.getString(R.string.img_uploading), ShadowToast.getTextOfLatestToast());
		waitFor(() -> xp.getUsrPic().startsWith("/upload/"));
		waitFor(() -> xp.getString(R.string.img_uploaded).equals(ShadowToast.getTextOfLatestToast()));

		set.findViewById(R.id.rela_10).performClick();
		// Pausing the settings screen before the chooser runs lets screen.resume() below run the
		// screen's resume path, where the picked college is applied.
		screen.pause();
		Choose_college colleges = Robolectric.buildActivity(Choose_college.class, shadowOf(set).getNextStartedActivity()).setup().get();
		final ListView list = colleges.findViewById(R.id.school_list);
		waitFor(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		assertEquals("经济管理学院", ((TextView) list.getChildAt(1).findViewById(R.id.adapter_list)).getText().toString());
		// Position 1 is the college just read from that row; the tap stores it and finishes the
		// chooser.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(colleges.isFinishing());
		screen.resume();
		waitFor(() -> "经济管理学院".equals(xp.getUsrCoName()));
		assertEquals("经济管理学院", text(set, R.id.department));

		JSONObject stored = login();
		assertEquals("红红", stored.getString("usrName"));
		assertEquals(false, stored.getBoolean("usrSex"));
		assertEquals(year, stored.getInt("usrYear"));
		// The stored college id is the backend's id for the college picked above.
		assertEquals(6502, stored.getLong("usrCoId"));
		assertEquals(xp.getUsrPic(), stored.getString("usrPic"));
		// base_url plus the stored path serves the file, which must match the uploaded bytes
		// exactly.
		try (InputStream in = new URL(xp.getString(R.string.base_url) + xp.getUsrPic()).openStream()) {
			assertArrayEquals(Files.readAllBytes(png.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void refusesOtherFilesAndReportsNoAnswer() throws Exception {
		signUp("hong@example.cn", "小红");
		Person_SetActivity set = Robolectric.buildActivity(Person_SetActivity.class).setup().get();
		// a picked file that is no picture is refused; a cancelled pick does nothing
		pick(set, File.createTempFile("notes", ".txt"));
		assertEquals(xp.getString(R.string.pub_img_tip), ShadowToast.getTextOfLatestToast());
		set.findViewById(R.id.text_01).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.picture).performClick();
		ShadowToast.reset();
		// RESULT_CANCELED with null data must not toast anything, so the toasts are reset first.
		shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(ShadowToast.getTextOfLatestToast());
		// the year picker's cancel keeps the year
		set.findViewById(R.id.rela_11).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_datetime_cancel).performClick();
		assertEquals("2024", text(set, R.id.time));

		backend.stop();
		set.findViewById(R.id.sex_switch).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(xp.getString(R.string.network_err), ShadowToast.getTextOfLatestToast());
		// After a failed request Xp keeps the old sex, so Xp changes only on a backend answer.
		assertTrue(xp.getUsrSex());
	}

	/** The nickname dialog, answered with text. */
	private void rename(Person_SetActivity set, String name) {
		set.findViewById(R.id.request_switch).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs work posted by the positive button before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** ShowDialog's picture, answered by the phone's picker with a Uri whose DATA column names the file. */
	private void pick(Person_SetActivity set, File file) {
		// The path is static because Robolectric creates the provider instance, and query reads it
		// at query time.
		Picked.path = file.getAbsolutePath();
		// The authority "picked" matches the Uri delivered below, so the activity's query reaches
		// this provider.
		Robolectric.setupContentProvider(Picked.class, "picked");
		set.findViewById(R.id.text_01).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.picture).performClick();
		Intent chooser = shadowOf(set).getNextStartedActivityForResult().intent;
		// The activity starts a chooser; the real request is its EXTRA_INTENT and must be
		// ACTION_GET_CONTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(set).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/1")));
	}

	private JSONObject login() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("usrMail", "hong@example.cn");
		map.put("usrPwd", "abc123");
		// The login reply is parsed as the user record the backend now holds.
		return new JSONObject(xp.doGet(xp.getString(R.string.data_url) + xp.getString(R.string.login_url), map));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Stands in for the phone's media store: every Uri names the one picked file. */
	public static class Picked extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The projection, selection and Uri are ignored: every query returns one row with the
			// DATA column set to path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// getType, insert, delete and update are required by ContentProvider but have no work
			// here.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
