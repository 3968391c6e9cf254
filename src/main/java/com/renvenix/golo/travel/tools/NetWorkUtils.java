package com.renvenix.golo.travel.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetWorkUtils {

	private NetWorkUtils() {
	}

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean isNetworkAccessiable(Context context) {
		boolean result = false;
		if (context != null) {
			try {
				ConnectivityManager CM = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (CM != null) {
					NetworkInfo info = CM.getActiveNetworkInfo();
					if (info != null) {
						result = info.isConnected();
					}
				}
			} catch (Exception e){
				e.printStackTrace();
			}

		}
		return result;
	}
}
