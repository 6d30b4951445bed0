/*
 * Opens Other_InfActivity with a visitUid extra, as the people lists do, after setting up views,
 * visits and follows through direct GETs. The first test checks the header counts and labels, the
 * visitors grid and the viewed-activities list with mark toggling. It also checks follow toggling,
 * the chat and visitor links, and that the user's own profile refuses follow and chat. The second
 * covers a profile already followed, taps while signed out that lead to Login, and a stopped
 * backend. The third checks that follow is blocked while its request runs.
 */
package com.example.xiaopangact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Another user's profile: Other_InfActivity. */
public class OtherProfileTest extends BackendTest {

	/**
	 * kv alternates key and value.
	 */
	private JSONObject get(int url, String... kv) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			map.put(kv[i], kv[i + 1]);
		return new JSONObject(xp.doGet(xp.getString(R.string.data_url) + xp.getString(url), map));
	}

	/** Opens the profile as the people lists do and waits until the reply is shown. */
	private Other_InfActivity open(long visitUid) {
		Intent i = new Intent(xp, Other_InfActivity.class).putExtra("visitUid", "" + visitUid);
		final Other_InfActivity p = Robolectric.buildActivity(Other_InfActivity.class, i).setup().get();
		// A non-empty user name marks that the profile reply has been shown.
		waitFor(() -> text(p, R.id.user_name).length() > 0);
		return p;
	}

	private static String text(Other_InfActivity p, int id) {
		return ((TextView) p.findViewById(id)).getText().toString();
	}

	/** Clicks a view and waits for the toast it gives. */
	private void click(View v, String toast) {
		// Clearing first keeps an earlier toast with the same text from ending the wait.
		ShadowToast.reset();
		v.performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private Intent next(Other_InfActivity p, Class<?> screen) {
		// Pops the next started activity and checks which screen it targets.
		Intent i = shadowOf(p).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	private int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.mark_img)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void profileShowsCountsVisitorsActsAndItsActionsWork() throws Exception {
		// 阿明 signs up last and is the viewer. 小白 then views activities 9 and 14, 小陈 visits him,
		// and the two follow each other.
		long b = signUp("b@xp.cn", "小白"), c = signUp("c@xp.cn", "小陈"), a = signUp("a@xp.cn", "阿明");
		get(R.string.huodong_detail_url, "actId", "9", "usrId", "" + b);
		get(R.string.huodong_detail_url, "actId", "14", "usrId", "" + b);
		get(R.string.visit_url, "visitUid", "" + b, "usrId", "" + c);
		get(R.string.friend_op_url, "visitUid", "" + c, "usrId", "" + b);
		get(R.string.friend_op_url, "visitUid", "" + b, "usrId", "" + c);

		Other_InfActivity p = open(b);
		// Expected: one followed, one follower and none published, with two viewed activities. The
		// 2 visitors fit 小陈's visit plus 阿明's opening of the page.
		assertEquals("小白|1|1|0|最近来访(2)|他看过的活动（2）|+关注", text(p, R.id.user_name) + "|" + text(p, R.id.inf_guanzhu_num) + "|"
				+ text(p, R.id.inf_fensi_num) + "|" + text(p, R.id.inf_fabu_num) + "|" + text(p, R.id.tex_04) + "|"
				+ text(p, R.id.tex_05) + "|" + text(p, R.id.shoucang));
		GridView visitors = (GridView) p.findViewById(R.id.act_img);
		assertEquals(2, visitors.getAdapter().getCount());
		ListView acts = (ListView) p.findViewById(R.id.history_lv);
		shadowOf(acts).populateItems();
		assertEquals(2, acts.getAdapter().getCount());
		// The activity viewed last comes first, so row 0 is 14 and row 1 is 9.
		assertEquals("社团招新日", ((TextView) acts.getChildAt(0).findViewById(R.id.title)).getText().toString());
		assertEquals("珞珈山下话人生", ((TextView) acts.getChildAt(1).findViewById(R.id.title)).getText().toString());

		acts.performItemClick(acts.getChildAt(1), 1, 1);
		assertEquals("9", next(p, LectureInfActivity.class).getStringExtra("act_id"));
		View row = acts.getChildAt(0);
		click(row.findViewById(R.id.mark), "标记成功");
		assertEquals(R.drawable.jztp_40, icon(row));
		// After marking row 0, 阿明's first mark is activity 14.
		assertEquals(14, get(R.string.my_mark_huodong_url, "usrId", "" + a, "pageNo", "1").getJSONArray("data").getJSONObject(0).getInt("id"));
		click(row.findViewById(R.id.mark), "已取消标记");
		assertEquals(R.drawable.jztp_42, icon(row));
		// After unmarking, the mark list's reply carries end 1.
		assertEquals(1, get(R.string.my_mark_huodong_url, "usrId", "" + a, "pageNo", "1").getInt("end"));

		click(p.findViewById(R.id.rela_04), "关注成功!");
		assertEquals("已关注", text(p, R.id.shoucang));
		// After the follow, 阿明's first followed user is 小白.
		assertEquals(b, get(R.string.my_focus_url, "usrId", "" + a, "pageNo", "1").getJSONArray("data").getJSONObject(0).getLong("userId"));
		click(p.findViewById(R.id.rela_04), "已取消关注!");
		assertEquals("+关注", text(p, R.id.shoucang));
		assertEquals(1, get(R.string.my_focus_url, "usrId", "" + a, "pageNo", "1").getInt("end"));

		p.findViewById(R.id.rela_05).performClick();
		Intent talk = next(p, MySixinDetailActivity.class);
		assertEquals("" + b + "/小白", talk.getStringExtra("visitUid") + "/" + talk.getStringExtra("visitUname"));
		visitors.performItemClick(visitors.getChildAt(1), 1, 1);
		// A visitor tile opens UserVisitorActivity for the profile's user.
		assertEquals("" + b, next(p, UserVisitorActivity.class).getStringExtra("visitUid"));

		// On his own profile, 阿明 gets a refusal toast for follow, his followed list keeps end 1,
		// and chat starts nothing.
		Other_InfActivity own = open(a);
		click(own.findViewById(R.id.rela_04), "不能关注自己!");
		assertEquals(1, get(R.string.my_focus_url, "usrId", "" + a, "pageNo", "1").getInt("end"));
		own.findViewById(R.id.rela_05).performClick();
		assertNull(shadowOf(own).getNextStartedActivity());
	}

	@Test
	public void signedOutFollowedAndOffline() throws Exception {
		long b = signUp("b@xp.cn", "小白"), a = signUp("a@xp.cn", "阿明");
		get(R.string.huodong_detail_url, "actId", "9", "usrId", "" + b);
		get(R.string.friend_op_url, "visitUid", "" + b, "usrId", "" + a);
		Other_InfActivity p = open(b);
		assertEquals("已关注", text(p, R.id.shoucang));
		assertEquals(View.GONE, p.findViewById(R.id.shoucang_img).getVisibility());

		// Once signed out, the page offers +关注 again. Follow, mark and chat each toast 请先登录 and
		// start Login.
		xp.userQuit();
		p = open(b);
		assertEquals("+关注|1|最近来访(1)", text(p, R.id.shoucang) + "|" + text(p, R.id.inf_fensi_num) + "|" + text(p, R.id.tex_04));
		click(p.findViewById(R.id.rela_04), "请先登录");
		assertEquals(Login.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		ListView acts = (ListView) p.findViewById(R.id.history_lv);
		shadowOf(acts).populateItems();
		click(acts.getChildAt(0).findViewById(R.id.mark), "请先登录");
		assertEquals(Login.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		p.findViewById(R.id.rela_05).performClick();
		assertEquals(Login.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());

		backend.stop();
		// Built directly rather than with open(), because with the backend stopped the name never
		// arrives and stays empty.
		Intent i = new Intent(xp, Other_InfActivity.class).putExtra("visitUid", "" + b);
		p = Robolectric.buildActivity(Other_InfActivity.class, i).setup().get();
		waitFor(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(p, R.id.user_name));
	}

	@Test
	public void followIsNotTakenAgainWhileItsRequestRuns() throws Exception {
		long b = signUp("b@xp.cn", "小白");
		signUp("a@xp.cn", "阿明");
		Other_InfActivity p = open(b);
		View follow = p.findViewById(R.id.rela_04);
		follow.performClick();
		// Follow turns unclickable right after the tap while chat stays usable, and follow is
		// clickable again once 关注成功! shows.
		assertFalse(follow.isClickable());
		assertTrue(p.findViewById(R.id.rela_05).isClickable());
		waitFor(() -> "关注成功!".equals(ShadowToast.getTextOfLatestToast()) && follow.isClickable());
	}
}
