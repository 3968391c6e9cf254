/*
 * Drives a channel panel that toggles between a channel-info layout and a search layout. It joins
 * talk channels either by creating a random one or by searching for an 11-digit number. Clicks,
 * the back key, refresh and TalkManager events decide which layout shows and when a new channel is
 * requested, and Channel1Logic reports create and search results back through onMessageReceive. On
 * success the channel is joined through TalkManager and its display name is stored in
 * TalkManager's preferences under "no_login_channelName". The LOGIN event reads that name to
 * restore it instead of creating a new channel.
 */
package com.renvenix.golo.talk.main;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.travel.logic.channel.Channel1Logic;
import com.renvenix.golo.travel.logic.talk.TalkManager;
import com.renvenix.golo.travel.tools.PropertyListener;
import com.renvenix.golo.travel.tools.StringUtils;
import com.renvenix.golo.travel.tools.WindowUtils;
import com.renvenix.golo.travel.tools.log.L;

import java.util.HashMap;
import java.security.SecureRandom;
import java.util.Map;

public class ChannelView1Hanlder implements PropertyListener,
		View.OnClickListener {

	private View searchLayout, channelInfoLayout, view;

	private EditText channelNumber;

	TextView channelName, channelManagerName;

	private Context context;

	private TalkManager talkManager;

	private Channel1Logic channel1Logic;

	/**
	 * Shared generator for the random channel number and auth code built in
	 * sendCreateChannelRequest.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	public ChannelView1Hanlder(Context context, View view) {
		this.context = context;
		this.view = view;
		channelName = (TextView) view.findViewById(R.id.channel_name);
		channelName.setText(R.string.random_channel);
		channelManagerName = (TextView) view
				.findViewById(R.id.channel_manager_name);
		this.channelInfoLayout = view.findViewById(R.id.channel_info);
		
		this.searchLayout = view.findViewById(R.id.search_layout);
		this.channelNumber = (EditText) view.findViewById(R.id.channel_number);
		view.findViewById(R.id.search).setOnClickListener(this);
		channelManagerName.setOnClickListener(this);

		talkManager = TalkManager.getInstance();
		// Registered events arrive in onMessageReceive; onDestory removes this TalkManager
		// registration.
		talkManager.addListener(this, TalkManager.SWITCH_CHANNEL_LAYOUT, TalkManager.SWITCH_SEARCH_LAYOUT, TalkManager.LOGIN);

		channel1Logic = new Channel1Logic(context);
		channel1Logic.addListener(this, Channel1Logic.CREATE_CHANNEL, Channel1Logic.SEARCH_CHANNEL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:// 搜索频道
			searchChannelRequest();
			break;
		case R.id.channel_manager_name:
			// Tapping the channel name toggles layouts; opening search focuses the number field
			// and shows the keyboard so the user can type at once.
			if (searchLayout.getVisibility() == View.VISIBLE) {
				searchLayout.setVisibility(View.GONE);
				channelInfoLayout.setVisibility(View.VISIBLE);
			} else {
				searchLayout.setVisibility(View.VISIBLE);
				channelNumber.requestFocus();
				WindowUtils.showKeyboard(channelNumber);
				channelInfoLayout.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Back-key hook that returns true when it did nothing because the search layout was not
	 * showing, so the caller carries on with its own back handling. Otherwise it closes search and
	 * the keyboard and returns false.
	 */
	public boolean onKeyDown(){
		boolean notHandled = false;
		if (searchLayout.getVisibility() == View.VISIBLE) {
			searchLayout.setVisibility(View.GONE);
			channelInfoLayout.setVisibility(View.VISIBLE);
			WindowUtils.hideKeyboard(channelNumber);
		} else {
			notHandled = true;
		}
		return notHandled;
	}

	public void refreshBtnClick() {
		// When channel info is already showing, refresh makes a new random channel; from the
		// search layout it only returns to the info view.
		if (channelInfoLayout.getVisibility() == View.VISIBLE) {
			sendCreateChannelRequest();
		} else {
			channelInfoLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
			// 隐藏键盘
			WindowUtils.hideKeyboard(channelNumber);
		}
	}

	@Override
	public void onMessageReceive(Object sender, int eventID, Object... args) {
		if (sender instanceof TalkManager) {
			switch (eventID) {
			case TalkManager.SWITCH_CHANNEL_LAYOUT:
				// A switch while the info layout is already visible requests a new channel;
				// otherwise the switch only reveals the info layout.
				if (channelInfoLayout.getVisibility() == View.VISIBLE) {
					sendCreateChannelRequest();
				}
				channelInfoLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
				break;
			case TalkManager.SWITCH_SEARCH_LAYOUT:
				if (searchLayout.getVisibility() == View.VISIBLE) {
					searchLayout.setVisibility(View.GONE);
					channelInfoLayout.setVisibility(View.VISIBLE);
				} else {
					searchLayout.setVisibility(View.VISIBLE);
					channelInfoLayout.setVisibility(View.GONE);
				}
				break;
			case TalkManager.LOGIN:
				L.v("channelView1Handler","talkManager.getCurrentChannel="+talkManager.getCurrentChannel());
				// A channel id of 0 or below means none is joined, so a fresh one is created. With
				// a joined channel the saved name is reused, and an empty saved name also falls
				// back to creating one.
				if (talkManager.getCurrentChannel() <= 0) {
					sendCreateChannelRequest();
				} else {
					String showChannelName = talkManager.getPreferences()
							.getString("no_login_channelName", "");
					if (StringUtils.isEmpty(showChannelName)) {
						sendCreateChannelRequest();
					} else {
						setChannelName(showChannelName);
					}
				}
				break;
			}
		} else if (sender instanceof Channel1Logic) {
			switch (eventID) {
			case Channel1Logic.CREATE_CHANNEL:
				// Result args: [0] code (0 is success), [1] error text, [2] channel id to join,
				// and [3] and [4] the two parts concatenated into the display name.
				int code = Integer.parseInt(args[0].toString());
				if (code == 0) {
					String showChannelName = args[3].toString()
							+ args[4].toString();
					setChannelName(showChannelName);
					talkManager.joinChannel(Integer.parseInt(args[2].toString()));
					talkManager
							.getPreferences()
							.edit()
							.putString("no_login_channelName", showChannelName)
							.commit();
					Snackbar.make(view, "切换成功",Snackbar.LENGTH_SHORT).show();
				} else {
					Snackbar.make(view, args[1].toString(),Snackbar.LENGTH_SHORT).show();
				}
				break;
			case Channel1Logic.SEARCH_CHANNEL:
				int searchCode = Integer.parseInt(args[0].toString());
				if (searchCode == 0) {
					talkManager
							.joinChannel(Integer.parseInt(args[2].toString()));
					// The stored and shown name is the 11 characters the user typed; from the
					// result only the id in args[2] is used.
					String txt = channelNumber.getText().toString();
					talkManager.getPreferences().edit()
							.putString("no_login_channelName", txt).commit();
					Snackbar.make(view, "加入频道成功",Snackbar.LENGTH_SHORT).show();
					WindowUtils.hideKeyboard(channelNumber);
					setChannelName(txt);
					channelInfoLayout.setVisibility(View.VISIBLE);
					searchLayout.setVisibility(View.GONE);
				} else {
					Snackbar.make(view, args[1].toString(),Snackbar.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Splits the number into groups of 3, 4 and the rest. "12345678901" becomes "123 45678901"
	 * after the first insert and "123 4567 8901" after the second. A string under 7 characters
	 * makes the second insert throw StringIndexOutOfBoundsException.
	 */
	public void setChannelName(String channelName) {
		StringBuffer buffer = new StringBuffer(channelName);
		buffer.insert(3, " ");
		buffer.insert(8, " ");
		channelManagerName.setText(buffer);
	}

	private void sendCreateChannelRequest() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid",
				String.valueOf(talkManager.getCurAccountId()));
		// 10000000 + nextInt(9000000) gives 10000000..18999999, always eight digits, and the auth
		// below spans 100..999, three digits. This matches the 8 + 3 split that
		// searchChannelRequest expects.
		params.put("talkname",
				String.valueOf(10000000 + RANDOM.nextInt(9000000)));
		params.put("auth", String.valueOf(RANDOM.nextInt(900) + 100));
		channel1Logic.createChannel(params);
	}

	private void searchChannelRequest() {
		String txt = channelNumber.getText().toString();
		// Anything but exactly 11 characters is rejected before a request is sent; the characters
		// themselves are not checked for digits.
		if (txt.length() != 11) {
			Snackbar.make(view, "请输入正确的频道号",Snackbar.LENGTH_SHORT).show();
		} else {
			// 前8位为频道名, 后3位为验证码
			Map<String, String> params = new HashMap<String, String>();
			params.put("talkname", txt.substring(0, 8));
			params.put("auth", txt.substring(8, txt.length()));
			channel1Logic.searchChannel(params);
		}
	}

	public void onDestory() {
		if (talkManager != null) {
			talkManager.removeListener(this);
		}
	}
}
