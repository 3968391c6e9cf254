/*
 * Shows a channel's member list and lets the user add members, remove one by long-press, quit or
 * dissolve the channel, and upload a picked image whose URL is sent on. The channel comes from the
 * Serializable "channel" extra. Each server action goes through the shared ChannelLogic singleton:
 * the activity opens a progress dialog, calls a ChannelLogic method, and handles the outcome in
 * onMessageReceive, keyed by the event codes registered in onCreate. Adding or removing a member
 * always ends with sendRequest, so the list is reloaded after either attempt. The listener is
 * removed in onDestroy.
 */
package com.renvenix.golo.talk.channel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.GoloProgressDialog;
import com.renvenix.golo.talk.basic.LoadView;
import com.renvenix.golo.talk.basic.RecyclerViewActivity;
import com.renvenix.golo.talk.channel.adapter.ChannelDetailAdapter;
import com.renvenix.golo.talk.interfaces.OnLoadMoreLinstener;
import com.renvenix.golo.talk.interfaces.OnRefreshLinstener;
import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.entity.Channel;
import com.renvenix.golo.travel.entity.ChannelMemberInfo;
import com.renvenix.golo.travel.entity.ImgThumbBean;
import com.renvenix.golo.travel.entity.Sn;
import com.renvenix.golo.travel.logic.channel.ChannelLogic;
import com.renvenix.golo.travel.logic.sn.SnInfoManager;
import com.renvenix.golo.travel.tools.ActivityStackUtils;
import com.renvenix.golo.travel.tools.NativeIntent;
import com.renvenix.golo.travel.tools.PropertyListener;
import com.renvenix.golo.travel.tools.Singlton;
import com.renvenix.golo.travel.tools.StringUtils;
import com.renvenix.golo.travel.tools.WindowUtils;
import com.renvenix.golo.travel.tools.qiniu.QiniuCallBack;
import com.renvenix.golo.travel.tools.qiniu.QiniuUploadManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as ChannelLogic's listener, the adapter's long-click listener and the click handler for
 * the bottom bar.
 */
