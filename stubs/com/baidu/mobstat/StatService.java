package com.baidu.mobstat;

import android.content.Context;

/**
 * Plain stand-in for Baidu's analytics service, which no registry serves: the app reports each
 * screen's resume and pause to it, and nothing here is sent anywhere.
 */
public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
