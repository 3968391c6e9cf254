/*
 * Shows one channel at a time from a list supplied by setChannel, lets the user cycle through it
 * with the two switch buttons, and joins each channel shown. currentIndex and totalIndex are
 * shared by the click handlers, the rotation callback and the TalkManager events. A switch plays a
 * RotateAnimation and swaps to the next channel partway through the turn. TalkManager ON_TALK
 * events replace the channel image with a speaker avatar, and TALK_OVER restores it.
 */
package com.renvenix.golo.talk.main;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.channel.activity.ChannelDetailActivity;
import com.renvenix.golo.talk.channel.activity.ChannelEmployeeDetailActivity;
import com.renvenix.golo.travel.entity.Channel;
import com.renvenix.golo.travel.logic.talk.TalkManager;
import com.renvenix.golo.travel.tools.NativeIntent;
import com.renvenix.golo.travel.tools.PropertyListener;
import com.renvenix.golo.travel.tools.StringUtils;
import com.renvenix.golo.travel.tools.UserFaceUtils;
import com.renvenix.golo.travel.tools.imageloader.ImageLoader;
import com.renvenix.golo.travel.tools.qiniu.QiniuTools;

import java.util.List;

/**
 * 
 * 频道相关view
 * 
 */
public class ChannelViewHanlder implements PropertyListener {
	TextView channelName, channelManagerName;
	ImageView channelImg;
	View view;

	private Context context;

	private TalkManager talkManager;

	private List<Channel> channels;

	/**
	 * Number of channels in the list; 0 when the list is null or empty.
	 */
	int totalIndex;

	/**
	 * Index of the channel on screen; -1 means none is shown.
	 */
	private int currentIndex = -1;

