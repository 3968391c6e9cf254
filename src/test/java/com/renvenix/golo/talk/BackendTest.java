package com.renvenix.golo.talk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		assertEquals("30002", backend.answerToLogIn(host, "13800000000", "secret1"));
	}
}
