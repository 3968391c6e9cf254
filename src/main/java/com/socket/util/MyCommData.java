/*
 * Holds process-wide settings and flags as static fields that other classes read and write
 * directly. ActionUtil overwrites PING_URL, PING_SIZE, CHECK_TIMES and CONNECTED when the server
 * acknowledges a connect. SocketPackageUtil sends a connect only while CONNECT_STATUS is 0 and
 * then sets it to 1. TYPE_TEXT and TYPE_VOICE are the type byte in each outgoing frame and the
 * type that decode dispatches on. MY_ACCOUNT takes the clock time when the class loads.
 */
package com.socket.util;

import java.io.File;

public class MyCommData {
	public static boolean IS_DEBUG=false;
	/**测试连接时间*/
	public static long TEST_LINK_CHECK=30000;
	/**与服务器传输语音唯一标识*/
	public static byte[] UUID=new byte[36];
	/**播放开始时间*/
	public static long PLAY_TIME=0;
	/**当前账号id*/
	public static long MY_ACCOUNT=System.currentTimeMillis();
	/**录音开始时间*/
	public static long RECORDER_TIME=0;
	/**1是文本，2是语音*/
	public static final byte TYPE_TEXT=1,TYPE_VOICE=2;
	
	public static final byte VOICE_STATE_FIRST=0,VOICE_STATE_MIDDLE=1,VOICE_STATE_LAST=2;
	
	/**是否按下话筒键*/
	public static boolean IS_BUTTON_DOWN=false;
	/**当前是否有抢麦返回的语音数据未播放完毕*/
	public static boolean IS_HAVE_VOICE_2_PLAY=false;
	/**断开连接后是否是第一次连接*/
	public static boolean IS_LEADER_FIRST=false;
	/**断开连接后是否是第一次连接*/
	public static boolean IS_LEADER_FIRST_CLEAR=false;
	/**语音空*/
	public final static byte[] NULL_VOICE = new byte[0];
	/**最终确定的音频通道*/
	public static int audioSessionId=0;
	public static  long raceMicId = 0;
	/**ping url*/
	public static String PING_URL = "cs.service.example";
	
	
	public static File curRecordPathFile;
	/**ping size*/
	public static int PING_SIZE = 0;
	/**是否已连接服务器*/
	public static boolean CONNECTED=false;
	/**服务器ping校验最长时间*/
	public static long CHECK_TIMES=30000;
	/**出现异常时检查连接是否连接*/
	public static int LINK_CHECK=0;
	/**连接语音服务器状态值*/
	public static int CONNECT_STATUS=0;
	
	/**是否抢麦返回*/
	public static boolean isRaceResponse=true;
	/**抢麦时长*/
	public static long RACE_TIME_OUT=5000;
	/**是否有抢麦响应timeout*/
	public static boolean RACE_STATUS=false;
	
	/**是否来电响铃了*/
	public static boolean isRingPlaying = false;
	
	public static boolean isEncode = false;
}
