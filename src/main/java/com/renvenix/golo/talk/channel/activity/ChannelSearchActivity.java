/*
 * Searches channels by keyword in a list whose first row is a search bar and whose later rows are
 * result channels, and lets the user join or enter one. A search click resets paging and calls
 * searchChannel, which shows a progress dialog and hands the parameters to the shared
 * ChannelLogic. Replies come back through onMessageReceive as SEARCH_CHANNEL events, which append
 * to channels and advance pageindex. Joining goes through joinChannel, sometimes after a
 * verification-code dialog. The JOIN_CHANNEL or JOIN_CHANNEL_NEW reply then decides whether to
 * enter the channel, finish with it as result data, or show an error. mChannel carries the chosen
 * channel from the click to the reply handler, and the listener registered in onCreate is removed
 * in onDestroy.
 */
package com.renvenix.golo.talk.channel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.GoloProgressDialog;
import com.renvenix.golo.talk.basic.LoadView;
import com.renvenix.golo.talk.basic.RecyclerViewActivity;
import com.renvenix.golo.talk.interfaces.OnLoadMoreLinstener;
import com.renvenix.golo.talk.interfaces.OnRefreshLinstener;
import com.renvenix.golo.travel.entity.Channel;
import com.renvenix.golo.travel.logic.channel.ChannelLogic;
import com.renvenix.golo.travel.logic.login.UserInfoManager;
import com.renvenix.golo.travel.logic.sn.SnInfoManager;
import com.renvenix.golo.travel.logic.talk.TalkManager;
import com.renvenix.golo.travel.tools.ActivityStackUtils;
import com.renvenix.golo.travel.tools.PropertyListener;
import com.renvenix.golo.travel.tools.Singlton;
import com.renvenix.golo.travel.tools.StringUtils;
import com.renvenix.golo.travel.tools.WindowUtils;
import com.renvenix.golo.travel.tools.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelSearchActivity extends RecyclerViewActivity implements
		PropertyListener, OnLoadMoreLinstener, OnRefreshLinstener {
	private SearchAdapter searchAdapter;
	private String keyword;
	private Channel mChannel;
	/**
	 * Next page to request, counted from 1. searchMethod resets it to 1, and it advances only when
	 * a search returns a non-empty page, so a request after an empty page asks for the same page
	 * again.
	 */
	private int pageindex = 1;
	/**
	 * Page size sent with every search request.
	 */
	private int pagesize = 10;
	/**
	 * Results gathered across pages. Adapter position p (p >= 1) shows channels.get(p - 1),
	 * because row 0 is the search bar.
	 */
	private List<Channel> channels;
	private ChannelLogic channelLogic;
	private SearchView searchView;
	/**
	 * Mode read from the launching intent's "flag" extra, -1 if absent. When it is 1, joinChannel
	 * enters the channel directly through TalkManager and returns it as the result, instead of
	 * sending the join request to the server.
	 */
	private int flag = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null && getIntent().hasExtra("flag")) {
			flag = getIntent().getIntExtra("flag", -1);
		}
		initView("");
		// The toolbar is hidden; the search bar in row 0 supplies its own back button.
		toolbar.setVisibility(View.GONE);
		setTopMargin(false);
		channelLogic = Singlton.getInstance(ChannelLogic.class);
		// Subscribes to the three events handled in onMessageReceive; onDestroy removes this
		// listener again.
		channelLogic.addListener(this, ChannelLogic.SEARCH_CHANNEL, ChannelLogic.JOIN_CHANNEL, ChannelLogic.JOIN_CHANNEL_NEW);
		channels = new ArrayList<>();
		if (searchAdapter == null) {
			searchAdapter = new SearchAdapter();
		}
		mRecyclerView.setAdapter(searchAdapter);
		setOnRefreshLinstener(this);
		setOnLoadMoreLinstener(this);
	}

	/**
	 * With refresh true, the results are cleared and page 1 is requested while pageindex keeps its
	 * value. With false, the page at pageindex is requested and appended when it arrives.
	 */
	private void requestData(boolean refresh) {
		if (refresh) {
			channels.clear();
			searchChannel(keyword, 1);
		} else {
			searchChannel(keyword, pageindex);
		}
	}

	@Override
	public void onMessageReceive(Object sender, int eventID, Object... args) {
		// Events from any other sender are ignored.
		if (sender instanceof ChannelLogic) {
			switch (eventID) {
			case ChannelLogic.SEARCH_CHANNEL:
				GoloProgressDialog.dismissProgressDialog(context);
				mSwipeRefreshWidget.setRefreshing(false);
				// args[0] is the result code, read through String.valueOf so any value that prints
				// as an integer works; a non-numeric code throws NumberFormatException. On code 0,
				// args[1] is the page list.
				int code = Integer.parseInt(String.valueOf(args[0]));
				if (code == 0) {
					List<Channel> tempList = (List<Channel>) args[1];
					if (tempList != null && !tempList.isEmpty()) {
						// Example: after searchMethod sets pageindex to 1, a non-empty first page
						// raises it to 2, so the next onRefresh asks for page 2.
						pageindex++;
						channels.addAll(tempList);
						searchAdapter.notifyDataSetChanged();
					} else {
						// An empty page leaves both the list and pageindex unchanged.
						showSnake("暂无数据");
					}
				} else {
					showSnake("搜索失败");
				}
				break;
			case ChannelLogic.JOIN_CHANNEL:
				GoloProgressDialog.dismissProgressDialog(context);
				// Here args[0] must be a String, unlike in SEARCH_CHANNEL; any other type throws
				// ClassCastException.
				int joinCode = Integer.parseInt((String) args[0]);
				if (joinCode == 0) {
					showSnake(R.string.channel_join_suc);
					// On success it broadcasts FIRE_CHANNEL_CREATE, enters the channel by the tid
					// of mChannel (set when the join button was clicked), and finishes with that
					// channel as result data.
					channelLogic.fireEvent(ChannelLogic.FIRE_CHANNEL_CREATE);
					//根据频道Id加入进入房间
					TalkManager.getInstance().joinChannel(mChannel.getTid());
					finishWithData();
				} else if (joinCode == 43) {
					showSnake("需要输入群组验证码");
				} else if (joinCode == 7) {
					showSnake("验证码错误");
				} else {
					String msg = (String) args[1];
					if (StringUtils.isEmpty(msg)) {
						msg = "加入失败";
					}
					showSnake(msg);
				}
				break;
			case ChannelLogic.JOIN_CHANNEL_NEW:
				GoloProgressDialog.dismissProgressDialog(context);
				int joinCodeNew = Integer.parseInt((String) args[0]);
				// Codes 0 and 501 are both treated as joined. With flag 1 the channel is entered
				// and returned; otherwise the activity just closes.
				if (joinCodeNew == 0) {
					showSnake(R.string.channel_join_suc);
					if (flag == 1) {
						switchChannel(mChannel);
					} else {
						ActivityStackUtils.finishActivity(this);
					}
				} else if (joinCodeNew == 501) {
					showSnake("您已加入了该频道");
					if (flag == 1) {
						switchChannel(mChannel);
					} else {
						ActivityStackUtils.finishActivity(this);
					}
				} else if (joinCodeNew == 43) {
					showSnake("需要输入群组验证码");
				} else if (joinCodeNew == 7) {
					showSnake("验证码错误");
				} else {
					String msg = (String) args[1];
					if (StringUtils.isEmpty(msg)) {
						msg = "加入失败";
					}
					showSnake(msg);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Holder for row 0, the search bar; it handles its own back and search clicks.
	 */
	class SearchHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		EditText edSearch; // 房间搜索
		ImageView imBack; // 房间搜索返回
		TextView tvSearch;

		public SearchHolder(View itemView) {
			super(itemView);
			edSearch = (EditText) itemView
					.findViewById(R.id.channel_search_edtext);
			imBack = (ImageView) itemView
					.findViewById(R.id.channel_search_back);
			tvSearch = (TextView) itemView.findViewById(R.id.channel_search_btn);
			imBack.setOnClickListener(this);
			tvSearch.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.channel_search_back:
				ActivityStackUtils.finishActivity(ChannelSearchActivity.class);
				break;
			case R.id.channel_search_btn:
				// Empty text starts nothing. Otherwise a fresh search from page 1 begins and the
				// keyboard is hidden.
				if (!StringUtils.isEmpty(edSearch.getText().toString())) {
					searchMethod(edSearch.getText().toString());
					WindowUtils.hideKeyboard(edSearch);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Holder for one result channel row; the remark view is always hidden.
	 */
	class ContentViewHolder extends RecyclerView.ViewHolder {
		TextView txt_channel_name;
		TextView txt_channel_in_charge;
		ImageView channel_logo;
		TextView txt_channel_remark;
		TextView join;

		public ContentViewHolder(View view) {
			super(view);
			txt_channel_name = (TextView) view
					.findViewById(R.id.txt_channel_name);
			txt_channel_in_charge = (TextView) view
					.findViewById(R.id.txt_channel_in_charge);
			channel_logo = (ImageView) view.findViewById(R.id.channel_logo);
			txt_channel_remark = (TextView) view
					.findViewById(R.id.txt_channel_remark);
			join = (TextView) view.findViewById(R.id.join);
			txt_channel_remark.setVisibility(View.GONE);
		}
	}

	class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public int getItemCount() {
			// One extra row for the search bar, so the bar shows even with no results: 0 channels
			// give 1 item, and 10 give 11.
			return channels == null ? 1 : channels.size() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			// Only position 0 gets type 0 (the search bar); every other row is type 1, which
			// matches onCreateViewHolder.
			return position == 0 ? 0 : 1;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder myViewHolder, int position) {
			// The search bar needs no binding, since its text lives in the view itself.
			if (myViewHolder instanceof SearchHolder) { // 搜索栏

			} else { // 频道实体数据
				final ContentViewHolder viewHolder = (ContentViewHolder) myViewHolder;
				// Shifted by one because row 0 is the search bar.
				final Channel channel = channels.get(position - 1);
				String talkName;
				// Types 3 and 4 show the remark in place of talkname when the remark is set; all
				// other types always show talkname.
				if (channel.getType() == 4 || channel.getType() == 3) {
					if (StringUtils.isEmpty(channel.getRemark())) {
						talkName = channel.getTalkname();
					} else {
						talkName = channel.getRemark();
					}
				} else {
					talkName = channel.getTalkname();
				}
				viewHolder.txt_channel_name.setText(talkName);
				if (StringUtils.isEmpty(channel.getSn())) {
					viewHolder.txt_channel_in_charge
							.setVisibility(View.GONE);
				} else {
					viewHolder.txt_channel_in_charge
							.setVisibility(View.VISIBLE);
					viewHolder.txt_channel_in_charge.setText(channel.getSn());
				}

				// Channels flagged isCreate show the logged-in user's face image, and the rest
				// show the channel's image url. An empty url shows default_channel_head, which is
				// also passed as both fallback drawables to the loader.
				if (channel.isCreate()) {
					if (StringUtils.isEmpty(Singlton.getInstance(
							UserInfoManager.class).getLoginInfo().getFaceUrl())) {
						viewHolder.channel_logo
								.setImageDrawable(ContextCompat.getDrawable(
										context,
										R.mipmap.default_channel_head));
					} else {
						ImageLoader
								.getInstance()
								.loadImg(
										Singlton.getInstance(
												UserInfoManager.class)
												.getLoginInfo().getFaceUrl(),
										viewHolder.channel_logo,
										R.mipmap.default_channel_head,
										R.mipmap.default_channel_head, context);
					}
				} else {
					if (StringUtils.isEmpty(channel.getImageurl())) {
						viewHolder.channel_logo.setImageDrawable(ContextCompat
								.getDrawable(context,
										R.mipmap.default_channel_head));
					} else {
						ImageLoader.getInstance().loadImg(
								channel.getImageurl(),
								viewHolder.channel_logo,
								R.mipmap.default_channel_head,
								R.mipmap.default_channel_head, context);
					}
				}
				viewHolder.join.setVisibility(View.VISIBLE);
				// Joined state is looked up by the tid as a string and decides the button's
				// background, text and colour.
				if (channelLogic.hasJoined(String.valueOf(channel.getTid()))) {
					viewHolder.join
							.setBackgroundResource(R.drawable.channel_entered_bg);
					viewHolder.join.setText("已加入");
					viewHolder.join.setTextColor(ContextCompat.getColor(context,
							R.color.item_black_gray_color));
				} else {
					viewHolder.join
							.setBackgroundResource(R.drawable.channel_not_enter_bg);
					viewHolder.join.setText("加入");
					viewHolder.join.setTextColor(ContextCompat.getColor(context,
							R.color.gold_title_color));
				}
				// The click checks joined state again at click time. If not joined, it runs the
				// joinChannel flow; if joined, it enters the channel through TalkManager and
				// closes without result data.
				viewHolder.join.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stored so the join reply handlers and finishWithData know which channel
						// to enter and return.
						mChannel = channel;
						if (!channelLogic.hasJoined(String.valueOf(channel
								.getTid()))) {
							joinChannel(channel);
						} else {
							TalkManager.getInstance().joinChannel(
									channel.getTid());
							ActivityStackUtils
									.finishActivity(ChannelSearchActivity.this);
						}
					}
				});
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == 0) { // 搜索栏
				View view = inflater.inflate(
						R.layout.channel_search_title, parent,
						false);
				RecyclerView.ViewHolder viewHolder = new SearchHolder(view);
				view.setTag(viewType);
				return viewHolder;
			} else { // 单个频道
				View view = inflater.inflate(
						R.layout.channel_mine_layout_item, parent, false);
				RecyclerView.ViewHolder viewHolder = new ContentViewHolder(view);
				view.setTag(viewType);
				return viewHolder;
			}
		}
	}

	/**
	 * Starts a new search: back to page 1, clear and redraw the list (the search bar row stays),
	 * then request page 1.
	 */
	private void searchMethod(String text) {
		keyword = text;
		pageindex = 1;
		channels.clear();
		searchAdapter.notifyDataSetChanged();
		searchChannel(keyword, pageindex);
	}

	/**
	 * The progress dialog stays up until a SEARCH_CHANNEL reply dismisses it.
	 */
	private void searchChannel(String keyword, int pageindex) {
		GoloProgressDialog.showProgressDialog(context, "搜索中...");
		Map<String, String> params = new HashMap<>();
		SnInfoManager snInfoManager = Singlton
				.getInstance(SnInfoManager.class);
		// The current device's uid is sent only when it exists, is non-empty and is not "0".
		if (snInfoManager != null && snInfoManager.getCurSn() != null) {
			String uid = snInfoManager.getCurSn().getSn_uid();
			if (!StringUtils.isEmpty(uid) && !"0".equals(uid)) {
				params.put("uid", uid);
			}
		}
		params.put("keyword", keyword);
		params.put("pageindex", String.valueOf(pageindex));
		params.put("pagesize", String.valueOf(pagesize));
		channelLogic.searchChannel(params);
	}

	/**
	 * Three paths. A channel already in getAllChannels is entered directly. A channel without an
	 * auth code is entered locally in flag-1 mode or requested from the server otherwise. A
	 * channel with an auth code first asks for the code in a dialog.
	 */
	private void joinChannel(final Channel channel) {
		if (channelLogic.getAllChannels() != null
				&& channelLogic.getAllChannels().contains(channel)) {
			showSnake("你已加入改频道");
			switchChannel(channel);
		} else {
			Singlton.getInstance(SnInfoManager.class).getSns();
			if (StringUtils.isEmpty(channel.getAuth())) {
				if (flag == 1) {
					// In flag-1 mode only type 4 channels can be entered; any other type shows a
					// message and stays on this screen.
					if (channel.getType() != 4) {
						showSnake("该频道不支持实时对讲，请搜索中文频道");
					} else {
						switchChannel(channel);
					}
				} else {
					showLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG,
							new String[]{"正在加入..."});
					Map<String, String> params = new HashMap<>();
					params.put("uid",
							Singlton.getInstance(SnInfoManager.class)
									.getCurSn().getSn_uid());
					params.put("talkname", channel.getTalkname());
					channelLogic.joinChannelOld(params, channel);
				}
			} else {
				final MaterialDialog.Builder builder = new MaterialDialog.Builder(
						context);
				builder.title("请输入验证码");
				builder.inputType(InputType.TYPE_CLASS_NUMBER);
				// Input is capped at 3 digits. With autoDismiss off, the dialog stays open after a
				// button press, so wrong input can be corrected.
				builder.inputRange(0, 3);
				builder.autoDismiss(false);
				builder.input(getString(R.string.channel_input_vcode), "",
						true, new MaterialDialog.InputCallback() {
							@Override
							public void onInput(@NonNull MaterialDialog dialog,
									CharSequence input) {
							}
						});
				builder.positiveText(R.string.confirm);
				builder.negativeText(R.string.cancel);
				builder.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {
						builder.autoDismiss(true);
					}
				});

				builder.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {
						final String input = dialog.getInputEditText()
								.getText().toString();
						// Checks run in order: non-empty but not 3 characters gives the length
						// hint; empty gives the empty message. Then flag 1 compares the input with
						// channel.getAuth() locally: auth "123" with input "123" enters the
						// channel. Otherwise the input goes to the server as "auth" with the join
						// request.
						if (!StringUtils.isEmpty(input) && input.length() != 3) {
							showSnake(R.string.channel_input_vcode);
						} else if (StringUtils.isEmpty(input))
							showSnake("验证码不能为空");
						else if (flag == 1) {
							if (channel.getType() != 4) {
								showSnake("该频道不支持实时对讲，请搜索中文频道");
							} else {
								if (!input.equals(channel.getAuth())) {
									showSnake("验证码错误");
								} else {
									builder.autoDismiss(true);
									switchChannel(channel);
								}
							}
						} else {
							builder.autoDismiss(true);
							GoloProgressDialog.showProgressDialog(context,
									"正在加入...");
							Map<String, String> params = new HashMap<>();
							params.put("uid",
									Singlton.getInstance(SnInfoManager.class)
											.getCurSn().getSn_uid());
							params.put("talkname", channel.getTalkname());
							if (!StringUtils.isEmpty(input)) {
								params.put("auth", input);
							}
							channelLogic.joinChannelOld(params, channel);
						}
					}
				});
				builder.show();
			}
		}
	}

	/**
	 * Returns mChannel under "data" with RESULT_OK, so mChannel must be set before this is called.
	 */
	private void finishWithData() {
		Intent intent = new Intent();
		intent.putExtra("data", mChannel);
		setResult(Activity.RESULT_OK, intent);
		ActivityStackUtils.finishActivity(this);
	}

	private void joinChannelNew(Channel channel) {
		Map<String, String> params = new HashMap<>();
		params.put("ouids",
				"" + Singlton.getInstance(UserInfoManager.class).getLoginInfo()
						.getUserId());
		params.put("tid", channel.getTid() + "");
		if (!StringUtils.isEmpty(channel.getAuth())) {
			params.put("auth", channel.getAuth());
		}
		channelLogic.joinChannel(params);
		mChannel = channel;
	}

	/**
	 * A null channel only shows an error. Otherwise it enters the channel by tid and finishes;
	 * finishWithData returns mChannel, which the join click set to this same channel.
	 */
	private void switchChannel(Channel channel) {
		if (channel == null) {
			showSnake("频道信息有误");
		} else {
			TalkManager.getInstance().joinChannel(channel.getTid());
			finishWithData();
		}
	}

	@Override
	public void loadMore() {
		mSwipeRefreshWidget.setRefreshing(false);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh requests the page at pageindex and appends it, rather than starting
		// again at page 1.
		requestData(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (channelLogic != null) {
			// Unsubscribes so ChannelLogic stops delivering events to a destroyed activity.
			channelLogic.removeListener(this);
		}
	}

}
