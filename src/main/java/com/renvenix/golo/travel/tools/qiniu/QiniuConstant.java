/*
 * Holds the storage domain, the token-service path and the numeric codes passed to
 * QiniuCallBack.uploadFailed.
 */
package com.renvenix.golo.travel.tools.qiniu;

public class QiniuConstant {

	/**
	 * Not final, so it can be reassigned at runtime; QiniuTools prefixes relative keys with it,
	 * and the trailing slash separates domain from key.
	 */
	public static String qiniuDomain = "http://images.example/";// 七牛的域，用于拼接文件存放的路径

	public static final int QINIU_UPLOAD_PARSE_FAILED = 1;
	public static final int QINIU_UPLOAD_FAILED = 2;
	public static final int QINIU_PARSE_TOKEN_FAILED = 3;
	public static final int QINIU_GET_TOKEN_FAILED = 4;
	public static final int QINIU_CANCEL_UPLOAD = 5;
	public static final int QINIU_UPLOAD_SERVER_ERROR = 6;
	public static final int QINIU_UPLOAD_NETWORK_BROKEN = 7;

	// 该应用中服务器的地址，请求获取token的服务端地址
	public static final String REMOTE_SERVICE_SERVER = "http://203.0.113.10:18000";
	// 图像快速开始上传示例的请求路径
	public static final String QUICK_START_IMAGE_DEMO_PATH = "/qiniu/golo4interphone.php";
	// 拼接url
	public static String makeUrl(String server, String query){
		// Plain concatenation with no separator added, so exactly one of the two parts must supply
		// any slash between them.
		return server+ query;
	}

}
