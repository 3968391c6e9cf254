package com.renvenix.golo.talk;

import com.renvenix.golo.travel.logic.login.LoginLogic;
import com.renvenix.golo.travel.tools.MD5Util;
import com.renvenix.golo.travel.tools.PropertyListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The app's own HTTP layer gets real answers from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
	@Rule
	public final Host host = new Host();
	@Rule
	public final Backend backend = new Backend();

	@Test
	public void loginOfAnUnknownUserIsRefusedByTheServer() {
		final List<Object[]> events = new ArrayList<>();
		LoginLogic logic = new LoginLogic(RuntimeEnvironment.getApplication());
		logic.addListener(new PropertyListener() {
			@Override
			public void onMessageReceive(Object sender, int id, Object... args) {
				events.add(args);
			}
		}, LoginLogic.LOGIN);
		Map<String, String> params = new HashMap<>();
		params.put("login_key", "13800000000");
		params.put("password", MD5Util.MD5("secret1"));
		logic.login(params);
		host.until(() -> !events.isEmpty());
		assertEquals("30002", events.get(0)[0]);
	}
}
