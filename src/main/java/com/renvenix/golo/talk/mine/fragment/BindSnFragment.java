/*
 * Binds a device serial number to the user through a verification-code handshake followed by
 * polling. The user types the number, and bind() checks its length and the current user's list,
 * then sends it with a random four-digit code through SnLogic. onMessageReceive handles the
 * BIND_SN reply. On success, startPolling hides the input and, on a timer posted to the main
 * handler, requests the SN list on every other tick for 30 ticks, while each LOAD_SN_LIST reply
 * runs checkBindResult. A match stops polling and shows the success dialog; running out of ticks
 * regenerates the code and offers to show the input again.
 */
package com.renvenix.golo.talk.mine.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.BaseFragment;
import com.renvenix.golo.talk.basic.GoloProgressDialog;
import com.renvenix.golo.talk.view.ClearEditText;
import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.config.ServerReturnCode;
import com.renvenix.golo.travel.entity.Sn;
import com.renvenix.golo.travel.logic.login.UserInfoManager;
import com.renvenix.golo.travel.logic.sn.SnInfoManager;
import com.renvenix.golo.travel.logic.sn.SnLogic;
import com.renvenix.golo.travel.tools.ActivityStackUtils;
import com.renvenix.golo.travel.tools.PropertyListener;
import com.renvenix.golo.travel.tools.Singlton;
import com.renvenix.golo.travel.tools.StringUtils;
import com.renvenix.golo.travel.tools.TextUtils;
import com.renvenix.golo.travel.tools.TimerTaskUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @function 绑定SN
 */
public class BindSnFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener, PropertyListener {
    /**
     * Views taken from the inflated layout by framework ids; code_text shows the code prompt and
     * is the only one of these left visible while polling.
     */
    private TextView code_text;
    private TextView bindBtn;
    private ClearEditText editText;

