/*
 * Checks a logged-in user's wifi list screens. wifiList logs in through the backend stub, may add
 * one entry there, and walks main -> mine -> WifiManagerActivity. Entries are added through the
 * toolbar action on WifiAddActivity and edited or deleted through a long-press dialog, and results
 * are read back as the list's texts. WifiLogic is one shared instance, so two tests check that a
 * list reopened during a load shows each entry once and that a closed list is not changed by later
 * answers.
 */
package com.renvenix.golo.talk;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renvenix.golo.talk.main.MainActivity;
import com.renvenix.golo.talk.main.MineActivity;
import com.renvenix.golo.talk.main.WelcomeActivity;
import com.renvenix.golo.talk.wifi.WifiAddActivity;
import com.renvenix.golo.talk.wifi.WifiManagerActivity;
import com.renvenix.golo.travel.logic.wifi.WifiLogic;
import com.renvenix.golo.travel.tools.SPUtils;
import com.renvenix.golo.travel.tools.Singlton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's wifi list, reached from the mine screen: list, add, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {
	/**
	 * The phone number that logs in and owns every entry the tests add to the stub.
	 */
	private static final String PHONE = "13900000008";

	@Rule
	public final Host host = new Host();
	@Rule
	public final Backend backend = new Backend();

	@Test
	public void listsTheUsersWifis() throws Exception {
		Activity list = wifiList("Office", "officepass");
		host.until(() -> Host.texts(list).contains("Office"));
		assertTrue(Host.texts(list).contains("officepass"));
	}

	@Test
	public void aListOpenedAgainWhileLoadingShowsEachWifiOnce() throws Exception {
		Activity first = wifiList();
		host.until(() -> Host.texts(first).contains(first.getString(R.string.net_wifi_nodata)));
		List<Object> answers = new ArrayList<>();
		// A listener on the shared WifiLogic records each GET_VISIABLE_WIFI answer, one per list
		// request.
		Singlton.getInstance(WifiLogic.class).addListener((sender, id, args) -> answers.add(args[0]), WifiLogic.GET_VISIABLE_WIFI);
		backend.stub.addWifi(PHONE, "Office", "officepass");
		Activity list = first;
		// Once the block ends, both answers arrive close together, and the last list must still
		// hold the entry only once.
		synchronized (backend.stub) { // the stand-in answers neither list till both are asked for
			for (int i = 0; i < 2; i++) {
				// Back to the mine screen and into wifi again; each pass opens a new list screen.
				list.onBackPressed();
				host.run(200).findViewById(R.id.wifi).performClick();
				list = host.run(200);
			}
		}
		host.until(() -> answers.size() == 2);
		assertEquals(1, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
	}

	@Test
	public void addsTheCurrentSsid() throws Exception {
		// The SSID set on the WifiManager's connection info is what the add screen puts in as the
		// name.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
		Activity list = wifiList();
		host.until(() -> Host.texts(list).contains(list.getString(R.string.net_wifi_nodata)));
		Activity add = clickMenu(list);
		assertTrue(add instanceof WifiAddActivity);
		assertEquals("HomeNet", text(add, R.id.edt_net_wifi_name));
		((EditText) add.findViewById(R.id.edt_net_wifi_pwd)).setText("homepass");
		// Saving returns to the list screen.
		assertTrue(clickMenu(add) instanceof WifiManagerActivity);
		// The same list instance from before the add now shows the entry.
		host.until(() -> Host.texts(list).contains("HomeNet"));
		assertTrue(Host.texts(list).contains("homepass"));
	}

	@Test
	public void anEmptyNameOrAShortPasswordIsRefused() throws Exception {
		Activity add = clickMenu(wifiList());
		List<String> shown = Snackbars.record(add);
		EditText name = add.findViewById(R.id.edt_net_wifi_name);
		name.setText("");
		// A refused save leaves the add screen on top, so clickMenu returns it.
		assertEquals(add, clickMenu(add));
		name.setText("Cafe");
		((EditText) add.findViewById(R.id.edt_net_wifi_pwd)).setText("1234567");
		assertEquals(add, clickMenu(add));
		host.until(() -> shown.size() == 2);
		// Both refusals show a Snackbar, in this order: the empty name first, then the 7-character
		// password.
		assertEquals(Arrays.asList(add.getString(R.string.wifi_name_is_not_null),
				add.getString(R.string.wifi_password_lengh_8)), shown);
	}

	@Test
	public void editsAnEntry() throws Exception {
		Activity list = wifiList("Office", "officepass");
		chooseOnLongPress(list, "Office", 0);
		Activity edit = host.run(200);
		assertTrue(edit instanceof WifiAddActivity);
		assertEquals("Office", text(edit, R.id.edt_net_wifi_name));
		((EditText) edit.findViewById(R.id.edt_net_wifi_name)).setText("Office 2");
		clickMenu(edit);
		host.until(() -> Host.texts(list).contains("Office 2"));
		// The old name is gone, so the edit replaced the entry rather than adding a second one.
		assertFalse(Host.texts(list).contains("Office"));
	}

	@Test
	public void deletesAnEntry() throws Exception {
		Activity list = wifiList("Office", "officepass");
		chooseOnLongPress(list, "Office", 1);
		// Recording starts before the confirm, so the success Snackbar is caught even if it times
		// out.
		List<String> shown = Snackbars.record(list);
		MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
		confirm.getActionButton(DialogAction.POSITIVE).performClick();
		host.until(() -> shown.contains(list.getString(R.string.net_wifi_delete_success)));
		assertFalse(Host.texts(list).contains("Office"));
	}

	/** The wifi logic is shared: a list screen once closed is no longer driven by its answers. */
	@Test
	public void aClosedListScreenIsToldNoMore() throws Exception {
		Activity closed = wifiList("Office", "officepass");
		closed.onBackPressed();
		host.run(200).findViewById(R.id.wifi).performClick();
		// Taken before the new list loads or deletes anything; after the delete the closed
		// screen's texts must be unchanged.
		List<String> closedTexts = Host.texts(closed);
		Activity list = host.run(200);
		host.until(() -> Host.texts(list).contains("Office"));
		chooseOnLongPress(list, "Office", 1);
		List<String> shown = Snackbars.record(list);
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		host.until(() -> shown.contains(list.getString(R.string.net_wifi_delete_success)));
		assertEquals(closedTexts, Host.texts(closed));
	}

	/** Logs in, starts the app and goes main -> mine -> wifi; waits for the list when one is expected. */
	private Activity wifiList(String... entry) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		backend.logIn(host, PHONE, "secret88");
		// entry[0] is the name and entry[1] the password; only one entry can be added.
		if (entry.length > 0)
			backend.stub.addWifi(PHONE, entry[0], entry[1]);
		SPUtils.putCommit(app, "unLogin_first_enter", true);
		SPUtils.putCommit(app, "Login_first_enter", true);
		host.start(WelcomeActivity.class);
		Activity main = host.until(() -> host.top() instanceof MainActivity);
		main.findViewById(R.id.left).performClick();
		Activity mine = host.run(200);
		assertTrue(mine instanceof MineActivity);
		mine.findViewById(R.id.wifi).performClick();
		Activity list = host.run(200);
		assertTrue(list instanceof WifiManagerActivity);
		if (entry.length > 0)
			host.until(() -> ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildCount() > 0);
		return list;
	}

	/** Long-presses the row showing the name and picks the item of its dialog (0 edit, 1 delete). */
	private void chooseOnLongPress(Activity list, String name, int item) {
		RecyclerView rows = list.findViewById(R.id.recyclerView);
		// Only laid-out rows are searched, and every row whose name matches gets a long press.
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.wifi_name)).getText().toString()))
				row.performLongClick();
		}
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		// Running the looper lets the dialog lay out its rows before one is picked by position.
		host.run(100);
		dialog.getRecyclerView().getChildAt(item).performClick();
	}

	/** Clicks the toolbar's action (add, ok) as a user does; returns the top screen after it. */
	private Activity clickMenu(Activity activity) {
		// Pending main-looper work runs before the search, so the action view found is the current
		// one.
		host.run(100);
		find(activity.getWindow().getDecorView()).performClick();
		return host.run(200);
	}

	/**
	 * Depth-first search that returns the first ActionMenuItemView in child order, or null when
	 * there is none.
	 */
	private static View find(View view) {
		if (view instanceof ActionMenuItemView)
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	private static String text(Activity activity, int id) {
		// Cast to EditText, so it fits only the add screen's input fields.
		return ((EditText) activity.findViewById(id)).getText().toString();
	}
}