public class ChannelEmployeeDetailActivity extends RecyclerViewActivity implements OnRefreshLinstener, OnLoadMoreLinstener,
		PropertyListener,ChannelDetailAdapter.OnItemLongClickLinstener {
	private ChannelDetailAdapter myAdapter;
	private Channel channel;
	private ChannelLogic channelLogic;
	/**
	 * Request code for the SnChoiceActivity result; onActivityResult tells it apart from
	 * CreateChannelActivity.REQUST_SELECT_IMG.
	 */
	private static final int ADD_MEMBERS = 100;
	/**
	 * Number of members sent in the last add request; it is added to the channel's totalnum on
	 * success and then reset to 0.
	 */
	private int memberLenght = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView("频道详情", ContextCompat.getDrawable(context, R.drawable.widget_bg_onepx));
		// The bottom bar and adapter are built only when a channel extra exists; otherwise
		// myAdapter stays null until the first CHANNEL_MEMBERS reply creates it.
		if (null != targetIntent.getExtras()) {
			channel = (Channel) targetIntent.getExtras().getSerializable("channel");
			if(null!=channel){
				TextView textView=new TextView(this);
				// The creator sees "dissolve" and others see "quit"; the same isCreate split picks
				// the confirm text in showQuitDialog.
				if(channel.isCreate()){
					textView.setText("解散");
				}else{
					textView.setText("退出");
				}
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,getResources().getDimensionPixelOffset(R.dimen.dp_48));
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.WHITE);
				bottomLayout.setGravity(Gravity.CENTER);
				bottomLayout.addView(textView,params);
				bottomLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.gold_click_selector));
				// A click anywhere on the bottom bar reaches onClick, which opens the quit dialog.
				bottomLayout.setOnClickListener(this);
				bottomLayout.setVisibility(View.VISIBLE);
				myAdapter = new ChannelDetailAdapter(this,channel,null);
				mRecyclerView.setAdapter(myAdapter);
				mSwipeRefreshWidget.setRefreshPosition(WindowUtils.getScreenWH()[1]);
			}
		}
		channelLogic = Singlton.getInstance(ChannelLogic.class);
		// Registers for the six event codes that onMessageReceive handles; sendRequest then loads
		// the member list once at start.
		channelLogic.addListener(this, ChannelLogic.USER_QUIT_TALK, ChannelLogic.FIRE_CHANNEL_MODIFY, ChannelLogic.MODIFY_IMAGEURL, ChannelLogic.CHANNEL_ADD_MEMBERS, ChannelLogic.CHANNEL_DELETE_MEMBERS, ChannelLogic.CHANNEL_MEMBERS);
		sendRequest();
	}
	private void sendRequest() {
		GoloProgressDialog.showProgressDialog(context,getString(R.string.loading));
		Map<String, String> params = new HashMap<>();
		params.put("uid", Singlton.getInstance(SnInfoManager.class).getCurSn().getSn_uid());
		// Without a channel no tid is sent; the failed reply still closes the dialog.
		if(null!=channel){
			params.put("tid", String.valueOf(channel.getTid()));
		}
		// The channel's sn is passed when it is non-empty, otherwise an empty string.
		if(null!=channel && !StringUtils.isEmpty(channel.getSn())){
			channelLogic.getChannelMembers(params,channel.getSn());
		}else{
			channelLogic.getChannelMembers(params,"");
		}
	}
	/**
	 * Reads channel.getTid() without a null check, so it needs a channel from the extras; the
	 * reply arrives as CHANNEL_ADD_MEMBERS.
	 */
	private void sendAddMembers(String uids) {
		GoloProgressDialog.showProgressDialog(context,getString(R.string.submiting));
		Map<String, String> params = new HashMap<>();
		params.put("uids", uids);
		params.put("tid", String.valueOf(channel.getTid()));
		params.put("uid", Singlton.getInstance(SnInfoManager.class).getCurSn().getSn_uid());
		channelLogic.addMembersToChannel(params);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the bottom bar is handled here; other clicks go to the superclass.
		if(v==bottomLayout){
			showQuitDialog(channel);
		}
	}

	@Override
	public void loadMore() {

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.channel_add_member, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.channel_add_members:
			Bundle bundle = new Bundle();
			bundle.putString("type","1");
			// The current member list from ChannelLogic goes to SnChoiceActivity under "members"
			// only when it exists; the picked result returns under ADD_MEMBERS.
			if(channelLogic!=null && channelLogic.getMemberLists()!=null){
				bundle.putStringArrayList("members",channelLogic.getMemberLists());
			}
			NativeIntent.showActivityForResult(context,SnChoiceActivity.class,bundle,ADD_MEMBERS);
			break;
		default:
			break;
		}
		// Returns true for every item, unknown ids included.
		return true;
	}

	@Override
	public void onMessageReceive(Object sender, int what, Object ... values) {
		if (sender instanceof ChannelLogic) {
			switch (what) {
			case ChannelLogic.MODIFY_IMAGEURL:
				// Ends the upload dialog of onActivityResult, whatever the result.
				GoloProgressDialog.dismissProgressDialog(context);
				// The code is parsed through String.valueOf, so an Integer or a String payload
				// both work; 0 means success and values[1] holds the new image URL.
				int code = Integer.parseInt(String.valueOf(values[0]));
				if (code == 0) {
					showSnake(R.string.change_success);
					String imageurl=String.valueOf(values[1]);
					if(null!=channel){
						channel.setImageurl(imageurl);
						myAdapter.resetData(channel);
					}
				} else {
					showSnake(R.string.change_fail);
				}
				break;
			case ChannelLogic.CHANNEL_MEMBERS:
				GoloProgressDialog.dismissProgressDialog(context);
				code=Integer.parseInt(String.valueOf(values[0]));
				// The length check guards the list cast; a non-zero code leaves the shown list
				// unchanged.
				if(code==0 && (values.length>1)){
					List<ChannelMemberInfo> datas = (List<ChannelMemberInfo>) values[1];
					// Creates the adapter lazily when onCreate had no channel; the long-click
					// listener is set each time data arrives.
					if(myAdapter==null){
						myAdapter = new ChannelDetailAdapter(this,channel, null);
						mRecyclerView.setAdapter(myAdapter);
					}
					if (datas != null) {
						myAdapter.resetData(datas,channel);
						myAdapter.setOnItemLongClickLinstener(this);
					}
				}
				break;
			case ChannelLogic.CHANNEL_ADD_MEMBERS:
				GoloProgressDialog.dismissProgressDialog(context);
				// Here values[0] is compared with the string "0", unlike the parsed int in the
				// cases above.
				if(values[0].equals("0")){
					// Example: three members picked and totalnum 10 gives 13; resetting
					// memberLenght keeps a later reply from adding them again.
					if (channel != null && memberLenght>0) {
						channel.setTotalnum(channel.getTotalnum()+memberLenght);
					}
					memberLenght=0;
					showSnake("添加成员成功");
				}else{
					showSnake("添加成员失败");
				}
				// The list is reloaded whether the add succeeded or not.
				sendRequest();
				break;
			case ChannelLogic.CHANNEL_DELETE_MEMBERS:
				GoloProgressDialog.dismissProgressDialog(context);
				if(values[0].equals("0")){
					// The guard keeps totalnum from going below zero; it drops by one because
					// sendDelMember sends one uid.
					if (channel != null && channel.getTotalnum() > 0) {
						channel.setTotalnum(channel.getTotalnum() - 1);
					}
					myAdapter.resetData(channel);
					showSnake("移除成员成功");
				}else{
					showSnake("移除成员失败");
				}
				sendRequest();
				break;
			case ChannelLogic.USER_QUIT_TALK:
				// Closes the loading view opened by the confirm button in showQuitDialog.
				closeLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG,R.string.submiting);
				String success = (String) values[0];
				if ("suc".equals(success)) {
					// The creator message is used only when the channel is created by this user
					// and its sn matches the current device's sn number; either way the activity
					// returns RESULT_OK and finishes.
					if(channel.isCreate() && channel.getSn().equals(Singlton.getInstance(SnInfoManager.class).getCurSn().getSn_number())){
						showSnake(R.string.channel_exit_mine);
					}else{
						showSnake(R.string.channel_exit_others);
					}
					Intent intent = new Intent();
					setResult(RESULT_OK,intent);
					ActivityStackUtils.finishActivity(this);
				} else {
					// On failure values[1] carries the message to show.
					String msg = (String) values[1];
					showSnake(msg);
				}
				break;
			default:
				break;
			}
		}
	}

	private void showQuitDialog(final Channel channel) {
		if(null!=channel){
			// Channels of type 3 cannot be left; the method returns before any dialog is built.
			if (channel.getType() == 3) {
				showSnake(R.string.golo_travel_channel_refuse_exit);
				return;
			}
			String info;
			if (channel.isCreate()) {
				// 解散频道
				info = context.getString(R.string.channel_quit_my);
			} else {
				// 退出频道
				info = context.getString(R.string.channel_quit_join);
			}
			new MaterialDialog.Builder(context)
					.content(info)
					.negativeText(R.string.cancel)
					.positiveText(R.string.confirm)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							// Confirm shows the loading view and sends uid and tid; the result
							// arrives as USER_QUIT_TALK.
							showLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG,R.string.submiting);
							Map<String, String> params = new HashMap<>();
							params.put("uid", Singlton.getInstance(SnInfoManager.class).getCurSn().getSn_uid());
							params.put("tid", String.valueOf(channel.getTid()));
							channelLogic.userQuitTalk(params);
						}
					}).show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; a cancelled picker does nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// 相机或者相册返回
				case CreateChannelActivity.REQUST_SELECT_IMG:
					ImgThumbBean imgThumbBean = (ImgThumbBean) data.getSerializableExtra("imgPath");
					String path = imgThumbBean.getImgthumb();
					// This dialog stays open until MODIFY_IMAGEURL arrives or uploadFailed
					// dismisses it.
					GoloProgressDialog.showProgressDialog(context,"正在上传中...");
					QiniuUploadManager.getInstance().uploadFile(path, new QiniuCallBack() {
								@Override
								public void startUpload() {

								}

								@Override
								public void uploadProcess(double percent) {

								}

								@Override
								public void uploadSuccess(String url) {
									Map<String, String> params = new HashMap<>();
									params.put("imageurl", url);
									// A successful upload chains into modifyImageUrl with only the
									// imageurl key; its reply is handled under MODIFY_IMAGEURL.
									channelLogic.modifyImageUrl(params);
								}

								@Override
								public void uploadFailed(int code) {
									GoloProgressDialog.dismissProgressDialog(context);
									ApplicationConfig.handler.post(new Runnable() {
										@Override
										public void run() {
											showSnake(R.string.upload_photo_failed);
										}
									});
								}

								@Override
								public boolean cancelUpload() {
									return false;
								}
							});
					break;
				case ADD_MEMBERS:
					// Example: picked uids 11, 12 and 13 join as "11,12,13" with memberLenght 3;
					// an empty list sends nothing.
					if(null!=data && data.getExtras().containsKey("sn")){
						List<Sn> snLists = data.getParcelableArrayListExtra("sn");
						if(null!=snLists){
							StringBuffer sb = new StringBuffer();
							memberLenght=snLists.size();
							if(memberLenght>0){
								for (int i = 0; i < memberLenght; i++) {
									sb.append(snLists.get(i).getSn_uid());
									if(i!=(memberLenght-1)){
										sb.append(",");
									}
								}
								sendAddMembers(sb.toString());
							}
						}
					}
					break;
			}
		}
	}

	@Override
	public void onItemLongClick(int position) {
		// getMemberInfo may return null, and the dialog opens only for a real member.
		ChannelMemberInfo member=myAdapter.getMemberInfo(position);
		if(null!=member){
			showDelDialog(member);
		}
	}
	private void sendDelMember(ChannelMemberInfo member){
		GoloProgressDialog.showProgressDialog(context,getString(R.string.submiting));
		Map<String, String> params = new HashMap<>();
		params.put("uid", Singlton.getInstance(SnInfoManager.class).getCurSn().getSn_uid());
		params.put("uids", member.getUid());
		// The tid is taken from the member record, not from the channel field.
		params.put("tid", member.getTid());
		channelLogic.deleteChannelMembers(params);
	}
	private void showDelDialog(final ChannelMemberInfo member){
		String msg;
		// The remark is preferred; otherwise glsn is used, with its first four characters dropped
		// when it is longer than 8, so a 12-character sn shows its last 8.
		if(StringUtils.isEmpty(member.getRemark())){
			String sn=member.getGlsn();
			if(!StringUtils.isEmpty(sn) && sn.length()>8){
				sn=sn.substring(4,sn.length());
			}
			msg=String.format(getString(R.string.del_member),sn);
		}else{
			msg=String.format(getString(R.string.del_member),member.getRemark());
		}
		new MaterialDialog.Builder(context)
				.content(msg)
				.negativeText(R.string.cancel)
				.positiveText(R.string.confirm)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						sendDelMember(member);
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		// Removing the listener stops the ChannelLogic singleton from holding and calling this
		// destroyed activity.
		super.onDestroy();
		if(null!=channelLogic){
			channelLogic.removeListener(this);
		}
	}
}
