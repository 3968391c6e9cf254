/*
 * Reads the name of the wifi network the device is joined to, normalizing the quoted form Android
 * returns into a bare name and mapping the unknown marker to null.
 */
package com.renvenix.golo.travel.tools;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * wifi信息
 */
public class NetWorkManager {

	private WifiManager wifiManager;

	public NetWorkManager(Context context) {
		// The application context keeps this manager from holding on to the Activity passed in.
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 当前连接的wifi名称(去掉系统加的引号); 未连接或未知时返回null
	 */
	public String getSSID() {
		if (wifiManager == null) {
			return null;
		}
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return null;
		}
		String ssid = info.getSSID();
		// Strips the surrounding quotes Android adds to readable names, so "\"abc\"" becomes
		// "abc". An unquoted value falls through to the unknown-marker check and is otherwise
		// returned unchanged.
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		// 系统在没有ssid时返回"<unknown ssid>"
		return WifiManager.UNKNOWN_SSID.equals(ssid) ? null : ssid;
	}
}
