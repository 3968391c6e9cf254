/*
 * Channel management screen with two tabs: tab 0 is filled from ChannelLogic's created list and
 * tab 1 from its joined list. Loading runs in two stages. sendRequest first makes sure the device
 * (Sn) list is known, fetching it through SnLogic when it is empty. sendChannelRequest then asks
 * ChannelLogic for all channels of the current device. Both logic objects answer through
 * onMessageReceive, which closes the progress dialog and refills the fragments. OK results from
 * the search, create and device-choice screens restart the same load, and onDestroy removes the
 * listeners added here.
 */
package com.renvenix.golo.talk.channel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.GoloProgressDialog;
import com.renvenix.golo.talk.basic.TabBaseActivity;
import com.renvenix.golo.talk.channel.adapter.ChannelFragmentAdapter;
import com.renvenix.golo.talk.channel.fragment.MineChannelFragment;
import com.renvenix.golo.talk.mine.BindActivity;
import com.renvenix.golo.travel.entity.Sn;
import com.renvenix.golo.travel.logic.channel.ChannelLogic;
import com.renvenix.golo.travel.logic.sn.SnInfoManager;
import com.renvenix.golo.travel.logic.sn.SnLogic;
import com.renvenix.golo.travel.tools.ActivityStackUtils;
import com.renvenix.golo.travel.tools.NativeIntent;
import com.renvenix.golo.travel.tools.PropertyListener;
import com.renvenix.golo.travel.tools.Singlton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 频道首页
 */

public class ChannelActivity extends TabBaseActivity implements PropertyListener {

	private ChannelLogic channelLogic;
	private ChannelFragmentAdapter myAdapter;
	private boolean isFirtLoad;// 是否第一次加载

	/**
	 * Request code for the channel-type screen opened by the create menu item; an OK result
	 * reloads the channel lists.
	 */
	private final int CREATE_CHANNEL_SUC = 227;

