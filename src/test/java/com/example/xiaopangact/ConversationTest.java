/*
 * Tests the private-letter screen against the backend. get sends a GET to an app endpoint built
 * from alternating keys and values, write stores one letter that way, and stored reads the
 * conversation back, tagging a's letters a: and all others b:. open starts the screen with the
 * visitor's id and name. shown gives the title and then each row as me: or him:, according to
 * which bubble is visible. The first test checks order and an instant send, and the second covers
 * an empty conversation, an unknown receiver and a stopped backend.
 */
package com.example.xiaopangact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The conversation: MySixinDetailActivity. */
public class ConversationTest extends BackendTest {

	private JSONObject get(int url, String... kv) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		// kv holds keys and values in turn, and an odd count throws on the last key's missing
		// value.
		for (int i = 0; i < kv.length; i += 2)
			map.put(kv[i], kv[i + 1]);
		// The URL is data_url followed by the endpoint string the resource id names, and a reply
		// that is not a JSON object throws.
		return new JSONObject(xp.doGet(xp.getString(R.string.data_url) + xp.getString(url), map));
	}

	/**
	 * ids names the receiver and usrId the sender, and the reply is not checked.
	 */
	private void write(long from, long to, String text) throws Exception {
		get(R.string.sixin_save_url, "ids", "" + to, "usrId", "" + from, "letterContent", text);
	}

	/** Opens the conversation as MyMesActivity and Other_InfActivity do. */
	private MySixinDetailActivity open(String visitUid, String visitUname) {
		Intent i = new Intent(xp, MySixinDetailActivity.class).putExtra("visitUid", visitUid).putExtra("visitUname", visitUname);
		final MySixinDetailActivity d = Robolectric.buildActivity(MySixinDetailActivity.class, i).setup().get();
		waitFor(() -> d.findViewById(R.id.loading).getVisibility() == View.GONE);
		return d;
	}

	/** Each row as "me:text" or "him:text", by the side that shows. */
	private String shown(MySixinDetailActivity d) {
		ListView lv = (ListView) d.findViewById(R.id.mingxiao_lv);
		// populateItems lays out the rows so getChildAt returns them.
		shadowOf(lv).populateItems();
		// Every result begins with the screen title, for example 与小白的私信.
		StringBuilder s = new StringBuilder(((TextView) d.findViewById(R.id.main_title)).getText());
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getChildAt(i);
			boolean mine = row.findViewById(R.id.rela_02).getVisibility() == View.VISIBLE;
			// Each row must show exactly one bubble, either rela_02 for the user's own letter or
			// rela_01 for the other side's.
			assertEquals(mine, row.findViewById(R.id.rela_01).getVisibility() != View.VISIBLE);
			s.append("|").append(mine ? "me:" : "him:")
					.append(((TextView) row.findViewById(mine ? R.id.inf_talk_my : R.id.inf_talk_fri)).getText());
		}
		return s.toString();
	}

	private void send(MySixinDetailActivity d, String text) {
		((EditText) d.findViewById(R.id.inf_talk)).setText(text);
		d.findViewById(R.id.pub_talk).performClick();
	}

	private String stored(long a, long b) throws Exception {
		// The request is made as b visiting a, page 1; a row counts as a's only when its id equals
		// a.
		JSONArray rows = get(R.string.my_sixindetail_url, "usrId", "" + b, "visitUid", "" + a, "pageNo", "1").getJSONArray("data");
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rows.length(); i++)
			s.append(rows.getJSONObject(i).getString("id").equals("" + a) ? "a:" : "b:").append(rows.getJSONObject(i).getString("text")).append("|");
		return s.toString();
	}

	@Test
	public void lettersInOrderAndASentOneShowsAtOnce() throws Exception {
		long b = signUp("b@xp.cn", "小白"), a = signUp("a@xp.cn", "阿明");
		write(b, a, "在吗？");
		write(a, b, "在的");
		write(b, a, "晚上的讲座一起去吧");
		MySixinDetailActivity d = open("" + b, "小白");
		// The screen is opened for b and shows a's letters as me:, so the app acts as a here.
		assertEquals("与小白的私信|him:在吗？|me:在的|him:晚上的讲座一起去吧", shown(d));

		send(d, "   ");
		// Text made only of spaces is refused with a toast at once, without a request.
		assertEquals("不能发空信息!", ShadowToast.getTextOfLatestToast());
		send(d, " 好的，七点见 ");
		waitFor(() -> "发送成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The sent letter is appended without its surrounding spaces, and the backend stores it
		// trimmed too.
		assertEquals("与小白的私信|him:在吗？|me:在的|him:晚上的讲座一起去吧|me:好的，七点见", shown(d));
		assertEquals("", ((EditText) d.findViewById(R.id.inf_talk)).getText().toString());
		assertEquals("b:在吗？|a:在的|b:晚上的讲座一起去吧|a:好的，七点见|", stored(a, b));
	}

	@Test
	public void emptyConversationUnknownReceiverAndNoNetwork() throws Exception {
		long b = signUp("b@xp.cn", "小白"), a = signUp("a@xp.cn", "阿明");
		MySixinDetailActivity d = open("" + b, "小白");
		// With no letters yet, the nodata view shows.
		assertEquals(View.VISIBLE, d.findViewById(R.id.nodata).getVisibility());
		send(d, "你好");
		waitFor(() -> "发送成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("与小白的私信|me:你好", shown(d));
		assertEquals("a:你好|", stored(a, b));

		// 999 matches no user signed up in this test.
		MySixinDetailActivity nobody = open("999", "无名");
		send(nobody, "有人吗");
		waitFor(() -> "发送失败..请稍后再试。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("与无名的私信", shown(nobody));
		// After a failed send the list stays as it was and the text stays in the box for another
		// try.
		assertEquals("有人吗", ((EditText) nobody.findViewById(R.id.inf_talk)).getText().toString());

		backend.stop();
		send(d, "还在吗");
		waitFor(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// With the backend stopped, the send reports a network failure, pub_talk is clickable
		// again and no row is added.
		assertTrue(d.findViewById(R.id.pub_talk).isClickable());
		assertEquals("与小白的私信|me:你好", shown(d));
	}
}
