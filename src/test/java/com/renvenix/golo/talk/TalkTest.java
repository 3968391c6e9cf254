/*
 * Exercises push-to-talk against the intercom and backend stubs held by the Host, Backend and
 * Intercom rules. Each test reaches a talk screen as a guest (startAsGuest) or as a logged-in
 * user, presses the TalkView with synthetic touches, and waits with host.until for what an
 * Intercom.Member on the server side receives. talkBothWays is the shared round trip: the app's
 * voice reaches the member, then the member wins the mic and its voice is played through
 * ShadowPlayedTrack. Channels and bindings are made directly over HTTP by z, which fails the test
 * on any answer code but 0.
 */
package com.renvenix.golo.talk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.renvenix.golo.talk.main.Main1Activity;
import com.renvenix.golo.talk.main.MainActivity;
import com.renvenix.golo.talk.main.WelcomeActivity;
import com.renvenix.golo.talk.view.TalkView;
import com.renvenix.golo.travel.entity.LoginInfo;
import com.renvenix.golo.travel.logic.login.UserInfoManager;
import com.renvenix.golo.travel.logic.mine.PersonalLogic;
import com.renvenix.golo.travel.logic.talk.TalkManager;
import com.renvenix.golo.travel.tools.SPUtils;
import com.renvenix.golo.travel.tools.Singlton;
import com.renvenix.golo.travel.tools.StringUtils;

import com.soldenor.interphone.InterPhoneSDK;
import com.soldenor.interphone.listener.NotifyListener;
import com.soldenor.interphone.model.Car;
import com.soldenor.interphone.model.RenvenixLocation;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push-to-talk against the intercom stand-in: voice both ways between the app and a second member. */
@RunWith(RobolectricTestRunner.class)
public class TalkTest {
	@Rule
	public final Host host = new Host();
	@Rule
	public final Backend backend = new Backend();
	@Rule
	public final Intercom intercom = new Intercom();

	@Test
	public void guestTalksWithAnotherMemberOfAChannelFoundByItsNumber() throws Exception {
		// The eleven digits typed below are this talkname followed by this auth.
		int tid = visitorChannel("12345678", "123");
		Intercom.Member member = intercom.member(42, tid);
		Activity main = startAsGuest();
		main.findViewById(R.id.channel_manager_name).performClick();
		((EditText) main.findViewById(R.id.channel_number)).setText("12345678123");
		main.findViewById(R.id.search).performClick();
		// Two members in the stub means the search joined the app to the channel, next to the
		// member made above.
		host.until(() -> intercom.stub.members(tid).size() == 2);
		// The header shows the eleven digits grouped 3-4-4.
		assertEquals("123 4567 8123", text(main, R.id.channel_manager_name));
		talkBothWays(main, member);
	}

	@Test
	public void afterTheFirstPacketEachVoicePacketCarriesTheConfiguredFrameCount() throws Exception {
		backend.stub.setTalkConfig(7, 5, 32);
		Activity main = startAsGuest();
		Intercom.Member member = intercom.member(42, TalkManager.getInstance().getCurrentChannel());
		// The member's own ackEnterGroup shows it is in the group before the press, so the first
		// voice packet reaches it.
		host.until(() -> member.last("ackEnterGroup") != null);
		TalkView talk = main.findViewById(R.id.talk_view);
		touch(talk, MotionEvent.ACTION_DOWN);
		// At least two packets are needed so that both the first and a later one can be measured.
		host.until(() -> member.voices.size() >= 2);
		touch(talk, MotionEvent.ACTION_UP);
		// An empty voice packet ends a talk, so an empty last packet means the release has gone
		// through.
		host.until(() -> member.voices.get(member.voices.size() - 1).length == 0);
		// With 32 passed as the frame size, the first packet holds 20 frames (640 bytes) and the
		// second the configured 5 (160 bytes).
		assertEquals(20 * 32, member.voices.get(0).length);
		assertEquals(5 * 32, member.voices.get(1).length);
	}

