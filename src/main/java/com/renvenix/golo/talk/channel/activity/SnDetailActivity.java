/*
 * Shows one device passed in the intent and lets the user unbind it, make it the current device,
 * or set or change its user nickname. Requests go through the shared SnLogic, and their outcomes
 * arrive asynchronously in onMessageReceive for the three events registered in onCreate; each
 * handler there closes the loading dialog that was shown when the request was sent. isNeedRefresh
 * records a successful nickname change, so that leaving by the back key or the title back button
 * reports RESULT_OK to the caller. Unbinding and choosing the current device also finish the
 * screen with RESULT_OK.
 */
package com.renvenix.golo.talk.channel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.BaseActivity;
import com.renvenix.golo.talk.basic.LoadView;
import com.renvenix.golo.travel.entity.Sn;
import com.renvenix.golo.travel.logic.sn.SnInfoManager;
import com.renvenix.golo.travel.logic.sn.SnLogic;
import com.renvenix.golo.travel.tools.ActivityStackUtils;
import com.renvenix.golo.travel.tools.PropertyListener;
import com.renvenix.golo.travel.tools.Singlton;
import com.renvenix.golo.travel.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class SnDetailActivity extends BaseActivity implements PropertyListener {
    private TextView snUserName;
    private TextView sn_name;
    private Button current_sn;
    private Sn sn;
    private SnLogic snLogic;
    /**
     * Index of this device in SnInfoManager's list as given by the caller; it defaults to 0 when
     * the extra is missing.
     */
    private int position;
    /**
     * Holds the last entered nickname so onMessageReceive can show it once the server confirms the
     * change.
     */
    private String nickname;
    /**
     * Set only after a nickname add or update reports code 0.
     */
    boolean isNeedRefresh = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        snLogic = Singlton.getInstance(SnLogic.class);
        // Falls back to a new SnLogic when the shared one is absent, so the listener registration
        // below always has an object to use.
        if (snLogic == null) {
            snLogic = new SnLogic(context);
            Singlton.setInstance(SnLogic.class);
        }
        // Only these three event IDs are subscribed, and the switch in onMessageReceive handles
        // exactly these.
        snLogic.addListener(this, new int[]{SnLogic.UNBIND_SN, SnLogic.ADD_SN_NICKNAME, SnLogic.UPDATE_SN_NICKNAME});
        sn = (Sn) getIntent().getSerializableExtra("sn");
        position = getIntent().getIntExtra("position", 0);
        // Without a device there is nothing to show, so the screen closes before initViews, which
        // uses sn throughout.
        if (null == sn) {
            showSnake("获取设备错误");
            ActivityStackUtils.finishActivity(this);
            return;
        }
        initViews();
    }

    private void initViews() {
        initWithTitleView(sn.getSn_number(), R.layout.sn_detail_layout);
        findViewById(R.id.user_layout).setOnClickListener(this);
        findViewById(R.id.un_bind).setOnClickListener(this);
        sn_name = (TextView) findViewById(R.id.sn_name);
        current_sn = (Button) findViewById(R.id.current_sn);
        current_sn.setOnClickListener(this);
        snUserName = (TextView) findViewById(R.id.version_update_text);
        if (!StringUtils.isEmpty(sn.getNick_name()))
            snUserName.setText(sn.getNick_name());
        // Devices are compared by serial number, and the set-current button is hidden when this
        // device already is the current one.
        if (sn.getSn_number().equals(Singlton.getInstance(SnInfoManager.class).getCurSn().getSn_number())) {
            current_sn.setVisibility(View.GONE);
        } else {
            current_sn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.un_bind:
                new MaterialDialog.Builder(context).title("提示").content("轱辘智能对讲机解绑后，该对讲机可重新激活继续使用。请确认是否解绑？").negativeText(R.string.cancel).positiveText(R.string.confirm).onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Map<String, String> map = new HashMap<>();
                        map.put("sn", sn.getSn_number());
                        // The loading dialog opened next stays up until the UNBIND_SN message
                        // arrives in onMessageReceive.
                        snLogic.unBindSn(map);
                        showLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG, R.string.submiting);
                    }
                }).show();
                break;
            case R.id.current_sn:
                // A tap when the position already equals the current index does nothing and keeps
                // the screen open. Otherwise the new index is stored and the caller receives the
                // action "set_default_sn".
                if (position != Singlton.getInstance(SnInfoManager.class).getCurSnIndex()) {
                    Singlton.getInstance(SnInfoManager.class).setCurIndex(position);
                    Intent intent = new Intent();
                    intent.putExtra("action", "set_default_sn");
                    setResult(RESULT_OK, intent);
                    ActivityStackUtils.finishActivity(SnDetailActivity.this);
                }

                break;
            case R.id.user_layout:
                //使用者

                new MaterialDialog.Builder(context).title("使用者").input("输入使用者名称", "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                    }
                }).negativeText(R.string.cancel).positiveText(R.string.confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        nickname = dialog.getInputEditText().getText().toString();
                        if (StringUtils.isEmpty(nickname)) {
                            showSnake("不能为空");
                        } else {
                            // A device missing either a fuid or a nickname gets a new remark, and
                            // one with both has its remark updated by fuid.
                            if (StringUtils.isEmpty(sn.getFuid()) || StringUtils.isEmpty(sn.getNick_name())) {
                                sendNewAddMark(nickname);
                            } else {
                                sendUpdateMark(nickname);
                            }
                            showLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG, R.string.submiting);
                        }
                    }
                }).show();

                break;
        }
    }

    @Override
    public void onMessageReceive(Object sender, int eventID, Object... args) {
        if (!(sender instanceof SnLogic)) return;
        // args[0] is the result code, parsed through its string form; 0 means success for all
        // three events.
        int code = Integer.parseInt(String.valueOf(args[0]));
        switch (eventID) {
            case SnLogic.UNBIND_SN:
                closeLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG);
                // On success the contact remark tied to this device is deleted too, and the screen
                // then closes with RESULT_OK so the caller refreshes.
                if (code == 0) {
                    showSnake("解绑成功");
                    //删除联系人
                    sendDelContact();
                    //刷新数据
                    setResult(RESULT_OK);
                    ActivityStackUtils.finishActivity(this);
                } else {
                    showSnake("解绑失败");
                }
                break;

            case SnLogic.UPDATE_SN_NICKNAME:
                closeLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG);
                if (code == 0) {
                    isNeedRefresh = true;
                    snUserName.setText(nickname);
                    showSnake("修改使用者成功");
                } else {
                    showSnake("修改使用者失败");
                }
                break;
            case SnLogic.ADD_SN_NICKNAME:
                closeLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG);
                if (code == 0) {
                    isNeedRefresh = true;
                    snUserName.setText(nickname);
                    showSnake("添加使用者成功");
                } else {
                    showSnake("添加使用者失败");
                }
                break;
        }
    }

    private void sendNewAddMark(String nickname) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sn", sn.getSn_number());
        map.put("nickname", nickname);
        // Marks the remark as belonging to the user's own device.
        map.put("isselfdevice", "1");
        snLogic.addRemark(map);
    }

    private void sendUpdateMark(String nickname) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("fuid", sn.getFuid());
        map.put("nickname", nickname);
        snLogic.updateSnRemark(map);
    }

    private void sendDelContact() {
        Map<String, String> map = new HashMap<String, String>();
        // Needs both the remark's fuid and the device uid, and is sent only after a successful
        // unbind.
        map.put("fuid", sn.getFuid());
        map.put("uid", sn.getSn_uid());
        snLogic.deleteSnRemark(map);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isCall = false;
        // Only the first back event (repeat count 0) is handled here; repeats from a held key and
        // all other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isNeedRefresh) {
                setResult(RESULT_OK);
            }
            ActivityStackUtils.finishActivity(this);
            isCall = true;
        } else {
            isCall = super.onKeyDown(keyCode, event);
        }
        return isCall;
    }

    @Override
    public void onLeftBack(View v) {
        // Same exit rule as the back key: the result is RESULT_OK only when a nickname change
        // succeeded, and is otherwise left unset.
        if (isNeedRefresh) {
            setResult(RESULT_OK);
        }
        ActivityStackUtils.finishActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registered in onCreate before any early finish, so it is removed on every way out.
        snLogic.removeListener(this);
    }
}
