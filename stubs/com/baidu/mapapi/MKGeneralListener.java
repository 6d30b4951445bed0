package com.baidu.mapapi;

/**
 * Plain stand-in for the Baidu map SDK's listener (the SDK is not served): BMapManager reports
 * network and key-check results to it.
 */
public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
