/*
 * Runs the demo's MainActivity under Robolectric against the backend rule alone, covering the
 * update offer and download, log capture to files, the WebView screen and the heartbeat field's
 * bounds. start posts a visitor channel to the backend and waits until the group spinner holds it,
 * so each test begins on a loaded demo. The update tests set the backend's latest version, accept
 * the offered dialog and poll in real time, because the download runs on its own thread. In the
 * first one the shadow package manager reports the same signature for the app and for the archive
 * at update.apk, and an install Intent is expected; in the second neither signature is set and no
 * Intent may start. storage repeats the demo's choice between external and internal folders for
 * the files the tests read.
 */
package com.renvenix.golo.talk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyrilor.amr.R;
import com.example.amr.MainActivity;
import com.example.amr.WebViewActivity;
import com.socket.util.MyCommData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intercom SDK's demo (com.example.amr) from its start screen, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DemoTest {
	@Rule
	public final Host host = new Host();
	@Rule
	public final Backend backend = new Backend();

	/**
	 * Robolectric's application, used for package-manager shadows, started activities and folders.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The demo's start: a channel at the backend (its group list) and the demo screen. */
	private MainActivity start() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(backend.stub.url() + "/z/createvisitortalk").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("uid=1&talkname=10000001&auth=123".getBytes(StandardCharsets.UTF_8));
		// Opening the input stream sends the POST; the reply is closed unread because only the
		// created channel matters.
		c.getInputStream().close();
		MainActivity demo = host.start(MainActivity.class);
		Spinner groups = demo.findViewById(R.id.spinner1);
		host.until(() -> groups.getCount() == 1);
		return demo;
	}

	@Test
	public void updateDownloadsTheNewVersionWithProgressAndInstallsItWhenSignedLikeThisApp() throws Exception {
		backend.stub.setLatestVersion("5.3.5", "fixes");
		Signature ours = new Signature(new byte[] {1, 2, 3});
		// The app's own package info gets a one-entry signature array for the download to be
		// compared with.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {ours};
		start();
		host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("5.3.5,fixes", shadowOf(offer).getMessage().toString());
		File apk = new File(storage(app.getCacheDir()), "update.apk");
		PackageInfo archive = new PackageInfo(); // what the system's APK parser says of the download
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] {ours};
		// The archive info is registered for the exact path the download is written to, carrying
		// the same signature as the app.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the progress dialog be shown before getLatestDialog reads
		// it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Polls up to 200 × 50 ms = 10 s for the install activity to be started.
		for (int i = 0; i < 200 && shadowOf(app).peekNextStartedActivity() == null; i++)
			Thread.sleep(50); // the download thread waits 3 s before it checks and installs
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).contains("fake Golo Talk APK 5.3.5"));
		// Max and progress both equal the file length, so the progress ran to the full size.
		assertEquals(apk.length(), progress.getMax());
		assertEquals(apk.length(), progress.getProgress());
	}

	@Test
	public void aDownloadSignedOtherwiseIsNotInstalled() throws Exception {
		// Unlike the test above, neither the app's signatures nor archive info for update.apk are
		// set here.
		backend.stub.setLatestVersion("5.3.5", "fixes");
		start();
		host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(100);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < 200 && progress.isShowing(); i++) {
			Thread.sleep(50); // the download thread waits 3 s before it checks, then dismisses
			// Each pass runs the host for 1 ms so the dismissal can reach the dialog.
			host.run(1);
		}
		assertFalse(progress.isShowing());
		// Null means no install Intent was started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void logCaptureWritesTheVogLogToAFileUntilTheDemoCloses() throws Exception {
		MainActivity demo = start();
		((CheckBox) demo.findViewById(R.id.checkBox1)).setChecked(false); // logs "对讲机模式切换:false"
		File dir = new File(storage(app.getFilesDir()), "log");
		// The log folder is "log" under the same storage choice as the demo's.
		host.until(() -> logged(dir).contains("对讲机模式切换:false"));
		// Each captured line carries "/Vog", so the check also ensures no other tag is written.
		for (String line : logged(dir).split("\n"))
			assertTrue(line, line.contains("/Vog"));
		demo.finish();
		host.run(100);
		com.soldenor.interphone.util.L.v("after the demo closed");
		com.soldenor.interphone.util.L.v("after the demo closed, again");
		host.run(1000);
		// Two lines logged after finish and a further 1 s run must be absent, so capture ends when
		// the demo closes.
		assertFalse(logged(dir).contains("after the demo closed"));
	}

	/** The app's external files folder when there is a storage card, else the given one (as the demo picks). */
	private File storage(File otherwise) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? app.getExternalFilesDir(null) : otherwise;
	}

	private static String logged(File dir) {
		// Concatenates every file in the folder in listFiles order; a missing folder makes
		// listFiles return null and gives an empty string.
		StringBuilder all = new StringBuilder();
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			try {
				all.append(new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8));
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
		}
		return all.toString();
	}

	@Test
	public void webViewLoadsItsTestPageAndTheButtonRacesTheMicInThePage() throws Exception {
		MainActivity demo = start();
		demo.findViewById(R.id.btn_exit).performClick();
		// The activity that host.run returns after the exit button is clicked must be the
		// WebViewActivity.
		Activity web = host.run(100);
		assertTrue(web instanceof WebViewActivity);
		WebView page = web.findViewById(R.id.webView1);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url.startsWith(backend.stub.url()));
		// The loaded URL is fetched from the stub to confirm that the page defines raceMic(n).
		try (java.io.InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("function raceMic(n)"));
		}
		Button race = web.findViewById(R.id.btn_race_mic);
		// Down and up on the race button load javascript:raceMic(1) and raceMic(2) into the page.
		race.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals("javascript:raceMic(1);", shadowOf(page).getLastLoadedUrl());
		race.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("javascript:raceMic(2);", shadowOf(page).getLastLoadedUrl());
		// the page calls control.raceMic(...): on API 17+ only @JavascriptInterface methods are reachable
		Object control = shadowOf(page).getJavascriptInterface("control");
		assertNotNull(control.getClass().getMethod("raceMic", String.class).getAnnotation(JavascriptInterface.class));
		// The bridge method is also called directly, and the toast echoes its argument.
		control.getClass().getMethod("raceMic", String.class).invoke(control, "raceMic(1)");
		assertEquals("raceMic(1)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theHeartbeatFieldRefusesValuesOutside100To10000Ms() throws Exception {
		MainActivity demo = start();
		EditText field = demo.findViewById(R.id.et_link_time);
		Button set = demo.findViewById(R.id.btn_test_check_link);
		// An empty field gets the plain prompt; 99, 10001 and a value past an int each get the
		// error toast, and TEST_LINK_CHECK stays 1000.
		set.performClick();
		assertEquals("请设置频率，100~10000", ShadowToast.getTextOfLatestToast());
		for (String refused : new String[] {"99", "10001", "99999999999"}) {
			field.setText(refused);
			set.performClick();
			assertEquals("错误，请设置频率，100~10000", ShadowToast.getTextOfLatestToast());
			assertEquals(1000, MyCommData.TEST_LINK_CHECK);
		}
	}
}
