/*
 * Tests the feedback screen opened from the side menu: a blank text is refused with the
 * feed_back_tip toast, a real one is sent trimmed and the box is cleared, and the exit button
 * finishes the screen. storedFeedback reads the backend's private store by reflection, since the
 * backend has no call that returns feedback.
 */
package com.example.xiaopangact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Feedback (FeedBackActivity), opened from the side menu. */
public class FeedBackTest extends BackendTest {

	@Test
	public void sendsTheTextAndRefusesABlankOne() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_exit).performClick();
		main.findViewById(R.id.feedback).performClick();
		// The side-menu click only records an intent, and FeedBackActivity is built from it.
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		EditText body = feedback.findViewById(R.id.feedback_inf);
		// This is the object the field holds at this moment, so the wait below sees texts added to
		// it.
		final List<?> stored = storedFeedback();

		body.setText("  ");
		feedback.findViewById(R.id.feedback_submit).performClick();
		assertEquals(xp.getString(R.string.feed_back_tip), ShadowToast.getTextOfLatestToast());

		body.setText(" 希望能按学院筛选讲座 ");
		feedback.findViewById(R.id.feedback_submit).performClick();
		assertEquals(xp.getString(R.string.feed_back_succed), ShadowToast.getTextOfLatestToast());
		// The success toast and the cleared box come at once, and the text reaches the backend's
		// store only later.
		assertEquals("", body.getText().toString());
		waitFor(() -> !stored.isEmpty());
		// The stored text has its surrounding spaces removed.
		assertEquals("[希望能按学院筛选讲座]", stored.toString());

		feedback.findViewById(R.id.feedback_exit).performClick();
		assertTrue(feedback.isFinishing());
	}

	/** What the backend keeps of the feedback: it has no call that reads it back. */
	private List<?> storedFeedback() throws Exception {
		Field store = backend.getClass().getDeclaredField("store");
		store.setAccessible(true);
		Field feedback = store.getType().getDeclaredField("feedback");
		feedback.setAccessible(true);
		// store is a private field of the backend and feedback a field of store's declared type,
		// and both are made accessible before reading.
		return (List<?>) feedback.get(store.get(backend));
	}
}
