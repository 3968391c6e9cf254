/*
 * Static network-availability check that delegates entirely to the imported SDK, so both report
 * the same state.
 */
package com.renvenix.golo.travel.tools;

import android.content.Context;

import com.soldenor.interphone.InterPhoneSDK;

/**
 * 网络状态工具
 */
public class NetWorkUtils {

	private NetWorkUtils() {
	}

	/**
	 * 当前是否有已连接的网络, 与对讲SDK的判断相同
	 */
	public static boolean isNetworkAccessiable(Context context) {
		return InterPhoneSDK.isNetworkAccessiable(context);
	}
}
