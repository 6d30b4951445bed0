/*
 * Sets up two users who each write to 阿明 and follow him through direct backend calls, then opens
 * MyMesActivity. It opens on letters by default, or on notices when the extra flag is false.
 * shown() reads the switch label and the rows, and flip() switches feeds and waits for the load.
 * The tests check the order of rows, that the letter text loses its HTML tags, and that the unread
 * counters from home_url fall to zero once a feed is shown. They also check that only letter rows
 * open a chat.
 */
package com.example.xiaopangact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Messages: MyMesActivity, its letters feed and, through the switch, its notices feed. */
public class MessagesTest extends BackendTest {
	/**
	 * a is 阿明, the signed-in recipient. b and c are 小白 and 小陈.
	 */
	private long a, b, c;

	private JSONObject get(int url, String... kv) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		// kv alternates key and value, so it must have an even length.
		for (int i = 0; i < kv.length; i += 2)
			map.put(kv[i], kv[i + 1]);
		return new JSONObject(xp.doGet(xp.getString(R.string.data_url) + xp.getString(url), map));
	}

	/**
	 * Reads one unread counter for 阿明 from the home_url reply.
	 */
	private int unread(String key) {
		try {
			return get(R.string.home_url, "usrId", "" + a).getInt(key);
		} catch (Exception e) {
			return -1; // a reply lost to the app's own call at the same moment: ask again
		}
	}

	/** 小白 and 小陈 each write to 阿明 and follow him (a notice each); 阿明 is signed in. */
	private void setUp() throws Exception {
		b = signUp("b@xp.cn", "小白");
		c = signUp("c@xp.cn", "小陈");
		// 阿明 signs up last, so he is the user who is signed in.
		a = signUp("a@xp.cn", "阿明");
		get(R.string.sixin_save_url, "ids", "" + a, "usrId", "" + b, "letterContent", "你好，我是<b>小白</b>");
		get(R.string.friend_op_url, "visitUid", "" + a, "usrId", "" + b);
		get(R.string.sixin_save_url, "ids", "" + a, "usrId", "" + c, "letterContent", "明天一起去讲座吗");
		get(R.string.friend_op_url, "visitUid", "" + a, "usrId", "" + c);
		// Both counters read 2 before any screen opens. A later drop to 0 therefore comes from
		// viewing the feed.
		assertEquals(2, unread("letter"));
		assertEquals(2, unread("tip"));
	}

	private MyMesActivity open(Intent intent) {
		final MyMesActivity m = Robolectric.buildActivity(MyMesActivity.class, intent).setup().get();
		// The loading view turning GONE marks the feed as loaded.
		waitFor(() -> m.findViewById(R.id.loading).getVisibility() == View.GONE);
		return m;
	}

	/** The switch label, then "name:text" of each row. */
	private String shown(MyMesActivity m) {
		ViewFlipper vf = (ViewFlipper) m.findViewById(R.id.mes_switch);
		ListView lv = (ListView) m.findViewById(R.id.mingxiao_lv);
		// Populating lays out the rows, so getChildAt can reach them.
		shadowOf(lv).populateItems();
		StringBuilder s = new StringBuilder(((TextView) vf.getCurrentView()).getText());
		// The adapter holds one item more than there are messages: 3 for two messages. The loop
		// stops before that last item.
		for (int i = 0; i < lv.getAdapter().getCount() - 1; i++)
			s.append("|").append(((TextView) lv.getChildAt(i).findViewById(R.id.name)).getText()).append(":")
					.append(((TextView) lv.getChildAt(i).findViewById(R.id.message)).getText());
		return s.toString();
	}

	/** Clicks the switch and waits for the other feed. */
	private void flip(final MyMesActivity m) {
		m.findViewById(R.id.mes_switch).performClick();
		waitFor(() -> m.findViewById(R.id.loading).getVisibility() == View.GONE);
	}

	@Test
	public void lettersThenNoticesAreShownAndRead() throws Exception {
		setUp();
		MyMesActivity m = open(new Intent(xp, MyMesActivity.class));
		assertEquals("我的消息", ((TextView) m.findViewById(R.id.main_title)).getText().toString());
		// The newest letter comes first, and 小白's <b> tags are stripped from the shown text.
		assertEquals("私信|小陈:明天一起去讲座吗|小白:你好，我是小白", shown(m));
		waitFor(() -> unread("letter") == 0);
		assertEquals(2, unread("tip"));

		ListView lv = (ListView) m.findViewById(R.id.mingxiao_lv);
		// Row 1 is 小白's letter, so the chat opens with his id and name.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent talk = shadowOf(m).getNextStartedActivity();
		assertEquals(MySixinDetailActivity.class.getName(), talk.getComponent().getClassName());
		assertEquals("" + b, talk.getStringExtra("visitUid"));
		assertEquals("小白", talk.getStringExtra("visitUname"));

		flip(m);
		assertEquals("通知|小陈:关注了你|小白:关注了你", shown(m));
		waitFor(() -> unread("tip") == 0);
		// Tapping a notice starts nothing.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void openedOnNoticesTheSwitchLeadsBackToLetters() throws Exception {
		setUp();
		// Opened on notices, the letters stay unread at 2 until the switch shows them.
		MyMesActivity m = open(new Intent(xp, MyMesActivity.class).putExtra("flag", false));
		assertEquals("通知|小陈:关注了你|小白:关注了你", shown(m));
		waitFor(() -> unread("tip") == 0);
		assertEquals(2, unread("letter"));
		ListView lv = (ListView) m.findViewById(R.id.mingxiao_lv);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertNull(shadowOf(m).getNextStartedActivity());

		flip(m);
		assertEquals("私信|小陈:明天一起去讲座吗|小白:你好，我是小白", shown(m));
		waitFor(() -> unread("letter") == 0);
		// A second flip returns to the notices with the same rows.
		flip(m);
		assertEquals("通知|小陈:关注了你|小白:关注了你", shown(m));
	}
}