    private SnLogic snLogic;
    /**
     * randomNum is the four-digit code sent as vcode and shown to the user; sn_number holds the
     * trimmed serial last submitted, which is later searched for in the SN lists.
     */
    private String randomNum;
    private String sn_number;
    /**
     * Milliseconds passed to TimerTaskUtils.startTimer as the polling delay.
     */
    private Long delay = 1 * 1000L;
    /**
     * Counted down from 30, so the list is fetched on the even values 30, 28, … 0, which makes
     * sixteen requests, and reaching 0 ends the round.
     */
    private int allTime = 0;// 剩余轮询秒数

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        view = inflater.inflate(R.layout.bind_sn_fragment, null);
        code_text = (TextView) view.findViewById(android.R.id.text2);
        bindBtn = (TextView) view.findViewById(android.R.id.button1);
        bindBtn.setOnClickListener(this);
        editText = (ClearEditText) view.findViewById(android.R.id.edit);
        editText.setOnEditorActionListener(this);
        snLogic = new SnLogic(getActivity());
        // Subscribes to bind replies and SN list loads, both of which arrive in onMessageReceive.
        snLogic.addListener(this, SnLogic.BIND_SN, SnLogic.LOAD_SN_LIST);
        // A fresh code is generated each time the view is created.
        showRandomNum(true, R.string.bind_vcode_info);
        return view;
    }

    // 显示验证码
    private void showRandomNum(boolean isCreateNewNum, int resId) {
        if (isCreateNewNum) {
            // Math.random() is in [0,1), so this yields 1000 to 9999, always four digits; for
            // example, 0.5 gives 5500.
            randomNum = ((int) (Math.random() * 9000 + 1000)) + "";
        }
        String tipMsg = String.format(getActivity().getString(resId), randomNum);

        // The styled span runs from the start of tipMsg through the code, for example "Code 5500
        // sent" gives "Code 5500", and is passed with black and the dp_32 dimension.
        code_text.setText(TextUtils.getSpannBuilder(ContextCompat.getColor(getActivity(), android.R.color.black), tipMsg,
                (int) getActivity().getResources().getDimension(R.dimen.dp_32), new String[] { tipMsg.substring(0, tipMsg.indexOf(randomNum) + randomNum.length()) }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case android.R.id.button1:
            bind();
            break;
        default:
            break;
        }
    }

    private void bind() {
        sn_number = editText.getText().toString().trim();
        // Rejects empty input and anything shorter than eight characters before checking whether
        // the account already holds this serial.
        if (StringUtils.isEmpty(sn_number)) {
            showSnake(R.string.plear_bind_sn_number);
        } else if (sn_number.length() < 8) {
            showSnake(String.format(getString(R.string.plear_bind_sn_number_8), 8));
        } else if (!checkIsBind()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("vcode", randomNum);
            params.put("sn", sn_number);
            // The button and input stay disabled from here until stopPolling re-enables them,
            // which is the state exitState reports.
            resetState(false);
            GoloProgressDialog.showProgressDialog(getActivity(), String.format(getString(R.string.send_code), sn_number));
            snLogic.bindSn(params);
        } else {
            // 判断界面是否为活动状态
            if (isActive()) {
                showFailDialog(R.string.sn_is_binded, false);
            }
        }
    }

    // 判断界面是否为活动状态
    private boolean isActive() {
        // Dialogs are shown only while this is true, since a missing or finishing activity cannot
        // host them.
        return getActivity() != null && !getActivity().isFinishing();
    }

    // 开启轮询
    public void startPolling() {
        // Closes the progress dialog opened by bind() and swaps the input for the code prompt.
        GoloProgressDialog.dismissProgressDialog(getActivity());
        code_text.setVisibility(View.VISIBLE);
        editText.setVisibility(View.GONE);
        bindBtn.setVisibility(View.GONE);
        try {
            TimerTaskUtils.startTimer(BindSnFragment.class, delay, new TimerTaskUtils.TimerTaskCallBack() {
                @Override
                public void run() {
                    // Tick work is posted to ApplicationConfig.handler, so the views and allTime
                    // are touched from that handler's thread.
                    ApplicationConfig.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The list is refreshed only on even counts, halving the requests; the
                            // reply goes to onMessageReceive, which searches it.
                            if (allTime % 2 == 0) {
                                Map<String, String> params = new HashMap<String, String>();
                                snLogic.getSnList(params);
                            }
                            // When the count runs out without a match, the code is regenerated so
                            // a retry sends a new one, and the refresh dialog restores the input
                            // on confirm.
                            if (allTime == 0) {
                                stopPolling();
                                if (!checkBindResult()) {
                                    randomNum = ((int) (Math.random() * 9000 + 1000)) + "";
                                    // 判断界面是否为活动状态
                                    if (isActive()) {
                                        showFailDialog(R.string.bind_input_dialog_title, true);
                                    }
                                }
                            }
                            allTime--;
                        }
                    });
                }
            });
            allTime = 30;// 轮询30秒
        } catch (Exception e) {
        }
    }

    /**
     * BIND_SN status meaning the server accepted the code request.
     */
    public static final int BIND_SN_SUCCESFUL = 0;// 绑定sn成功

    // 停止轮询
    public void stopPolling() {
        GoloProgressDialog.dismissProgressDialog(getActivity());
        TimerTaskUtils.stopTimer(BindSnFragment.class);
        // Resets the counter, re-enables the button and input, and changes the button label to
        // activate_connector.
        allTime = 0;
        resetState(true);
        bindBtn.setText(R.string.activate_connector);
    }

    @Override
    public void onMessageReceive(Object sender, int type, Object... values) {
        if (sender instanceof SnLogic) {
            switch (type) {
            case SnLogic.LOAD_SN_LIST:
                // values[0] carries the status, parsed from its string form, so a non-numeric
                // value throws NumberFormatException.
                int load_code = Integer.parseInt(values[0].toString());
                // Only a zero status means the list loaded, so only then is it searched for the
                // submitted serial.
                if (load_code == 0) {
                    checkBindResult();
                }
                break;
            case SnLogic.BIND_SN:
                // 获得返回status值
                int code = Integer.parseInt(values[0].toString());
                // Success and SN_AGENCY_PROTECTED start polling; every other status stops polling,
                // which re-enables the input, and shows a dialog.
                switch (code) {
                case BIND_SN_SUCCESFUL:
                    // 轮询
                    startPolling();
                    // 重新显示验证码
                    showRandomNum(false, R.string.bind_vcode_send_suc_info);
                    break;
                // This already-bound case uses the i_know button and has no cancel button.
                case ServerReturnCode.SN_IS_BINDED:
                    // 停止轮询
                    stopPolling();
                    // 判断界面是否为活动状态
                    if (isActive()) {
                        showFailDialog(R.string.sn_is_binded, R.string.i_know, false);
                    }
                    break;
                case ServerReturnCode.NOT_FOUND_DEVICE:
                    // 停止轮询
                    stopPolling();
                    // 判断界面是否为活动状态
                    if (isActive()) {
                        showFailDialog(R.string.not_found_device, false);
                    }
                    break;
                case ServerReturnCode.BIND_NO_LINE:
                    // 停止轮询
                    stopPolling();
                    // 判断界面是否为活动状态
                    if (isActive()) {
                        showFailDialog(R.string.sn_offline, false);
                    }
                    break;
                // Unlike the other failures, this case starts polling anyway, so the bind can
                // still complete while the dialog is shown.
                case ServerReturnCode.SN_AGENCY_PROTECTED:
                    // 轮询
                    startPolling();
                    // 判断界面是否为活动状态
                    if (isActive()) {
                        showFailDialog(R.string.sn_agency_protected, false);
                    }
                    break;
                default:
                    // 停止轮询
                    stopPolling();
                    // 判断界面是否为活动状态
                    if (isActive()) {
                        showFailDialog(R.string.bind_fail, false);
                    }
                    break;
                }
                break;
            default:
                break;
            }
        }
    }

    // 重置绑定按钮和编辑框
    private void resetState(boolean isClickable) {
        // Setting clickable to false both blocks taps and marks the fragment busy for exitState.
        bindBtn.setClickable(isClickable);
        editText.setEnabled(isClickable);
    }

    // 验证是否已经重复绑定过的sn
    private boolean checkIsBind() {
        // Compares against the serials in UserInfoManager, so an already bound serial is refused
        // before any request is sent.
        List<Sn> sns = Singlton.getInstance(UserInfoManager.class).getSns();
        if (sns != null && !sns.isEmpty()) {
            for (Sn sn : sns) {
                if (sn.getSn_number().equals(sn_number)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 校验绑定是否成功
    private boolean checkBindResult() {
        // Searches the list held by SnInfoManager; a match stops polling and opens the success
        // dialog here, so callers need not do either.
        List<Sn> sns = Singlton.getInstance(SnInfoManager.class).getSns();
        if (sns != null && !sns.isEmpty()) {
            for (Sn sn : sns) {
                if (sn.getSn_number().equals(sn_number)) {
                    stopPolling();
                    successfulHanlder();
                    return true;
                }
            }
        }
        return false;
    }

    // 绑定成功
    void successfulHanlder() {
        // The activity is captured now because the dialog callback runs later.
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing())
            return;

        // Confirming sets RESULT_OK on the captured activity and closes it through
        // ActivityStackUtils.
        new MaterialDialog.Builder(getActivity()).content(R.string.bind_succ).positiveText(R.string.confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                activity.setResult(Activity.RESULT_OK);
                ActivityStackUtils.finishActivity(activity);
            }
        }).show();
    }

    // 绑定进行中（按钮不可点击）时返回true
    public boolean exitState() {
        // True between a bind submission and the next stopPolling.
        return !bindBtn.isClickable();
    }

    // 展现错误dialog
    @SuppressLint("ResourceAsColor")
    private void showFailDialog(int resId, final boolean isRefresh) {
        new MaterialDialog.Builder(getActivity()).content(getResources().getString(resId)).negativeText(R.string.cancel).positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Confirming restores the input and hides the code prompt only when
                        // isRefresh is set; cancel leaves the view as it is.
                        if (isRefresh) {
                            code_text.setVisibility(View.GONE);
                            editText.setVisibility(View.VISIBLE);
                            bindBtn.setVisibility(View.VISIBLE);
                        }
                    }
                }).show();

    }

    /**
     * Variant with a caller-chosen single button and no cancel button.
     */
    private void showFailDialog(int resId, int resBtn, final boolean isRefresh) {
        new MaterialDialog.Builder(getActivity()).content(getResources().getString(resId)).positiveText(resBtn).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (isRefresh) {
                    code_text.setVisibility(View.GONE);
                    editText.setVisibility(View.VISIBLE);
                    bindBtn.setVisibility(View.VISIBLE);
                }
            }
        }).show();

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's done action submits the same way the bind button does.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            bind();
            return true;
        } else {
            return false;
        }
    }

    public void showSnake(int resId) {
        showSnake(getString(resId));
    }

    public void showSnake(String res) {
        // Anchored to the root view saved in onCreateView, so it must run after that method.
        Snackbar.make(view, res, Snackbar.LENGTH_SHORT).show();
    }
}
