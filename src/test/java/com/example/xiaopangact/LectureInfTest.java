/*
 * Tests the lecture detail screen, the photo viewer and the visitors list it opens, against the
 * backend on localhost:8765. Media answers queries on the media authority with one row holding the
 * path set in its static field, so a picked image Uri leads to a real file. fetch reads raw bytes
 * from the backend, open starts the detail for an act_id and waits for its title, tap clicks a
 * grid cell, and addPhoto goes through the add tile, the dialog's 从相册选择 and the picker's answer.
 * The tests check the detail and its collect, share, remind, visitors and upload actions, the
 * viewer's numbering, the visitors' order, and remind tapped before the detail arrived.
 */
package com.example.xiaopangact;

import static com.example.xiaopangact.PrestigiousLecturesTest.rows;
import static com.example.xiaopangact.PrestigiousLecturesTest.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.xiaopangact.util.UploadUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 讲座详情 and the screens it opens: the photo viewer and the visitors list. */
public class LectureInfTest extends BackendTest {

	/** Stands in for the phone's media store: an image Uri's DATA column names the file in path. */
	public static class Media extends ContentProvider {
		/**
		 * The field is static so the provider that Robolectric builds and the test read the same
		 * path, and addPhoto sets it before each pick.
		 */
		static String path;
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// The caller's projection becomes the columns and one value is added, which suits a
			// query for one column; any Uri gets the same row.
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(new Object[] { path });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	static byte[] fetch(String path) throws Exception {
		// Reads the whole body, and openStream throws when the server is stopped or answers with
		// an error status.
		try (InputStream in = new URL("http://localhost:8765" + path).openStream()) {
			return in.readAllBytes();
		}
	}

	LectureInfActivity open(String actId) {
		LectureInfActivity a = Robolectric.buildActivity(LectureInfActivity.class,
				new Intent(xp, LectureInfActivity.class).putExtra("act_id", actId)).setup().get();
		// An empty title_top means the detail's reply is not shown yet.
		waitFor(() -> text(a, R.id.title_top).length() > 0);
		return a;
	}

	static void tap(GridView g, int pos) {
		// A fresh view from the adapter is passed, so the grid needs no layout.
		g.performItemClick(g.getAdapter().getView(pos, null, g), pos, pos);
	}

