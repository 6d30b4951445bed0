package com.example.xiaopangact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The side menu's check_update row against the backend's version record. */
public class CheckUpdateTest extends BackendTest {

	@Test
	public void checkingToastThenUnchangedOrTheNewVersionDialog() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.findViewById(R.id.check_update).isClickable());
		main.findViewById(R.id.main_exit).performClick();
		main.findViewById(R.id.check_update).performClick();
		assertEquals(main.getString(R.string.version_checking), ShadowToast.getTextOfLatestToast());
		// a second tap while it checks is not taken
		assertFalse(main.findViewById(R.id.check_update).isClickable());
		waitFor(() -> main.getString(R.string.version_unchange).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// the backend now serves version 7
		Path seed = Files.createTempFile("seed", ".json");
		Files.writeString(seed, Files.readString(Paths.get("stubs/backend/seed.json")).replace("\"version\": 6", "\"version\": 7"));
		System.setProperty("backend.seed", seed.toString());
		backend = Backend.start();
		System.clearProperty("backend.seed");
		waitFor(() -> main.findViewById(R.id.check_update).isClickable());
		main.findViewById(R.id.check_update).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
		assertEquals("当前已是最新版本：讲座活动列表、发布活动、私信与关注。", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(main.getMainLooper()).idle();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://localhost:8765/upload/xiaopangact.apk", open.getDataString());
	}

	@Test
	public void noAnswerShowsTheNetworkError() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.findViewById(R.id.check_update).isClickable());
		backend.stop();
		main.findViewById(R.id.check_update).performClick();
		waitFor(() -> main.getString(R.string.network_err).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
