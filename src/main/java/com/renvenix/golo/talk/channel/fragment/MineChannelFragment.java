/*
 * Shows the user's channels in a pull-to-refresh list built on RecycleViewFragment, with load-more
 * turned off. The host ChannelActivity does the fetching: a pull calls its sendRequest, and
 * results come back through initData, which stops the spinner and then either shows an empty-state
 * message or fills a ChannelAdapter created on first use. Tapping a row opens one of two detail
 * screens for result, chosen by the channel's type.
 */
package com.renvenix.golo.talk.channel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.RecycleViewFragment;
import com.renvenix.golo.talk.channel.activity.ChannelActivity;
import com.renvenix.golo.talk.channel.activity.ChannelDetailActivity;
import com.renvenix.golo.talk.channel.activity.ChannelEmployeeDetailActivity;
import com.renvenix.golo.talk.channel.adapter.ChannelAdapter;
import com.renvenix.golo.talk.interfaces.OnItemClickLinstener;
import com.renvenix.golo.talk.interfaces.OnRefreshLinstener;
import com.renvenix.golo.travel.entity.Channel;
import com.renvenix.golo.travel.tools.NativeIntent;

import java.util.List;

/**
 * File descripition:我的圈子Fragment
 */
public class MineChannelFragment extends RecycleViewFragment implements
		OnRefreshLinstener, OnItemClickLinstener {

	/**
	 * Created on the first non-empty initData and reused afterwards; it stays null until then, so
	 * clearData does nothing before data arrives.
	 */
	private ChannelAdapter channelAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setOnRefreshLinstener(this);
		setLoadMore(false);
		return convertView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void initData(List<Channel> data, int types) {
		setRefresh(false);
		// Null and empty lists are treated alike. Types 1 picks the search hint and any other
		// value the add hint, and the adapter's data is left unchanged.
		if (data == null || (data != null && data.size() == 0)) {
			if (types == 1) {
				showLoadFailedView(true,
						getString(R.string.nodata_rigth_tosearch), "");
			} else {
				showLoadFailedView(true,
						getString(R.string.nodata_rigth_toadd), "");
			}
			return;
		}
		if (channelAdapter == null) {
			channelAdapter = new ChannelAdapter(getActivity());
			channelAdapter.setOnItemClickLinstener(this);
			mRecyclerView.setAdapter(channelAdapter);
		}
		channelAdapter.setData(data);
		showLoadFailedView(false, "", "");
	}

	// 下拉刷新
	public void setRefresh(boolean state) {
		if (mSwipeRefreshWidget != null) {
			mSwipeRefreshWidget.setRefreshing(state);
		}
	}

	/**
	 * The host must be a ChannelActivity, or this cast fails.
	 */
	@Override
	public void onRefresh() {
		((ChannelActivity) getActivity()).sendRequest();
	}

	public void clearData() {
		if (channelAdapter != null) {
			channelAdapter.clearData();
		}
	}

	@Override
	public void onItemClick(int position) {
		Channel channel = channelAdapter.getDataByPosition(position);
		if (channel != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("channel", channel);
			// Type 2 opens the employee detail screen and every other type the general one, both
			// with ChannelActivity.QUIT_SUC_CODE as request code.
			if (channel.getType() == 2) {
				NativeIntent.showActivityForResult(getActivity(),
						ChannelEmployeeDetailActivity.class, bundle, ChannelActivity.QUIT_SUC_CODE);
			} else {
				NativeIntent.showActivityForResult(getActivity(),
						ChannelDetailActivity.class, bundle, ChannelActivity.QUIT_SUC_CODE);
			}
		}
	}
}
