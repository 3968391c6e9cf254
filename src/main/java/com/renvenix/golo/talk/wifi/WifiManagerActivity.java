/*
 * Shows the user's saved Wi-Fi entries from the shared WifiLogic's wifiBeans list and routes add,
 * edit and delete actions. initViews registers this screen for WifiLogic's events and calls
 * requestData, which shows the cached list, fetches it, or shows a no-data state. onMessageReceive
 * checks each result code, then either calls requestData again or shows a failure snackbar. The
 * toolbar opens WifiAddActivity in add mode; a long press on a row offers edit (WifiAddActivity in
 * edit mode) or a confirmed delete. onDestroy empties the cached list and unregisters the
 * listener.
 */
package com.renvenix.golo.talk.wifi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.BaseActivity;
import com.renvenix.golo.talk.basic.LoadView;
import com.renvenix.golo.talk.view.DividerItemDecoration;
import com.renvenix.golo.travel.entity.WifiBean;
import com.renvenix.golo.travel.logic.wifi.WifiLogic;
import com.renvenix.golo.travel.tools.NativeIntent;
import com.renvenix.golo.travel.tools.PropertyListener;
import com.renvenix.golo.travel.tools.Singlton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * wifi列表管理
 */
public class WifiManagerActivity extends BaseActivity implements PropertyListener {
    
