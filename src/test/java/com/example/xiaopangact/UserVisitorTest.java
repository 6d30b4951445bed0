/*
 * Checks UserVisitorActivity against visits recorded on the backend. Three users sign up and two
 * of them visit the first through visit_url, then a fourth signs up. The visitor screen for the
 * first user lists the visitors newest first, with their school. Tapping a row starts
 * Other_InfActivity with that visitor's id as visitUid, and the profile loads the visitor's name.
 */
package com.example.xiaopangact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Profile visitors: UserVisitorActivity. */
public class UserVisitorTest extends BackendTest {

	private void visit(long who, long whom) {
		Map<String, String> map = new HashMap<String, String>();
		// whom is the profile visited (visitUid), and who is the visitor (usrId).
		map.put("visitUid", "" + whom);
		map.put("usrId", "" + who);
		xp.doGet(xp.getString(R.string.data_url) + xp.getString(R.string.visit_url), map);
	}

	@Test
	public void visitorsAreListedAndARowOpensThatProfile() throws Exception {
		// c and then d visit b, so d is the latest visitor.
		long b = signUp("b@xp.cn", "小白"), c = signUp("c@xp.cn", "小陈"), d = signUp("d@xp.cn", "小邓");
		visit(c, b);
		visit(d, b);
		signUp("a@xp.cn", "阿明");

		Intent i = new Intent(xp, UserVisitorActivity.class).putExtra("visitUid", "" + b);
		final UserVisitorActivity v = Robolectric.buildActivity(UserVisitorActivity.class, i).setup().get();
		waitFor(() -> v.findViewById(R.id.loading).getVisibility() == View.GONE);
		ListView lv = (ListView) v.findViewById(R.id.mingxiao_lv);
		// populateItems lays out the rows so getChildAt returns them. The loop stops before the
		// last adapter row, the footer.
		shadowOf(lv).populateItems();
		StringBuilder shown = new StringBuilder(((TextView) v.findViewById(R.id.main_title)).getText());
		for (int n = 0; n < lv.getAdapter().getCount() - 1; n++)
			shown.append("|").append(((TextView) lv.getChildAt(n).findViewById(R.id.name)).getText()).append("/")
					.append(((TextView) lv.getChildAt(n).findViewById(R.id.professional)).getText());
		assertEquals("最近来访|小邓/武汉大学|小陈/武汉大学", shown.toString());

		// Row 1 is the earlier visitor, c, whose id becomes visitUid for the profile.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent next = shadowOf(v).getNextStartedActivity();
		assertEquals(Other_InfActivity.class.getName(), next.getComponent().getClassName());
		final Other_InfActivity p = Robolectric.buildActivity(Other_InfActivity.class, next).setup().get();
		// The profile fills user_name only after loading, so the wait comes before reading it.
		waitFor(() -> ((TextView) p.findViewById(R.id.user_name)).getText().length() > 0);
		assertEquals("小陈", ((TextView) p.findViewById(R.id.user_name)).getText().toString());
		assertEquals("" + c, next.getStringExtra("visitUid"));
	}
}
