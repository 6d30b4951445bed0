package com.example.xiaopangact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** App recommendations (AppActivity) and a row's details (AppInfActivity), opened from the side menu. */
public class AppRecommendTest extends BackendTest {

	@Test
	public void fourRowsEachOpenTheirDetailsWhichDownloadAndShare() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_exit).performClick();
		main.findViewById(R.id.reconmmend).performClick();
		AppActivity apps = Robolectric.buildActivity(AppActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = apps.findViewById(R.id.mingxiao_lv);
		shadowOf(list).populateItems();
		assertEquals(4, list.getAdapter().getCount());

		String[] names = { "课程精灵", "社团助手", "校园讲座", "校园宣讲会" };
		int[] pictures = { R.drawable.kcxq, R.drawable.stxq, R.drawable.jzxq, R.drawable.xjhxq };
		AppInfActivity details = null;
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
			list.performItemClick(list.getChildAt(i), i, i);
			details = Robolectric.buildActivity(AppInfActivity.class, shadowOf(apps).getNextStartedActivity()).setup().get();
			assertEquals(names[i] + "应用详情", ((TextView) details.findViewById(R.id.main_title)).getText().toString());
			Drawable picture = ((ImageView) details.findViewById(R.id.img)).getDrawable();
			assertEquals(pictures[i], shadowOf(picture).getCreatedFromResId());
		}

		String link = "http://www.campus-apps.example/app1/app.htm?filename=xiaopang.apk&from=client";
		details.findViewById(R.id.pub_talk).performClick();
		Intent download = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(link, download.getDataString());
		details.findViewById(R.id.exp_talk).performClick();
		Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("手中宣讲会查询系统，可查询名校宣讲会，方便收藏，提醒。  下载地址:" + link, share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("校园宣讲会", share.getStringExtra(Intent.EXTRA_SUBJECT));

		details.findViewById(R.id.main_exit).performClick();
		assertTrue(details.isFinishing());
		apps.findViewById(R.id.main_exit).performClick();
		assertTrue(apps.isFinishing());
	}
}
