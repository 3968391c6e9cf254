/*
 * Gathers integer result codes as constants with no logic. SUCCESSFUL is 0 and FAIL is -1, a block
 * of negative values lies at -9900 and below, and the rest are positive codes. NO_BIND and
 * PHONE_UNBIND_ERROR share 30030, so a check on that number cannot tell them apart.
 */
package com.renvenix.golo.travel.config;

/**
 * 服务器返回代码
 */
public final class ServerReturnCode {

	public static final int APP_ID_INVALID = 10001; //appid是否有效
	public static final int TOKEN_LOSE = 10003; //token丢失

	/** 用户已绑定 */
	public static final int SN_IS_BINDED = 105;
	/** 未找到设备 */
	public static final int NOT_FOUND_DEVICE = 104;
	/** 未绑定 */
	public static final int BIND_NO_LINE = 103;
	/**
	 * 已经被加入双年列表
	 */
	public static final int SN_IS_ADDED = 1000000;

	public static final int SN_NICKNAME_ID_EQUASE = 1000002;

	public static final int SN_AGENCY_PROTECTED = 107;

	/** 绑定设备无连接 */
	public static final int NO_BIND = 30030;

	/** 操作失败 */
	public static final int FAIL = -1;

	/** 操作成功 */
	public static final int SUCCESSFUL = 0;

	/**
	 * Runs down by one from -9999 to -9995; the two login codes at -9911 and -9910 sit apart from
	 * that run.
	 */
	public static final int NET_WORK_FAIL = -9999;
	public static final int TIME_OUT = -9998;
	public static final int REQUEST_EXCEPTION = -9997;
	public static final int NO_JOIN_CHANNEL = -9996;
	public static final int NO_LOGIN = -9995;
	public static final int LOGIN_USERID_ERROR = -9911;
	public static final int LOGIN_TOKEN_ERROR = -9910;
	/** 验证码发送失败 */
	public static final int SEND_CODE_FAIL = 110003;

	/** 验证码输入错误 */
	public static final int VERIFY_CODE_ERR = 110101;

	/** 已经注册 */
	public static final int ALREADY_REGISTERED = 110001;

	/** 操作太过于频繁 */
	public static final int OPERATION_FREQUENT = 30031;
	/** 手机号未绑定设备 */
	public static final int PHONE_UNBIND_ERROR = 30030;

	/** 检查输入的注册验证码 */
	public final static int CODE_IS_ERROR_REGISTER = 1024;

	/** 检查输入的验证码 */
	public final static int CODE_IS_ERROR = 1025;

}
