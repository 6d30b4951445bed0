package com.example.xiaopangact;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: the backend replacement, then the application Xp and the launcher activity, as the
 * phone would start them; prints what the home screen shows once its version check is done.
 * Run with: mvn -q test -Dtest=AppStart (kept out of the plain test run).
 */
public class AppStart extends BackendTest {

	@Test
	public void start() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.findViewById(R.id.check_update).isClickable());
		print(main.getWindow().getDecorView());
	}

	private void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String id = view.getId() <= 0 ? "-" : view.getResources().getResourceEntryName(view.getId());
			System.out.println(id + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
