/*
 * Robolectric tests of the channel screens; each starts the app logged in with a bound device and
 * drives it through clicks, menu items, dialogs and pull-to-refresh against the backend from the
 * Backend rule. Channels, bindings and joins are set up directly through the backend's /z/ HTTP
 * calls, signed with the token the app received at login. Results are checked on screen and also
 * by reading the backend back. startMain registers a listener on the ChannelLogic singleton so
 * that tests can wait on channelsLoaded. List rows and texts are found by recursive searches over
 * the window's view tree.
 */
package com.renvenix.golo.talk;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renvenix.golo.talk.basic.GoloProgressDialog;
import com.renvenix.golo.talk.channel.activity.ChannelActivity;
import com.renvenix.golo.talk.channel.activity.ChannelDetailActivity;
import com.renvenix.golo.talk.channel.activity.ChannelEmployeeDetailActivity;
import com.renvenix.golo.talk.channel.activity.ChannelSearchActivity;
import com.renvenix.golo.talk.channel.activity.ChannelTypeSelectActivity;
import com.renvenix.golo.talk.channel.activity.CreateChannelActivity;
import com.renvenix.golo.talk.channel.activity.SnChoiceActivity;
import com.renvenix.golo.talk.main.MainActivity;
import com.renvenix.golo.talk.main.WelcomeActivity;
import com.renvenix.golo.talk.mine.BindActivity;
import com.renvenix.golo.talk.mine.SelectPicActivity;
import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.entity.LoginInfo;
import com.renvenix.golo.travel.logic.channel.ChannelLogic;
import com.renvenix.golo.travel.logic.login.UserInfoManager;
import com.renvenix.golo.travel.logic.talk.TalkManager;
import com.renvenix.golo.travel.tools.SPUtils;
import com.renvenix.golo.travel.tools.Singlton;
import com.renvenix.golo.travel.tools.qiniu.QiniuUploadManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The channel jobs, from the app's start, logged in with a bound device, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
	@Rule
	public final Host host = new Host();
	@Rule
	public final Backend backend = new Backend();

	/**
	 * SN is the user's first bound device and UID its user on the backend. The device choice
	 * screens' rows are matched by the eight digits after the SN's first four, such as 90000001
	 * for SN.
	 */
	static final String SN = "971690000001", UID = "50001";
	/** The answers to the channel lists the app asked for (ChannelLogic.GET_ALL_CHANNEL), as they reached it. */
	private final List<Object> channelsLoaded = new ArrayList<>();

	@Test
	public void mainScreenShowsTheDevicesChannelsAndSwitchesBetweenThem() throws Exception {
		logInWithDevice();
		// Two personal (type 4) channels: the main screen must show the first one first and switch
		// between them in creation order.
		int first = createTalk(UID, "甲频道", "", 4).getInt("tid"), second = createTalk(UID, "乙频道", "", 4).getInt("tid");
		Activity main = startMain();
		TextView name = main.findViewById(R.id.channel_name);
		host.until(() -> name.getText().toString().equals("甲频道"));
		// The manager line shows the bound SN through the manager string resource.
		assertTrue(Host.texts(main).contains(main.getString(R.string.manager, SN)));
		// The app's current channel must follow the name shown.
		assertEquals(first, TalkManager.getInstance().getCurrentChannel());
		main.findViewById(R.id.switch_right).performClick();
		host.until(() -> name.getText().toString().equals("乙频道"));
		assertEquals(second, TalkManager.getInstance().getCurrentChannel());
		main.findViewById(R.id.swtich_left).performClick();
		host.until(() -> name.getText().toString().equals("甲频道"));
		// channel_img opens the detail screen of the current channel.
		main.findViewById(R.id.channel_img).performClick();
		assertTrue(Host.texts(host.until(() -> host.top() instanceof ChannelDetailActivity)).contains("甲频道"));
	}

	@Test
	public void channelScreenShowsTheTabsOfThePickedDeviceAndEntersAChannel() throws Exception {
		logInWithDevice();
		// Seven more devices, with SNs ending in 2 to 8, give the device choice screen eight rows;
		// with that many the sidebar is expected to be visible.
		for (int i = 2; i <= 8; i++)
			bind("97169000000" + i, "5000" + i);
		createTalk(UID, "甲频道", "", 4);
		// The channel is owned by 50002 and joined by UID, so for SN it belongs in the joined tab,
		// not the created one.
		JSONObject other = createTalk("50002", "丙频道", "", 4);
		z("userjointalk", "uid", UID, "talkname", other.getString("talkname"));
		Activity channels = openChannels(startMain());
		// The channel screen starts with SN as the picked device, and its name is the first text
		// on the screen.
		assertEquals(SN, Host.texts(channels).get(0));
		View created = tab(channels, 0), joined = tab(channels, 1);
		host.until(() -> row(created, "甲频道") != null);
		((TabLayout) find(channels.getWindow().getDecorView(), TabLayout.class)).getTabAt(1).select();
		host.until(() -> row(joined, "丙频道") != null);
		// A channel created outside the app appears only after a pull-to-refresh.
		createTalk(UID, "丁频道", "", 4);
		pullDown(created.findViewById(R.id.swipeRefreshLayout));
		host.until(() -> row(created, "丁频道") != null);
		// With both refreshes in flight at once, each answer must land in its own tab:
		// channelsLoaded grows by exactly two and the created tab keeps exactly its two channels.
		int loaded = channelsLoaded.size();
		synchronized (backend.stub) { // the stand-in answers neither refresh till both are out
			pullDown(created.findViewById(R.id.swipeRefreshLayout));
			pullDown(joined.findViewById(R.id.swipeRefreshLayout));
		}
		host.until(() -> channelsLoaded.size() == loaded + 2);
		assertEquals(2, ((RecyclerView) created.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

		// Tapping the device name opens the device choice screen.
		withText(channels, SN).performClick();
		Activity choice = host.until(() -> host.top() instanceof SnChoiceActivity);
		assertEquals(View.VISIBLE, choice.findViewById(R.id.sidebar).getVisibility());
		// Picking device 2 reloads the tabs for it, and its created tab holds the channel it owns.
		row(choice, "90000002").performClick();
		host.until(() -> host.top() == channels && row(created, "丙频道") != null);
		assertEquals("971690000002", Host.texts(channels).get(0));
		// Entering a channel from the list returns to MainActivity with that channel as the
		// current one.
		row(created, "丙频道").findViewById(R.id.enter_channel).performClick();
		Activity main = host.until(() -> host.top() instanceof MainActivity);
		host.until(() -> Host.texts(main).contains("丙频道"));
		assertEquals(other.getInt("tid"), TalkManager.getInstance().getCurrentChannel());
	}

	@Test
	public void createsAPersonalChannelWithCodeAndHeadPicture() throws Exception {
		logInWithDevice();
		Activity channels = openChannels(startMain());
		// Menu items are invoked with RoboMenuItem through onOptionsItemSelected, not through a
		// toolbar tap.
		channels.onOptionsItemSelected(new RoboMenuItem(R.id.menu_create_channel));
		// channel_people_layout picks the personal type.
		host.until(() -> host.top() instanceof ChannelTypeSelectActivity).findViewById(R.id.channel_people_layout).performClick();
		Activity create = host.until(() -> host.top() instanceof CreateChannelActivity);
		create.findViewById(R.id.add_user_head).performClick();
		pickPicture(create);
		((EditText) create.findViewById(R.id.channel_name_edittext)).setText("我的频道");
		((EditText) create.findViewById(R.id.channel_check_edittext)).setText("123");
		// Confirming creates the channel and returns to the channel screen, where the created tab
		// must list it.
		create.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ok_btn));
		host.until(() -> host.top() == channels && row(tab(channels, 0), "我的频道") != null);
		JSONObject made = myTalks(UID).getJSONObject(0);
		// The backend keeps the code as auth and the uploaded picture under its files path.
		assertEquals("123", made.getString("auth"));
		assertTrue(made.getString("imageurl").startsWith(backend.stub.url() + "/files/"));
	}

	@Test
	public void searchesInPagesOfTenAndJoinsAChannelWithItsCode() throws Exception {
		logInWithDevice();
		bind("971690000002", "50002");
		// Eleven public matches, so the results need a second page after the first ten.
		for (int i = 1; i <= 11; i++)
			createTalk("50002", "公开" + i, "", 4);
		// A channel locked with code 123.
		int locked = createTalk("50002", "密码频道", "123", 4).getInt("tid");
		Activity channels = openChannels(startMain());
		channels.onOptionsItemSelected(new RoboMenuItem(R.id.menu_search_channel));
		Activity search = host.until(() -> host.top() instanceof ChannelSearchActivity);
		RecyclerView list = search.findViewById(R.id.recyclerView);
		search(search, "公开");
		// The adapter counts one item beyond the results, so ten results read as eleven.
		host.until(() -> list.getAdapter().getItemCount() == 1 + 10);
		// Pulling on the search results brings in the eleventh match.
		pullDown(search.findViewById(R.id.swipeRefreshLayout));
		host.until(() -> list.getAdapter().getItemCount() == 1 + 11);
		search(search, "无此频道");
		list.scrollBy(0, list.getHeight()); // scrolled on before the answer comes
		// The empty result must clear the old rows even though the list was scrolled before it
		// arrived.
		host.until(() -> row(list, "公开1") == null);
		search(search, "密码");
		host.until(() -> row(list, "密码频道") != null);
		row(list, "密码频道").findViewById(R.id.join).performClick();
		// Types the code into the join dialog and confirms it.
		answer("123");
		host.until(() -> host.top() == channels && row(tab(channels, 1), "密码频道") != null);
		// Joining makes the channel current.
		assertEquals(locked, TalkManager.getInstance().getCurrentChannel());
	}

	@Test
	public void creatorChangesNameCodeAndHeadOfAPersonalChannelThenDissolvesIt() throws Exception {
		logInWithDevice();
		createTalk(UID, "甲频道", "", 4);
		Activity channels = openChannels(startMain());
		View created = tab(channels, 0);
		host.until(() -> row(created, "甲频道") != null);
		row(created, "甲频道").performClick();
		Activity detail = host.until(() -> host.top() instanceof ChannelDetailActivity);
		// talkname_layout opens a rename dialog, and the new name must show both on the detail
		// screen and in the created list beneath it.
		detail.findViewById(R.id.talkname_layout).performClick();
		answer("新频道");
		host.until(() -> row(created, "新频道") != null && Host.texts(detail).contains("新频道"));
		// code_layout_address edits the join code.
		detail.findViewById(R.id.code_layout_address).performClick();
		answer("456");
		host.until(() -> ((TextView) detail.findViewById(R.id.txt_code)).getText().toString().equals("456"));
		// Collected before the upload starts, so the change_success snackbar cannot be missed.
		List<String> snacks = snacks(detail);
		detail.findViewById(R.id.channel_head_layout).performClick();
		pickPicture(detail);
		host.until(() -> snacks.contains(detail.getString(R.string.change_success)));
		JSONObject changed = myTalks(UID).getJSONObject(0);
		// The backend keeps the display name in remark and the code in auth, and one assertion
		// checks both.
		assertEquals("新频道|456", changed.getString("remark") + "|" + changed.getString("auth"));
		assertTrue(changed.getString("imageurl").startsWith(backend.stub.url() + "/files/"));

		// For the creator, txt_confirm dissolves the channel: after confirming, the channel screen
		// shows its empty created-tab text and the backend holds no channels.
		detail.findViewById(R.id.txt_confirm).performClick();
		answer(null);
		host.until(() -> host.top() == channels && Host.texts(channels).contains(channels.getString(R.string.nodata_rigth_toadd)));
		assertEquals(0, myTalks(UID).length());
	}

	/** From the main screen no channel screen is below to end the upload dialog: each detail screen ends its own. */
	@Test
	public void headPicturesChangedFromTheMainScreenEndTheirUploadDialog() throws Exception {
		logInWithDevice();
		createTalk(UID, "甲频道", "", 4);
		createTalk(UID, "企业频道", "", 2);
		Activity main = startMain();
		host.until(() -> Host.texts(main).contains("甲频道"));
		main.findViewById(R.id.channel_img).performClick();
		Activity detail = host.until(() -> host.top() instanceof ChannelDetailActivity);
		detail.findViewById(R.id.channel_head_layout).performClick();
		pickPicture(detail);
		detail.onBackPressed();
		// switch_right moves to the enterprise channel, whose detail is a different screen class.
		host.until(() -> host.top() == main).findViewById(R.id.switch_right).performClick();
		host.until(() -> Host.texts(main).contains("企业频道"));
		main.findViewById(R.id.channel_img).performClick();
		Activity employee = host.until(() -> host.top() instanceof ChannelEmployeeDetailActivity);
		// GoloProgressDialog.dialog is one shared dialog, so the detail screen's loading must end
		// before the upload's progress is watched through it.
		host.until(() -> !GoloProgressDialog.dialog.isShowing());
		employee.findViewById(R.id.channnel_msg_layout).performClick();
		pickPicture(employee);
	}

	@Test
	public void enterpriseChannelDetailsAddMembersFromTheDevicesAndRemoveOneByLongPress() throws Exception {
		logInWithDevice();
		bind("971690000002", "50002");
		bind("971690000003", "50003");
		createTalk(UID, "企业频道", "", 2);
		Activity channels = openChannels(startMain());
		host.until(() -> row(tab(channels, 0), "企业频道") != null);
		row(tab(channels, 0), "企业频道").performClick();
		Activity detail = host.until(() -> host.top() instanceof ChannelEmployeeDetailActivity);
		host.until(() -> !GoloProgressDialog.dialog.isShowing());
		// The member choice leaves out the user's own device.
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.channel_add_members));
		Activity choice = host.until(() -> host.top() instanceof SnChoiceActivity);
		assertFalse(Host.texts(choice).contains("90000001"));
		row(choice, "90000002").performClick();
		row(choice, "90000003").performClick();
		choice.findViewById(R.id.sn_select_sure).performClick();
		View members = detail.findViewById(R.id.recyclerView);
		host.until(() -> host.top() == detail && row(members, "90000002") != null && row(members, "90000003") != null);
		// A long press asks whether to remove the member, and confirming removes only that one.
		row(members, "90000002").performLongClick();
		answer(null);
		host.until(() -> row(members, "90000002") == null && row(members, "90000003") != null);
	}

	// ---------------------------------------------------------------- rules, branches and error paths

	@Test
	public void withoutABoundDeviceTheChannelScreenLeadsToBinding() throws Exception {
		// The same account as logInWithDevice, but no device is bound.
		backend.logIn(host, "13800000001", "secret1");
		startMain().findViewById(R.id.right).performClick(); // no device, so the main screen loads no channels
		// The channel screen asks in a MaterialDialog, and confirming leads to BindActivity.
		host.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
		answer(null);
		host.until(() -> host.top() instanceof BindActivity);
	}

	@Test
	public void enterpriseChannelDetailsOpenedWithoutAChannelShowAndEndTheirLoading() throws Exception {
		logInWithDevice();
		startMain();
		// Waits for the first channel list before the enterprise detail screen is started without
		// a channel passed to it.
		host.until(() -> !channelsLoaded.isEmpty());
		host.start(ChannelEmployeeDetailActivity.class);
		host.until(() -> host.top() instanceof ChannelEmployeeDetailActivity && !GoloProgressDialog.dialog.isShowing());
	}

	@Test
	public void aChannelNameKeepsOnlyChineseAndMustHaveThreeToEightCharacters() throws Exception {
		logInWithDevice();
		Activity channels = openChannels(startMain());
		channels.onOptionsItemSelected(new RoboMenuItem(R.id.menu_create_channel));
		host.until(() -> host.top() instanceof ChannelTypeSelectActivity).findViewById(R.id.channel_people_layout).performClick();
		Activity create = host.until(() -> host.top() instanceof CreateChannelActivity);
		List<String> snacks = snacks(create);
		EditText name = create.findViewById(R.id.channel_name_edittext);
		// Input filtering drops the Latin letters and the digit as they are typed, leaving two
		// characters.
		name.setText("ab频道1");
		assertEquals("频道", name.getText().toString());
		// Two characters are below the minimum of three, so creation is refused.
		create.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ok_btn));
		host.until(() -> snacks.contains("请输入3-8位中文"));
		// An empty name gets its own message.
		name.setText("");
		create.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ok_btn));
		host.until(() -> snacks.contains("频道名称不能为空~"));
		// Neither refused attempt reached the backend.
		assertEquals(0, myTalks(UID).length());
	}

	@Test
	public void aLargePictureThatCannotBeDecodedIsUploadedAsItIs() throws Exception {
		logInWithDevice();
		Activity channels = openChannels(startMain());
		Activity create = personalForm(channels);
		create.findViewById(R.id.add_user_head).performClick();
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: bytes that are no picture decode to null
		pickPicture(create, new byte[500 * 1024]); // over the 400 KB that get a scaled copy
		((EditText) create.findViewById(R.id.channel_name_edittext)).setText("我的频道");
		create.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ok_btn));
		host.until(() -> host.top() == channels && row(tab(channels, 0), "我的频道") != null);
		// The undecodable file is still uploaded, and its address is stored for the channel.
		assertTrue(myTalks(UID).getJSONObject(0).getString("imageurl").startsWith(backend.stub.url() + "/files/"));
	}

	@Test
	public void aHeadPictureTheTokenServerRefusesEndsTheUploadWithAMessage() throws Exception {
		logInWithDevice();
		Activity create = personalForm(openChannels(startMain()));
		List<String> snacks = snacks(create);
		ApplicationConfig.appInfo.qiniu_server = backend.stub.url() + "/down"; // the token's address answers 404
		create.findViewById(R.id.add_user_head).performClick();
		// pickPicture still returns once the progress dialog is gone, even though the upload
		// failed.
		pickPicture(create);
		host.until(() -> snacks.contains(create.getString(R.string.upload_photo_failed)));
	}

	@Test
	public void joiningWithAShortOrWrongCodeIsRefused() throws Exception {
		logInWithDevice();
		bind("971690000002", "50002");
		createTalk("50002", "密码频道", "123", 4);
		Activity main = startMain();
		// Here the search screen is opened from the main screen's search button, not from the
		// channel screen.
		main.findViewById(R.id.search).performClick();
		Activity search = host.until(() -> host.top() instanceof ChannelSearchActivity);
		List<String> snacks = snacks(search);
		search(search, "密码");
		host.until(() -> row(search.findViewById(R.id.recyclerView), "密码频道") != null);
		row(search.findViewById(R.id.recyclerView), "密码频道").findViewById(R.id.join).performClick();
		// Two digits are refused on the client with channel_input_vcode; three wrong digits are
		// refused by the backend with its own text.
		answer("12");
		host.until(() -> snacks.contains(search.getString(R.string.channel_input_vcode)));
		answer("999");
		host.until(() -> snacks.contains("验证码错误"));
		assertEquals(0, myTalks(UID).length());
	}

	@Test
	public void aMemberLeavesAJoinedChannel() throws Exception {
		logInWithDevice();
		bind("971690000002", "50002");
		JSONObject other = createTalk("50002", "丙频道", "", 4);
		z("userjointalk", "uid", UID, "talkname", other.getString("talkname"));
		Activity channels = openChannels(startMain());
		host.until(() -> row(tab(channels, 1), "丙频道") != null);
		row(tab(channels, 1), "丙频道").performClick();
		Activity detail = host.until(() -> host.top() instanceof ChannelDetailActivity);
		TextView leave = detail.findViewById(R.id.txt_confirm);
		// For a member, the confirm button reads exit_channel.
		assertEquals(detail.getString(R.string.exit_channel), leave.getText().toString());
		leave.performClick();
		answer(null);
		// After leaving, the joined tab shows its empty-state text, while the owner still has the
		// channel.
		host.until(() -> host.top() == channels && Host.texts(channels).contains(channels.getString(R.string.nodata_rigth_tosearch)));
		assertEquals(1, myTalks("50002").length());
	}

	@Test
	public void anEnterpriseChannelNeedsAnAdminAndTakesMembersOnCreation() throws Exception {
		logInWithDevice();
		bind("971690000002", "50002");
		Activity channels = openChannels(startMain());
		Activity create = enterpriseForm(channels, "企业频道");
		List<String> snacks = snacks(create);
		// Without an admin, the form refuses with a snackbar.
		create.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ok_btn));
		host.until(() -> snacks.contains("请添加频道管理员~"));
		pickAdmin(create);
		create.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ok_btn));
		// After creation the app asks in a dialog whether to add members, and confirming opens the
		// device choice screen.
		host.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
		answer(null);
		Activity members = host.until(() -> host.top() instanceof SnChoiceActivity);
		// The admin device is not offered as a member.
		assertFalse(Host.texts(members).contains("90000001"));
		row(members, "90000002").performClick();
		members.findViewById(R.id.sn_select_sure).performClick();
		host.until(() -> host.top() == channels && row(tab(channels, 0), "企业频道") != null);
		JSONObject made = myTalks(UID).getJSONObject(0);
		// Type 2 is enterprise, and totalnum 2 matches the admin device plus the one member
		// picked.
		assertEquals(2, made.getInt("type"));
		assertEquals(2, made.getInt("totalnum"));
	}

	@Test
	public void aChannelCreatedAndLeftWithoutAddingMembersShowsInTheCreatedTab() throws Exception {
		logInWithDevice();
		Activity channels = openChannels(startMain());
		Activity create = enterpriseForm(channels, "企业频道");
		pickAdmin(create);
		create.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ok_btn));
		host.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
		// Cancelling the add-members dialog and backing out must still leave the channel listed in
		// the created tab.
		ShadowDialog.getLatestDialog().cancel();
		create.onBackPressed();
		host.until(() -> host.top() instanceof ChannelTypeSelectActivity).onBackPressed();
		host.until(() -> host.top() == channels && row(tab(channels, 0), "企业频道") != null);
	}

	// ---------------------------------------------------------------- helpers

	private void logInWithDevice() throws Exception {
		// Every test that calls this logs in with the same phone and binds SN to UID.
		backend.logIn(host, "13800000001", "secret1");
		bind(SN, UID);
	}

	/** Adds an online device to the stand-in and binds it to the user with the code it shows. */
	private void bind(String sn, String uid) throws Exception {
		// The device is added online with code 1234 and the phone 139 followed by the SN from its
		// fifth character; userbinding then binds it with that code.
		backend.stub.addDevice(sn, uid, "139" + sn.substring(4), "1234", true);
		z("userbinding", "sn", sn, "vcode", "1234");
	}

	private Activity startMain() {
		// Registered before the app starts, so the first GET_ALL_CHANNEL answer is caught; args[0]
		// is recorded as delivered.
		Singlton.getInstance(ChannelLogic.class).addListener((sender, id, args) -> channelsLoaded.add(args[0]),
				ChannelLogic.GET_ALL_CHANNEL);
		// Both guide flags are set, so the welcome screen goes straight to MainActivity.
		SPUtils.putCommit(RuntimeEnvironment.getApplication(), "unLogin_first_enter", true);
		SPUtils.putCommit(RuntimeEnvironment.getApplication(), "Login_first_enter", true);
		host.start(WelcomeActivity.class);
		return host.until(() -> host.top() instanceof MainActivity);
	}

	/** Opens the channel screen once the main screen has the device's channels, as the user sees them first. */
	private Activity openChannels(Activity main) {
		host.until(() -> !channelsLoaded.isEmpty());
		main.findViewById(R.id.right).performClick();
		return host.until(() -> host.top() instanceof ChannelActivity);
	}

	/** Opens the personal channel form from the channel screen. */
	private Activity personalForm(Activity channels) {
		channels.onOptionsItemSelected(new RoboMenuItem(R.id.menu_create_channel));
		host.until(() -> host.top() instanceof ChannelTypeSelectActivity).findViewById(R.id.channel_people_layout).performClick();
		return host.until(() -> host.top() instanceof CreateChannelActivity);
	}

	/** Opens the enterprise channel form from the channel screen and names the channel. */
	private Activity enterpriseForm(Activity channels, String name) {
		channels.onOptionsItemSelected(new RoboMenuItem(R.id.menu_create_channel));
		host.until(() -> host.top() instanceof ChannelTypeSelectActivity).findViewById(R.id.channel_employee_layout).performClick();
		Activity create = host.until(() -> host.top() instanceof CreateChannelActivity);
		((EditText) create.findViewById(R.id.channel_name_edittext)).setText(name);
		return create;
	}

	/** Picks the first device as the channel's admin. */
	private void pickAdmin(Activity create) {
		create.findViewById(R.id.choice_device_sn_num_layout).performClick();
		row(host.until(() -> host.top() instanceof SnChoiceActivity), "90000001").performClick();
		// The choice screen closes itself on a pick and returns to the form.
		host.until(() -> host.top() == create);
	}

	/** The page of the channel screen's tab: 0 created, 1 joined. */
	private static View tab(Activity channels, int index) {
		// Relies on the fragment manager's order matching the tab order.
		return ((AppCompatActivity) channels).getSupportFragmentManager().getFragments().get(index).getView();
	}

	private static void search(Activity search, String keyword) {
		((EditText) search.findViewById(R.id.channel_search_edtext)).setText(keyword);
		search.findViewById(R.id.channel_search_btn).performClick();
	}

	/**
	 * Collects the texts of the snackbars the activity shows from now on. (The intercom client's retries move
	 * the shared clock on, so a snackbar may come and go between two looks at the screen.)
	 */
	private static List<String> snacks(Activity activity) {
		// Texts are taken when a child is added, so a snackbar removed later still counts. This
		// replaces any earlier hierarchy listener on the content view, so each activity has one
		// collector at a time.
		List<String> shown = new ArrayList<>();
		((ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) { shown.addAll(texts(child)); }
			public void onChildViewRemoved(View parent, View child) {}
		});
		return shown;
	}

	/** Fills the latest dialog's input, when given, and confirms it. */
	private static void answer(String input) {
		// The latest dialog must be a MaterialDialog. A null input leaves the field alone, for
		// dialogs that only need confirming.
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		if (input != null)
			dialog.getInputEditText().setText(input);
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
	}

	private void pickPicture(Activity back) throws Exception {
		// The app's default channel head PNG, read from the source tree relative to the working
		// directory.
		pickPicture(back, Files.readAllBytes(Paths.get("src/main/res/mipmap/default_channel_head.png")));
	}

	/** Picks the one picture of the system's media store on the picture screen, then waits for its upload. */
	private void pickPicture(Activity back, byte[] picture) throws Exception {
		// The upload manager keeps the upload host it first used; each test's stand-in has a port of its own.
		Field cached = QiniuUploadManager.class.getDeclaredField("instance");
		cached.setAccessible(true);
		// Nulling the static instance makes the next upload build a new manager with the current
		// host.
		cached.set(null, null);
		File pic = File.createTempFile("pic", ".png");
		pic.deleteOnExit();
		Files.write(pic.toPath(), picture);
		// Every query gets one row whose DATA column is the temp file, so the picture screen lists
		// exactly one picture.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				cursor.addRow(new Object[] { pic.getPath() });
				return cursor;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String where, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		});
		// READ_MEDIA_IMAGES is granted so that the picture screen may query the media store.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
		GridView grid = host.until(() -> host.top() instanceof SelectPicActivity).findViewById(R.id.pic_grid);
		host.until(() -> grid.getCount() == 1);
		// Position 0 picks the picture, and the wait lasts until the calling screen is back on top
		// and the shared progress dialog is hidden.
		grid.performItemClick(null, 0, 0);
		host.until(() -> host.top() == back && !GoloProgressDialog.dialog.isShowing());
	}

	/** Drags down over a pull-to-refresh layout far enough to start a refresh. */
	private static void pullDown(View layout) {
		// The gesture goes down at y 10, moves to 200 and then 600, and lifts at 600, all at x 50
		// and 50 ms apart; that drag of 590 pixels is taken as far enough to start a refresh.
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { 10, 200, 600, 600 };
		for (int i = 0; i < actions.length; i++) {
			// All four events share the same down time t, so they form one gesture.
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0);
			layout.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private static View row(Activity activity, String text) {
		return row(activity.getWindow().getDecorView(), text);
	}

	/** The item of a list under root that shows the text, or null. */
	private static View row(View root, String text) {
		// A row is a direct child of a RecyclerView whose visible texts include this one exactly.
		// The search is depth-first and returns the first match.
		if (root.getParent() instanceof RecyclerView && texts(root).contains(text))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = row(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static View withText(Activity activity, String text) {
		// Exact match on the first TextView found depth-first.
		return find(activity.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
	}

	private static View find(View root, Class<?> cls) {
		return find(root, cls::isInstance);
	}

	private static View find(View root, java.util.function.Predicate<View> p) {
		if (p.test(root))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), p);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Views that are not VISIBLE are skipped along with all their children, and empty TextViews
	 * add nothing; texts come in tree order, which the get(0) checks rely on.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	/** A channel of the device (type 4 personal, 2 enterprise), made through the stand-in's HTTP API. */
	private JSONObject createTalk(String uid, String remark, String auth, int type) throws Exception {
		// gettalknamewithouttoken supplies a fresh talkname and its verification, and createtalk
		// takes both.
		JSONObject name = z("gettalknamewithouttoken").getJSONObject("data");
		return z("createtalk", "uid", uid, "talkname", name.getString("talkname"), "verification",
				name.getString("verification"), "remark", remark, "auth", auth, "type", String.valueOf(type)).getJSONObject("data");
	}

	/** The channels of the device, as the stand-in holds them. */
	private JSONArray myTalks(String uid) throws Exception {
		return z("getmyalltalk", "uid", uid, "minitid", "0").getJSONObject("data").getJSONArray("list");
	}

	/** A GoloZ call with the logged-in user's token; fails unless it answers 0. */
	private JSONObject z(String action, String... kv) throws Exception {
		LoginInfo login = Singlton.getInstance(UserInfoManager.class).getLoginInfo();
		// The form starts with the user's id and token from UserInfoManager, so z works only after
		// a login. Values are URL-encoded, but keys are not.
		StringBuilder form = new StringBuilder("ouid=" + login.getUserId() + "&token=" + login.token);
		// kv must hold key and value pairs, so its length must be even.
		for (int i = 0; i < kv.length; i += 2)
			form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(backend.stub.url() + "/z/" + action).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		// The assertion message is the whole answer, so a failing code shows the backend's reply.
		assertEquals(answer.toString(), 0, answer.getInt("code"));
		return answer;
	}
}
