package com.renvenix.golo.talk;

import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.entity.AppConfigInfo;
import com.socket.util.TalkConfig;

import org.junit.rules.ExternalResource;

import stubs.BackendStub;

/** Starts the backend stand-in on a free loopback port and points the app's settings at it. */
public final class Backend extends ExternalResource {
	public BackendStub stub;

	@Override
	protected void before() throws Exception {
		stub = BackendStub.start(0);
		String url = stub.url();
		AppConfigInfo info = ApplicationConfig.appInfo;
		info.golo_server_root_path = url;
		info.goloz_server_root_path = url;
		info.version_url = url + "/?action=vision_service.latest";
		info.avatar_upload_url = url + "/?action=user_service.setface";
		info.qiniu_server = url;
		info.qiniu_upload_host = url;
		TalkConfig.config_url = url + "/moblie-gateway/common/serviceInfo";
	}

	@Override
	protected void after() {
		stub.stop();
	}
}
