/*
 * Checks the app's version check and APK update against the backend stub. setLatestVersion makes
 * the stub offer 5.4.0, and the app shows a MaterialDialog. Accepting it queues a DownloadManager
 * request whose id the app keeps under "download_id" in the "apk_content" preferences. A
 * DOWNLOAD_COMPLETE broadcast for that id starts the installer and clears the stored id; one for
 * another id starts nothing. The settings path also checks the no-update message, the new-version
 * mark, the need for mounted storage, and that a second accept queues no second download.
 */
package com.renvenix.golo.talk;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renvenix.golo.talk.main.Main1Activity;
import com.renvenix.golo.talk.main.MainActivity;
import com.renvenix.golo.talk.main.MineActivity;
import com.renvenix.golo.talk.main.WelcomeActivity;
import com.renvenix.golo.talk.mine.SoftSettingActivity;
import com.renvenix.golo.travel.tools.SPUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The version check on the guest, main and settings screens, the APK download and its install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule
	public final Host host = new Host();
	@Rule
	public final Backend backend = new Backend();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Read directly so the test can find the download id the app stored and see it removed.
	 */
	private final SharedPreferences apk = app.getSharedPreferences("apk_content", 0);
	private final DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
	private long other;

	/** Another app's download. Ids start at 1 on a device but at 0 here, and the app takes 0 for none. */
	@Before
	public void otherDownload() {
		// Enqueued before the app runs, so it takes id 0 and the app's own download gets a nonzero
		// id that can be told from none.
		other = downloads.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/other.zip")));
	}

	@Test
	public void guestScreenOffersTheNewVersionDownloadsAndInstallsIt() {
		// Storage must be mounted for the accept to queue a download; without it the app shows
		// no_sd, as the last test checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		backend.stub.setLatestVersion("5.4.0", "Clearer voice");
		SPUtils.putCommit(app, "unLogin_first_enter", true);
		host.start(WelcomeActivity.class);
		host.until(() -> host.top() instanceof Main1Activity && ShadowDialog.getLatestDialog() instanceof MaterialDialog);
		MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.check_update, "5.4.0"), offer.getTitleView().getText().toString());
		assertTrue(offer.getContentView().getText().toString().contains("Clearer voice"));
		offer.getActionButton(DialogAction.POSITIVE).performClick();

		// The default 0 would mean the app stored no id, and getRequest would then return the
		// other download.
		long id = apk.getLong("download_id", 0);
		DownloadManager.Request request = shadowOf(downloads).getRequest(id);
		assertEquals(backend.stub.url() + "/files/GoloTalk-5.4.0.apk", shadowOf(request).getUri().toString());
		// A completion for the other app's download must start no install.
		complete(other);
		assertNull(shadowOf(app).getNextStartedActivity());
		// Set successful before the broadcast, so the app finds a finished file for its id.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		complete(id);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(downloads.getUriForDownloadedFile(id), install.getData());
		// The stored id is removed once the install starts.
		assertFalse(apk.contains("download_id"));
	}

	@Test
	public void mainScreenOffersTheNewVersionAndMineMarksIt() throws Exception {
		logIn();
		backend.stub.setLatestVersion("5.4.0", "Clearer voice");
		host.start(WelcomeActivity.class);
		host.until(() -> host.top() instanceof MainActivity && ShadowDialog.getLatestDialog() instanceof MaterialDialog);
		MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.check_update, "5.4.0"), offer.getTitleView().getText().toString());
		// Even a declined offer leaves its mark: the mine screen then shows new_version_img.
		offer.getActionButton(DialogAction.NEGATIVE).performClick();
		host.top().findViewById(R.id.left).performClick();
		Activity mine = host.run(200);
		assertTrue(mine instanceof MineActivity);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.new_version_img).getVisibility());
	}

	@Test
	public void settingsCheckSaysWhenThereIsNoNewVersionAndOffersANewOne() throws Exception {
		Activity settings = settings();
		// Recording starts before the click, so a Snackbar that times out while the looper runs
		// ahead is still caught.
		List<String> shown = Snackbars.record(settings);
		settings.findViewById(R.id.version_update).performClick();
		host.until(() -> shown.contains(app.getString(R.string.no_new_version)));
		// With no newer version the mark stays hidden; after the offer below it shows.
		assertEquals(View.GONE, settings.findViewById(R.id.new_version_img).getVisibility());
		backend.stub.setLatestVersion("5.4.0", "Clearer voice");
		settings.findViewById(R.id.version_update).performClick();
		host.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(app.getString(R.string.check_update, "5.4.0"),
				((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.new_version_img).getVisibility());
	}

	@Test
	public void aDownloadNeedsStorageAndIsNotStartedTwice() throws Exception {
		backend.stub.setLatestVersion("5.4.0", "Clearer voice");
		Activity settings = settings();
		List<String> shown = Snackbars.record(settings);
		// Storage is not mounted yet, so the count stays at 1 (only the other download) and no_sd
		// is shown.
		accept(settings);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Two accepts with storage queue one download: 2 requests in all, and the second accept
		// gives new_version_downloading.
		accept(settings);
		accept(settings);
		assertEquals(2, shadowOf(downloads).getRequestCount());
		host.until(() -> shown.contains(app.getString(R.string.new_version_downloading)));
		assertTrue(shown.contains(app.getString(R.string.no_sd)));
	}

	/** Checks for an update on the settings screen and accepts the offer. */
	private void accept(Activity settings) {
		// Reset so the dialog awaited below is the new offer, not the one from an earlier check.
		ShadowDialog.reset();
		settings.findViewById(R.id.version_update).performClick();
		host.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
	}

	private void complete(long id) {
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Idling the main looper runs the app's receiver before the caller checks for a started
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in; the next start of WelcomeActivity leads to MainActivity. */
	private void logIn() throws Exception {
		backend.logIn(host, "13900000018", "secret88");
		// Both first-enter flags skip the guides, so the start leads to MainActivity.
		SPUtils.putCommit(app, "unLogin_first_enter", true);
		SPUtils.putCommit(app, "Login_first_enter", true);
	}

	/** Logged-in start, then main -> mine -> the settings screen ("version update"). */
	private Activity settings() throws Exception {
		logIn();
		host.start(WelcomeActivity.class);
		host.until(() -> host.top() instanceof MainActivity);
		host.top().findViewById(R.id.left).performClick();
		// The left button opens the mine screen, where the item with id version_update opens
		// SoftSettingActivity.
		host.run(200).findViewById(R.id.version_update).performClick();
		Activity settings = host.run(200);
		assertTrue(settings instanceof SoftSettingActivity);
		return settings;
	}
}