	/** While a member talks, the channel head shows the talker's face (by the ouid of the voice), then the channel's again. */
	@Test
	public void loggedInUserTalksInTheCurrentChannelOfTheirDevice() throws Exception {
		backend.logIn(host, "13800000001", "secret1");
		File face = File.createTempFile("face", ".png");
		try (FileOutputStream out = new FileOutputStream(face)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The uploaded face gives the login info a face URL, which the head shows while this
		// user's voice plays.
		new PersonalLogic(RuntimeEnvironment.getApplication()).setUserHead(face.getPath()); // as the avatar job does
		UserInfoManager users = Singlton.getInstance(UserInfoManager.class);
		host.until(() -> !StringUtils.isEmpty(users.getLoginInfo().getFaceUrl()));
		// The device gets uid 50001; createtalk below makes channel "Team" for that uid with the
		// name and verification handed out by gettalknamewithouttoken.
		backend.stub.addDevice("971690000001", "50001", "13900000001", "1234", true);
		z("userbinding", "sn=971690000001&vcode=1234" + me());
		JSONObject name = z("gettalknamewithouttoken", me());
		int tid = z("createtalk", "uid=50001&type=4&talkmode=1&remark=Team&talkname=" + name.getString("talkname")
				+ "&verification=" + name.getString("verification") + me()).getInt("tid");
		// The member uses the logged-in user's own id, so its voice carries that ouid and the head
		// shows this user's face.
		Intercom.Member member = intercom.member(users.getLoginInfo().getUserId(), tid); // the user talking from another device
		// With this flag set, the start skips the logged-in guide and should end on MainActivity.
		SPUtils.putCommit(RuntimeEnvironment.getApplication(), "Login_first_enter", true);
		host.start(WelcomeActivity.class);
		// Both must hold: MainActivity on top, and the app joined as the second member of the new
		// channel.
		Activity main = host.until(() -> host.top() instanceof MainActivity && intercom.stub.members(tid).size() == 2);
		assertEquals("Team", text(main, R.id.channel_name));
		talkBothWays(main, member);
		ImageView head = main.findViewById(R.id.channel_img);
		byte[] voice = member.voices.get(0);
		// Each pass of until resends a recorded packet, so the talk stays open until Glide has put
		// the face bitmap in the head.
		host.until(() -> {
			try {
				member.voice(voice); // goes on talking (1.5 s of silence ends the talk)
			} catch (IOException e) {
				throw new AssertionError(e);
			}
			return ProfileTest.shown(head.getDrawable()) instanceof GlideBitmapDrawable;
		});
		// The empty packet ends the talk, and the head returns to the channel's default image.
		member.voice(new byte[0]);
		host.until(() -> shadowOf(head.getDrawable()).getCreatedFromResId() == R.mipmap.default_channel_head);
	}

	@Test
	public void afterADropAndAfterTheNetworkReturnsTheSdkLogsInAndEntersItsGroupAgain() {
		startAsGuest();
		int tid = TalkManager.getInstance().getCurrentChannel();
		host.until(() -> intercom.stub.members(tid).size() == 1);
		// The only member is the app; after dropAll it must come back under a different member id.
		long before = intercom.stub.members(tid).get(0);
		intercom.stub.dropAll();
		host.until(() -> intercom.stub.members(tid).size() == 1 && intercom.stub.members(tid).get(0) != before);

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		// Clearing the active network and broadcasting CONNECTIVITY_ACTION must make the app leave
		// the group. Restoring the saved wifi info and broadcasting again must bring it back.
		shadowOf(cm).setActiveNetworkInfo(null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.until(() -> intercom.stub.members(tid).isEmpty());
		shadowOf(cm).setActiveNetworkInfo(wifi);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.until(() -> intercom.stub.members(tid).size() == 1);
	}

	/** A parent taking the gesture sends a cancel instead of the lift: it ends the talk all the same. */
	@Test
	public void aCancelledTouchEndsTheTalk() throws Exception {
		Activity main = startAsGuest();
		Intercom.Member member = intercom.member(42, TalkManager.getInstance().getCurrentChannel());
		host.until(() -> member.last("ackEnterGroup") != null);
		TalkView talk = main.findViewById(R.id.talk_view);
		touch(talk, MotionEvent.ACTION_DOWN);
		host.until(() -> !member.voices.isEmpty());
		touch(talk, MotionEvent.ACTION_CANCEL);
		host.until(() -> member.voices.get(member.voices.size() - 1).length == 0);
	}

	@Test
	public void aRaceWhileAnotherMemberHoldsTheMicFailsWithTheRacenoTone() throws Exception {
		startAsGuest();
		int tid = TalkManager.getInstance().getCurrentChannel();
		Intercom.Member member = intercom.member(42, tid);
		// The member takes the mic first, and its success is checked, so the app's press that
		// follows must lose.
		member.raceMic();
		host.until(() -> member.last("ackRaceMic") != null);
		assertTrue(member.last("ackRaceMic").getJSONObject("data").getBoolean("success"));
		TalkView talk = host.top().findViewById(R.id.talk_view);
		touch(talk, MotionEvent.ACTION_DOWN);
		host.until(() -> talk.getState() == TalkView.State.ERROR && intercom.tones.contains("raceno"));
		touch(talk, MotionEvent.ACTION_UP);
	}

	@Test
	public void pressingTalkWithoutTheTalkServerSaysSo() {
		// Stopped before the start, the intercom never lets the app log into the talk server.
		intercom.stub.stop();
		SPUtils.putCommit(RuntimeEnvironment.getApplication(), "unLogin_first_enter", true);
		host.start(WelcomeActivity.class);
		Activity main = host.until(() -> host.top() instanceof Main1Activity);
		TalkView talk = main.findViewById(R.id.talk_view);
		touch(talk, MotionEvent.ACTION_DOWN);
		host.run(500);
		assertEquals(TalkView.State.ERROR, talk.getState());
		touch(talk, MotionEvent.ACTION_UP);
		// The no_login_talk_server message is looked for among the screen's texts after the
		// release.
		assertTrue(Host.texts(main).contains(main.getString(R.string.no_login_talk_server)));
	}

	@Test
	public void aRefusedChannelSearchShowsWhy() throws Exception {
		visitorChannel("12345678", "123");
		Activity main = startAsGuest();
		main.findViewById(R.id.channel_manager_name).performClick();
		EditText number = main.findViewById(R.id.channel_number);
		// Ten digits are one short of talkname plus auth and get the app's own format message.
		// Eleven digits with a wrong auth get the server's "wrong channel code".
		number.setText("1234567812");
		main.findViewById(R.id.search).performClick();
		assertTrue(Host.texts(host.run(300)).contains("请输入正确的频道号"));
		number.setText("12345678999");
		main.findViewById(R.id.search).performClick();
		host.until(() -> Host.texts(main).contains("wrong channel code"));
	}

	/** From the app's start to the guest screen showing the random channel it joined. */
	@Test
	public void theSdksNotifyAndLocationCallsReachTheServerAndItsAnswersTheNotifyListener() {
		startAsGuest();
		// The proxy adds to this list from SDK threads, so every access, including the check in
		// until, synchronizes on it.
		final List<String> answers = new ArrayList<>();
		InterPhoneSDK sdk = InterPhoneSDK.getInstance();
		// A dynamic proxy records every NotifyListener callback as "method firstArgument" without
		// implementing each method.
		sdk.setNotifyListener((NotifyListener) Proxy.newProxyInstance(NotifyListener.class.getClassLoader(),
				new Class<?>[] { NotifyListener.class }, (proxy, method, args) -> {
					synchronized (answers) {
						answers.add(method.getName() + " " + args[0]);
					}
					return null;
				}));
		RenvenixLocation location = new RenvenixLocation();
		location.setLatitude(22.5);
		Car car = new Car();
		car.setLocation(location);
		sdk.sendTravelNotify("meet at the gate");
		sdk.pullOfflineNotify();
		sdk.sendLocation(car, true);
		sdk.pullAllLocation();
		host.until(() -> {
			synchronized (answers) {
				// Each expected entry is an ack callback whose first argument is 0.
				return answers.containsAll(Arrays.asList("acksendTravelNotify 0", "ackPullOfflineNotify 0",
						"ackSendLocation 0", "ackpullAllLocation 0"));
			}
		});
	}

	private Activity startAsGuest() {
		SPUtils.putCommit(RuntimeEnvironment.getApplication(), "unLogin_first_enter", true);
		host.start(WelcomeActivity.class);
		// The guest start is done once Main1Activity shows a channel number in the 3-4-4 form of
		// the random channel it joined.
		return host.until(() -> host.top() instanceof Main1Activity
				&& text(host.top(), R.id.channel_manager_name).matches("\\d{3} \\d{4} \\d{4}"));
	}

	/**
	 * Holding the talk view wins the mic (raceok) and sends the microphone's tone, which the member hears;
	 * releasing it ends the talk and frees the mic; then the member talks back and the app plays it.
	 */
	private void talkBothWays(Activity main, Intercom.Member member) throws Exception {
		TalkView talk = main.findViewById(R.id.talk_view);
		touch(talk, MotionEvent.ACTION_DOWN);
		host.until(() -> talk.getState() == TalkView.State.SUCCESSFUL && !member.voices.isEmpty());
		touch(talk, MotionEvent.ACTION_UP);
		host.until(() -> member.voices.get(member.voices.size() - 1).length == 0);
		// The first tone sent through the intercom is raceok; a refused press gives raceno
		// instead.
		assertEquals("raceok", intercom.tones.get(0));
		// Some decoded sample above 2000 shows the member got the microphone's tone rather than
		// silence.
		assertTrue(Intercom.loudest(member.decoded()) > 2000);

		// Empty packets are skipped because one would end the member's talk early; the copy guards
		// against changes while looping.
		member.raceTillWon(host);
		for (byte[] voice : new ArrayList<>(member.voices))
			if (voice.length > 0)
				member.voice(voice);
		// The played list is copied first because the audio thread may add to it meanwhile.
		host.until(() -> Intercom.loudest(new ArrayList<>(ShadowPlayedTrack.played)) > 2000);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A visitor channel another guest made (createvisitortalk), its tid. */
	private int visitorChannel(String talkname, String auth) throws Exception {
		return z("createvisitortalk", "uid=42&talkname=" + talkname + "&auth=" + auth).getInt("tid");
	}

	/** A GoloZ call answered with code 0, its data. */
	private JSONObject z(String action, String form) throws Exception {
		// The form is posted as the request body; reading the input stream sends it and waits for
		// the JSON answer.
		HttpURLConnection c = (HttpURLConnection) new URL(backend.stub.url() + "/z/" + action).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			// The whole answer is the failure message, so a refused call shows the server's
			// reason.
			assertEquals(answer.toString(), 0, answer.getInt("code"));
			// optJSONObject gives null when the answer has no data object.
			return answer.optJSONObject("data");
		}
	}

	/** The logged-in user's credentials for a GoloZ call, as the app sends them. */
	private static String me() {
		LoginInfo login = Singlton.getInstance(UserInfoManager.class).getLoginInfo();
		// Starts with "&" so it can be appended to a form that already has fields.
		return "&ouid=" + login.getUserId() + "&token=" + login.token;
	}

	/** A finger on the view's centre; the screen is drawn first, as the user sees it before touching. */
	private static void touch(View v, int action) {
		View root = v.getRootView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta state, at the view's centre,
		// delivered straight to the view.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
	}
}
