/*
 * Shows a stored reminder on broadcast: the current time, to the minute, keys the
 * xp_alarmact_record preferences, and matching text is removed and shown in RemindActivity.
 */
package com.example.xiaopangact.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.xiaopangact.RemindActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RemindReceiver extends BroadcastReceiver {
	@SuppressLint("SimpleDateFormat")
	@Override  
    public void onReceive(Context context, Intent intent) {  
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String key = sdf.format(new Date()); 
		SharedPreferences sf = context.getSharedPreferences("xp_alarmact_record", Context.MODE_PRIVATE);
		String text = sf.getString(key, null);
		if(text != null){
			// Removing the entry first means each stored reminder is shown at most once.
			sf.edit().remove(key).commit();
			Intent remind = new Intent(context, RemindActivity.class);
			remind.putExtra("text", text);
			// Needed because a receiver's Context is not an Activity.
			remind.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(remind);
		}
        
    }  
}
