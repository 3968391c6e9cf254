/*
 * Keeps a local list of the user's saved Wi-Fi networks in step with the server. Each request
 * method posts the caller's parameter map, and its callback edits wifiBeans only when errorNo is
 * 0, then fires its own event with errorNo as a string. getVisiableWifi rebuilds the list from the
 * reply, addNetWork appends the new entry, and deleteNetWork and updateNetWork find their entry by
 * the numeric "id" parameter. Listeners read wifiBeans after the event, as the payload carries
 * only the code.
 */
package com.renvenix.golo.travel.logic.wifi;

import android.annotation.SuppressLint;
import android.content.Context;

import com.renvenix.golo.travel.config.InterfaceConfig;
import com.renvenix.golo.travel.entity.WifiBean;
import com.renvenix.golo.travel.interfaces.BaseInterface;
import com.renvenix.golo.travel.interfaces.GoloZInterface;
import com.renvenix.golo.travel.logic.BaseLogic;
import com.renvenix.golo.travel.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wifi Logic
 */
public class WifiLogic extends BaseLogic {

    /**
     * 点击右侧按钮
     */
    public final static int RIGHT_BUTTON_CLICK = 0x00;

    /**
     * 添加用户wifi名称返回
     */
    public final static int ADD_USER_WIFI = 0x01;


    /**
     * 获取用户wifi名称列表
     */
    public final static int GET_VISIABLE_WIFI = 0x02;

    /**
     * 删除用户wifi
     */
    public final static int DELETE_USER_WIFI = 0x03;


    /**
     * 修改用户wifi
     */
    public final static int UPDATE_USER_WIFI = 0x04;


    /**
     * Local cache, changed only after successful server replies. getVisiableWifi replaces it.
     */
    public List<WifiBean> wifiBeans;

    /**
     * The field has no initializer, so this always creates a fresh, empty list for each instance.
     */
    public WifiLogic(Context context) {
        super(context, new GoloZInterface(context));
        if (wifiBeans == null) {
            wifiBeans = new ArrayList<WifiBean>();
        }
    }

    public void addNetWork(final Map<String, String> params) {
        // params must hold name and password; the reply supplies the id through decodeWifi, and
        // the request's name and password replace the decoded ones, so a reply with id 12 for a
        // request naming Home adds entry 12, Home.
        postServerJson(InterfaceConfig.ADD_USER_WIFI, params, new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {
            @Override
            public void onResponse(int errorNo, String errorMsg, JSONObject result) {
                if (errorNo == 0 && result != null) {
                    WifiBean wifiBean = decodeWifi(result);
                    if (wifiBean != null) {
                        wifiBean.setName(params.get("name"));
                        wifiBean.setPassword(params.get("password"));
                        wifiBeans.add(wifiBean);
                    }
                }
                fireEvent(ADD_USER_WIFI, new Object[]{errorNo + ""});
            }
        });
    }

    public void getVisiableWifi(final Map<String, String> params) {
        postServerJsonArray(InterfaceConfig.GET_USER_WIFIS, params, new BaseInterface.HttpResponseEntityCallBack<JSONArray>() {
            @Override
            public void onResponse(int errorNo, String errorMsg, JSONArray result) {
                // A failed call or an empty array keeps the old list, so this path never empties
                // the cache.
                if (errorNo == 0 && result != null && result.length() > 0) {
                    // One answer at a time, as two lists asked for together may answer on two threads.
                    synchronized (WifiLogic.this) {
                        wifiBeans.clear();
                        // If an element is not a JSON object the loop stops there, leaving the
                        // entries decoded before it in the list.
                        try {
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject jsonObject = result.getJSONObject(i);
                                WifiBean wifiBean = decodeWifi(jsonObject);
                                if (wifiBean != null) {
                                    wifiBeans.add(wifiBean);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                fireEvent(GET_VISIABLE_WIFI, new Object[]{errorNo + ""});
            }
        });
    }

    @SuppressLint("NewApi")
    public void deleteNetWork(final Map<String, String> params) {
        postServerJson(InterfaceConfig.DELETE_USER_WIFI, params, new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {
            @Override
            public void onResponse(int errorNo, String errorMsg, JSONObject result) {
                // The id parameter is parsed as an int and compared with each entry; only the
                // first match is removed, and the break stops the loop at the shifted index. With
                // ids 3, 8, 11 and id "8", index 1 goes and 3, 11 remain; no match leaves the list
                // as is.
                if (errorNo == 0 && wifiBeans != null && !wifiBeans.isEmpty()) {
                    for (int i = 0; i < wifiBeans.size(); i++) {
                        int id = wifiBeans.get(i).getId();
                        if (id == Integer.parseInt(params.get("id"))) {
                            wifiBeans.remove(i);
                            break;
                        }
                    }
                }
                fireEvent(DELETE_USER_WIFI, new Object[]{errorNo + ""});
            }
        });
    }


    /**
     * 修改用户wifi
     *
     * @param params 请求参数，含id、name和password
     */
    public void updateNetWork(final Map<String, String> params) {
        postServerJson(InterfaceConfig.UPDATE_USER_WIFI, params, new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {
            @Override
            public void onResponse(int errorNo, String errorMsg, JSONObject result) {
                // Same lookup as deleteNetWork; the first entry with the matching id takes name
                // and password from params, and its id never changes.
                if (errorNo == 0 && wifiBeans != null && !wifiBeans.isEmpty()) {
                    for (int i = 0; i < wifiBeans.size(); i++) {
                        int id = wifiBeans.get(i).getId();
                        if (id == Integer.parseInt(params.get("id"))) {
                            wifiBeans.get(i).setName(params.get("name"));
                            wifiBeans.get(i).setPassword(params.get("password"));
                            break;
                        }
                    }
                }
                fireEvent(UPDATE_USER_WIFI, new Object[]{errorNo + ""});
            }
        });
    }

    private WifiBean decodeWifi(JSONObject jsonObject) {
        // A null object gives null, which the callers skip.
        if (jsonObject == null) {
            return null;
        }
        WifiBean wifiBean = new WifiBean();
        // Only id, name and password are read; parseInt throws if the decoded id is not a whole
        // number, which ends the calling callback before its event fires.
        wifiBean.setId(Integer.parseInt(StringUtils.decodeJsonString(jsonObject, "id")));
        wifiBean.setName(StringUtils.decodeJsonString(jsonObject, "name"));
        wifiBean.setPassword(StringUtils.decodeJsonString(jsonObject, "password"));
        return wifiBean;
    }
}
