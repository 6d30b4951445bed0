package com.example.xiaopangact;

import static com.example.xiaopangact.PrestigiousLecturesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 提醒: ActRemindActivity stores a future time; RemindReceiver's alarm in that minute opens RemindActivity once. */
public class ActRemindTest extends BackendTest {

	@Test
	public void remindStoresAFutureTimeAndItsAlarmShowsItOnceInThatMinute() throws Exception {
		Intent i = new Intent(xp, ActRemindActivity.class).putExtra("schName", "人工智能的前沿与未来").putExtra("comName", "张教授")
				.putExtra("startTime", "2031-01-10 19:00-21:00").putExtra("addrData", "清华大学主楼报告厅");
		ActRemindActivity a = Robolectric.buildActivity(ActRemindActivity.class, i).setup().get();
		assertEquals("名称：人工智能的前沿与未来", text(a, R.id.school));
		assertEquals("清华大学主楼报告厅", text(a, R.id.addr_data));
		// the time it starts with lies two hours back
		a.findViewById(R.id.login).performClick();
		assertEquals("添加失败，你设置的时间点已经过去。", ShadowToast.getTextOfLatestToast());
		EditText time = (EditText) a.findViewById(R.id.begintime);
		time.setText("明晚七点");
		a.findViewById(R.id.login).performClick();
		assertEquals("添加失败，请输入正确的时间", ShadowToast.getTextOfLatestToast());

		time.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		((DatePicker) picker.findViewById(R.id.day)).updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
		((TimePicker) picker.findViewById(R.id.timePicker1)).setHour(8);
		((TimePicker) picker.findViewById(R.id.timePicker1)).setMinute(30);
		picker.findViewById(R.id.btn_datetime_sure).performClick();
		assertEquals(tomorrow + " 08:30", time.getText().toString());
		((TextView) a.findViewById(R.id.addr_data)).setText("主楼三层报告厅");
		a.findViewById(R.id.login).performClick();
		assertEquals("提醒已添加", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		SharedPreferences sf = xp.getSharedPreferences("xp_alarmact_record", Context.MODE_PRIVATE);
		String text = "2031-01-10 19:00-21:00 张教授将在主楼三层报告厅举行讲座";
		assertEquals(text, sf.getString(tomorrow + " 08:30", null));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) xp.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(60 * 1000, alarm.interval);
		// stands in for the clock reaching that minute: the reminder is filed under the minute now
		sf.edit().remove(tomorrow + " 08:30").putString(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), text).commit();
		alarm.operation.send();
		waitFor(() -> true);
		Intent shown = shadowOf(xp).getNextStartedActivity();
		assertEquals(RemindActivity.class.getName(), shown.getComponent().getClassName());
		RemindActivity r = Robolectric.buildActivity(RemindActivity.class, shown).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text, shadowOf(d).getMessage().toString());
		assertEquals("讲座提醒", shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> r.isFinishing());
		alarm.operation.send();
		waitFor(() -> true);
		assertNull(shadowOf(xp).getNextStartedActivity());
	}
}