	/**
	 * Handled in onActivityResult like the create and search codes, so an OK result under this
	 * code reloads both lists.
	 */
	public static final int QUIT_SUC_CODE = 226;
	private SnLogic snLogic;
	private SnInfoManager snInfoManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The order matters: onMessageReceive fills tab 0 from getCreateList and tab 1 from
		// getJoinedList.
		String[] tabTitle = { "我创建的频道", "我加入的频道" };
		myAdapter = new ChannelFragmentAdapter();
		initWithTitleTabView("频道管理", tabTitle, myAdapter);
		setToolbarTitle("频道管理");
		snInfoManager = Singlton.getInstance(SnInfoManager.class);
		channelLogic = Singlton.getInstance(ChannelLogic.class);
		setTitleClick();
		// Subscribing before the first sendRequest makes sure the answer to the initial load
		// reaches onMessageReceive.
		channelLogic.addListener(this, ChannelLogic.GET_ALL_CHANNEL, ChannelLogic.FIRE_CHANNEL_CREATE, ChannelLogic.USER_QUIT_TALK, ChannelLogic.MODIFY_IMAGEURL, ChannelLogic.FIRE_CHANNEL_MODIFY, ChannelLogic.MODIFY_CHANNEL_MSG, ChannelLogic.CREATE_CHANNEL);
		sendRequest();
	}

	/**
	 * 点击返回，设置结果为成功
	 */
	@Override
	public void onLeftBack(View backView) {
		// Going back always reports RESULT_OK to the caller.
		setResult(Activity.RESULT_OK);
		super.onLeftBack(backView);
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public void onMessageReceive(Object sender, int topicId, Object... args) {
		if (sender instanceof SnLogic) {
			switch (topicId) {
				case SnLogic.LOAD_SN_LIST:
					// args[0] carries the result code, which is parsed from its string form; 0
					// means the device list loaded.
					int code = Integer.parseInt(args[0].toString());
					if (code == 0) {
						List<Sn> sns = snInfoManager.getSns();
						// A successful load can still return no devices. In that case a dialog
						// that cannot be cancelled offers the bind screen or closes this activity.
						if (sns != null && !sns.isEmpty()) {
							setToolbarTitle(snInfoManager.getCurSn().getSn_number());
							sendChannelRequest();
						} else {
							// 提示到绑定页面
							GoloProgressDialog.dismissProgressDialog(this);
							new MaterialDialog.Builder(this).content("抱歉,你暂时还没有绑定轱辘智能对讲机设备").negativeText("否").onNegative(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									ActivityStackUtils.finishActivity(ChannelActivity.this);
								}
							}).positiveText("立即绑定").onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									NativeIntent.skipActivity(ChannelActivity.this, BindActivity.class);
								}
							}).cancelable(false).canceledOnTouchOutside(false).show();
						}
					} else {
						GoloProgressDialog.dismissProgressDialog(this);
						// On failure the user either closes the screen or retries; a retry runs
						// sendRequest again, which reopens the progress dialog.
						new MaterialDialog.Builder(this).content("抱歉,加载数据出错,请重试").negativeText("否").onNegative(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								ActivityStackUtils.finishActivity(ChannelActivity.this);
							}
						}).positiveText("重试").onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								dialog.dismiss();
								sendRequest();
							}
						}).cancelable(false).canceledOnTouchOutside(false).show();
					}
					break;
			}
		} else if (sender instanceof ChannelLogic) {
			// Every ChannelLogic topic closes the progress dialog first, whatever its outcome.
			GoloProgressDialog.dismissProgressDialog(context);
			switch (topicId) {
				case ChannelLogic.CREATE_CHANNEL:
					((MineChannelFragment) myAdapter.getItem(0)).initData(channelLogic.getCreateList(), 0);
					break;
				case ChannelLogic.GET_ALL_CHANNEL:
				case ChannelLogic.MODIFY_CHANNEL_MSG:
					int error_id = Integer.parseInt(args[0].toString());
					// Both tabs are emptied and their refresh indicators stopped before the error
					// code is checked. A failed reload therefore leaves empty lists and a snackbar
					// rather than old data.
					isFirtLoad = true;
					((MineChannelFragment) myAdapter.getItem(0)).clearData();
					((MineChannelFragment) myAdapter.getItem(1)).clearData();
					((MineChannelFragment) myAdapter.getItem(0)).setRefresh(false);
					((MineChannelFragment) myAdapter.getItem(1)).setRefresh(false);
					if (error_id == 0) {
						((MineChannelFragment) myAdapter.getItem(0)).initData(channelLogic.getCreateList(), 0);
						((MineChannelFragment) myAdapter.getItem(1)).initData(channelLogic.getJoinedList(), 1);
					} else {
						showSnake("获取频道信息失败");
					}
					break;
				// These topics refill only tab 0, from the created-channel list.
				case ChannelLogic.FIRE_CHANNEL_CREATE:
					((MineChannelFragment) myAdapter.getItem(0)).initData(channelLogic.getCreateList(), 0);
					break;
				case ChannelLogic.FIRE_CHANNEL_MODIFY:
				case ChannelLogic.MODIFY_IMAGEURL:
					((MineChannelFragment) myAdapter.getItem(0)).initData(channelLogic.getCreateList(), 0);
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (channelLogic != null) {
			channelLogic.removeListener(this);
		}
		if (snLogic != null) {
			snLogic.removeListener(this);
		}
	}

	/**
	 * Shows the progress dialog, then either fetches the devices (the answer arrives as
	 * LOAD_SN_LIST) or, when devices are already cached, sets the title and goes straight to the
	 * channel request. With a null snInfoManager nothing is sent and the dialog stays open.
	 */
	public void sendRequest() {
		GoloProgressDialog.showProgressDialog(context, getString(R.string.loading));
		if (snInfoManager != null) {
			List<Sn> sns = snInfoManager.getSns();
			if (sns == null || sns.isEmpty()) {
				// A new SnLogic is made for each fetch and kept in the field so that onDestroy can
				// unsubscribe it.
				snLogic = new SnLogic(this);
				snLogic.addListener(this, SnLogic.LOAD_SN_LIST);
				snLogic.getSnList(new HashMap());
			} else {
				setToolbarTitle(snInfoManager.getCurSn().getSn_number());
				sendChannelRequest();
			}
		}
	}

	/**
	 * Does nothing when there is no current device. For example, a current device with uid u1
	 * sends uid=u1 and minitid=0, with the device number passed as a separate argument.
	 */
	private void sendChannelRequest() {
		if (snInfoManager.getCurSn() != null) {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("uid", snInfoManager.getCurSn().getSn_uid());
			paramsMap.put("minitid", "0");
			channelLogic.destroy();
			channelLogic.getMyAllTalk(paramsMap, snInfoManager.getCurSn().getSn_number());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.create_channel, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_search_channel:
				// 99 is the search screen's request code; an OK result reloads the lists.
				NativeIntent.showActivityForResult(this,ChannelSearchActivity.class,99); 
				break;
			case R.id.menu_create_channel:
				NativeIntent.showActivityForResult(this, ChannelTypeSelectActivity.class, CREATE_CHANNEL_SUC);
				break;
		}

		return true;
	}

	@Override
	protected void onToobarTitleClick() {
		super.onToobarTitleClick();
		// 100 is the device-choice request code; its result may switch the current device.
		NativeIntent.showActivityForResult(this, SnChoiceActivity.class,100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are acted on, so a cancelled child screen changes nothing.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case QUIT_SUC_CODE :
			case 99 :
			case CREATE_CHANNEL_SUC :
				sendRequest();
				break;
			case 100:
				if(data != null && data.hasExtra("sn")){
					Sn sn = (Sn) data.getExtras().getSerializable("sn");
					if(sn != null){
						// Choosing the device that is already current returns without reloading.
						if(sn.getSn_number().equals(snInfoManager.getCurSn().getSn_number()))
							return;
						//切换到新的sn
						int lenght = snInfoManager.getSns().size();
						int index = -1;
						for(int i = 0 ; i < lenght; i++){
							if(snInfoManager.getSns().get(i).getSn_number().equals(sn.getSn_number())){
								index = i;
								break;
							}
						}
						if(index >= 0){
							snInfoManager.setCurIndex(index);
							sendRequest();
						}
					}
				}
				break;
			}
		}
	}
}
