package com.renvenix.golo.talk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renvenix.golo.talk.channel.activity.SNListActivity;
import com.renvenix.golo.talk.main.MainActivity;
import com.renvenix.golo.talk.main.WelcomeActivity;
import com.renvenix.golo.talk.mine.BindActivity;
import com.renvenix.golo.travel.tools.SPUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The device jobs: bind by code or by scanning, the device list, the user name, the current device, unbind. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	private static final String PHONE = "13900000001";
	private static final String SN1 = "971690000001";

	@Rule
	public final Host host = new Host();
	@Rule
	public final Backend backend = new Backend();

	@Test
	public void bindByCode() throws Exception {
		backend.stub.addDevice(SN1, "50001", "13800000001", "1234", true);
		Activity list = openDeviceList();
		assertTrue(Host.texts(list).contains("No data"));
		click(list, "Add");
		BindActivity bind = (BindActivity) host.run(500);
		click(bind, "Serial number");
		((EditText) bind.findViewById(android.R.id.edit)).setText(SN1);
		bind.findViewById(android.R.id.button1).performClick();
		MaterialDialog done = dialog("The device is bound");
		assertTrue(((TextView) bind.findViewById(android.R.id.text2)).getText().toString()
				.contains(backend.stub.deviceCode(SN1)));
		done.getActionButton(DialogAction.POSITIVE).performClick();
		host.until(() -> host.top() instanceof SNListActivity && Host.texts(host.top()).contains("90000001"));
	}

	/** Logged in, from the app's start through the main and the mine screen to the device list. */
	private Activity openDeviceList() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		backend.logIn(host, PHONE, "secret1");
		SPUtils.putCommit(app, "unLogin_first_enter", true);
		SPUtils.putCommit(app, "Login_first_enter", true);
		host.start(WelcomeActivity.class);
		Activity main = host.run(4000);
		assertEquals(MainActivity.class, main.getClass());
		main.findViewById(R.id.left).performClick();
		host.run(500).findViewById(R.id.my_golo_talk_machine).performClick();
		return host.until(() -> host.top() instanceof SNListActivity && !Host.texts(host.top()).contains("Loading..."));
	}

	private MaterialDialog dialog(String content) {
		host.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
				&& content.equals(String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText())));
		return (MaterialDialog) ShadowDialog.getLatestDialog();
	}

	/** Clicks the shown view with this text, as a finger would. */
	private static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null)
			throw new AssertionError("no view shows " + text + " in " + Host.texts(activity));
		view.performClick();
	}

	private static View find(View view, String text) {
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
