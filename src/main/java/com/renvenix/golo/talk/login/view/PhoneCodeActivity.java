/*
 * Base screen for flows that need a phone number, an SMS verification code and a new password on
 * one shared form layout. Subclasses call initView from onCreate and override getCode to pick a
 * code type for getVerifyCode. They also extend submit, which validates all three fields and stops
 * the countdown. A successful GET_CODE reply from RegisterLogic starts a countdown on the get-code
 * label. While it runs, the label's tag is non-null so further taps on it do nothing, and the
 * phone field stays disabled. stopPolling restores all of this and also runs on destroy.
 */
package com.renvenix.golo.talk.login.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.BaseActivity;
import com.renvenix.golo.talk.basic.LoadView;
import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.config.ServerReturnCode;
import com.renvenix.golo.travel.logic.login.RegisterLogic;
import com.renvenix.golo.travel.tools.PropertyListener;
import com.renvenix.golo.travel.tools.StringUtils;
import com.renvenix.golo.travel.tools.TimerTaskUtils;
import com.renvenix.golo.travel.tools.WindowUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * File descripition:获取手机动态密码基础类
 */
public class PhoneCodeActivity extends BaseActivity implements PropertyListener {

    EditText phoneEdit, codeEdit, pswEdit;
    TextView phoneError, codeError, pswError;
    TextView getCodeText;
    /**
     * Interval given to TimerTaskUtils.startTimer for each countdown tick.
     */
    private int delay = 1000;
    /**
     * Countdown value shown on the get-code label; it counts down to 0 and stopPolling resets it
     * to 60.
     */
    private int allTime = 60;

