package com.renvenix.golo.talk;

import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.entity.AppConfigInfo;
import com.renvenix.golo.travel.logic.login.LoginLogic;
import com.renvenix.golo.travel.tools.MD5Util;
import com.renvenix.golo.travel.tools.PropertyListener;
import com.socket.util.TalkConfig;

import org.junit.rules.ExternalResource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
		info.face_root_url = url + "/files/face/";
		info.qiniu_server = url;
		info.qiniu_upload_host = url;
		TalkConfig.config_url = url + "/moblie-gateway/common/serviceInfo";
		TalkConfig.demo_server_path = url + "/test/zijiayou";
		TalkConfig.demo_web_url = url + "/examples/websocket/test.xhtml";
	}

	/** Registers the phone at the stand-in, then logs in through the app's LoginLogic, as the login screen does. */
	public void logIn(Host host, String phone, String password) throws Exception {
		register(phone, password);
		String code = answerToLogIn(host, phone, password);
		if (!"0".equals(code))
			throw new AssertionError("login failed: " + code);
	}

	/** The server's answer code to a login with this password, through the app's LoginLogic. */
	public String answerToLogIn(Host host, String phone, String password) {
		final List<Object> result = new ArrayList<>();
		LoginLogic logic = new LoginLogic(ApplicationConfig.context);
		logic.addListener(new PropertyListener() {
			@Override
			public void onMessageReceive(Object sender, int id, Object... args) {
				result.add(args[0]);
			}
		}, LoginLogic.LOGIN);
		Map<String, String> params = new HashMap<>();
		params.put("login_key", phone);
		params.put("password", MD5Util.MD5(password));
		logic.login(params);
		host.until(() -> !result.isEmpty());
		return (String) result.get(0);
	}

	/** Registers the phone at the stand-in (as the register screen would), without logging in. */
	public void register(String phone, String password) throws Exception {
		post("verifycode.req_send_code", "req_info=" + phone + "&is_check=1");
		post("passport_service.register", "loginKey=" + phone + "&password=" + MD5Util.MD5(password) + "&verify_code=" + stub.lastCode(phone));
	}

	private void post(String action, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(stub.url() + "/?action=" + action).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		c.getInputStream().close();
	}

	@Override
	protected void after() {
		stub.stop();
	}
}
