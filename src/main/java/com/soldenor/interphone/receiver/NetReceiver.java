/*
 * Turns connectivity broadcasts into a coarse network class and passes it to listeners. onReceive
 * walks the static ehList of NetEventHandle instances and gives each one the result of
 * getNetState. getNetState reads the active network from ConnectivityManager and sorts it into
 * wifi, 2G, 3G, 4G, unknown or none.
 */
package com.soldenor.interphone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.soldenor.interphone.util.L;

import java.util.ArrayList;
import java.util.List;

public class NetReceiver extends BroadcastReceiver {

	/**
	 * Shared by all receiver instances; nothing in this class removes handlers, and an empty list
	 * makes onReceive do nothing.
	 */
	public static List<NetEventHandle> ehList = new ArrayList<NetEventHandle>();

	@Override
	public void onReceive(Context context, Intent intent) {

		for (NetEventHandle e : ehList) {
			// getNetState runs again for each handler, so every handler gets its own fresh
			// reading.
			e.netState(getNetState(context));
		}

	}

	/**
	 * 检测网络类型
	 * 
	 * @param context
	 * @return
	 */
	public NetState getNetState(Context context) {
		// Stays NET_NO when there is no active network or it is neither connected nor connecting.
		NetState stateCode = NetState.NET_NO;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnectedOrConnecting()) {
			switch (ni.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				stateCode = NetState.NET_WIFI;
				L.v("wifi网络");
				break;
			case ConnectivityManager.TYPE_MOBILE:
				// For mobile links the radio subtype decides the generation; e.g.
				// NETWORK_TYPE_HSPA falls through to the 3G group, and a subtype not listed here
				// lands in default as NET_UNKNOWN.
				switch (ni.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_GPRS: // 联通2g
				case TelephonyManager.NETWORK_TYPE_CDMA: // 电信2g
				case TelephonyManager.NETWORK_TYPE_EDGE: // 移动2g
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN: //api<8 : replace by
					// 11
					stateCode = NetState.NET_2G;
					L.v("2g网络");
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A: // 电信3g
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B: //api<9 : replace by
					// 12
				case TelephonyManager.NETWORK_TYPE_EHRPD: //api<11 : replace by
					// 14
				case TelephonyManager.NETWORK_TYPE_HSPAP: // api<13 : replace by
					// 15
					stateCode = NetState.NET_3G;
					L.v("3g网络");
					break;
				case TelephonyManager.NETWORK_TYPE_LTE: //api<11 : replace by
					// 13
					stateCode = NetState.NET_4G;
					L.v("4g网络");
					break;
				default:
					stateCode = NetState.NET_UNKNOWN;
					L.v("未知网络1");
				}
				break;
			// Any active network type other than wifi or mobile, such as ethernet, is reported as
			// NET_UNKNOWN.
			default:
				stateCode = NetState.NET_UNKNOWN;
				L.v("未知网络2");
			}
		}
		return stateCode;
	}

	public enum NetState {

		/**
		 * 没有网络0
		 */
		NET_NO,
		/**
		 * 2G网络1
		 */
		NET_2G,
		/**
		 * 3G网络2
		 */
		NET_3G,
		/**
		 * 4G网络3
		 */
		NET_4G,
		/**
		 * wifi网络4
		 */
		NET_WIFI,
		/**
		 * 未知网络5
		 */
		NET_UNKNOWN;
	}

	/**
	 * Called from onReceive on the thread that delivers the broadcast.
	 */
	public interface NetEventHandle {
		void netState(NetState stateCode);
	}
}