	/** The add-photo tile, then 从相册选择 in ShowDialog, then the picked file as the picker answers. */
	static void addPhoto(LectureInfActivity a, File picked) {
		// Cell 0 of act_img is the add-photo tile.
		tap((GridView) a.findViewById(R.id.act_img), 0);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.picture).performClick();
		assertTrue(!d.isShowing());
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The screen starts a chooser that wraps a GET_CONTENT intent for any image type.
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("image/*", get.getType());
		Media.path = picked.getAbsolutePath();
		// The authority of the returned Uri is media, which the test registers for Media, so the
		// screen's query returns the path set just above.
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	@Test
	public void detailCollectShareRemindVisitorsAndAddingAPhoto() throws Exception {
		signUp("a@x.cn", "阿明");
		LectureInfActivity a = open("1");
		assertEquals("人工智能的前沿与未来", text(a, R.id.title_top));
		// The expected time is today's date plus the time slot, so lecture 1 is dated today by the
		// backend.
		assertEquals(LocalDate.now() + " 19:00-21:00", text(a, R.id.time_inf));
		assertEquals("1", text(a, R.id.scan_inf));
		assertEquals("张教授", text(a, R.id.mingxiao_per));
		assertEquals("清华大学主楼报告厅", text(a, R.id.addr_inf));
		assertTrue(text(a, R.id.details).startsWith("本次讲座介绍人工智能近年的进展与未来方向。"));

		a.findViewById(R.id.rela_03).performClick();
		// rela_03 marks the lecture, and the mark shows both in my_mark_huodong and on a newly
		// opened detail; a second click removes it.
		waitFor(() -> text(a, R.id.shoucang).equals("已收藏"));
		assertEquals("标记成功", ShadowToast.getTextOfLatestToast());
		assertTrue(xp.doGet(xp.getString(R.string.data_url) + "my_mark_huodong?usrId=" + xp.getUsrId(), null).contains("人工智能的前沿与未来"));
		assertEquals("已收藏", text(open("1"), R.id.shoucang));
		a.findViewById(R.id.rela_03).performClick();
		waitFor(() -> text(a, R.id.shoucang).equals("收藏"));
		assertEquals("已取消标记", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.rela_04).performClick();
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// rela_04 starts a chooser around ACTION_SEND whose text joins title, time, speaker,
		// school and place, followed by the site's line and link.
		assertEquals("【标题】人工智能的前沿与未来【时间】" + LocalDate.now() + " 19:00-21:00【主讲人】张教授【学校】清华大学【地点】清华大学主楼报告厅"
				+ "---来自示例网讲座安卓版http://lecture.example", send.getStringExtra(Intent.EXTRA_TEXT));

		a.findViewById(R.id.rela_05).performClick();
		Intent remind = shadowOf(a).getNextStartedActivity();
		assertEquals(ActRemindActivity.class.getName(), remind.getComponent().getClassName());
		// The reminder gets the lecture title under schName and the speaker under comName.
		assertEquals("人工智能的前沿与未来", remind.getStringExtra("schName"));
		assertEquals("张教授", remind.getStringExtra("comName"));
		assertEquals(LocalDate.now() + " 19:00-21:00", remind.getStringExtra("startTime"));
		assertEquals("清华大学主楼报告厅", remind.getStringExtra("addrData"));

		GridView visitors = (GridView) a.findViewById(R.id.history_his);
		// So far the one visitor is the signed-in user.
		assertEquals(1, visitors.getAdapter().getCount());
		tap(visitors, 0);
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(ActVisitorActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("1", list.getStringExtra("actId"));

		// a file that is no image is refused
		Robolectric.setupContentProvider(Media.class, "media");
		File txt = File.createTempFile("note", ".txt");
		addPhoto(a, txt);
		// The .txt file is refused with a toast.
		assertEquals("请选择jpg、png或gif格式的图片", ShadowToast.getTextOfLatestToast());
		File jpg = File.createTempFile("photo", ".jpg");
		// The jpg gets content so it can be compared with what the backend later serves.
		Files.write(jpg.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));
		addPhoto(a, jpg);
		final GridView photos = (GridView) a.findViewById(R.id.act_img);
		// The upload adds a cell, so the grid holds the add tile and the new photo.
		waitFor(() -> photos.getAdapter().getCount() == 2);
		assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> {
			try {
				// The backend may record the photo after the toast, so the detail is fetched again
				// until imgs lists /upload/f1.jpg; waitFor's condition cannot throw checked
				// exceptions, so a fetch failure is rethrown unchecked.
				return new String(fetch("/app/huodong_detail?actId=1"), StandardCharsets.UTF_8).contains("\"imgs\":[{\"simg\":\"\\/upload\\/f1.jpg\"");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The served bytes equal the picked file's bytes.
		assertArrayEquals(Files.readAllBytes(jpg.toPath()), fetch("/upload/f1.jpg"));

		tap(photos, 1);
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(ActImgInfActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(0, viewer.getIntExtra("index", -1));
		// Tapping cell 1, the first photo, starts the viewer with index 0 and total 2.
		assertEquals(2, viewer.getIntExtra("total", -1));
	}

	@Test
	public void photoViewerShowsTheChosenPhotoAndItsNumberOutOfTheTotal() throws Exception {
		signUp("a@x.cn", "阿明");
		for (String name : asList("one.jpg", "two.png")) {
			File f = new File(Files.createTempDirectory("p").toFile(), name);
			Files.write(f.toPath(), name.getBytes(StandardCharsets.UTF_8));
			Map<String, String> m = new HashMap<String, String>();
			m.put("actId", "9");
			m.put("usrId", xp.getUsrId().toString());
			m.put("jsonImgs", UploadUtil.uploadFile(f, xp.getString(R.string.img_upload_url)));
			// Each file is uploaded through UploadUtil and then saved to lecture 9, and error 0
			// marks success; the backend serves them as f1.jpg and f2.png in upload order.
			assertEquals(0, new JSONObject(xp.doPost(xp.getString(R.string.data_url) + xp.getString(R.string.save_act_img_url), m)).getInt("error"));
		}
		LectureInfActivity a = open("9");
		GridView photos = (GridView) a.findViewById(R.id.act_img);
		assertEquals(3, photos.getAdapter().getCount());
		// Three cells are the add tile and two photos, and the heading counts only the photos.
		assertEquals("活动照片(2)", text(a, R.id.act_img_num));
		tap(photos, 2);
		ActImgInfActivity v = Robolectric.buildActivity(ActImgInfActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("2", text(v, R.id.swith_num));
		// Cell 2 holds the second photo, so the viewer shows 2 of 2.
		assertEquals("2", text(v, R.id.swith_total));
		Gallery g = (Gallery) v.findViewById(R.id.ga_act);
		// Each image view carries its URL as its tag, which shows which photo is selected.
		assertEquals("http://localhost:8765/upload/f2.png", ((ImageView) g.getSelectedView().findViewById(R.id.act_img)).getTag());
		g.setSelection(0);
		// The number changes only after the selection is handled, so it is waited for.
		waitFor(() -> text(v, R.id.swith_num).equals("1"));
		assertEquals("http://localhost:8765/upload/f1.jpg", ((ImageView) g.getSelectedView().findViewById(R.id.act_img)).getTag());
		v.findViewById(R.id.exit).performClick();
		assertTrue(v.isFinishing());
	}

	@Test
	public void visitorsListThePeopleWhoOpenedItAndOpenTheirProfile() throws Exception {
		long first = signUp("a@x.cn", "阿明");
		open("1");
		signUp("b@x.cn", "小红");
		// a opens lecture 1 first and b opens it later, so both are visitors when b opens it
		// again.
		LectureInfActivity a = open("1");
		GridView visitors = (GridView) a.findViewById(R.id.history_his);
		assertEquals(2, visitors.getAdapter().getCount());
		tap(visitors, 1);
		final ActVisitorActivity v = Robolectric.buildActivity(ActVisitorActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		waitFor(() -> v.listView.isShown());
		assertEquals("他们也看过", text(v, R.id.main_title));
		// The latest visitor comes first.
		assertEquals(asList("小红", "阿明"), rows(v.listView, R.id.name));
		assertEquals(asList("武汉大学", "武汉大学"), rows(v.listView, R.id.professional));
		v.listView.performItemClick(v.listView.getChildAt(1), 1, 1);
		Intent profile = shadowOf(v).getNextStartedActivity();
		assertEquals(Other_InfActivity.class.getName(), profile.getComponent().getClassName());
		// Row 1 is a, the earlier visitor, and the profile it opens carries a's id as visitUid.
		assertEquals(String.valueOf(first), profile.getStringExtra("visitUid"));
	}

	@Test
	public void remindTappedBeforeTheDetailCameStillOpensTheReminder() {
		LectureInfActivity a;
		synchronized (xp) { // the detail's request waits for xp, as on a slow network
			a = Robolectric.buildActivity(LectureInfActivity.class, new Intent(xp, LectureInfActivity.class).putExtra("act_id", "1"))
					.setup().get();
			a.findViewById(R.id.rela_05).performClick();
		}
		// The intent is read after the lock is released, and only its class is checked.
		assertEquals(ActRemindActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
