/*
 * Handles profile changes: uploading an avatar, changing the password and changing basic info.
 * Each reports its result through fireEvent under its own event id. A successful avatar upload and
 * a successful name change also update the login JSON held by the shared UserInfoManager, so the
 * locally stored profile follows the server.
 */
package com.renvenix.golo.travel.logic.mine;

import com.renvenix.golo.travel.config.ApplicationConfig;
import android.content.Context;

import com.renvenix.golo.travel.interfaces.BaseInterface;
import com.renvenix.golo.travel.interfaces.GoloInterface;
import com.renvenix.golo.travel.logic.BaseLogic;
import com.renvenix.golo.travel.logic.login.UserInfoManager;
import com.renvenix.golo.travel.tools.Singlton;
import com.renvenix.golo.travel.tools.StringUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalLogic extends BaseLogic {
    /**
     * Holds the GoloInterface given to the superclass, kept with its own type for the upload call
     * that postServerJson does not cover.
     */
    private GoloInterface goloInterface;
    public static final int MODIFY_PSW =257;
    public static final int CHANGE_NICKNAME =262;
    public static final int CHANGE_HEAD_IMG =263;
    public static final int GET_VERSION  =265;

    public PersonalLogic(Context context){
        super(context, new GoloInterface(context));
        // The cast matches the GoloInterface built in the super call above.
        goloInterface=(GoloInterface) getBaseInterface();
    }

    /**上传头像到服务器,获取下载地址**/
    public void setUserHead(String pic) {
        // The upload target comes from the configured appInfo, and pic is passed to postUpload as
        // given.
        goloInterface.postUpload(ApplicationConfig.appInfo.avatar_upload_url,
                                 pic,
                                 new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {
                                 @Override
                                 public void onResponse(int responseCode, String errmsg, JSONObject responseBody) {
                                     // result stays empty unless a non-empty thumb is returned.
                                     // For example, code 0 with a body lacking thumb fires {"suc",
                                     // ""}, and any non-zero code or null body fires only {"fal"}.
                                     String result = "";
                                     if(responseCode == 0 && responseBody != null) {
                                         try {
                                             if(responseBody.has("thumb") &&
                                                     !StringUtils.isEmpty(responseBody.getString("thumb"))) {
                                                 result = responseBody.getString("thumb");
                                                 // The thumb URL is written into the stored user
                                                 // object as face_url before the success event fires.
                                                 Singlton.getInstance(UserInfoManager.class).setUserFace(result);
                                             }
                                         } catch (JSONException e) {
                                             e.printStackTrace();
                                         }
                                         fireEvent(CHANGE_HEAD_IMG, new Object[]{"suc",result});
                                     } else {
                                      fireEvent(CHANGE_HEAD_IMG, new Object[]{"fal"});
                                     }
                                 }
                             });
    }

    /**修改密码**/
    public void modifyPsw(final Map<String, String> params) {
        postServerJson("userinfo.set_password", params, new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {
            @Override
            public void onResponse(int responseCode, String errmsg, JSONObject responseBody) {
                // Only the response code is sent, with no message, unlike the other events in this
                // class.
                fireEvent(MODIFY_PSW, new Object[]{""+responseCode});
            }
        });
    }

    /***修改基本信息***/
    public void modifyBaseInfo(final Map<String, String> params) {
        postServerJson("userinfo.set_base", params, new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {
            @Override
            public void onResponse(int responseCode, String errmsg, JSONObject responseBody) {
                if(responseCode == 0) {
                    // Only the name parameter is mirrored locally as the nickname. Other base
                    // fields change on the server alone.
                    if(params.containsKey("name")) {
                        Singlton.getInstance(UserInfoManager.class).
                                setNickName(params.get("name").toString());
                    }
                }
                // Every base-info change reports under CHANGE_NICKNAME, whether or not a name was
                // sent.
                fireEvent(CHANGE_NICKNAME, new Object[]{String.valueOf(responseCode),errmsg});
            }
        });
    }
}
