/*
 * Sends a login request and reports the outcome as a single LOGIN event whose data is the response
 * code as a string plus a message. On code 0 it first checks that the response has a non-empty
 * token and a user object with a non-empty user_id. If either is missing, it fires an error code
 * instead and stops. Otherwise it stores the whole response through the shared UserInfoManager and
 * records the request's login_key as the account shown on the login screen.
 */
package com.renvenix.golo.travel.logic.login;

import android.content.Context;

import com.renvenix.golo.travel.config.ServerReturnCode;
import com.renvenix.golo.travel.interfaces.BaseInterface;
import com.renvenix.golo.travel.interfaces.GoloInterface;
import com.renvenix.golo.travel.logic.BaseLogic;
import com.renvenix.golo.travel.tools.Singlton;
import com.renvenix.golo.travel.tools.StringUtils;

import java.util.Map;

import org.json.JSONObject;

public class LoginLogic extends BaseLogic {

    public final static int LOGIN =1;

    public LoginLogic(Context context) {
        super(context, new GoloInterface(context));
    }

    public void login(final Map<String, String> params) {
        postServerJson("passport_service.login", params, new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {
            @Override
            public void onResponse(int responseCode, String errmsg, JSONObject responseBody) {
                if(responseCode == 0) { // 如果业务返回失败，则不必管token和userId了
                    String token = responseBody.optString("token");
                    // A success code with no token is turned into a local failure, so listeners
                    // never see code 0 without stored login data.
                    if (StringUtils.isEmpty(token)) {
                        fireEvent(LOGIN, new Object[]{String.valueOf(ServerReturnCode.LOGIN_TOKEN_ERROR),"login token is null"});
                        return;
                    }
                    JSONObject user = responseBody.optJSONObject("user");
                    // user_id is checked here only as a non-empty string, while
                    // UserInfoManager.checkIsLogin later reads it with optInt and rejects 0, so a
                    // non-numeric id passes here but fails that check.
                    if (user == null || StringUtils.isEmpty(user.optString("user_id"))) {
                        fireEvent(LOGIN, new Object[]{String.valueOf(ServerReturnCode.LOGIN_USERID_ERROR),"login userId is null"});
                        return;
                    }
                    // The response is saved before the event fires, so a listener reacting to code
                    // 0 can already read the new login from UserInfoManager.
                    Singlton.getInstance(UserInfoManager.class).saveLoginInfo(responseBody);
                    Singlton.getInstance(UserInfoManager.class).setShowAccount(params.get("login_key"));
                }
                // For a non-zero code the server's errmsg is passed through unchanged. For a
                // successful login the event carries "0" and whatever errmsg the callback
                // received.
                fireEvent(LOGIN, new Object[]{String.valueOf(responseCode),errmsg});
            }
        });
    }
}
