/*
 * Drives PubStepActivity through Robolectric as a user would: it is opened from MyActActivity, its
 * fields are filled through the static helpers, a picture comes back through the Picked provider,
 * and publish is pressed. Results are checked three ways: the latest toast, the backend's stored
 * record read by reflection in stored, and the detail reply fetched with the app's own doGet in
 * detail. The helpers are static and package-visible so TakePhotoTest can reuse them. pickImage
 * only works once Picked is registered under xp.picked, which picker does before each test, and
 * once a ShowDialog is open.
 */
package com.example.xiaopangact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import com.example.xiaopangact.util.ShowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Publishing an activity (PubStepActivity), opened from My activities. */
public class PublishTest extends BackendTest {
	/**
	 * Base64 bytes written into every picked file. notes.txt gets these same bytes yet is refused,
	 * so that refusal depends on the file name and not on the content.
	 */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

	/** Stands in for the phone's image picker: content://xp.picked/PATH has PATH in its DATA column. */
	public static class Picked extends ContentProvider {
		/**
		 * Returning true reports that the provider started, so Robolectric can attach it.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { uri.getPath() });
			return c;
		}
		/**
		 * Reports image/png for every URI, including the notes.txt one, so the type gives the
		 * screen nothing to refuse on.
		 */
		@Override public String getType(Uri uri) { return "image/png"; }
		/**
		 * Writes are not supported: insert returns null and delete and update change 0 rows.
		 */
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void picker() {
		Robolectric.setupContentProvider(Picked.class, "xp.picked");
	}

	/** Answers the add-picture dialog with "picture" and the chooser with a file named name. */
	static void pickImage(Activity a, String name) throws Exception {
		// f.getPath() is absolute and starts with "/". Appending it straight after the authority
		// therefore makes a URI whose getPath is that same file path, which Picked then returns.
		File f = new File(a.getCacheDir(), name);
		Files.write(f.toPath(), Base64.decode(PNG, Base64.DEFAULT));
		// ShowDialog.picture is a static view, so a ShowDialog must already be open when this
		// runs: after tapping the first grid tile, or after TakePActivity opens its own dialog.
		ShowDialog.picture.performClick();
		// Takes the next activity started for a result, which also removes it from Robolectric's
		// queue, and requires it to be a chooser.
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Answers that same chooser intent with RESULT_OK and the picked URI, the way the system
		// would after a user choice.
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://xp.picked" + f.getPath())));
	}

	/** Taps the field and answers the date-time picker. */
	static void pickTime(EditText field, int y, int mo, int d, int h, int mi) {
		field.performClick();
		// The dialog just opened by the click is taken as the picker. DatePicker months count from
		// zero, so an mo of 5 (May) becomes month 4.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.day)).updateDate(y, mo - 1, d);
		((TimePicker) dialog.findViewById(R.id.timePicker1)).setHour(h);
		((TimePicker) dialog.findViewById(R.id.timePicker1)).setMinute(mi);
		// The confirm button writes the choice into the tapped field; for 2030, 5, 1, 9, 30 the
		// first test reads back "2030-05-01 09:30".
		dialog.findViewById(R.id.btn_datetime_sure).performClick();
	}

