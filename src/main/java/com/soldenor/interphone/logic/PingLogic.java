/*
 * Tracks whether network-clearing pings should run: they are switched on for 2G or 3G connections
 * and paused on any other network type. setContext or initSingleReceiver registers a connectivity
 * receiver once and puts a handler on NetReceiver's shared list. That handler calls init or
 * pausePing, which flip the run and pingIsOver flags, and unInit resets the flags, removes the
 * handler and unregisters the receiver.
 */
package com.soldenor.interphone.logic;

import android.content.Context;
import android.content.IntentFilter;

import com.soldenor.interphone.receiver.NetReceiver;
import com.soldenor.interphone.util.L;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 维持心跳
 */
public class PingLogic {
	/**
	 * 维持心跳
	 */
	private static PingLogic instance = null;
	private ExecutorService singleThreadExecutor = Executors
			.newSingleThreadExecutor();
	/**
	 * 心跳控制
	 */
	private boolean run = false;

	/**
	 * run and pingIsOver move together: init starts only when run is false and pingIsOver is true,
	 * and pausePing and unInit restore that pair so that init can start again.
	 */
	private boolean pingIsOver = true;
	private Process process;
	private NetReceiver netReceiver;
	private NetReceiver.NetEventHandle netEventHandle;
	private Context context;

	/**
	 * Calling init here means a new instance already begins with run set to true.
	 */
	public PingLogic() {

		init();
	}

	public static PingLogic getInstance() {
		if (instance == null) {
			instance = new PingLogic();
		}
		return instance;
	}

	/**
	 * 设置上下文并注册网络监听
	 * 
	 * @param context
	 */
	public void setContext(Context context) {
		// Only the first context passed in is kept; later calls still go on to the receiver and
		// handler setup.
		if (this.context == null) {
			this.context = context;
		}
		initSingleReceiver(context);
	}

	/**
	 * 维持心跳
	 */
	public void init() {

		if (!run && pingIsOver) {
			pingIsOver = false;
			run = true;
			L.v("init PingLogic");
		} else {
			L.e("PingLogic is inited");
		}

	}

	public void initSingleReceiver(Context context) {
		if (this.context == null) {
			this.context = context;
		}
		// 网络监听
		if (context != null && netReceiver == null) {
			// This registration happens once: later calls find netReceiver already set and skip
			// it, so the receiver is never registered twice.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			netReceiver = new NetReceiver();
			context.registerReceiver(netReceiver, intentFilter);
		}
		// Each call puts its handler on the shared static list in place of the previous one; unInit
		// takes it off.
		NetReceiver.ehList.remove(netEventHandle);
		NetReceiver.ehList.add(netEventHandle = new NetReceiver.NetEventHandle() {
			@Override
			public void netState(NetReceiver.NetState netCode) {
				L.v("网络类型：" + netCode);
				if( netCode == NetReceiver.NetState.NET_2G || netCode == NetReceiver.NetState.NET_3G ) {
					L.v("弱网情况，需要疏通");
					init();
				}else {
					L.v("好网情况，不需要疏通");
					pausePing();
				}
			}
		});
	}

	public void pausePing() {
		L.v("暂停疏通网络");
		run = false;
		pingIsOver = true;
	}
	
	public void unInit() {
		run = false;
		pingIsOver = true;
		NetReceiver.ehList.remove(netEventHandle);
		L.v("unInit PingLogic");

		// The receiver is unregistered only if it was registered and a context is known; clearing
		// netReceiver lets initSingleReceiver register it again later.
		if (netReceiver != null && context != null) {
			context.unregisterReceiver(netReceiver);
			netReceiver = null;
		}
	}
}
