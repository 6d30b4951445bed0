package com.baidu.mapapi;

/**
 * Plain stand-in for the Baidu map SDK's location manager (the SDK is not served, and this
 * machine has no location device): it takes the notify interval and locates nothing.
 */
public class MKLocationManager {

	public void setNotifyInternal(int maxSeconds, int minSeconds) {
	}
}