	public ChannelViewHanlder(Context context, View view) {
		this.context = context;
		this.view = view;
		channelName = (TextView) view.findViewById(R.id.channel_name);
		channelManagerName = (TextView) view
				.findViewById(R.id.channel_manager_name);
		channelImg = (ImageView) view.findViewById(R.id.channel_img);
		view.findViewById(R.id.switch_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Switching happens only while MainActivity.isSwitchChannel() returns
						// true. The tag tells switchChannelImg the direction: 0 for this button
						// and 1 for the other.
						if (((MainActivity) context).isSwitchChannel()) {
							v.setTag(0);
							switchChannelImg(v);
						}
					}
				});
		view.findViewById(R.id.swtich_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (((MainActivity) context).isSwitchChannel()) {
							v.setTag(1);
							switchChannelImg(v);
						}
					}
				});
		channelImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The range check keeps a tap from reaching the list when no channel is shown.
				// Type 2 channels open the employee detail screen and all others the plain detail
				// screen, both with request code 151.
				if (currentIndex >= 0 && currentIndex < totalIndex) {
					Channel channel = channels.get(currentIndex);
					Bundle bundle = new Bundle();
					bundle.putSerializable("channel", channel);
					if (channel.getType() == 2) {
						NativeIntent.showActivityForResult(
								context,
								ChannelEmployeeDetailActivity.class, bundle,
								151);
					} else {
						NativeIntent.showActivityForResult(
								context,
								ChannelDetailActivity.class, bundle, 151);
					}
				}
			}
		});

		talkManager = TalkManager.getInstance();
		talkManager.addListener(this, TalkManager.ON_TALK, TalkManager.TALK_OVER);
	}

	@Override
	public void onMessageReceive(Object sender, int eventID, Object... args) {
		if (sender instanceof TalkManager) {
			switch (eventID) {
			case TalkManager.TALK_OVER:
				// After a talk ends, the image goes back to the current channel's picture, or to
				// the default head when no channel is selected.
				if (totalIndex> 0 && currentIndex > -1 && currentIndex < totalIndex) {
					ImageLoader.getInstance().loadImgCicle(
							QiniuTools.getOriginalImageByUrl(channels.get(
									currentIndex).getImageurl()),
							R.mipmap.default_channel_head,
							R.mipmap.default_channel_head, channelImg, context);
				} else {
					channelImg.setImageResource(R.mipmap.default_channel_head);
				}
				break;
			case TalkManager.ON_TALK:
				// args[0] selects the avatar: 1 shows the default user head, and 2 loads the
				// speaker's face from the uid in args[1]. Other values leave the image unchanged.
				int type = Integer.parseInt(args[0].toString());
				switch (type) {
				case 1:
					channelImg.setImageResource(R.mipmap.default_channel_user_head);
					break;
				case 2:
					String uid = args[1].toString();
					ImageLoader.getInstance().loadImgCicle(UserFaceUtils.getFaceHDUrl(uid,null, null),
							R.mipmap.default_channel_user_head,
							R.mipmap.default_channel_user_head, channelImg, context);
					break;
				}
				break;
			}
		}
	}
	/**
	 * Set on each switch and cleared on the first refresh, so the animation callback, which runs
	 * repeatedly, updates the channel only once per turn.
	 */
	boolean enableRefresh = false;
	private void switchChannelImg(View v) {
		if (totalIndex == 0) {
			Snackbar.make(view,
					R.string.no_channel,Snackbar.LENGTH_LONG).show();
		} else if (totalIndex == 1) {
			Snackbar.make(view,
					R.string.no_more_channel,
					Snackbar.LENGTH_LONG).show();
		} else {
			enableRefresh = true;
			RotateAnimation rotateAnim = null;
			float cX = channelImg.getWidth() / 2f;
			float cY = channelImg.getHeight() / 2f;
			int tag = (Integer) v.getTag();
			if (tag == 0) {
				// Stepping wraps around. With 3 channels, tag 0 from index 0 gives -1 and wraps to
				// 2, and tag 1 from index 2 gives 3 and wraps to 0.
				if (currentIndex > -1) {
					currentIndex--;
					if (currentIndex == -1) {
						currentIndex = totalIndex - 1;
					}
				}
				rotateAnim = new RotateAnimation(cX, cY, true);
			} else if (tag == 1) {
				if (currentIndex < totalIndex) {
					currentIndex++;
					if (currentIndex == totalIndex) {
						currentIndex = 0;
					}
				}
				rotateAnim = new RotateAnimation(cX, cY, false);
			}

			if (rotateAnim != null) {
				rotateAnim
						.setInterpolatedTimeListener(new RotateAnimation.InterpolatedTimeListener() {
							@Override
							public void interpolatedTime(
									float interpolatedTime) {
								// 旋转过半时刷新频道信息
								if(enableRefresh && interpolatedTime > 0.5f){
									setChannelInfo(channels.get(currentIndex));
									enableRefresh = false;
								}
							}
						});
				rotateAnim.setFillAfter(true);
				channelImg.startAnimation(rotateAnim);
			}
		}
	}

	public void setChannelInfo(Channel channel) {
		if (channel != null) {
			// indexOf re-syncs currentIndex with the list using Channel.equals; a channel not in
			// the list sets it to -1.
			currentIndex = channels.indexOf(channel);
			talkManager.joinChannel(channel.getTid());
			String channelName = channel.getRemark();
			if (!StringUtils.isEmpty(channelName)) {
				this.channelName.setText(channelName);
			} else {
				this.channelName.setText(channel.getTalkname());
			}
			String sn = channel.getSn();
			if (!StringUtils.isEmpty(sn)) {
				channelManagerName.setText(String.format(
						context.getString(R.string.manager), sn));
			} else {
				channelManagerName.setText("");
			}
			ImageLoader.getInstance().loadImgCicle(
					QiniuTools.getOriginalImageByUrl(channel.getImageurl()),
					R.mipmap.default_channel_head,
					R.mipmap.default_channel_head, channelImg, context);
		}
	}

	public void setChannel(List<Channel> channels) {
		this.channels = channels;
		totalIndex = (channels == null) ? 0 : channels.size();
		if (totalIndex > 0) {
			int curTid = talkManager.getCurrentChannel();
			for (int i = 0; i < totalIndex; i++) {
				Channel channel = channels.get(i);
				// When no channel matches the joined tid, currentIndex keeps its previous value
				// and is reset to 0 only if that value is out of range for the new list.
				if (channel.getTid() == curTid) {
					currentIndex = i;
					break;
				}
			}
			if (currentIndex < 0 || currentIndex >= totalIndex) {
				currentIndex = 0;
			}
			setChannelInfo(channels.get(currentIndex));
		} else {
			currentIndex = -1;
			channelName.setText(R.string.no_channel);
			channelManagerName.setText("");
			channelImg.setImageResource(R.mipmap.default_channel_head);
			// An empty or null list clears the display and joins channel 0.
			talkManager.joinChannel(0);
		}
	}

	public void onDestory() {
		if (talkManager != null) {
			talkManager.removeListener(this);
		}
	}

}
