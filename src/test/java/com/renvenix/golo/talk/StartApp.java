package com.renvenix.golo.talk;

import android.app.Activity;

import com.renvenix.golo.talk.main.WelcomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.BackendStub;
import stubs.IntercomStub;

/**
 * The app's start on this machine (see README): runs WelcomeActivity under Robolectric against the
 * stand-in servers on the ports app.properties names, lets the start chain go on by itself, prints
 * the screen it reaches and saves a screenshot to target/start.png. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Rule
	public final Host host = new Host();

	@Test
	public void app() throws Exception {
		BackendStub backend = BackendStub.start(8090);
		IntercomStub intercom = IntercomStub.start(8088);
		try {
			host.start(WelcomeActivity.class);
			show(host.run(5000), "target/start.png");
		} finally {
			backend.stop();
			intercom.stop();
		}
	}

	/** The intercom SDK's demo screen com.example.amr.MainActivity; screenshot target/demo.png. */
	@Test
	public void demo() throws Exception {
		demo(null, "target/demo.png");
	}

	/** The demo's TestActivity, opened on top of the running demo screen; screenshot target/demo-test.png. */
	@Test
	public void demoTest() throws Exception {
		demo(com.example.amr.TestActivity.class, "target/demo-test.png");
	}

	/** The demo screen against the stand-ins, with the given screen opened on top of it when there is one. */
	private void demo(Class<? extends Activity> top, String png) throws Exception {
		BackendStub backend = BackendStub.start(8090);
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/z/createvisitortalk").openConnection();
			c.setDoOutput(true); // a channel, so the demo's group list has one
			c.getOutputStream().write("uid=1&talkname=10000001&auth=123".getBytes(StandardCharsets.UTF_8));
			c.getInputStream().close();
			IntercomStub intercom = IntercomStub.start(8088, 8089);
			try {
				host.start(com.example.amr.MainActivity.class);
				Activity shown = host.run(5000);
				if (top != null) {
					host.start(top);
					shown = host.run(1000);
				}
				show(shown, png);
			} finally {
				intercom.stop();
			}
		} finally {
			backend.stop();
		}
	}

	private static void show(Activity activity, String png) throws Exception {
		System.out.println("Reached: " + activity.getClass().getName());
		for (String text : Host.texts(activity))
			System.out.println("  " + text);
		Host.screenshot(activity, png);
		System.out.println("Screenshot: " + png);
	}
}
