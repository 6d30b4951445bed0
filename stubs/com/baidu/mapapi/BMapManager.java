package com.baidu.mapapi;

import android.content.Context;

/**
 * Plain stand-in for the Baidu map SDK's manager, which no registry serves. Its key check stands
 * for the SDK's licence server and always refuses: init reports permission state 300 (key error).
 */
public class BMapManager {

	private final MKLocationManager locationManager = new MKLocationManager();

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		// 300: the key was refused
		listener.onGetPermissionState(300);
		return false;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	public void destroy() {
	}
}
