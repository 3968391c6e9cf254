/*
 * Robolectric tests that drive the account screens from WelcomeActivity with real clicks and
 * typing, against the backend set up by the Backend rule. Each test waits with host.until for the
 * screen or text that a step should produce. Before starting the app, each test sets
 * shared-preference flags to decide which guide screens appear. Tests that need an existing
 * account register it, or log in, through Backend. The helpers at the end find views by id, type
 * into EditTexts, click, and reach toolbar menu items. users() reads the same UserInfoManager
 * singleton the app uses for its login state.
 */
package com.renvenix.golo.talk;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenix.golo.talk.login.view.ForgetPswActivity;
import com.renvenix.golo.talk.login.view.LoginActivity;
import com.renvenix.golo.talk.login.view.RegisterActivity;
import com.renvenix.golo.talk.main.GuideActivity;
import com.renvenix.golo.talk.main.Main1Activity;
import com.renvenix.golo.talk.main.MainActivity;
import com.renvenix.golo.talk.main.WelcomeActivity;
import com.renvenix.golo.travel.logic.login.UserInfoManager;
import com.renvenix.golo.travel.tools.SPUtils;
import com.renvenix.golo.travel.tools.Singlton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, forgotten password, token lost and the logged-in guide, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The account used in most tests. It must pass the login screen's phone format check, since
	 * logInRefusesWhatItCannotSend expects only the password error once it is typed.
	 */
	static final String PHONE = "13800138000";

	@Rule
	public final Host host = new Host();
	@Rule
	public final Backend backend = new Backend();

	final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void registerWithTheSmsCodeLogsIn() {
		// Setting Login_first_enter skips the logged-in guide, so a successful registration lands
		// directly on MainActivity.
		SPUtils.putCommit(app, "Login_first_enter", true);
		// Register is a toolbar menu item, not a view with that id, so it is reached through
		// clickMenu.
		clickMenu(loginScreen(), R.id.register);
		Activity register = host.run(300);
		assertTrue(register instanceof RegisterActivity);
		type(register, R.id.phone, PHONE);
		click(register, R.id.get_code);
		TextView getCode = register.findViewById(R.id.get_code);
		// Seeing 60 and then 59 shows that the resend countdown both started and ticks down.
		host.until(() -> "60".equals(getCode.getText().toString()));
		host.until(() -> "59".equals(getCode.getText().toString()));
		// lastCode reads the code the backend issued for this number, as a user would read it from
		// the SMS.
		type(register, R.id.code, backend.stub.lastCode(PHONE));
		type(register, R.id.psw, "secret1");
		click(register, R.id.register);
		host.until(() -> host.top() instanceof MainActivity);
		assertTrue(users().checkIsLogin());
		assertEquals(PHONE, users().getShowAccount());
	}

	@Test
	public void logInKeepsTheSessionEncrypted() throws Exception {
		SPUtils.putCommit(app, "Login_first_enter", true);
		backend.register(PHONE, "secret1");
		Activity login = logIn("secret1");
		host.until(() -> host.top() instanceof MainActivity);
		// The login screen must finish itself once MainActivity shows, so Back cannot return to
		// it.
		assertTrue(login.isFinishing());
		// The stored login record must not contain the readable text token.
		String stored = PreferenceManager.getDefaultSharedPreferences(app).getString("login_content", "");
		assertFalse(stored.contains("token"));
		// A new UserInfoManager, not the singleton, must see the login, so the state is read back
		// from storage.
		assertTrue(new UserInfoManager().checkIsLogin());
	}

	@Test
	public void logInRefusesWhatItCannotSend() throws Exception {
		// No guide flag is needed here, because this test never reaches MainActivity.
		backend.register(PHONE, "secret1");
		Activity login = loginScreen();
		// The failures are checked in order: empty phone, malformed phone, short password, then a
		// server refusal and finally an unreachable server.
		click(login, R.id.login);
		assertEquals(app.getString(R.string.phone_is_not_null), text(login, R.id.phone_error));
		type(login, R.id.phone, "12345");
		click(login, R.id.login);
		assertEquals(app.getString(R.string.phone_format_error), text(login, R.id.phone_error));
		type(login, R.id.phone, PHONE);
		type(login, R.id.password, "123");
		click(login, R.id.login);
		assertEquals(app.getString(R.string.password_length_last_6), text(login, R.id.password_error));
		// Snackbars.record collects the snackbar texts this screen shows from now on.
		List<String> snackbars = Snackbars.record(login);
		type(login, R.id.password, "wrong-secret");
		click(login, R.id.login);
		// Compared with a literal rather than a string resource, unlike the other messages in this
		// test.
		host.until(() -> snackbars.contains("wrong password"));
		// With the backend stopped the request fails, and the screen must show the generic
		// unknown_reason message and stay on LoginActivity.
		backend.stub.stop();
		click(login, R.id.login);
		host.until(() -> snackbars.contains(app.getString(R.string.unknown_reason)));
		assertTrue(host.top() instanceof LoginActivity);
	}

	@Test
	public void forgottenPasswordIsResetAndLogsIn() throws Exception {
		SPUtils.putCommit(app, "Login_first_enter", true);
		backend.register(PHONE, "secret1");
		Activity login = loginScreen();
		click(login, R.id.forget_psw);
		Activity forget = host.run(300);
		assertTrue(forget instanceof ForgetPswActivity);
		type(forget, R.id.phone, PHONE);
		click(forget, R.id.get_code);
		// Only 60 is awaited here, because the register test already covers the ticking.
		host.until(() -> "60".equals(text(forget, R.id.get_code)));
		type(forget, R.id.code, backend.stub.lastCode(PHONE));
		type(forget, R.id.psw, "secret2");
		click(forget, R.id.register);
		host.until(() -> host.top() instanceof MainActivity);
		// The login screen still under the reset screen must have the new password filled in.
		assertEquals("secret2", ((EditText) login.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void codesAreRefusedForTheWrongAccountOrWhenWrong() throws Exception {
		// The phone is registered first, so asking for a register code with it is refused as
		// already registered.
		backend.register(PHONE, "secret1");
		clickMenu(loginScreen(), R.id.register);
		Activity register = host.run(300);
		List<String> snackbars = Snackbars.record(register);
		type(register, R.id.phone, PHONE);
		click(register, R.id.get_code);
		host.until(() -> snackbars.contains(app.getString(R.string.already_registered)));
		type(register, R.id.phone, "13900139000");
		click(register, R.id.get_code);
		host.until(() -> "60".equals(text(register, R.id.get_code)));
		// Appending a digit yields a code the backend did not issue.
		type(register, R.id.code, backend.stub.lastCode("13900139000") + "0");
		type(register, R.id.psw, "secret1");
		click(register, R.id.register);
		host.until(() -> snackbars.contains(app.getString(R.string.verifycode_error)));
		// Back returns to the login screen, and its forgotten-password link is used next.
		register.onBackPressed();
		click(host.run(300), R.id.forget_psw);
		Activity forget = host.run(300);
		List<String> forgetSnackbars = Snackbars.record(forget);
		// A third, unregistered number is refused on the reset screen with no_bind.
		type(forget, R.id.phone, "13700137000");
		click(forget, R.id.get_code);
		host.until(() -> forgetSnackbars.contains(app.getString(R.string.no_bind)));
	}

	/** Also after a log out and a new log in in the same process (Me -> Settings -> log out). */
	@Test
	public void aLostTokenSendsTheUserToLogIn() throws Exception {
		// The account is logged in through LoginLogic before the app starts; the UI then logs out
		// and back in, so the token expires in a second session of the same process.
		backend.logIn(host, PHONE, "secret1");
		skipGuides();
		host.start(WelcomeActivity.class);
		click(host.until(() -> host.top() instanceof MainActivity), R.id.left);
		click(host.run(300), R.id.version_update);
		click(host.run(300), R.id.rl_exit_layout);
		click(host.until(() -> host.top() instanceof Main1Activity), R.id.login);
		Activity login = host.run(300);
		type(login, R.id.phone, PHONE);
		type(login, R.id.password, "secret1");
		click(login, R.id.login);
		Activity main = host.until(() -> host.top() instanceof MainActivity);
		// expireToken makes the backend reject this account's token, so the next authenticated
		// request gets a token-lost answer.
		backend.stub.expireToken(PHONE);
		click(main, R.id.left);
		click(host.run(300), R.id.wifi);
		host.until(() -> host.top() instanceof LoginActivity);
		// The app must land on LoginActivity with action tokenLose, show the token_lose toast, and
		// drop its login state.
		assertEquals("tokenLose", host.top().getIntent().getStringExtra("action"));
		assertEquals(app.getString(R.string.token_lose), ShadowToast.getTextOfLatestToast());
		assertFalse(users().checkIsLogin());
	}

	@Test
	public void firstLoggedInStartShowsTheLoggedInGuide() throws Exception {
		backend.logIn(host, PHONE, "secret1");
		// Only the guest guide flag is set, so the logged-in guide must appear.
		SPUtils.putCommit(app, "unLogin_first_enter", true);
		host.start(WelcomeActivity.class);
		Activity guide = host.until(() -> host.top() instanceof GuideActivity);
		ImageView image = guide.findViewById(R.id.guide_image);
		assertEquals(R.mipmap.guide_login_1, shadowOf(image.getDrawable()).getCreatedFromResId());
		// Five clicks step from image 1 to image 6.
		for (int i = 1; i < 6; i++)
			image.performClick();
		assertEquals(R.mipmap.guide_login_6, shadowOf(image.getDrawable()).getCreatedFromResId());
		guide.findViewById(R.id.guide_ok_btn).performClick();
		assertTrue(host.run(300) instanceof MainActivity);
	}

	/** The guest screen's login button, from the app's start. */
	private Activity loginScreen() {
		// The guest guide is skipped, so the app goes from the welcome screen straight to
		// Main1Activity.
		SPUtils.putCommit(app, "unLogin_first_enter", true);
		host.start(WelcomeActivity.class);
		Activity guest = host.until(() -> host.top() instanceof Main1Activity);
		click(guest, R.id.login);
		Activity login = host.run(300);
		assertTrue(login instanceof LoginActivity);
		return login;
	}

	private Activity logIn(String password) {
		Activity login = loginScreen();
		type(login, R.id.phone, PHONE);
		type(login, R.id.password, password);
		click(login, R.id.login);
		return login;
	}

	private void skipGuides() {
		// Setting both flags skips both guides.
		SPUtils.putCommit(app, "unLogin_first_enter", true);
		SPUtils.putCommit(app, "Login_first_enter", true);
	}

	static UserInfoManager users() {
		return Singlton.getInstance(UserInfoManager.class);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the toolbar's menu item, as a user does. */
	static void clickMenu(Activity activity, int id) {
		// performIdentifierAction runs the item's action as a tap would, without needing a view
		// for the item.
		toolbar(activity.getWindow().getDecorView()).getMenu().performIdentifierAction(id, 0);
	}

	/**
	 * Depth-first search for the first Toolbar under view; it returns null when there is none, and
	 * clickMenu then throws.
	 */
	private static Toolbar toolbar(View view) {
		if (view instanceof Toolbar)
			return (Toolbar) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Toolbar bar = toolbar(((ViewGroup) view).getChildAt(i));
				if (bar != null)
					return bar;
			}
		return null;
	}
}
