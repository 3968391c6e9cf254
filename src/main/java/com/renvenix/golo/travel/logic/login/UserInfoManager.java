/*
 * Holds the logged-in user's server response, made of a token and a user object. It caches that
 * response in memory and persists it in default shared preferences under login_content, passing
 * the package name and the JSON text to SignatureTool.encryptString. saveLoginInfo updates both
 * the cache and storage and rebuilds the LoginInfo object, and getLoginInfoJson lazily reloads the
 * response from storage for checkIsLogin, getLoginInfo and the profile setters. setUserFace and
 * setNickName edit the user object inside that JSON and save it again, while cleanToken drops the
 * caches and blanks the stored value. The display account lives in the same preferences under a
 * separate plain key.
 */
package com.renvenix.golo.travel.logic.login;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.entity.LoginInfo;
import com.renvenix.golo.travel.entity.Sn;
import com.renvenix.golo.travel.entity.UserInfo;
import com.renvenix.golo.travel.tools.PropertyObservable;
import com.renvenix.golo.travel.tools.ReflectUtils;
import com.renvenix.golo.travel.tools.SignatureTool;
import com.renvenix.golo.travel.tools.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoManager  extends PropertyObservable {

    public static final int TOKEN_LOSE = 1;
    private static final String CONTENT = "login_content";

    private LoginInfo loginInfo;
    /**
     * Cached full login response. Once loaded it is reused until saveLoginInfo replaces it or
     * cleanToken clears it.
     */
    private JSONObject localLoginJson;
    /**
     * Cached user object, filled on first read and cleared only by cleanToken.
     */
    private JSONObject localUserJson;

    public SharedPreferences getLoginInfoPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationConfig.context);
    }

    /**保存登录时用户返回信息**/
    public void saveLoginInfo(JSONObject jsobj) {
        if(jsobj != null) {
            try {
                // The cache is set before encryption, so if encryption or the commit throws,
                // memory holds the new response while storage keeps the old one.
                localLoginJson = jsobj;
                String userInfoContent = SignatureTool.encryptString(ApplicationConfig.packageName, jsobj.toString());
                getLoginInfoPreferences().edit().putString(CONTENT, userInfoContent).commit();
                // loginInfo is reset because createLoginInfoObj fills fields only while the object
                // reports itself empty. Without this reset an earlier token and user would survive
                // a new login.
                loginInfo = null;
                createLoginInfoObj(localLoginJson);
            } catch (Exception e) {
            }
        }
    }

    /**检查是否登录**/
    public Boolean checkIsLogin() {
        // A login counts only with a non-empty token and a user whose user_id reads as a non-zero
        // int. For example, user_id "abc" gives optInt 0 and returns false.
        JSONObject logJson = getLoginInfoJson();
        if(logJson == null) {
            return false;
        }
        String tokenStr = logJson.optString("token");
        if(StringUtils.isEmpty(tokenStr)) {
            return false;
        }
        JSONObject user = logJson.optJSONObject("user");
        if(user == null || user.optInt("user_id") == 0) {
            return false;
        }

        try {
            // The LoginInfo object is built only after the checks pass, so getLoginInfo can reuse
            // it without another read from storage.
            createLoginInfoObj(logJson);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * The token is read from localLoginJson and the user from the argument. Every shown caller
     * passes the same object as localLoginJson, so both come from one response.
     */
    private synchronized void createLoginInfoObj(JSONObject json) throws JSONException {
        if(json == null) {
            return;
        }
        if(loginInfo == null) {
            loginInfo = new LoginInfo();
        }
        if(loginInfo.isLoginInfoNull()) {
            loginInfo.token = localLoginJson.optString("token");
            try {
                // A failed reflection mapping is only printed and leaves userInfo unset, while the
                // token is still filled in.
                loginInfo.userInfo = ReflectUtils.json2Object(json.optJSONObject("user"), UserInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**获取登录信息的json**/
    private JSONObject getLoginInfoJson() {
        if(localLoginJson == null) {
             SharedPreferences sp = getLoginInfoPreferences();
             if(sp.contains(CONTENT)) {
                 // After cleanToken the stored value is an empty string, so this path leaves the
                 // cache null and the user counts as logged out.
                 String userContent = getLoginInfoPreferences().getString(CONTENT, "");
                 if(!StringUtils.isEmpty(userContent)) {
                     try {
                         localLoginJson = new JSONObject(SignatureTool.decryptString(ApplicationConfig.packageName, userContent));
                     } catch (Exception e) {
                         e.printStackTrace();
                         // A value that cannot be decrypted or parsed yields null without being
                         // cached, so every later call tries to decode it again.
                         return null;
                     }
                 }
             }
        }
        return localLoginJson;
    }

    /**获取用户信息的json**/
    private JSONObject getUserJson() {
        if(localUserJson == null) {
            JSONObject logJson = getLoginInfoJson();
            if(logJson != null) {
                localUserJson = logJson.optJSONObject("user");
            }
        }
        return localUserJson;
    }

    /**获取用户信息**/
    public LoginInfo getLoginInfo() {
        // Rebuilds from the response, read from storage when not cached yet. With no stored login,
        // saveLoginInfo(null) does nothing and null may be returned.
        if(loginInfo == null || loginInfo.isLoginInfoNull()) {
            this.saveLoginInfo(getLoginInfoJson());
        }
        return loginInfo;
    }

    /**设置用户头像**/
    public void setUserFace(String faceUrl) {
        if(StringUtils.isEmpty(faceUrl)) {
            return;
        }
        // With no stored login json is null. The resulting NullPointerException, like a missing
        // user object, is caught below and nothing is saved.
        JSONObject json = getLoginInfoJson();
        try {
            json.getJSONObject("user").put("face_url", faceUrl);
            // Saving the same edited object re-encrypts the whole response and rebuilds LoginInfo,
            // so the new face_url reaches both memory and storage.
            saveLoginInfo(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like setUserFace, but writes nick_name. Empty names are ignored, and without a stored
     * login nothing changes.
     */
    public void setNickName(String nickName) {
        if (StringUtils.isEmpty(nickName)) {
            return;
        }
        JSONObject json = getLoginInfoJson();
        try {
            json.getJSONObject("user").put("nick_name", nickName);
            saveLoginInfo(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void saveNewJsonObject(String key, String value) {
        JSONObject json = getLoginInfoJson();
        if(json == null) {
        }
    }

    private void saveNewJsonArray(String key, JSONArray arr) {
        JSONObject json = getLoginInfoJson();
        if(json == null) {
        }
    }

    public void cleanToken() {
        loginInfo = null;
        localUserJson = null;
        localLoginJson = null;
        // The stored value is overwritten with an empty string rather than removed, and
        // getLoginInfoJson treats that as no login. The userName display key is not touched.
        getLoginInfoPreferences().edit().putString(CONTENT, "").commit();
    }

    /**
     * 获取登录界面的用户名
     * **/
    public String getShowAccount() {
       // Kept outside the encrypted login data, so the last account name survives cleanToken and
       // can prefill the login screen.
       return getLoginInfoPreferences().getString("userName","");
    }

    /**
     * 写入需要显示的登录的用户名
     * **/
    public void setShowAccount(String account) {
        if (StringUtils.isEmpty(account)) {
            return;
        }
        // An empty account is skipped above, so an earlier saved name is never blanked by a
        // missing request parameter.
        getLoginInfoPreferences().edit().putString("userName", account).commit();
    }

    public List<Sn> getSns() {
        return null;
    }

    public void setSns(JSONArray array) {

    }

    public Sn getCurSn() {
        return null;
    }
}
