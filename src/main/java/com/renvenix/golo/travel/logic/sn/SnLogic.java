/*
 * Sends device-binding requests through GoloZInterface: loading the bound list, binding in two
 * variants, unbinding, and adding, updating or deleting a device remark. Each callback reports
 * through fireEvent with the response code as a string only. Successful loads, unbinds and remark
 * changes also update the shared SnInfoManager, so the cached list follows the server. bindSn also
 * checks that cached list first, so a number already bound there is refused without a request.
 */
package com.renvenix.golo.travel.logic.sn;

import android.content.Context;

import com.renvenix.golo.travel.config.InterfaceConfig;
import com.renvenix.golo.travel.config.ServerReturnCode;
import com.renvenix.golo.travel.entity.Sn;
import com.renvenix.golo.travel.interfaces.BaseInterface;
import com.renvenix.golo.travel.interfaces.GoloZInterface;
import com.renvenix.golo.travel.logic.BaseLogic;
import com.renvenix.golo.travel.tools.Singlton;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SnLogic extends BaseLogic{
    /**
     * Event ids that listeners match against the id passed to fireEvent. deleteSnRemark reuses
     * UPDATE_SN_NICKNAME.
     */
    public final static int  LOAD_SN_LIST =1;
    public final static int  BIND_SN =2;
    public final static int  UNBIND_SN =3;
    public final static int  MODIFY_GENDER_SN =4;
    public final static int  GET_ISONLINE_STATE =5;
    public final static int  BIND_SN_REFRESH =6;
    public final static int  UPDATE_SN_NICKNAME =7;
    public final static int  ADD_SN_NICKNAME =8;




    public SnLogic(Context context) {
        super(context, new GoloZInterface(context));
    }

        /**
     * 加载sn码列表
     * **/
    public void getSnList(final Map<String, String> params) {
        // The body is parsed as a JSON array because setSns expects one entry per bound device.
        postServerJsonArray("getbindinginfowithcontactremark", params, new BaseInterface.HttpResponseEntityCallBack<JSONArray>() {
            @Override
            public void onResponse(int responseCode, String errmsg, JSONArray responseBody) {
                if(responseCode == 0) {
                    SnInfoManager snInfoManager=Singlton.getInstance(SnInfoManager.class);
                    // Replaces the cached list and its stored copy. A null body leaves the list
                    // cleared, since setSns clears it before checking for null.
                    snInfoManager.setSns(responseBody);
                }
                fireEvent(LOAD_SN_LIST, new Object[]{String.valueOf(responseCode)});
            }
        });
    }

    /**
     * 绑定sn码
     * **/
    public void bindSn(final Map<String, String> params) {
        List<Sn> mysns = Singlton.getInstance(SnInfoManager.class).getSns();
        // The duplicate check uses only the local cache. When it is empty or not yet loaded, the
        // request is always sent.
        if (mysns != null && !mysns.isEmpty()) {
            for (Sn sn : mysns) {
                if (sn.getSn_number().equals(params.get("sn"))) {
                    // The duplicate is reported with a local code, and no request is made.
                    fireEvent(BIND_SN, new Object[]{String.valueOf(ServerReturnCode.SN_IS_BINDED)});
                    return;
                }
            }
        }
        postServerJson(InterfaceConfig.BIND_SN, params, new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {
            @Override
            public void onResponse(int responseCode, String errmsg, JSONObject responseBody) {
                // A successful bind does not add the device to the cached list. It appears there
                // after the next getSnList.
                fireEvent(BIND_SN, new Object[]{"" + responseCode});
             }
        });
    }

    /**
     * 绑定sn码——升级后
     * **/
    public void bindSnNew(final Map<String, String> params) {
        // This variant skips the local duplicate check and reports under the same BIND_SN id as
        // bindSn.
        postServerJson("userbindingcheckreseller", params, new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {

            @Override
            public void onResponse(int responseCode, String errmsg, JSONObject responseObj) {

                fireEvent(BIND_SN, new Object[]{"" + responseCode});
            }
        });
    }

    /**
     * 解绑sn码
     * **/
    public void unBindSn(final Map<String, String> params) {
        postServerJson("userunbinding", params, new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {
            @Override
            public void onResponse(int responseCode, String errmsg, JSONObject responseBody) {
                if(responseCode == 0) {
                    String sn_number = params.get("sn");
                    // On success the device is removed from memory and storage, and the current
                    // index is clamped to the shorter list.
                    Singlton.getInstance(SnInfoManager.class).removeSn(sn_number);
                }
                fireEvent(UNBIND_SN, new Object[]{""+responseCode});
            }
        });
    }

    /**
     * 添加备注
     **/
    public void addRemark(final Map<String, String> params) {
        postServerJson("newaddusercontact", params, new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {
            @Override
            public void onResponse(int responseCode, String errmsg, JSONObject responseBody) {
                if (responseCode == 0) {
                    // The nickname changes only on the cached Sn object. The stored array keeps
                    // the old name until setSns or removeSn rewrites it from memory.
                    List<Sn> mysns = Singlton.getInstance(SnInfoManager.class).getSns();
                    if (mysns != null && !mysns.isEmpty()) {
                        for (Sn sn : mysns) {
                            // Requires sn and nickname in params. Only the first matching device
                            // is renamed.
                            if (sn.getSn_number().equals(params.get("sn").toString())) {
                                sn.setNick_name(params.get("nickname").toString());
                                break;
                            }
                        }
                    }
                }
                fireEvent(ADD_SN_NICKNAME, new Object[]{""+responseCode});
            }
        });
    }

    /**
     * 更新备注
     **/
    public void updateSnRemark(final Map<String, String> params) {
        // The sn key is removed from the caller's map before posting, so the server receives the
        // remaining parameters only and the caller's map loses that key. The number is kept here
        // for matching in the callback.
        final String sn_number = params.remove("sn");
        postServerJson("newupdateusercontact", params, new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {
            @Override
            public void onResponse(int responseCode, String errmsg, JSONObject responseBody) {
                if(responseCode == 0) {
                    List<Sn> mysns = Singlton.getInstance(SnInfoManager.class).getSns();
                    if(mysns != null && !mysns.isEmpty()) {
                        for(Sn sn : mysns) {
                            if(sn.getSn_number().equals(sn_number)) {
                                // As in addRemark, only the cached object is renamed, and storage
                                // is rewritten only by a later setSns or removeSn.
                                sn.setNick_name(params.get("nickname").toString());
                                break;
                            }
                        }
                    }
                }
                fireEvent(UPDATE_SN_NICKNAME, new Object[]{""+responseCode});
            }
        });
    }


    /**
     * 删除备注
     * **/
    public void deleteSnRemark(Map<String, String> params) {
        postServerJson("newdeleteusercontact",params, new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {
            @Override
            public void onResponse(int responseCode, String errmsg, JSONObject responseBody) {
                // Reports under UPDATE_SN_NICKNAME and leaves the cached nickname unchanged, even
                // on success.
                fireEvent(UPDATE_SN_NICKNAME, new Object[]{""+responseCode});
            }
        });
    }


    public void modifyGender(final Map<String, String> params) {
    }

    public void getSnLatLng(final Map<String, String> params) {
    }

    public void getSnIsOnline(final Map<String, String> params) {
    }

}
