/*
 * Checks TakePActivity, opened from MainActivity's takep button. It uses PublishTest's static
 * helpers to answer the picture dialog, fill the form and read the backend's stored record. The
 * screen opens the add-picture ShowDialog on its own, so pickImage can run immediately and no grid
 * tap is needed. Publishing signed out starts Login; signed in, the refusals and one success are
 * checked against the toast, the stored level and typeId, and the detail reply.
 */
package com.example.xiaopangact;

import static com.example.xiaopangact.PublishTest.detail;
import static com.example.xiaopangact.PublishTest.pickImage;
import static com.example.xiaopangact.PublishTest.pickTime;
import static com.example.xiaopangact.PublishTest.pickType;
import static com.example.xiaopangact.PublishTest.stored;
import static com.example.xiaopangact.PublishTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.example.xiaopangact.util.ShowDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Take a photo and publish (TakePActivity), opened from the home screen. */
public class TakePhotoTest extends BackendTest {

	@Before
	public void picker() {
		// Same registration as in PublishTest; pickImage needs the xp.picked provider to resolve
		// the picked URI.
		Robolectric.setupContentProvider(PublishTest.Picked.class, "xp.picked");
	}

	private TakePActivity openFromHome() {
		// The intent started by takep is passed on as it is to build TakePActivity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.takep).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(TakePActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(TakePActivity.class, i).setup().get();
	}

	@Test
	public void takePhotoFromHomeAndPublish() throws Exception {
		signUp("photo@example.com", "小红");
		TakePActivity take = openFromHome();
		// Right after opening, the latest dialog is a showing ShowDialog. Once the picture is
		// picked it is closed and the grid count reaches 2.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShowDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		pickImage(take, "photo.jpg");
		final GridView grid = (GridView) take.findViewById(R.id.upload_img);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		type(take, R.id.title_inf, "樱花节摄影");
		pickTime((EditText) take.findViewById(R.id.begintime), 2030, 3, 20, 8, 0);
		pickTime((EditText) take.findViewById(R.id.endtime), 2030, 3, 20, 17, 0);
		type(take, R.id.addr_inf, "樱花大道");
		// A form without a type is refused and nothing reaches the backend.
		pressPub(take);
		assertEquals("请选择活动类型", ShadowToast.getTextOfLatestToast());
		assertNull(stored(backend, "樱花节摄影", "id"));

		pickType(take, "旅游");
		pressPub(take);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertTrue(take.isFinishing());
		// Choosing "旅游" stores typeId 152, and this screen stores level "2".
		assertEquals("2", stored(backend, "樱花节摄影", "level"));
		assertEquals(152L, stored(backend, "樱花节摄影", "typeId"));
		JSONObject d = detail(xp, stored(backend, "樱花节摄影", "id"));
		assertEquals("2030-03-20 08:00-17:00", d.getString("time"));
		assertEquals("樱花大道", d.getString("addr"));
		assertEquals(1, d.getJSONArray("imgs").length());
	}

	@Test
	public void checksStopPublishing() throws Exception {
		TakePActivity take = openFromHome();
		// Signed out, the pub button starts Login instead of publishing.
		take.findViewById(R.id.pub).performClick();
		assertEquals(Login.class.getName(), shadowOf(take).getNextStartedActivity().getComponent().getClassName());

		signUp("photo@example.com", "小红");
		// The refusals come in the order title, missing times, then start after end.
		pressPub(take);
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		type(take, R.id.title_inf, "夜跑");
		pickType(take, "体育");
		pressPub(take);
		assertEquals("请选择活动开始时间和结束时间", ShadowToast.getTextOfLatestToast());
		pickTime((EditText) take.findViewById(R.id.begintime), 2030, 3, 20, 21, 0);
		pickTime((EditText) take.findViewById(R.id.endtime), 2030, 3, 20, 20, 0);
		pressPub(take);
		assertEquals("开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(stored(backend, "夜跑", "id"));
		assertFalse(take.isFinishing());
	}
}
