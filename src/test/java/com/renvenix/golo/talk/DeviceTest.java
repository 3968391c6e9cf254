/*
 * Drives the device screens end to end under Robolectric, from the app's start to the device list
 * and on to binding, naming, choosing and unbinding devices. Each test first registers devices on
 * backend.stub, then opens the list through openDeviceList, which logs in, binds the given serial
 * numbers and walks from WelcomeActivity through the main and mine screens. Host follows each
 * activity start and finish while the main looper runs. The helpers find views by the text they
 * show, wait for a showing MaterialDialog with exact content, and press back as a real key pair.
 */
package com.renvenix.golo.talk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renvenix.golo.talk.channel.activity.SNListActivity;
import com.renvenix.golo.talk.main.MainActivity;
import com.renvenix.golo.talk.main.WelcomeActivity;
import com.renvenix.golo.talk.mine.BindActivity;
import com.renvenix.golo.talk.zxing.MipcaActivity;
import com.renvenix.golo.travel.tools.ActivityStackUtils;
import com.renvenix.golo.travel.tools.SPUtils;
import com.renvenix.golo.travel.tools.Singlton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device jobs: bind by code or by scanning, the device list, the user name, the current device, unbind. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	/**
	 * The account openDeviceList logs in with; every serial number it is given is bound to this
	 * phone.
	 */
	private static final String PHONE = "13900000001";
	/**
	 * Tests look for "90000001", the last eight characters of this number, in the list to tell
	 * that its row is shown.
	 */
	private static final String SN1 = "971690000001";
	private static final String SN2 = "971690000002";

	/**
	 * Host's after() destroys every activity it started and clears the shared singletons and SDK
	 * statics, so each test begins from a fresh welcome screen.
	 */
	@Rule
	public final Host host = new Host();
	@Rule
	public final Backend backend = new Backend();

	/**
	 * Expected texts come from the app's own string resources, so assertions match whatever the
	 * screens show.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void bindByCode() throws Exception {
		// The device exists but is not bound, so the list first shows nodata and the bind goes
		// through BindActivity.
		backend.stub.addDevice(SN1, "50001", "13800000001", "1234", true);
		Activity list = openDeviceList();
		assertTrue(Host.texts(list).contains(app.getString(R.string.nodata)));
		click(list, app.getString(R.string.add));
		// run(500) returns whatever is on top once Host has followed the start; the cast fails if
		// "add" opened another screen.
		BindActivity bind = (BindActivity) host.run(500);
		click(bind, app.getString(R.string.bind_input_sn));
		((EditText) bind.findViewById(android.R.id.edit)).setText(SN1);
		// The edit text and submit button carry android.R.id ids, which is why they are looked up
		// through them.
		bind.findViewById(android.R.id.button1).performClick();
		// Waits up to twenty seconds of real time for the server's answer to show as a bind_succ
		// dialog.
		MaterialDialog done = dialog(app.getString(R.string.bind_succ));
		// The result line must include the code the stub holds for SN1.
		assertTrue(((TextView) bind.findViewById(android.R.id.text2)).getText().toString()
				.contains(backend.stub.deviceCode(SN1)));
		done.getActionButton(DialogAction.POSITIVE).performClick();
		// Confirming leads back to the list, which must reload and show SN1's row.
		host.until(() -> host.top() instanceof SNListActivity && Host.texts(host.top()).contains("90000001"));
	}

	@Test
	public void bindByScanning() throws Exception {
		backend.stub.addDevice(SN1, "50001", "13800000001", "1234", true);
		// Granting CAMERA and registering one back camera at id 0 lets MipcaActivity open a camera
		// under Robolectric.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		click(openDeviceList(), app.getString(R.string.add));
		// The option is matched by its shown text, so changing that string resource breaks this
		// click.
		click(host.run(500), "扫描二维码");
		MipcaActivity scan = (MipcaActivity) host.run(500);
		SurfaceHolder surface = ((SurfaceView) scan.findViewById(R.id.preview_view)).getHolder();
		// Robolectric does not create the surface, so the callback is called by hand; the test
		// then reads back the camera it opened.
		scan.surfaceCreated(surface);
		// The frame must match the opened camera's preview size, or its bytes would not line up
		// with the rows the decoder reads.
		Camera.Size size = Camera.open(ShadowCamera.getLastOpenedCameraId()).getParameters().getPreviewSize();
		// One synthetic frame stands for the camera preview; the callback is given no camera.
		scan.onPreviewFrame(qrFrame(SN1, size.width, size.height), null);
		dialog(app.getString(R.string.bind_succ)).getActionButton(DialogAction.POSITIVE).performClick();
		host.until(() -> host.top() instanceof SNListActivity && Host.texts(host.top()).contains("90000001"));
	}

	@Test
	public void nameTheUserThenChangeTheName() throws Exception {
		backend.stub.addDevice(SN1, "50001", "13800000001", "1234", true);
		// With only SN1 bound, its row is at position 0, which name() clicks.
		Activity list = openDeviceList(SN1);
		// Naming twice checks both setting a first name and replacing it, on the detail screen and
		// in the list.
		name(list, "Grandpa");
		name(list, "Grandma");
	}

	@Test
	public void setTheCurrentDeviceThenMainLoadsItsChannels() throws Exception {
		// SN2 is the second row and the only one with a channel, so "Family" on the main screen
		// proves SN2 became current.
		backend.stub.addDevice(SN1, "50001", "13800000001", "1234", true);
		backend.stub.addDevice(SN2, "50002", "13800000002", "5678", true);
		backend.stub.addChannel("50002", "Family");
		Activity list = openDeviceList(SN1, SN2);
		row(list, 1).performClick();
		host.run(500).findViewById(R.id.current_sn).performClick();
		// Equality with the list proves the detail screen finished after current_sn was clicked.
		assertEquals(list, host.run(500));
		pressBack(list);
		// The mine screen's back button leads to MainActivity, which must then load the current
		// device's channels.
		host.run(500).findViewById(R.id.back).performClick();
		host.until(() -> host.top() instanceof MainActivity && Host.texts(host.top()).contains("Family"));
	}

	@Test
	public void unbindADevice() throws Exception {
		backend.stub.addDevice(SN1, "50001", "13800000001", "1234", true);
		Activity list = openDeviceList(SN1);
		row(list, 0).performClick();
		host.run(500).findViewById(R.id.un_bind).performClick();
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		host.until(() -> host.top() == list && Host.texts(list).contains(app.getString(R.string.nodata)));
		ActivityStackUtils.finishAllActivity(); // the app ends and starts again: the device stays unbound
		// Lets Host follow the finishes and destroy every screen before the cold start; clearing
		// Singlton drops in-memory state so the restart reads only stored state and the backend.
		host.run(300);
		Singlton.removeAll();
		host.start(WelcomeActivity.class);
		host.until(() -> host.top() instanceof MainActivity).findViewById(R.id.right).performClick();
		// The main screen's right button must now answer with this exact message, as no device is
		// bound.
		dialog("抱歉,你暂时还没有绑定轱辘智能对讲机设备");
	}

	@Test
	public void refusedSerialNumbersShowWhy() throws Exception {
		backend.stub.addDevice(SN2, "50002", "13800000002", "5678", true);
		// SN2 is bound before this user logs in, so this user's attempt must get sn_is_binded.
		backend.stub.bindDevice(SN2, null);
		backend.logIn(host, PHONE, "secret1");
		BindActivity bind = host.start(BindActivity.class);
		EditText sn = bind.findViewById(android.R.id.edit);
		View activate = bind.findViewById(android.R.id.button1);
		// An empty field is refused with plear_bind_sn_number.
		activate.performClick();
		host.until(() -> Host.texts(bind).contains(app.getString(R.string.plear_bind_sn_number)));
		// A seven-character number is refused with plear_bind_sn_number_8 formatted with 8.
		sn.setText("9716900");
		activate.performClick();
		host.until(() -> Host.texts(bind).contains(String.format(app.getString(R.string.plear_bind_sn_number_8), 8)));
		// A well-formed number the stub does not know gives not_found_device; its dialog is
		// dismissed before the next try.
		sn.setText("971690009999");
		activate.performClick();
		dialog(app.getString(R.string.not_found_device)).getActionButton(DialogAction.POSITIVE).performClick();
		sn.setText(SN2);
		activate.performClick();
		dialog(app.getString(R.string.sn_is_binded));
	}

	/** A camera preview frame (NV21) of this size showing the text as a QR code. */
	private static byte[] qrFrame(String text, int width, int height) throws Exception {
		// For a 640x480 preview the code is 360 pixels square, drawn at offsets 140 and 60 so it
		// sits centred.
		int side = Math.min(width, height) * 3 / 4;
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21 holds width*height luma bytes followed by half as many interleaved chroma bytes;
		// 128 chroma leaves the picture grey.
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				// Pixels outside the square count as light, which gives the code the quiet margin
				// a scanner needs.
				int qx = x - (width - side) / 2, qy = y - (height - side) / 2;
				boolean dark = qx >= 0 && qy >= 0 && qx < side && qy < side && qr.get(qx, qy);
				// 16 and 235 are the black and white ends of video-range luma.
				frame[y * width + x] = (byte) (dark ? 16 : 235);
			}
		return frame;
	}

	/** Names the user of the first device on its detail screen, then back in the list. */
	private void name(Activity list, String name) {
		// The detail screen opens from the row; user_layout brings up the input dialog this code
		// fills.
		row(list, 0).performClick();
		Activity detail = host.run(500);
		detail.findViewById(R.id.user_layout).performClick();
		MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
		input.getInputEditText().setText(name);
		input.getActionButton(DialogAction.POSITIVE).performClick();
		TextView user = detail.findViewById(R.id.version_update_text);
		// Waits until the detail screen shows the new name, then checks that the list shows it
		// once it is back on top.
		host.until(() -> name.equals(user.getText().toString()));
		pressBack(detail);
		host.until(() -> host.top() == list && Host.texts(list).contains(name));
	}

	private static View row(Activity list, int position) {
		// Child positions count only laid-out rows, so a position past the visible rows returns
		// null.
		return ((ViewGroup) list.findViewById(R.id.recyclerView)).getChildAt(position);
	}

	private static void pressBack(Activity activity) {
		// Both events are sent because Activity handles back on the up of a tracked down.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Logged in, with these devices bound, from the app's start through the main and the mine
	 * screen to the device list.
	 */
	private Activity openDeviceList(String... bound) throws Exception {
		backend.logIn(host, PHONE, "secret1");
		// Bindings are made after logging in, before any screen starts, so the list loads them on
		// its first request.
		for (String sn : bound)
			backend.stub.bindDevice(sn, PHONE);
		// Both preference flags are committed before WelcomeActivity starts; ProfileTest's mine()
		// sets the same pair.
		SPUtils.putCommit(app, "unLogin_first_enter", true);
		SPUtils.putCommit(app, "Login_first_enter", true);
		host.start(WelcomeActivity.class);
		Activity main = host.until(() -> host.top() instanceof MainActivity);
		main.findViewById(R.id.left).performClick();
		host.run(500).findViewById(R.id.my_golo_talk_machine).performClick();
		// Waits until loading is gone, so callers see either the rows or nodata.
		return host.until(() -> host.top() instanceof SNListActivity && !Host.texts(host.top()).contains(app.getString(R.string.loading)));
	}

	private MaterialDialog dialog(String content) {
		// Only the latest dialog is checked; it must be a showing MaterialDialog whose content
		// equals the text exactly.
		host.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
				&& content.equals(String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText())));
		return (MaterialDialog) ShadowDialog.getLatestDialog();
	}

	/** Clicks the shown view with this text, as a finger would. */
	private static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		// The failure lists every shown text to show what the screen held instead.
		if (view == null)
			throw new AssertionError("no view shows " + text + " in " + Host.texts(activity));
		view.performClick();
	}

	private static View find(View view, String text) {
		// Hidden or gone subtrees are skipped, so only text a user could see is matched.
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view.isClickable() ? view : (View) view.getParent();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
