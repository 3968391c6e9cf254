/*
 * Drives the app's start from WelcomeActivity and checks where it leads. With the
 * "unLogin_first_enter" preference already set, the welcome screen hands over to Main1Activity.
 * Without it the guest guide comes first: its image is stepped through by taps, and its ok button
 * then leads on to Main1Activity.
 */
package com.renvenix.golo.talk;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.renvenix.golo.talk.main.GuideActivity;
import com.renvenix.golo.talk.main.Main1Activity;
import com.renvenix.golo.talk.main.WelcomeActivity;
import com.renvenix.golo.travel.tools.SPUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public final Host host = new Host();

	@Test
	public void welcomeLeadsToTheGuestScreenOnceTheGuideWasSeen() {
		Context app = RuntimeEnvironment.getApplication();
		// Setting this before the start is the only difference from the first-run test, and it is
		// what skips the guide.
		SPUtils.putCommit(app, "unLogin_first_enter", true);
		host.start(WelcomeActivity.class);
		// After 1 s the welcome screen is still on top; only the further 2.5 s run reaches the
		// guest screen.
		assertTrue(host.run(1000) instanceof WelcomeActivity);
		assertEquals(Main1Activity.class, host.run(2500).getClass());
	}

	@Test
	public void firstRunShowsTheGuestGuideAndItsOkButtonLeadsOn() {
		host.start(WelcomeActivity.class);
		Activity guide = host.run(3500);
		assertTrue(guide instanceof GuideActivity);
		ImageView image = guide.findViewById(R.id.guide_image);
		ImageView ok = guide.findViewById(R.id.guide_ok_btn);
		assertEquals(R.mipmap.guide_unlogin_1, shadowOf(image.getDrawable()).getCreatedFromResId());
		// Six taps move from the first guide image to the seventh, and only then is the ok button
		// checked to be showing.
		for (int i = 1; i < 7; i++)
			image.performClick();
		assertEquals(R.mipmap.guide_unlogin_7, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertTrue(ok.isShown());
		ok.performClick();
		assertTrue(host.run(500) instanceof Main1Activity);
	}
}