    RegisterLogic registerLogic;
    /**
     * Set from the fields by getVerifyCode and submit so subclasses can read the last values read.
     * code and psw are set only by submit.
     */
    String phone, code, psw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must be called before any other method here, since it creates registerLogic and looks up
     * every view the rest of the class uses.
     */
    protected void initView(int title) {
        initWithTitleView(title, R.layout.activity_register);
        registerLogic = new RegisterLogic(this);
        registerLogic.addListener(this, RegisterLogic.GET_CODE);
        phoneEdit = (EditText) findViewById(R.id.phone);
        codeEdit = (EditText) findViewById(R.id.code);
        pswEdit = (EditText) findViewById(R.id.psw);
        phoneError = (TextView) findViewById(R.id.phone_error);
        codeError = (TextView) findViewById(R.id.code_error);
        pswError = (TextView) findViewById(R.id.psw_error);
        getCodeText = (TextView) findViewById(R.id.get_code);
        getCodeText.setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each of the three watchers clears its error once text appears and restores the
                // empty-field message when the field is emptied. Format and length are checked
                // only on submit or on a code request.
                if (s != null && s.length() > 0) {
                    phoneError.setText("");
                } else {
                    phoneError.setText(R.string.phone_is_not_null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    codeError.setText("");
                } else {
                    codeError.setText(R.string.code_is_not_null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        pswEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    pswError.setText("");
                } else {
                    pswError.setText(R.string.password_length_last_6);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.get_code:
                // A non-null tag means a countdown is running, so the tap is ignored until
                // stopPolling clears it.
                if (v.getTag() == null) {
                    getCode();
                }
                break;
            case R.id.register:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Empty hook; subclasses override it to call getVerifyCode with their code type.
     */
    protected void getCode() {
    }

    /**
     * 获取验证码
     *
     * @param type 验证码类型，0：重置密码
     */
    protected void getVerifyCode(int type) {
        phone = phoneEdit.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            phoneEdit.requestFocus();
            phoneError.setVisibility(View.VISIBLE);
            phoneError.setText(R.string.phone_is_not_null);
        } else if (!StringUtils.isMobileNumber(phone)) {
            phoneEdit.requestFocus();
            phoneError.setVisibility(View.VISIBLE);
            phoneError.setText(R.string.phone_format_error);
        } else {
            showLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG, R.string.get_coding);
            Map<String, String> params = new HashMap<String, String>();
            params.put("req_info", phone);
            params.put("lan", "zh");
            // Type 3 sends is_check 1 and every other type sends is_check 2, and the type itself
            // goes out as isres. For the reset flow, type 0 gives is_check 2 and isres 0.
            if (type == 3) {
                params.put("is_check", "1");
            } else {
                params.put("is_check", "2");
            }
            params.put("isres", String.valueOf(type));
            registerLogic.getCode(params);

        }
    }

    protected boolean submit() {
        // Validation order is empty phone, phone format, empty code, then a password shorter than
        // 6 characters. The first failure sets focus and an error and returns false. For example,
        // a valid phone, code 1234 and password abc returns false and leaves the countdown
        // running. Only full success stops the countdown and returns true.
        boolean isSubmit = false;
        phone = phoneEdit.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            phoneEdit.requestFocus();
            phoneError.setVisibility(View.VISIBLE);
            phoneError.setText(R.string.phone_is_not_null);
        } else {
            code = codeEdit.getText().toString();
            if (!StringUtils.isMobileNumber(phone)) {
                phoneEdit.requestFocus();
                phoneError.setVisibility(View.VISIBLE);
                phoneError.setText(R.string.phone_format_error);
            } else if (StringUtils.isEmpty(code)) {
                codeEdit.requestFocus();
                codeError.setVisibility(View.VISIBLE);
                codeError.setText(R.string.code_is_not_null);
            } else {
                psw = pswEdit.getText().toString();
                if (psw.length() < 6) {
                    pswEdit.requestFocus();
                    pswError.setVisibility(View.VISIBLE);
                    pswError.setText(R.string.password_length_last_6);
                } else {
                    stopPolling();
                    isSubmit = true;
                }
            }
        }
        return isSubmit;
    }

    @Override
    public void onMessageReceive(Object sender, int eventID, Object... objects) {
        if(sender instanceof RegisterLogic){
            switch (eventID) {
                case RegisterLogic.GET_CODE:// 获取验证码
                    // Success closes the dialog, starts the countdown and opens the keyboard on
                    // the code field. A failure not taken by isHandlerCommonCode gets a set
                    // message for each of the two known codes, and otherwise the server text in
                    // objects[1].
                    int code = Integer.parseInt(objects[0].toString());
                    if (code == 0) {
                        closeLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG);
                        startPolling();
                        WindowUtils.showKeyboard(codeEdit);
                    } else {
                        if (!isHandlerCommonCode(code)) {
                            switch (code) {
                                case ServerReturnCode.PHONE_UNBIND_ERROR:
                                    closeLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG, R.string.no_bind);
                                    break;
            
                                case ServerReturnCode.ALREADY_REGISTERED:// 用户已存在
                                    closeLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG, R.string.already_registered);
                                    break;
            
                                default:
                                    closeLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG, objects[1].toString());
                                    break;
                            }
                        }
                    }
                    
                    
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 开始轮询
     */
    public void startPolling() {
        // Any non-null tag works as the running flag that onClick reads. The phone field is locked
        // so the number cannot change while a code is pending.
        getCodeText.setTag(new byte[0]);
        phoneEdit.setEnabled(false);
        codeEdit.requestFocus();
        try {
            TimerTaskUtils.startTimer(PhoneCodeActivity.class, delay, new TimerTaskUtils.TimerTaskCallBack() {
                @Override
                public void run() {
                    // Each tick's work is posted through ApplicationConfig.handler, so the label
                    // update and the counter change run there rather than in the timer callback.
                    ApplicationConfig.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The label shows the value before it is decremented, so it reads 60,
                            // 59 and on down to 0. The tick that shows 0 then calls stopPolling,
                            // which makes 61 ticks in all.
                            getCodeText.setText(allTime + "");
                            if (allTime == 0) {
                                stopPolling();
                                return;
                            }
                            allTime--;
                        }
                    });
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * 结束轮询
     */
    public void stopPolling() {
        // Resets the phone field, counter, label and tag and stops the timer keyed by this class.
        // It runs from a successful submit, from the countdown reaching 0 and from onDestroy.
        phoneEdit.setEnabled(true);
        allTime = 60;
        getCodeText.setText(R.string.get_code);
        getCodeText.setTag(null);
        TimerTaskUtils.stopTimer(PhoneCodeActivity.class);
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPolling();
    }


}
