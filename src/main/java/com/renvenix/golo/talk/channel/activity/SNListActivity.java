/*
 * Lists the user's bound devices and refreshes the list when SnLogic reports changes. Results are
 * read from the SnInfoManager singleton, not from the event data, and item positions index into
 * that same list. The toolbar menu opens BindActivity and an item click opens SnDetailActivity,
 * both under RESULT_CODE. On return, an "action" extra only redraws the list, and any other OK
 * result reloads it.
 */
package com.renvenix.golo.talk.channel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.LoadView;
import com.renvenix.golo.talk.basic.RecyclerViewActivity;
import com.renvenix.golo.talk.channel.adapter.SNAdapter;
import com.renvenix.golo.talk.interfaces.OnItemClickLinstener;
import com.renvenix.golo.talk.mine.BindActivity;
import com.renvenix.golo.travel.entity.Sn;
import com.renvenix.golo.travel.logic.sn.SnInfoManager;
import com.renvenix.golo.travel.logic.sn.SnLogic;
import com.renvenix.golo.travel.tools.NativeIntent;
import com.renvenix.golo.travel.tools.PropertyListener;
import com.renvenix.golo.travel.tools.Singlton;
import com.renvenix.golo.travel.tools.WindowUtils;

import java.util.HashMap;
import java.util.List;

/**
 * SN列表
 * 1. SN设置
 */
public class SNListActivity extends RecyclerViewActivity implements OnItemClickLinstener, PropertyListener {

    private SnLogic snLogic;
    private SNAdapter snAdapter;
    /**
     * Used as the request code both for binding a device and for device details.
     */
    public static final int RESULT_CODE = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(getString(R.string.my_golo_talk_machine), ContextCompat.getDrawable(context, R.drawable.driver));
        setLoadMore(false);
        mSwipeRefreshWidget.setRefreshPosition(WindowUtils.getScreenWH()[1]);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                NativeIntent.showActivityForResult(SNListActivity.this, BindActivity.class, RESULT_CODE);
                return false;
            }
        });
        // snLogic is always null here, so every new screen creates its own SnLogic with this
        // context before registering for events.
        if (snLogic == null) {
            snLogic = new SnLogic(context);
            Singlton.setInstance(SnLogic.class);

        }
        // 1: SN列表返回, 6: 刷新SN列表
        snLogic.addListener(this, SnLogic.LOAD_SN_LIST, SnLogic.BIND_SN_REFRESH);
        sendRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Shows the loading view; the LOAD_SN_LIST handler closes it.
     */
    private void sendRequest() {
        showLoadingView(LoadView.LoadViewStyle.LOAD_VIEW, R.string.loading);
        snLogic.getSnList(new HashMap<String, String>());
    }

    /**
     * Null or empty lists show the no-data view; the first non-empty list creates and attaches the
     * adapter, and later lists replace its data.
     */
    private void setAdapterData(List<Sn> lists) {
        if (lists == null || lists.isEmpty()) {
            showLoadFailedView(true, getString(R.string.nodata), "");
        } else {
            if (snAdapter == null) {
                showLoadFailedView(false, "", "");
                snAdapter = new SNAdapter(this, lists, false);
                snAdapter.setOnItemClickLinstener(this);
                mRecyclerView.setAdapter(snAdapter);
            } else {
                showLoadFailedView(false, "", "");
                snAdapter.setData(lists);
            }
        }
    }

    @Override
    public void onItemClick(int position) {

        Bundle bundle = new Bundle();
        // The device is read from SnInfoManager at the clicked position, so the adapter's row
        // order must match that list.
        bundle.putSerializable("sn", Singlton.getInstance(SnInfoManager.class).getSns().get(position));
        bundle.putInt("position", position);
        NativeIntent.showActivityForResult(context, SnDetailActivity.class, bundle, RESULT_CODE);
    }

    @Override
    protected void onErrorRefresh() {
        super.onErrorRefresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_device, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onMessageReceive(Object sender, int eventID, Object... data) {
        if (sender instanceof SnLogic) {
            switch (eventID) {
                case SnLogic.BIND_SN_REFRESH:
                    List<Sn> snLists = Singlton.getInstance(SnInfoManager.class).getSns();
                    // The loading view is shown only when no devices are cached, so existing rows
                    // stay visible during a refresh.
                    if (snLists == null || snLists.isEmpty()) {
                        showLoadingView(LoadView.LoadViewStyle.LOAD_VIEW, R.string.loading);
                    }
                    snLogic.getSnList(new HashMap<String, String>());
                    break;
                case SnLogic.LOAD_SN_LIST:
                    closeLoadingView(LoadView.LoadViewStyle.LOAD_VIEW);
                    // String.valueOf lets data[0] arrive as a number or a string; 0 means the list
                    // in SnInfoManager was loaded.
                    int success = Integer.parseInt(String.valueOf(data[0]));
                    if (success == 0) {
                        setAdapterData(Singlton.getInstance(SnInfoManager.class).getSns());
                    } else {
                        showLoadFailedView(true, "加载失败", getString(R.string.add_data));
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_CODE:
                    // An "action" extra only redraws the current rows without a request; any other
                    // OK result reloads the list from the server.
                    if (data != null && data.hasExtra("action")) {
                        snAdapter.notifyDataSetChanged();
                    } else {
                        sendRequest();
                    }

                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that SnLogic events stop reaching this destroyed activity.
        snLogic.removeListener(this);
    }
}
