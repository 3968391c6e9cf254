/*
 * Drives the demo's MainActivity under Robolectric against the backend and intercom rules, with a
 * second member placed in the talk group to check what reaches it. Most tests go through start,
 * which creates a visitor channel at the backend over HTTP, opens the activity and waits until the
 * account label, the group spinner and the "groupid" preference show the demo has joined that
 * channel. Talk is pressed by a touch, a broadcast or a proximity reading, and talkHeardBy waits
 * for the member to decode loud audio, then for an empty voice frame after release. Other tests
 * check the ping heartbeat through PingLogic's private run flag, and the test screen's answers
 * through the "Vog" log.
 */
package com.renvenix.golo.talk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrilor.amr.R;
import com.example.amr.MainActivity;
import com.example.amr.TestActivity;
import com.soldenor.interphone.logic.PingLogic;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK demo's talk jobs against the intercom stand-in, with a second member in the group. */
@RunWith(RobolectricTestRunner.class)
public class DemoTalkTest {
	@Rule
	public final Host host = new Host();
	@Rule
	public final Backend backend = new Backend();
	@Rule
	public final Intercom intercom = new Intercom();

	/**
	 * Set by start or directly by a test; join and text read it, so they work only after one of
	 * those has run.
	 */
	private MainActivity demo;

	/** The demo started, logged in and done with its own joins (last group, the group list's first). */
	private int start() throws Exception {
		// The channel is created before the activity starts, so the group list the demo loads
		// already holds it and the spinner count of 1 awaited below can be reached.
		int tid = channel("10000001");
		demo = host.start(MainActivity.class);
		Spinner groups = demo.findViewById(R.id.spinner1);
		// The "groupid" preference is read with a default of 0, so an unset value never matches
		// the channel's tid unless that tid is itself 0.
		host.until(() -> text(R.id.text_my_account).equals("【我：匿名】") && groups.getCount() == 1
				&& demo.getSharedPreferences("zjy", Context.MODE_PRIVATE).getInt("groupid", 0) == tid);
		return tid;
	}

	/**
	 * No wait follows the click; callers check the toast or the sender's group right after it.
	 */
	private void join(String group) {
		((EditText) demo.findViewById(R.id.et_group_id)).setText(group);
		demo.findViewById(R.id.btn_join_group).performClick();
	}

	/** Talks with press/release: the member of the group hears it while it is held; the release ends the talk. */
	private void talkHeardBy(Intercom.Member member, Runnable press, Runnable release) {
		// The member is heard in four waits: the prompt shown after the press, a decoded sample
		// louder than 2000, the release, then a zero-length last voice frame, which is taken as
		// the end of the talk; member.raceTillWon(host) runs last.
		press.run();
		host.until(() -> text(R.id.textView1).equals("请讲话..."));
		host.until(() -> Intercom.loudest(member.decoded()) > 2000);
		release.run();
		// get(size() - 1) needs at least one voice, which the loud audio awaited two steps above
		// supplies.
		host.until(() -> member.voices.get(member.voices.size() - 1).length == 0);
		member.raceTillWon(host);
	}

	@Test
	public void aGroupNumberJoinsThatGroupAndThePushToTalkButtonReachesItsMembers() throws Exception {
		start();
		// The member, with id 42, is in group 777 before the demo joins it, so it is present for
		// the talk.
		Intercom.Member member = intercom.member(42, 777);
		join("99999999999"); // past an int: refused
		assertEquals("请输入数据", ShadowToast.getTextOfLatestToast());
		join("777");
		View button = demo.findViewById(R.id.button1);
		talkHeardBy(member, () -> touch(button, MotionEvent.ACTION_DOWN), () -> touch(button, MotionEvent.ACTION_UP));
		assertEquals(777, MainActivity.sender.getCurGroupId());
	}

	@Test
	public void theHardwareKeyBroadcastsTalk() throws Exception {
		int tid = start();
		Intercom.Member member = intercom.member(42, tid);
		// The long-down and long-up broadcasts stand in for the press and the release.
		talkHeardBy(member, () -> demo.sendBroadcast(new Intent(MainActivity.OTHER_BUTTON_MENU_LONG_DOWN)),
				() -> demo.sendBroadcast(new Intent(MainActivity.OTHER_BUTTON_MENU_LONG_UP)));
	}

