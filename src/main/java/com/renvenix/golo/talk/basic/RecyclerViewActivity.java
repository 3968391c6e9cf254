/*
 * Activity counterpart of the list fragment. initView builds a titled screen from
 * swiper_refresh_recyclerview through initWithTitleView, finds the failure panel, bottom layout
 * and top margin, and wires the same refresh, load-more and retry behaviour. A custom divider
 * drawable can be passed; otherwise the default divider is used. Subclasses must call an initView
 * overload before any setter here, since every view field is assigned there.
 */
package com.renvenix.golo.talk.basic;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.interfaces.OnLoadMoreLinstener;
import com.renvenix.golo.talk.interfaces.OnRefreshLinstener;
import com.renvenix.golo.talk.view.DividerItemDecoration;
import com.renvenix.golo.talk.view.SwipeRefreshLayout;
import com.renvenix.golo.talk.view.SwipeRefreshLayoutDirection;

public class RecyclerViewActivity extends BaseActivity {
	protected RecyclerView mRecyclerView;
	protected SwipeRefreshLayout mSwipeRefreshWidget;
	protected LinearLayoutManager linearLayoutManager;
	protected DividerItemDecoration dividerItemDecoration;
	protected int lastVisibleItem;
	protected int pageSize = 20;
	private TextView tvFailedToast;
	private TextView tvRefreash;
	private RelativeLayout loadFailedView;
	protected LinearLayout bottomLayout;
	private TextView topMargin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void initView(String titleStr) {
		// A null divider makes the full overload use the default divider.
		initView(titleStr, null);
	}

	protected void initView(String titleStr, Drawable driver) {
		// The content view must be set here first, because every findViewById below reads from it.
		initWithTitleView(titleStr, R.layout.swiper_refresh_recyclerview);

		loadFailedView = (RelativeLayout) findViewById(R.id.load_failed_view);
		tvFailedToast = (TextView) findViewById(R.id.load_failed_txt);
		tvRefreash = (TextView) findViewById(R.id.load_failed_btn);
		// Clicks go to this activity's onClick, which first passes them to the base class.
		tvRefreash.setOnClickListener(this);

		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		topMargin = (TextView) findViewById(R.id.top_margin);

		mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshWidget.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);

		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		linearLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		// context here is the inherited field; a null driver picks the default divider and any
		// other value draws with the given drawable.
		if (driver == null)
			dividerItemDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
		else
			dividerItemDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, driver);
		mRecyclerView.addItemDecoration(dividerItemDecoration);

		mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipeRefreshLayoutDirection direction) {
				if (onRefreshLinstener != null) {
					onRefreshLinstener.onRefresh();
				}
			}
		});

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				// 滑到底部且当前条数为整页时加载更多
				if (recyclerView.getAdapter() != null) {
					// With pageSize 20 and 20 items, stopping with position 19 visible calls
					// loadMore; with 19 items it does not, since 19 % 20 is 19, which marks a
					// partial, final page.
					if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == recyclerView.getAdapter().getItemCount()
							&& recyclerView.getAdapter().getItemCount() % pageSize == 0) {
						if (onLoadMoreLinstener != null) {
							onLoadMoreLinstener.loadMore();
						}
					}
				}

			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Stores the last visible adapter position, or -1 when no item is visible, for the
				// idle check above.
				lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
			}
		});

	}

	protected void initView(int titleStringId) {
		// Resolves the string resource and uses the one-argument form, so the default divider
		// applies.
		initView(getString(titleStringId));
	}

	private OnRefreshLinstener onRefreshLinstener;
	private OnLoadMoreLinstener onLoadMoreLinstener;

	public void setOnRefreshLinstener(OnRefreshLinstener onRefreshLinstener) {
		this.onRefreshLinstener = onRefreshLinstener;
	}

	public void setOnLoadMoreLinstener(OnLoadMoreLinstener onLoadMoreLinstener) {
		this.onLoadMoreLinstener = onLoadMoreLinstener;
	}

	/**
	 * 是否显示顶部margin
	 * 
	 * @param isVisible
	 */
	public void setTopMargin(boolean isVisible) {
		if (isVisible) {
			// Shows or removes the spacer above the list; GONE also frees its space.
			topMargin.setVisibility(View.VISIBLE);
		} else {
			topMargin.setVisibility(View.GONE);
		}
	}

	/**
	 * @param isLoadMore
	 *            是否开启上拉加载更多
	 */
	public void setLoadMore(boolean isLoadMore) {
		if (isLoadMore) {
			mSwipeRefreshWidget.setDirection(SwipeRefreshLayoutDirection.BOTH);
		} else {
			mSwipeRefreshWidget.setDirection(SwipeRefreshLayoutDirection.TOP);
		}
	}

	@Override
	public void onClick(View v) {
		// The base class sees every click first; the retry button also triggers onErrorRefresh.
		super.onClick(v);
		if (v == tvRefreash) {
			this.onErrorRefresh();
		}
	}

	/**
	 * Empty hook; subclasses reload here when the retry button is tapped.
	 */
	protected void onErrorRefresh() {
	}

	/**
	 * Hides the whole swipe layout, list included, while the failure panel shows; toast and btnTxt
	 * apply only when isVisible is true.
	 */
	public void showLoadFailedView(boolean isVisible, String toast, String btnTxt) {
		if (isVisible) {
			mSwipeRefreshWidget.setVisibility(View.GONE);
			loadFailedView.setVisibility(View.VISIBLE);
			tvFailedToast.setText(toast);
			tvRefreash.setText(btnTxt);
		} else {
			mSwipeRefreshWidget.setVisibility(View.VISIBLE);
			loadFailedView.setVisibility(View.GONE);
		}
	}

	public void setRefreashBtnVisible(boolean isVisible) {
		// Hides only the retry button; the failure text stays as it is.
		if (isVisible) {
			tvRefreash.setVisibility(View.VISIBLE);
		} else {
			tvRefreash.setVisibility(View.GONE);
		}
	}
}