    private RecyclerView recyclerView;
    private TextView tv_net_visiable_wifi;
    private NetVisiableAdapter netAdapter;
    private WifiLogic wifiLogic;
    /**
     * This is set once a list fetch returns code "0", after which requestData shows the empty
     * state instead of fetching again, so a successful but empty fetch does not loop into repeated
     * requests.
     */
    private boolean isLoad;     

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWithTitleView(R.string.net_wifi_manage, R.layout.activity_wifi_manager);
        initViews();
        
    }
    @SuppressLint("ResourceAsColor")
    public void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tv_net_visiable_wifi = (TextView) findViewById(R.id.tv_net_visiable_wifi);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // 纵向分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, ContextCompat.getDrawable(context, R.drawable.widget_bg_onepx)));
        
        // Shares the Singlton instance with WifiAddActivity, which is why the add and update
        // results it triggers arrive in this screen's onMessageReceive.
        if((wifiLogic = Singlton.getInstance(WifiLogic.class)) == null) {
            wifiLogic = new WifiLogic(context);
            Singlton.setInstance(wifiLogic);
        }
        // The listener is registered before requestData, so even a result delivered during the
        // first fetch call reaches onMessageReceive.
        wifiLogic.addListener(this, WifiLogic.GET_VISIABLE_WIFI, WifiLogic.ADD_USER_WIFI, WifiLogic.RIGHT_BUTTON_CLICK, WifiLogic.DELETE_USER_WIFI, WifiLogic.UPDATE_USER_WIFI);
        requestData();
        
        // 菜单的监听事件
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem mi) {
                // Any toolbar item opens the add form, with eventType 1 for add mode.
                Intent intent = new Intent();
                intent.setClass(WifiManagerActivity.this, WifiAddActivity.class);
                intent.putExtra("eventType", 1); //1.添加  2.编辑
                NativeIntent.showActivity(WifiManagerActivity.this.context, intent);
                return false;
            }
        });
    }

    /**
     * There are three outcomes: a non-empty wifiBeans is displayed; an empty one after a
     * successful fetch shows the no-data message; otherwise a fetch starts. A fetch is therefore
     * issued only while the list is empty and isLoad is false.
     */
    private void requestData() {
        if(wifiLogic.wifiBeans != null && !wifiLogic.wifiBeans.isEmpty()) {
            tv_net_visiable_wifi.setVisibility(View.VISIBLE);
            closeLoadingView(LoadView.LoadViewStyle.LOAD_VIEW);
            // The adapter is created and attached once; later calls only hand it the list again.
            if(netAdapter == null) {
                netAdapter = new NetVisiableAdapter();
                recyclerView.setAdapter(netAdapter);
            }
            netAdapter.setData(wifiLogic.wifiBeans);
        } else {
            if(isLoad) {
                closeLoadingView(LoadView.LoadViewStyle.LOAD_VIEW, R.string.net_wifi_nodata);
                tv_net_visiable_wifi.setVisibility(View.GONE);
            } else {
                showLoadingView(LoadView.LoadViewStyle.LOAD_VIEW, R.string.loading);
                Map<String, String> params = new HashMap<String, String>();
                // The list request is made with an empty parameter map.
                wifiLogic.getVisiableWifi(params);
            }

        }
    }
    
    private class NetVisiableAdapter extends RecyclerView.Adapter<NetVisiableAdapter.WifiViewHolder>  implements View.OnLongClickListener {
        
        private List<WifiBean> wifiList;
        
        /**
         * The list itself is stored rather than a copy, so the rows show wifiLogic.wifiBeans
         * directly, and onDestroy's clear empties this same list.
         */
        public void setData(List<WifiBean> wifiList) {
            this.wifiList = wifiList;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return wifiList == null ? 0 : wifiList.size();
        }

        @Override
        public void onBindViewHolder(WifiViewHolder viewHolder, int position) {
            final WifiBean wifiBean = wifiList.get(position);
            // A null entry leaves any text from a previously bound row in the recycled holder, and
            // its null tag makes a long press on that row do nothing.
            if(wifiBean != null) {
                viewHolder.wifi_name.setText(wifiBean.getName());
                viewHolder.wifi_password.setText(wifiBean.getPassword());
            }
            // The tag is refreshed on every bind because the long-click listener is attached only
            // once per view, in onCreateViewHolder, and must see the entry the row currently
            // shows.
            viewHolder.itemView.setTag(wifiBean);
        }

        @Override
        public WifiViewHolder onCreateViewHolder(ViewGroup root, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.wifi_manager_item_layout, root, false);
            WifiViewHolder viewHolder = new WifiViewHolder(view);
            view.setOnLongClickListener(this);
            return viewHolder;
        }
        
        class WifiViewHolder extends RecyclerView.ViewHolder {
            
            TextView wifi_name, wifi_password;
            
            public WifiViewHolder(View view) {
                super(view);
                wifi_name = (TextView) view.findViewById(R.id.wifi_name);
                wifi_password = (TextView) view.findViewById(R.id.wifi_password);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            WifiBean wifiBean = (WifiBean) v.getTag();
            longClickDialog(wifiBean);
            // Returns false, so the long click is reported as not consumed.
            return false;
        }
    }
    
    private void longClickDialog(final WifiBean wifiBean) {
        if(wifiBean != null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            // The item order fixes the positions that onSelection switches on: 0 is edit, 1 is
            // delete.
            builder.items(getString(R.string.editing), getString(R.string.delete));
            builder.autoDismiss(true);
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog materialDialog, View view, int position, CharSequence text) {
                    switch (position) {
                        case 0: //编辑
                            Intent intent = new Intent();
                            intent.setClass(context, WifiAddActivity.class);
                            intent.putExtra("eventType", 2);
                            intent.putExtra("name", wifiBean.getName());
                            intent.putExtra("password", wifiBean.getPassword());
                            // The id is sent as a String because WifiAddActivity reads it with
                            // getStringExtra and puts it unchanged into its update map.
                            intent.putExtra("id", String.valueOf(wifiBean.getId()));
                            NativeIntent.showActivity(context, intent);
                            break;
                        case 1: //删除
                            final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                            builder.content(getString(R.string.wifi_delete_confirm));
                            builder.negativeText(R.string.cancel);
                            builder.positiveText(R.string.confirm);
                            builder.autoDismiss(true);
                            // The delete request goes out only on the positive button; cancelling
                            // just dismisses the dialog.
                            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("id", String.valueOf(wifiBean.getId()));
                                    wifiLogic.deleteNetWork(params);
                                    showLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG, R.string.deleting);
                                }
                            });
                            builder.show();
                            break;
                
                        default:
                            break;
                    }
                }
            }).show();
        }
       
    }

    @Override
    public void onMessageReceive(Object sender, int eventID, Object... params) {
        // For every handled event params[0] is a result code String, and "0" means success.
        if (sender instanceof WifiLogic) {
            switch (eventID) {
                case WifiLogic.ADD_USER_WIFI:     //添加
                    // Nothing is closed here, because the submit dialog was opened by
                    // WifiAddActivity, which finishes itself right after submitting.
                    String addCode = (String)params[0];
                    if("0".equals(addCode)) {
                        showSnake(R.string.net_wifi_add_success);
                        // requestData fetches again only while wifiBeans is empty and isLoad is
                        // false; otherwise it redisplays wifiBeans as it now stands.
                        requestData();
                    } else {
                        showSnake(R.string.net_wifi_add_fail);
                    }
                    break;
                case WifiLogic.GET_VISIABLE_WIFI:    //列表
                    String getCode = (String)params[0];
                    if("0".equals(getCode)) {
                        // This is set before requestData, so a successful fetch that leaves the
                        // list empty shows the no-data message instead of fetching again.
                        isLoad = true;
                        requestData();
                    } else {
                        // On failure isLoad is left unchanged, so a later requestData with an
                        // empty list will try fetching again.
                        tv_net_visiable_wifi.setVisibility(View.GONE);
                        closeLoadingView(LoadView.LoadViewStyle.LOAD_VIEW, R.string.net_wifi_nodata);
                    }
                    break;
                case WifiLogic.DELETE_USER_WIFI:     //删除
                    // The dialog opened by the delete confirmation is closed before the code is
                    // read, so it goes away on success and on failure alike.
                    closeLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG);
                    String deleteCode = (String)params[0];
                    if("0".equals(deleteCode)) {
                        showSnake(R.string.net_wifi_delete_success);
                        requestData();
                    } else {
                        showSnake(R.string.net_wifi_delete_fail);
                    }
                    break;
                case WifiLogic.UPDATE_USER_WIFI:     //更新
                    String updateCode = (String)params[0];
                    if("0".equals(updateCode)) {
                        showSnake(R.string.change_success);
                        requestData();
                    } else {
                        showSnake(R.string.change_fail);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_wifi, menu);
        return true;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(wifiLogic != null) {
            // Clearing the shared list means the next list screen finds wifiBeans empty and
            // fetches it again instead of showing these entries.
            wifiLogic.wifiBeans.clear();
            // The logic is shared through Singlton, so it must not keep this closed screen.
            wifiLogic.removeListener(this);
        }
    }
    
}
