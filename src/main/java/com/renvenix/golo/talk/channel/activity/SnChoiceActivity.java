/*
 * Lets the user pick devices by serial number from the list held by the shared SnInfoManager,
 * either one at a time or several with checkboxes. onCreate builds the views first; initData then
 * reads the intent extras, drops devices whose uid is already in the given members list, and
 * attaches the adapter. Item taps come back through onItemClick, the side letter bar scrolls the
 * list through onTouchingLetterChanged, and the two bottom buttons drive select-all and confirm.
 * The chosen device or devices go back to the caller as the result under the key "sn".
 */
package com.renvenix.golo.talk.channel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.BaseActivity;
import com.renvenix.golo.talk.channel.adapter.SNAdapter;
import com.renvenix.golo.talk.interfaces.OnItemClickLinstener;
import com.renvenix.golo.talk.view.SideBar;
import com.renvenix.golo.travel.entity.Sn;
import com.renvenix.golo.travel.logic.sn.SnInfoManager;
import com.renvenix.golo.travel.tools.ActivityStackUtils;
import com.renvenix.golo.travel.tools.Singlton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SnChoiceActivity extends BaseActivity implements SideBar.OnTouchingLetterChangedListener, OnItemClickLinstener {
    private RecyclerView recyclerView;
    private SNAdapter myAdapter;
    private List<Sn> snLists;
    private SideBar sideBar;
    private TextView textView;
    private SnInfoManager snInfoManager;
    private TextView tvCancel, tvSure;
    private LinearLayout btnLayout;
    /**
     * Set only in initData; onItemClick and the adapter built there both depend on it to choose
     * single pick or checkbox behaviour.
     */
    private boolean isMuti = false;
    /**
     * Uids of devices to hide from the list; it stays null when the intent has no "members" extra,
     * and then nothing is filtered.
     */
    private ArrayList<String> memberLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUI must run first, because initData changes the visibility of btnLayout and sideBar
        // and attaches the adapter to recyclerView, and initUI is where all three are looked up.
        initUI();
        initData();
    }

    private void initUI() {
        initWithTitleView("选择序列号", R.layout.activity_sn_list);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        sideBar = (SideBar) findViewById(R.id.sidebar);
        textView = (TextView) findViewById(android.R.id.text1);
        sideBar.setTextView(textView);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        tvCancel = (TextView) findViewById(R.id.sn_select_cancel);
        tvSure = (TextView) findViewById(R.id.sn_select_sure);
        // Both buttons route to this activity's onClick below, which also passes the click to the
        // base class handler.
        tvSure.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        btnLayout = (LinearLayout) findViewById(R.id.sn_select_layout);

    }

    private void initData() {
        if (getIntent().getExtras() != null) {
            // Only the presence of the key matters and its value is never read, so any "type"
            // extra turns on multi-select.
            if (getIntent().getExtras().containsKey("type")) {
                isMuti = true;
            }
            if (getIntent().getExtras().containsKey("members")) {
                memberLists = getIntent().getStringArrayListExtra("members");
            }

        }
        if (isMuti) {
            btnLayout.setVisibility(View.VISIBLE);
        } else {
            btnLayout.setVisibility(View.GONE);
        }
        snInfoManager = Singlton.getInstance(SnInfoManager.class);
        // When the manager has no devices (null or empty), no adapter is set and the side bar is
        // hidden, which leaves an empty list.
        if (snInfoManager.getSns() != null && snInfoManager.getSns().size() > 0) {
            // A copy is taken so the filtering below removes entries from this activity's list and
            // not from the manager's.
            snLists = new ArrayList<Sn>();
            snLists.addAll(snInfoManager.getSns());
            if (memberLists != null) {
                // The loop walks the manager's list while removing from the copy, so its indices
                // stay valid; removal matches by the element's equals. For example, with devices
                // A, B and C and a members list holding B's uid, the list shown is A and C.
                for (int i = 0; i < snInfoManager.getSns().size(); i++) {
                    if (memberLists.contains(snInfoManager.getSns().get(i).getSn_uid())) {
                        snLists.remove(snInfoManager.getSns().get(i));
                    }
                }
            }
            if (isMuti) {
                myAdapter = new SNAdapter(this, snLists, true);
            } else {
                myAdapter = new SNAdapter(this, snLists, false);
            }
            // The letter index only appears for more than seven entries: 8 devices show it and 7
            // hide it.
            if (snLists.size() > 7) {
                sideBar.setVisibility(View.VISIBLE);
            } else {
                sideBar.setVisibility(View.GONE);
            }
            myAdapter.setOnItemClickLinstener(this);
            recyclerView.setAdapter(myAdapter);
        } else {
            sideBar.setVisibility(View.GONE);
        }
    }

    /**
     * 选择的index
     *
     * @param s
     */
    @Override
    public void onTouchingLetterChanged(String s) {
            // Finds the first entry whose sort key, turned into a string, matches the touched
            // letter ignoring case, then scrolls that entry to the top. A match at index 0 is
            // scrolled to position 1 instead, and no match leaves the list where it is.
            if (snLists != null) {
                int position = 0;
                int size = snLists.size();
                boolean isFind = false;
                for (int i = 0; i < size; i++) {
                    if ((snLists.get(i).getSortKey() + "").equalsIgnoreCase(s)) {
                        isFind = true;
                        position = i;
                        break;
                    }
                }
                if (isFind) {
                    if (position == 0) {
                        position = 1;
                    }
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                }
            }
    }


    @Override
    public void onItemClick(int position) {
        if (isMuti) {
            // The adapter toggles the tapped entry and returns the selected count, which drives
            // both button labels. With 5 devices and a count of 5, the cancel button offers "全不选"
            // (select none); any other positive count shows "全选" (select all).
            int count = myAdapter.onMutiItemClick(position);
            if (count > 0) {
                tvSure.setText(String.format(getString(R.string.channel_checkbox_sure), count));
                if (count == snLists.size()) {
                    tvCancel.setText("全不选");
                } else {
                    tvCancel.setText("全选");
                }
            } else {
                tvSure.setText("确定");
                tvCancel.setText("全选");
            }
        } else {
            // In single mode the tapped device is returned at once as a Serializable extra under
            // "sn" and the screen closes.
            Intent intent = new Intent();
            Sn sn = myAdapter.getDataByPosition(position);
            intent.putExtra("sn", (Serializable) sn);
            setResult(RESULT_OK, intent);
            ActivityStackUtils.finishActivity(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sn_select_cancel:

                // The boolean from resetChoiceState picks the labels: true shows the selected
                // count and offers select-none, while false restores the plain confirm text and
                // select-all.
                if (myAdapter.resetChoiceState()) {
                    tvSure.setText(String.format(getString(R.string.channel_checkbox_sure), myAdapter.getmSelectedData().size()));
                    tvCancel.setText("全不选");
                } else {
                    tvSure.setText("确认");
                    tvCancel.setText("全选");
                }
                break;
            case R.id.sn_select_sure:

                ArrayList<Sn> selectSns = myAdapter.getmSelectedData();
                // Multi mode returns a Parcelable list under the same "sn" key that single mode
                // uses, so the caller must know which mode it started. An empty selection keeps
                // the screen open and shows a hint.
                if (selectSns != null && !selectSns.isEmpty()) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("sn", selectSns);
                    setResult(RESULT_OK, intent);
                    ActivityStackUtils.finishActivity(this);
                } else {
                    showSnake("请先选择设备");
                }
                break;
        }
    }
}
