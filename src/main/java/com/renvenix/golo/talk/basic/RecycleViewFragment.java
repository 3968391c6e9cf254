/*
 * Base fragment that hosts a swipe-refresh RecyclerView with a vertical linear layout and
 * dividers, plus a load-failed panel with a retry button. onCreateView inflates the layout and
 * initView wires it. A pull gesture forwards to the refresh listener. The scroll listener tracks
 * the last visible position, and when scrolling stops on the final item while the item count is a
 * whole multiple of pageSize, the load-more listener fires. Subclasses override onErrorRefresh for
 * the retry button and call showLoadFailedView to switch between the list and the failure panel;
 * both listeners are optional.
 */
package com.renvenix.golo.talk.basic;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.interfaces.OnLoadMoreLinstener;
import com.renvenix.golo.talk.interfaces.OnRefreshLinstener;
import com.renvenix.golo.talk.view.DividerItemDecoration;
import com.renvenix.golo.talk.view.SwipeRefreshLayout;
import com.renvenix.golo.talk.view.SwipeRefreshLayoutDirection;

public class RecycleViewFragment extends BaseFragment implements View.OnClickListener {
    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshWidget;
    protected LinearLayoutManager linearLayoutManager;
    protected DividerItemDecoration dividerItemDecoration;
    /**
     * Updated on every scroll and read when scrolling stops.
     */
    protected int lastVisibleItem;
    /**
     * Page length the load-more check divides the item count by; subclasses may change it.
     */
    protected int pageSize = 20;
    private TextView tvFailedToast;
    private TextView tvRefreash;
    private RelativeLayout loadFailedView;
    protected View convertView ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // The inflated layout is kept in convertView, wired up and returned.
         convertView = inflater.inflate(R.layout.swiper_refresh_recyclerview,null);
        initView(convertView);
        return convertView;
    }

    protected void initView(View view) {
        loadFailedView = (RelativeLayout)view.findViewById(R.id.load_failed_view);
        tvFailedToast = (TextView) view.findViewById(R.id.load_failed_txt);
        tvRefreash = (TextView) view.findViewById(R.id.load_failed_btn);
        // The retry click is handled in this fragment's onClick.
        tvRefreash.setOnClickListener(this);

        mSwipeRefreshWidget = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshWidget.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);

        mRecyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Fixed size tells RecyclerView that changes to the items do not alter its own size.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        dividerItemDecoration = new DividerItemDecoration(
                getActivity(), LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // The reported direction is ignored, so a pull from either edge calls onRefresh, not
        // loadMore.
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
                    // With pageSize 20 and 40 items, stopping with position 39 visible calls
                    // loadMore; with 35 items it does not, because 35 % 20 is 15, which marks a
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
                // findLastVisibleItemPosition gives the adapter position of the last item at least
                // partly on screen, or -1 when none is.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });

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
     * @param isLoadMore    是否开启上拉加载更多
     */
    public void setLoadMore(boolean isLoadMore) {
        // BOTH also enables the bottom pull; TOP allows only the top pull.
        if (isLoadMore) {
            mSwipeRefreshWidget.setDirection(SwipeRefreshLayoutDirection.BOTH);
        } else {
            mSwipeRefreshWidget.setDirection(SwipeRefreshLayoutDirection.TOP);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the retry button is handled; a click from any other view is ignored.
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
    public void showLoadFailedView(boolean isVisible, String toast, String btnTxt){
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
