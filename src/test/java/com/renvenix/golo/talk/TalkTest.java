package com.renvenix.golo.talk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvenix.golo.talk.main.Main1Activity;
import com.renvenix.golo.talk.main.WelcomeActivity;
import com.renvenix.golo.talk.view.TalkView;
import com.renvenix.golo.travel.tools.SPUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		int tid = visitorChannel("12345678", "123");
		Intercom.Member member = intercom.member(42, tid);
		SPUtils.putCommit(RuntimeEnvironment.getApplication(), "unLogin_first_enter", true);
		host.start(WelcomeActivity.class);
		Activity main = host.until(() -> host.top() instanceof Main1Activity
				&& text(host.top(), R.id.channel_manager_name).matches("\\d{3} \\d{4} \\d{4}"));
		main.findViewById(R.id.channel_manager_name).performClick();
		((EditText) main.findViewById(R.id.channel_number)).setText("12345678123");
		main.findViewById(R.id.search).performClick();
		host.until(() -> intercom.stub.members(tid).size() == 2);
		assertEquals("123 4567 8123", text(main, R.id.channel_manager_name));

		TalkView talk = main.findViewById(R.id.talk_view);
		touch(talk, MotionEvent.ACTION_DOWN);
		host.until(() -> talk.getState() == TalkView.State.SUCCESSFUL && member.voices.size() >= 2);
		touch(talk, MotionEvent.ACTION_UP);
		host.until(() -> member.voices.get(member.voices.size() - 1).length == 0);
		assertEquals("raceok", intercom.tones.get(0));
		assertTrue(Intercom.loudest(member.decoded()) > 2000);

		member.raceMic(); // the mic was freed by the app's voiceFinish
		host.until(() -> member.last("ackRaceMic") != null);
		assertTrue(member.last("ackRaceMic").getJSONObject("data").getBoolean("success"));
		for (byte[] voice : new ArrayList<>(member.voices))
			member.voice(voice);
		host.until(() -> Intercom.loudest(ShadowPlayedTrack.played) > 2000);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A visitor channel another guest made (createvisitortalk), its tid. */
	private int visitorChannel(String talkname, String auth) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(backend.stub.url() + "/z/createvisitortalk").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("uid=42&talkname=" + talkname + "&auth=" + auth).getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getInt("tid");
		}
	}

	/** A finger on the view's centre; the screen is drawn first, as the user sees it before touching. */
	private static void touch(View v, int action) {
		View root = v.getRootView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
	}
}
