/*
 * Resets a password, reusing the phone, code and password form from PhoneCodeActivity. The parent
 * validates input and handles the verification-code request and its countdown. This class asks for
 * code type 0 and sends the reset request once validation passes. On success it returns the phone
 * number and new password to the caller and finishes through ActivityStackUtils. Server errors
 * become messages on the loading dialog.
 */
package com.renvenix.golo.talk.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.LoadView;
import com.renvenix.golo.travel.config.ServerReturnCode;
import com.renvenix.golo.travel.logic.login.RegisterLogic;
import com.renvenix.golo.travel.tools.ActivityStackUtils;
import com.renvenix.golo.travel.tools.MD5Util;

import java.util.HashMap;
import java.util.Map;

/**
 * File descripition:忘记密码
 */
public class ForgetPswActivity extends PhoneCodeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.string.forget_psw);
        ((Button) findViewById(R.id.register)).setText(R.string.ok);
        // This must follow initView, which creates registerLogic. It adds the reset event beside
        // the GET_CODE listener that the parent registered.
        registerLogic.addListener(this, RegisterLogic.RESET_PSW);
    }
    @Override
    protected void getCode() {
        super.getCode();
        getVerifyCode(0);
    }
    
    @Override
    protected boolean submit() {
        boolean isSubmit = super.submit();
        if (isSubmit) {
            showLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG, R.string.submiting);
            Map<String, String> params = new HashMap<String, String>();
            params.put("req", phone);
            params.put("verify_code", code);
            // The one entered password fills both pass and confirm_pass, because the form has a
            // single password field.
            params.put("pass", MD5Util.MD5(psw));
            params.put("confirm_pass", MD5Util.MD5(psw));
            registerLogic.resetPsw(params);
        }
        return isSubmit;
    }

    @Override
    public void onMessageReceive(Object sender, int eventID, Object... objects) {
        // The parent handles the GET_CODE reply; this method adds only the reset reply.
        super.onMessageReceive(sender, eventID, objects);
        if(sender instanceof RegisterLogic){
            switch (eventID) {
                case RegisterLogic.RESET_PSW:// 重置密码
                    int code = Integer.parseInt(objects[0].toString());
                    if (code == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("account", phone);
                        intent.putExtra("psw", psw);
                        // LoginActivity reads account and psw from this result for request 100 and
                        // logs in with them.
                        setResult(RESULT_OK, intent);
                        ActivityStackUtils.finishActivity(ForgetPswActivity.this);
                    } else {
                        if (!isHandlerCommonCode(code)) {
                            switch (code) {
                                case ServerReturnCode.CODE_IS_ERROR:
                                    closeLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG, R.string.code_is_error);
                                    return;
                                case ServerReturnCode.VERIFY_CODE_ERR:// 验证码错误
                                    closeLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG, R.string.verifycode_error);
                                    return;
            
                                default:
                                    break;
                            }
                            // Reached only for codes that neither the common handler nor the two
                            // cases above take; objects[1] is then shown as the server's message.
                            closeLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG, objects[1].toString()  );
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

}
