/*
 * Builds the HD avatar address for a user from the configured root address, an optional region
 * segment, the uid and an optional cache-busting time.
 */
package com.renvenix.golo.travel.tools;

import com.renvenix.golo.travel.config.ApplicationConfig;

/**
 * golo用户头像地址
 */
public class UserFaceUtils {

	/**
	 * 头像文件服务器(与上传头像的服务器相同), 设置 face_root_url 的默认值
	 */
	public static final String FACE_ROOT_URL = "http://file.api.upload.example/face/";

	private UserFaceUtils() {
	}

	/**
	 * 用户高清头像地址: face_root_url + [regZone/] + uid + ".jpg" [+ "?" + faceTime].
	 * regZone(注册区域)和faceTime(设置头像的时间, 用于刷新缓存)为空时省略
	 */
	public static String getFaceHDUrl(String uid, String regZone, String faceTime) {
		// The base comes from the runtime config, not from FACE_ROOT_URL. For root R, regZone
		// "z1", uid "100" and faceTime "t" the result is R + "z1/100.jpg?t". A null uid is
		// appended as "null".
		StringBuilder sb = new StringBuilder(ApplicationConfig.appInfo.face_root_url);
		if (!StringUtils.isEmpty(regZone)) {
			sb.append(regZone).append('/');
		}
		sb.append(uid).append(".jpg");
		if (!StringUtils.isEmpty(faceTime)) {
			sb.append('?').append(faceTime);
		}
		return sb.toString();
	}
}
