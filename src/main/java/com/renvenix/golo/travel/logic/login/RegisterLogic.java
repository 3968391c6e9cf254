/*
 * Wraps three account requests: sending a verification code, registering and resetting a password.
 * Each one reports its result through fireEvent as the response code string plus the server
 * message, under GET_CODE, REGISTER or RESET_PSW. Only a successful registration changes local
 * state: it stores the response as the login data in the shared UserInfoManager and records the
 * display account, so the user is treated as logged in straight after registering.
 */
package com.renvenix.golo.travel.logic.login;

import android.content.Context;

import com.renvenix.golo.travel.interfaces.BaseInterface;
import com.renvenix.golo.travel.interfaces.GoloInterface;
import com.renvenix.golo.travel.logic.BaseLogic;
import com.renvenix.golo.travel.tools.Singlton;

import java.util.Map;

import org.json.JSONObject;

public class RegisterLogic  extends BaseLogic {

    /**
     * Event ids are distinct only within this class; listeners tell them apart by the id passed to
     * fireEvent.
     */
    public final static int GET_CODE=1;
    public final static int REGISTER=2;
    public final static int RESET_PSW=3;

    public RegisterLogic(Context context) {
        super(context, new GoloInterface(context));
    }

    /**获取验证码**/
    public void getCode(final Map<String, String> params) {
        postServerJson("verifycode.req_send_code", params, new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {
            @Override
            public void onResponse(int responseCode, String errmsg, JSONObject responseBody) {
              // Fired for every outcome. No local state is touched, so a code request never
              // affects the stored login.
              fireEvent(GET_CODE, new Object[]{String.valueOf(responseCode),errmsg});
           }
        });
    }

    /**
     * 注册
     * **/
    public void register(final Map<String, String> params) {
        postServerJson("passport_service.register", params, new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {
            @Override
            public void onResponse(int responseCode, String errmsg, JSONObject responseBody) {
                if(responseCode == 0) {
                    // Unlike LoginLogic, the response is saved without checking for a token or
                    // user_id. A response lacking them is stored, and checkIsLogin later reports
                    // it as not logged in.
                    Singlton.getInstance(UserInfoManager.class).saveLoginInfo(responseBody);
                    // The loginKey from the request becomes the account shown on the login
                    // screen.
                    Singlton.getInstance(UserInfoManager.class).setShowAccount(params.get("loginKey"));
                }
                // Fired after any saving, so on code 0 listeners already see the stored login.
                fireEvent(REGISTER, new Object[]{String.valueOf(responseCode),errmsg});
            }
        });
    }

    /**忘记密码**/
    public void resetPsw(final Map<String, String> params) {
        postServerJson("passport_service.reset_pass", params, new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {
            @Override
            public void onResponse(int responseCode, String errmsg, JSONObject responseBody) {
                // A password reset only reports its code. The stored login and display account are
                // left as they were.
                fireEvent(RESET_PSW, new Object[]{String.valueOf(responseCode),errmsg});
            }
        });
    }

}
