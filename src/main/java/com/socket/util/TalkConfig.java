package com.socket.util;

/**
 * Plain mutable statics, so values may be replaced at runtime before they are read.
 */
public class TalkConfig {

	/**配置地址*/
	public static String config_url="http://travel.api.example/moblie-gateway/common/serviceInfo";

	/**对讲服务器地址 host:port, 为null时用SocketClient中的默认地址*/
	public static String server_address;
	
	public static int amrBitrateIndex=0;
	
	public static int audioFirstFrameSize=20;
	public static int audioFrameCount=20;
	public static int audioFrameSize=32;
}