	@Test
	public void theProximitySensorTalksWhileThePhoneIsAtTheEar() throws Exception {
		int tid = start();
		Intercom.Member member = intercom.member(42, tid);
		SensorManager sensors = (SensorManager) demo.getSystemService(Context.SENSOR_SERVICE);
		// The shadow SensorManager has no proximity sensor until one is added here, and
		// proximity() looks it up with getDefaultSensor.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
		((CheckBox) demo.findViewById(R.id.checkBox_sensor)).setChecked(true);
		// A 0 cm reading presses the talk and a 5 cm reading releases it.
		talkHeardBy(member, () -> proximity(sensors, 0f), () -> proximity(sensors, 5f));
	}

	/**
	 * Builds a one-value event for the default proximity sensor and hands it to each listener
	 * registered on the shadow manager; with none registered it reaches nothing.
	 */
	private static void proximity(SensorManager sensors, float cm) {
		Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {cm}).build());
	}

	@Test
	public void aGroupChosenFromTheListIsJoinedAndRemembered() throws Exception {
		// Two channels give the spinner two entries, and the demo joins the first, as the wait
		// below checks.
		int first = channel("10000001");
		int second = channel("10000002");
		demo = host.start(MainActivity.class);
		Spinner groups = demo.findViewById(R.id.spinner1);
		host.until(() -> groups.getCount() == 2 && text(R.id.text_my_account).equals("【我：匿名】")
				&& demo.getSharedPreferences("zjy", Context.MODE_PRIVATE).getInt("groupid", 0) == first);
		groups.setSelection(1);
		host.run(500); // Robolectric's spinner reports the choice at once and again at its next layout
		// Both the sender's current group and the stored "groupid" must now be the second channel,
		// so the choice is joined and kept for the next start.
		assertEquals(second, MainActivity.sender.getCurGroupId());
		assertEquals(second, demo.getSharedPreferences("zjy", Context.MODE_PRIVATE).getInt("groupid", 0));
		Intercom.Member member = intercom.member(42, second);
		View button = demo.findViewById(R.id.button1);
		talkHeardBy(member, () -> touch(button, MotionEvent.ACTION_DOWN), () -> touch(button, MotionEvent.ACTION_UP));
	}

	@Test
	public void theLeaveBoxLeavesTheGroupAndRejoinsIt() throws Exception {
		int tid = start();
		CheckBox in = demo.findViewById(R.id.cb_exit);
		// Unchecking leaves at once (current group 0) and checking rejoins tid; the asserts follow
		// without any wait.
		in.setChecked(false);
		assertEquals(0, MainActivity.sender.getCurGroupId());
		in.setChecked(true);
		assertEquals(tid, MainActivity.sender.getCurGroupId());
		Intercom.Member member = intercom.member(42, tid); // heard again in it
		View button = demo.findViewById(R.id.button1);
		talkHeardBy(member, () -> touch(button, MotionEvent.ACTION_DOWN), () -> touch(button, MotionEvent.ACTION_UP));
	}

	@Test
	public void aSpeakerIsShownByTheNicknameGetGroupUsersGives() throws Exception {
		// The speaker label awaited below is expected to show this account's phone number.
		backend.logIn(host, "13912345678", "secret1");
		int tid = start();
		// The first entry of getGroupUsers' "nicknames" gives the account id under which the
		// member talks.
		long account = new JSONObject(get("/test/zijiayou/admin/getGroupUsers.php")).getJSONArray("nicknames")
				.getJSONObject(0).getLong("account");
		Intercom.Member member = intercom.member(account, tid);
		member.raceMic();
		// Voice is sent only after the member's race for the mic is acknowledged.
		host.until(() -> member.last("ackRaceMic") != null);
		host.until(() -> {
			try {
				// Each poll sends another 320-byte frame of zero bytes until the speaker label
				// appears.
				member.voice(new byte[32 * 10]); // talks on, so 1.5 s of silence never ends it
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
			return text(R.id.textView1).equals("[13912345678]正在讲话...");
		});
	}

	@Test
	public void theHeartbeatFieldSetsTheTestServerPingInterval() throws Exception {
		start();
		((EditText) demo.findViewById(R.id.et_link_time)).setText("100");
		demo.findViewById(R.id.btn_test_check_link).performClick();
		assertEquals("设置成功，上传频率：100毫秒", ShadowToast.getTextOfLatestToast());
		// Pings are counted from here, and the loop waits up to 200 × 50 ms = 10 s for seven more.
		int before = intercom.stub.pings().size();
		for (int i = 0; i < 200 && intercom.stub.pings().size() < before + 7; i++)
			Thread.sleep(50); // pings go by real time

		List<Long> pings = intercom.stub.pings();
		// The last six timestamps span five intervals: at 100 ms apart that is about 500 ms, and
		// 450 leaves room for timing jitter.
		long span = pings.get(pings.size() - 1) - pings.get(pings.size() - 6); // five intervals
		assertTrue("5 intervals took " + span + " ms", span >= 450 && span < 3000); // 1000 ms apart: >= 5000
		// The pong reply from the test server is found in the "Vog" log.
		host.until(() -> logged("收到测试服务器返回pong数据:pong"));
	}

	@Test
	public void groupNumbers1And2SwitchThePingHeartbeatOnAndOff() throws Exception {
		start();
		// Groups 1 and 2 act as commands that switch PingLogic's heartbeat on and off, yet the
		// sender still records them as its current group.
		join("1");
		assertEquals("开始ping", ShadowToast.getTextOfLatestToast());
		assertTrue(pingRuns());
		assertEquals(1, MainActivity.sender.getCurGroupId());
		join("2");
		assertEquals("停止ping", ShadowToast.getTextOfLatestToast());
		assertFalse(pingRuns());
		assertEquals(2, MainActivity.sender.getCurGroupId());
	}

	private static boolean pingRuns() throws Exception {
		// Reads PingLogic's private boolean field "run" on its singleton by reflection; renaming
		// that field makes this throw NoSuchFieldException.
		Field run = PingLogic.class.getDeclaredField("run");
		run.setAccessible(true);
		return run.getBoolean(PingLogic.getInstance());
	}

	@Test
	public void testScreenNotifiesAndLocationsAreAnsweredToItsNotifyListener() throws Exception {
		start();
		// TestActivity starts while MainActivity is running; each of its three buttons is checked
		// by a toast or by lines in the "Vog" log.
		Activity test = host.start(TestActivity.class);
		test.findViewById(R.id.btn_sendTravelNotify).performClick();
		host.until(() -> "acksendTravelNotify:0，sent".equals(ShadowToast.getTextOfLatestToast()));
		test.findViewById(R.id.btn_pullOfflineNotify).performClick();
		host.until(() -> logged("ackPullOfflineNotify:,0"));
		test.findViewById(R.id.btn_sendLocation).performClick();
		host.until(() -> logged("ackSendLocation:0，saved") && logged("ackpullAllLocation:,1"));
	}

	/**
	 * Matches substrings in the messages logged under the tag "Vog" alone.
	 */
	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Vog"))
			if (item.msg.contains(text))
				return true;
		return false;
	}

	private String text(int id) {
		return ((TextView) demo.findViewById(id)).getText().toString();
	}

	private static void touch(View v, int action) {
		// One event at the view's centre with times of 0; a view not yet laid out has width and
		// height 0, so the point falls at (0, 0).
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
	}

	/** A visitor channel at the backend (a group of the demo's list), its tid. */
	private int channel(String talkname) throws Exception {
		// POSTs the form uid=42, the talk name and auth to /z/createvisitortalk and reads data.tid
		// from the JSON reply.
		HttpURLConnection c = (HttpURLConnection) new URL(backend.stub.url() + "/z/createvisitortalk").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("uid=42&talkname=" + talkname + "&auth=123").getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getInt("tid");
		}
	}

	private String get(String path) throws Exception {
		// GETs the path from the backend stub and returns the body as UTF-8.
		try (InputStream in = new URL(backend.stub.url() + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
