/*
 * Holds the app's runtime configuration: the app id, server root paths, debug and log flags, and
 * service endpoints whose defaults are copied from constants in other classes when an instance is
 * created. Other code reads the public fields directly; GoloInterface, for example, reads app_id
 * and the root path for every request.
 */
package com.renvenix.golo.travel.entity;

import com.renvenix.golo.travel.config.InterfaceConfig;
import com.renvenix.golo.travel.tools.UserFaceUtils;
import com.renvenix.golo.travel.tools.qiniu.QiniuConstant;
import com.socket.util.TalkConfig;

public class AppConfigInfo {
	public String app_id;
	/**
	 * Base URL that GoloInterface.getRequestUrl puts in front of any action that is not already a
	 * full http or https URL.
	 */
	public String golo_server_root_path;
	public String goloz_server_root_path;
	public boolean debug;
	public boolean log_upload;
	public String test_channel_no;
	/** 对讲服务器 host:port */
	public String talk_server_address = TalkConfig.server_address;
	/** 对讲配置地址 */
	public String talk_config_url = TalkConfig.config_url;
	/** SDK demo: 更新/群组/昵称文件目录, WebView测试页, 测试服务器地址和端口 */
	public String demo_server_path = TalkConfig.demo_server_path;
	public String demo_web_url = TalkConfig.demo_web_url;
	public String test_server_host = TalkConfig.test_server_host;
	public int test_server_port = TalkConfig.test_server_port;
	/** 版本检查地址 */
	public String version_url = InterfaceConfig.VERSION_LATEST;
	/** 头像上传地址 */
	public String avatar_upload_url = "http://file.api.upload.example/?action=user_service.setface";
	/** 头像文件服务器 */
	public String face_root_url = UserFaceUtils.FACE_ROOT_URL;
	/** 获取七牛token的服务器 */
	public String qiniu_server = QiniuConstant.REMOTE_SERVICE_SERVER;
	/** 七牛上传地址, 为空时用Zone.zone1 */
	public String qiniu_upload_host;

	public AppConfigInfo() {
	}
	
	/**
	 * Covers only four fields, unencoded, e.g.
	 * app_id=A&debug=false&log_upload=true&test_channel_no=null.
	 */
	public String toString(){
		return "app_id=" + app_id + "&debug=" + debug + "&log_upload=" + log_upload + "&test_channel_no=" + test_channel_no;
	}

}