	/** Taps the type field and the row of that name in the popup. */
	static void pickType(Activity a, String name) {
		// The tap opens a PopupWindow, which Robolectric records as the application's latest
		// popup.
		a.findViewById(R.id.act_inf).performClick();
		PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) popup.getContentView().findViewById(R.id.pop_lv);
		// Each row view is built fresh from the adapter so its label can be read without a layout
		// pass. A row is clicked only if its label matches, so a name with no row leaves the popup
		// showing and the assertion below fails.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (((TextView) row.findViewById(R.id.fabu_sin)).getText().toString().equals(name)) {
				lv.performItemClick(row, i, i);
			}
		}
		assertFalse(popup.isShowing());
	}

	/**
	 * Sets the text directly rather than typing it key by key.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The titles a list screen shows. */
	static List<String> titles(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.mingxiao_lv);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// getView is called without a layout pass. Rows that lack a title view are left out of
			// the list.
			TextView t = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.title);
			if (t != null) {
				titles.add(t.getText().toString());
			}
		}
		return titles;
	}

	/** What the backend keeps for the activity of that title: a field of its record, null when there is none. */
	static Object stored(Backend backend, String title, String field) throws Exception {
		// Walks the private store field and then its acts map by reflection. It returns the field
		// of the first record whose title matches, or null when no record has that title; the
		// refusal tests rely on that null to show nothing reached the backend.
		Object store = get(backend, "store");
		for (Object act : ((Map<?, ?>) get(store, "acts")).values()) {
			if (title.equals(get(act, "title"))) {
				return get(act, field);
			}
		}
		return null;
	}

	private static Object get(Object o, String name) throws Exception {
		// getDeclaredField searches only the object's own class and not its superclasses, so each
		// name must be declared directly there. setAccessible allows private fields to be read.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static JSONObject detail(Xp xp, Object id) throws Exception {
		// The actId parameter takes the stored id as text. The reply of data_url plus
		// huodong_detail_url is parsed as one JSON object, so a reply that is not JSON throws.
		Map<String, String> map = new HashMap<String, String>();
		map.put("actId", id.toString());
		return new JSONObject(xp.doGet(xp.getString(R.string.data_url) + xp.getString(R.string.huodong_detail_url), map));
	}

	private PubStepActivity open() {
		// The intent started by the fabu button is passed as it is into buildActivity, so any
		// extras it carries reach PubStepActivity.
		MyActActivity my = Robolectric.buildActivity(MyActActivity.class).setup().get();
		my.findViewById(R.id.fabu).performClick();
		Intent i = shadowOf(my).getNextStartedActivity();
		assertEquals(PubStepActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(PubStepActivity.class, i).setup().get();
	}

	@Test
	public void publishWithTypeTimesPhotoAndLevel() throws Exception {
		signUp("pub@example.com", "小明");
		final PubStepActivity pub = open();
		// Publishing an empty form stops at the title check.
		pressPub(pub);
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());

		type(pub, R.id.title_inf, "机器学习沙龙");
		pickType(pub, "沙龙");
		assertEquals("沙龙", ((EditText) pub.findViewById(R.id.act_inf)).getText().toString());
		pickTime((EditText) pub.findViewById(R.id.begintime), 2030, 5, 1, 9, 30);
		pickTime((EditText) pub.findViewById(R.id.endtime), 2030, 5, 1, 11, 0);
		assertEquals("2030-05-01 09:30", ((EditText) pub.findViewById(R.id.begintime)).getText().toString());
		type(pub, R.id.ren_inf, "计算机学院");
		type(pub, R.id.addr_inf, "教学楼101");
		type(pub, R.id.des_inf, "一起聊聊机器学习");
		final GridView grid = (GridView) pub.findViewById(R.id.upload_img);
		// Grid position 0 is the add tile and opens the add-picture ShowDialog. A finished upload
		// raises the count from 1 to 2.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShowDialog);
		pickImage(pub, "poster.png");
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
		ViewFlipper vf = (ViewFlipper) pub.findViewById(R.id.fabudao_inf);
		// One click on the flipper moves it to its next child, "全市（点击切换）".
		vf.performClick();
		assertEquals("全市（点击切换）", ((TextView) vf.getCurrentView()).getText().toString());

		pressPub(pub);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(pub.isFinishing());
		// With the flipper moved, the record's level is "3"; TakePhotoTest never touches the
		// flipper and gets "2".
		assertEquals("3", stored(backend, "机器学习沙龙", "level"));
		JSONObject d = detail(xp, stored(backend, "机器学习沙龙", "id"));
		// The detail joins the begin time with the end hour and minute: 09:30 and 11:00 on
		// 2030-05-01 give "2030-05-01 09:30-11:00".
		assertEquals("2030-05-01 09:30-11:00", d.getString("time"));
		assertEquals("教学楼101", d.getString("addr"));
		assertEquals("计算机学院", d.getString("actOrg"));
		assertEquals(1, d.getJSONArray("imgs").length());

		// Newly built list screens show the published activity: first in MyActActivity, and first
		// in the school list.
		final MyActActivity my = Robolectric.buildActivity(MyActActivity.class).setup().get();
		waitFor(() -> titles(my).size() == 1);
		assertEquals("机器学习沙龙", titles(my).get(0));
		final UniversityLecturesActivity school = Robolectric.buildActivity(UniversityLecturesActivity.class).setup().get();
		waitFor(() -> titles(school).size() > 0);
		assertEquals("机器学习沙龙", titles(school).get(0));
	}

	@Test
	public void publishChecksStopBeforeSending() throws Exception {
		signUp("pub@example.com", "小明");
		PubStepActivity pub = open();
		type(pub, R.id.title_inf, "晚会");
		pickTime((EditText) pub.findViewById(R.id.begintime), 2030, 5, 1, 20, 0);
		// The end time of 19:00 falls before the 20:00 start.
		pickTime((EditText) pub.findViewById(R.id.endtime), 2030, 5, 1, 19, 0);
		pickType(pub, "演出");
		pressPub(pub);
		assertEquals("开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
		((EditText) pub.findViewById(R.id.endtime)).setText("");
		pressPub(pub);
		assertEquals("请选择活动开始时间和结束时间", ShadowToast.getTextOfLatestToast());
		// After both refusals nothing is stored and the screen stays open.
		assertEquals(null, stored(backend, "晚会", "id"));
		assertFalse(pub.isFinishing());

		// A fresh screen with valid times but no type exercises the type check.
		pub = open();
		type(pub, R.id.title_inf, "晚会");
		pickTime((EditText) pub.findViewById(R.id.begintime), 2030, 5, 1, 19, 0);
		pickTime((EditText) pub.findViewById(R.id.endtime), 2030, 5, 1, 21, 0);
		pressPub(pub);
		assertEquals("请选择活动类型", ShadowToast.getTextOfLatestToast());

		// a file that is no picture is refused; of two pictures the one deleted from the grid is not attached
		final GridView grid = (GridView) pub.findViewById(R.id.upload_img);
		// After notes.txt is refused the count stays at 1. a.png then makes 2 and b.jpg makes 3,
		// while position 0 remains the add tile.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		pickImage(pub, "notes.txt");
		assertEquals("请选择jpg、png或gif格式的图片", ShadowToast.getTextOfLatestToast());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		pickImage(pub, "a.png");
		waitFor(() -> grid.getAdapter().getCount() == 2);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		pickImage(pub, "b.jpg");
		waitFor(() -> grid.getAdapter().getCount() == 3);
		// Tapping the picture at position 1 asks for confirmation, and accepting it removes that
		// picture, so the count drops from 3 to 2. The final assertion finds the kept picture ends
		// in .jpg, so position 1 held a.png.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 2);
		pickType(pub, "演出");
		pressPub(pub);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		JSONObject d = detail(xp, stored(backend, "晚会", "id"));
		assertEquals(1, d.getJSONArray("imgs").length());
		assertTrue(d.getJSONArray("imgs").getJSONObject(0).getString("simg").endsWith(".jpg"));
	}
}
