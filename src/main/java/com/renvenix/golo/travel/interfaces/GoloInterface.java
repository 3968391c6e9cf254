/*
 * Builds signed request URLs for the server configured in ApplicationConfig.appInfo and adds a
 * multipart image upload. getRequestUrl collects the action, the user id, app_id, ver and the
 * caller's params into a map, which SignUtils.getSign signs with the login token. It then writes
 * app_id, sign, ver, user_id when logged in, and GET params into the query string. POST params are
 * signed here but sent in the form body built by BaseInterface.
 */
package com.renvenix.golo.travel.interfaces;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.config.ServerReturnCode;
import com.renvenix.golo.travel.entity.LoginInfo;
import com.renvenix.golo.travel.http.HttpMsgCenter;
import com.renvenix.golo.travel.http.JSONMsg;
import com.renvenix.golo.travel.logic.login.UserInfoManager;
import com.renvenix.golo.travel.tools.SignUtils;
import com.renvenix.golo.travel.tools.Singlton;
import com.renvenix.golo.travel.tools.log.L;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1. golo集成的接口
 * 2. 自定义的签名规则
 */
public class GoloInterface extends BaseInterface {
    public GoloInterface(Context context) {
        super(context);
    }

    @Override
    public String getRequestUrl(HttpMsgCenter.HttpMethod method, String action, Map<String, String> params) {
        String resultUrl = null;
        if (!TextUtils.isEmpty(action)) {
            // Login state is read on every call, so URLs built before and after login carry
            // different user_id and sign values.
            UserInfoManager userInfoManager = Singlton.getInstance(UserInfoManager.class);
            LoginInfo loginInfo = userInfoManager.getLoginInfo();
            Map<String, String> signMap = new HashMap<>();
            // For a full URL ending in "?action=user.get", only "user.get" is signed; a plain
            // action like "user.get" is signed as it is.
            if (action.contains("?action=")) {
                String[] endStr = action.split("\\?action=");
                signMap.put("action", endStr[1]);
            } else {
                signMap.put("action", action);
            }
            if (loginInfo != null && loginInfo.getUserId() != 0) {
                signMap.put("user_id", String.valueOf(loginInfo.getUserId()));
            }
            signMap.put("app_id", ApplicationConfig.appInfo.app_id);
            signMap.put("ver", "5.3.4");
            if (params != null) {
                // putAll runs last, so a param named action, user_id, app_id or ver replaces the
                // value set above in the signed map.
                signMap.putAll(params);
            }
            // Without a login the token passed to getSign is ""; with a LoginInfo it is
            // loginInfo.token as stored, which may be null.
            String token = "";
            if (loginInfo != null) {
                token = loginInfo.token;
            }
            String sign = SignUtils.getSign(token, signMap);
            // Query parameter order follows HashMap iteration, so it can differ between runs.
            HashMap<String, String> allParams = new HashMap<>();
            allParams.put("app_id", ApplicationConfig.appInfo.app_id);
            allParams.put("sign", sign);
            if (loginInfo != null && loginInfo.getUserId() != 0) {
                allParams.put("user_id", String.valueOf(loginInfo.getUserId()));
            }
            allParams.put("ver", "5.3.4");
            // POST params stay out of the URL, though they were still included in the signature
            // above.
            if (method == HttpMsgCenter.HttpMethod.GET && params != null) {
                allParams.putAll(params);
            }
            StringBuilder sb = new StringBuilder();
            Set<Map.Entry<String, String>> sets = allParams.entrySet();
            for (Map.Entry<String, String> entry : sets) {
                // Values are URL-encoded with Uri.encode, but keys are appended raw.
                sb.append(entry.getKey() + "=" + Uri.encode(entry.getValue()) + "&");
            }
            // An action containing "http:" or "https:" is treated as a complete URL, so parameters
            // are appended with "&". Otherwise, for root "R" and action "x.y", the result is
            // "R/?action=x.y&app_id=…&sign=…". allParams always holds app_id, sign and ver, so sb
            // is never empty and deleteCharAt only drops the trailing "&".
            if (action.contains("http:") || action.contains("https:")) {
                resultUrl = new StringBuffer(action).append("&").append(sb.deleteCharAt(sb.length() - 1)).toString();
            } else {
                resultUrl = new StringBuffer(ApplicationConfig.appInfo.golo_server_root_path).append("/?action=").append(action).append("&").append(sb.deleteCharAt(sb.length() - 1)).toString();
            }
        }
        return resultUrl;
    }

    /**
     * Uploads the file at path as form part "pic" with media type image/png, whatever the file's
     * real type. A missing file is reported on the calling thread as REQUEST_EXCEPTION. The URL is
     * signed with an empty param map, so only action, user_id, app_id and ver enter the signature.
     */
    public void postUpload(final String action, String path, final HttpResponseEntityCallBack<JSONObject> callBack) {
        File file = new File(path);
        if (!file.exists()) {
            callBack.onResponse(ServerReturnCode.REQUEST_EXCEPTION, "result is null", null);
        } else {
            RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("pic", file.getName(), RequestBody.create(MediaType.parse("image/png"), file))
                    .build();
            String reqUrl = getRequestUrl(HttpMsgCenter.HttpMethod.POST, action, new HashMap<String, String>());
            Request request = new Request.Builder()
                    .url(reqUrl)
                    .post(requestBody)
                    .build();
            Call call = http.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callBack.onResponse(ServerReturnCode.REQUEST_EXCEPTION, "result is null", null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // As in BaseInterface, a cancelled call gets no callback.
                    if (call.isCanceled()) {
                        response.close();
                        return;
                    }
                    if (response.isSuccessful()) {
                        String data = response.body().string();
                        L.d(tag, "requestServerJson", "response=" + data);
                        JSONMsg jsonMsg = new JSONMsg();
                        try {
                            // The decode result is not checked, so on a token-lost reply the
                            // callback still gets code -1, a null msg and a null object.
                            jsonMsg.decode(new JSONObject(data));
                            callBack.onResponse(jsonMsg.getCode(), jsonMsg.getMsg(), jsonMsg.getJsonObject());
                        } catch (JSONException e) {
                            callBack.onResponse(ServerReturnCode.REQUEST_EXCEPTION, "data decode exception", null);
                        }
                    } else {
                        response.close();
                        if (response.code() == 408)
                            callBack.onResponse(ServerReturnCode.TIME_OUT, "time out", null);
                        else
                            callBack.onResponse(ServerReturnCode.REQUEST_EXCEPTION, "result is null", null);
                    }
                }
            });
        }
    }
}
