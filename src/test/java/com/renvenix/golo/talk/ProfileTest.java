/*
 * Exercises the logged-in user's own screens starting from the welcome screen. mine() logs in
 * through Backend, starts WelcomeActivity and opens MineActivity from the main screen's left
 * button; the tests then type, click and read with AccountTest's static helpers. Results are
 * checked in three ways: by logging in again through backend.answerToLogIn, by snackbar texts
 * recorded by Snackbars, and by the user store that users() returns. Host follows every screen
 * change and, after each test, destroys the screens and clears shared state.
 */
package com.renvenix.golo.talk;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.renvenix.golo.talk.main.Main1Activity;
import com.renvenix.golo.talk.main.MainActivity;
import com.renvenix.golo.talk.main.MineActivity;
import com.renvenix.golo.talk.main.WelcomeActivity;
import com.renvenix.golo.talk.mine.SelectPicActivity;
import com.renvenix.golo.talk.mine.SoftSettingActivity;
import com.renvenix.golo.talk.mine.UpdatePswActivity;
import com.renvenix.golo.travel.tools.ActivityStackUtils;
import com.renvenix.golo.travel.tools.SPUtils;
import com.renvenix.golo.travel.tools.Singlton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import static com.renvenix.golo.talk.AccountTest.PHONE;
import static com.renvenix.golo.talk.AccountTest.click;
import static com.renvenix.golo.talk.AccountTest.clickMenu;
import static com.renvenix.golo.talk.AccountTest.text;
import static com.renvenix.golo.talk.AccountTest.type;
import static com.renvenix.golo.talk.AccountTest.users;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The logged-in user's own screens: password, nickname, avatar and log out, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	@Rule
	public final Host host = new Host();
	@Rule
	public final Backend backend = new Backend();

	/**
	 * Used for expected strings and for the content resolver that holds the test picture.
	 */
	final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void changedPasswordReplacesTheOldOne() throws Exception {
		Activity change = changePasswordScreen();
		// et_1 takes the current password, et_2 the new one and et_3 its repeat.
		type(change, R.id.et_1, "secret1");
		type(change, R.id.et_2, "secret2");
		type(change, R.id.et_3, "secret2");
		clickMenu(change, R.id.menu_ok_btn);
		host.until(() -> host.top() instanceof SoftSettingActivity);
		// After the change the old password no longer gets "0" from log in; it gets "30003", while
		// the new one gets "0".
		assertEquals("30003", backend.answerToLogIn(host, PHONE, "secret1"));
		assertEquals("0", backend.answerToLogIn(host, PHONE, "secret2"));
	}

	@Test
	public void passwordChangeRefusesAWrongOldOneOrAMismatch() throws Exception {
		Activity change = changePasswordScreen();
		// Snackbars shown on this screen from now on are recorded in order.
		List<String> snackbars = Snackbars.record(change);
		type(change, R.id.et_1, "secret9");
		type(change, R.id.et_2, "secret2");
		type(change, R.id.et_3, "secret3");
		clickMenu(change, R.id.menu_ok_btn);
		// The new password and its repeat differ, so psw_not_same is shown first.
		host.until(() -> snackbars.contains(app.getString(R.string.psw_not_same)));
		type(change, R.id.et_3, "secret2");
		clickMenu(change, R.id.menu_ok_btn);
		// With the repeat fixed, the wrong current password brings Password_error.
		host.until(() -> snackbars.contains(app.getString(R.string.Password_error)));
		// The old password still logs in, so neither refused attempt changed it.
		assertEquals("0", backend.answerToLogIn(host, PHONE, "secret1"));
	}

	@Test
	public void nicknameIsChangedAndShownAfter() throws Exception {
		Activity mine = mine();
		renameTo(mine, "Tester");
		host.until(() -> "Tester".equals(text(mine, R.id.user_name)));
		click(mine, R.id.back);
		assertEquals(Activity.RESULT_OK, shadowOf(mine).getResultCode()); // the main screen reloads its channels
		// Leaving and reopening the mine screen proves the new name is read back, not just left in
		// the view.
		click(host.run(300), R.id.left);
		assertEquals("Tester", text(host.run(300), R.id.user_name));
	}

	@Test
	public void theMineScreenRestoredInANewProcessShowsTheUser() throws Exception {
		backend.logIn(host, PHONE, "secret1");
		Singlton.removeAll(); // the process ended; the system brings back the screen the user left
		// Without a nickname the name field shows the phone number, here read after in-memory
		// state was cleared.
		assertEquals(PHONE, text(host.start(MineActivity.class), R.id.user_name));
	}

	@Test
	public void aSensitiveNicknameIsRefused() throws Exception {
		Activity mine = mine();
		List<String> snackbars = Snackbars.record(mine);
		renameTo(mine, "admin");
		host.until(() -> !snackbars.isEmpty());
		// The stub refuses "admin"; the snackbar joins change_fail with the server's code and
		// message, and the name stays the phone number.
		assertEquals(app.getString(R.string.change_fail) + ", code=1026,请不要输入敏感词!", snackbars.get(0));
		assertEquals(PHONE, text(mine, R.id.user_name));
	}

	@Test
	public void avatarIsPickedUploadedAndShown() throws Exception {
		// The picture must be stored first so the picker's grid has an item at position 0.
		putPictureInMediaStore();
		Activity mine = mine();
		click(mine, R.id.user_head);
		Activity select = host.run(300);
		assertTrue(select instanceof SelectPicActivity);
		ShadowActivity.PermissionsRequest asked = shadowOf(select).getLastRequestedPermission();
		// The permission asked for on start is granted and its result delivered by hand, as no
		// system dialog runs here.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		select.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		GridView grid = select.findViewById(R.id.pic_grid);
		// Gives the grid time to load the stored picture before its first item is clicked.
		host.run(300);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ImageView head = mine.findViewById(R.id.user_head);
		// The head shows a GlideBitmapDrawable once Glide has loaded the uploaded face.
		host.until(() -> shown(head.getDrawable()) instanceof GlideBitmapDrawable);
		assertTrue(users().getLoginInfo().getFaceUrl().startsWith(backend.stub.url() + "/files/face/"));
	}

	@Test
	public void logOutLeadsToTheGuestScreenAndStaysThere() throws Exception {
		Activity mine = mine();
		click(mine, R.id.version_update);
		// The settings screen's exit row logs out and leads to the guest screen, Main1Activity.
		click(host.run(300), R.id.rl_exit_layout);
		host.until(() -> host.top() instanceof Main1Activity);
		assertFalse(users().checkIsLogin());
		ActivityStackUtils.finishAllActivity();
		// After every screen is destroyed, a new start from WelcomeActivity must land on the guest
		// screen again, so the log out was stored.
		host.run(300);
		host.start(WelcomeActivity.class);
		host.until(() -> host.top() instanceof Main1Activity);
	}

	/**
	 * Adds a picture to Robolectric's media store and writes it where the store says it lives
	 * (openOutputStream would need java.io opened to reflection).
	 */
	private void putPictureInMediaStore() throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "face.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		File picture;
		// The DATA column gives the file path the store assigned to the new row.
		try (Cursor cursor = app.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			cursor.moveToFirst();
			picture = new File(cursor.getString(0));
		}
		// The parent folder may not exist yet under Robolectric, so it is created before the 64x64
		// red PNG is written.
		picture.getParentFile().mkdirs();
		Bitmap face = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			face.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Logged-in start, then the main screen's left button. */
	private Activity mine() throws Exception {
		backend.logIn(host, PHONE, "secret1");
		// Both preference flags are committed before WelcomeActivity starts, as DeviceTest's
		// openDeviceList does.
		SPUtils.putCommit(app, "unLogin_first_enter", true);
		SPUtils.putCommit(app, "Login_first_enter", true);
		host.start(WelcomeActivity.class);
		Activity main = host.until(() -> host.top() instanceof MainActivity);
		click(main, R.id.left);
		Activity mine = host.run(300);
		assertTrue(mine instanceof MineActivity);
		return mine;
	}

	private Activity changePasswordScreen() throws Exception {
		// version_update on the mine screen opens the settings screen, where
		// mine_layout_change_psw leads to UpdatePswActivity.
		click(mine(), R.id.version_update);
		click(host.run(300), R.id.mine_layout_change_psw);
		Activity change = host.run(300);
		assertTrue(change instanceof UpdatePswActivity);
		return change;
	}

	private void renameTo(Activity mine, String name) {
		// Clicking the name opens an input dialog; the positive button sends the new name.
		click(mine, R.id.user_name);
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		dialog.getInputEditText().setText(name);
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
	}

	/** The drawable a cross-fade ends on, out of Glide's square wrapper. */
	static Drawable shown(Drawable drawable) {
		// Layer 1 of the transition is the image it fades to, and getCurrent gives the drawable
		// inside Glide's wrapper.
		return drawable instanceof TransitionDrawable ? ((TransitionDrawable) drawable).getDrawable(1).getCurrent() : drawable;
	}
}
