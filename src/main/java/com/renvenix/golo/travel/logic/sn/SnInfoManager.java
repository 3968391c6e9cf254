/*
 * Keeps the list of bound devices (Sn records) for the logged-in user, along with the index of the
 * current one. Both live in a per-user preferences file named after the user id plus sn_info,
 * accessed through SPUtils: the list as JSON array text and the index as an int. getSns loads the
 * list once and caches it in snLists, and setSns rebuilds memory and storage from a JSON array.
 * removeSn rebuilds that array without one number and hands it to setSns. Shown callers obtain the
 * instance through Singlton.getInstance, so SnLogic's calls share one cache.
 */
package com.renvenix.golo.travel.logic.sn;

import android.os.Build;
import android.text.TextUtils;

import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.entity.LoginInfo;
import com.renvenix.golo.travel.entity.Sn;
import com.renvenix.golo.travel.logic.login.UserInfoManager;
import com.renvenix.golo.travel.tools.SPUtils;
import com.renvenix.golo.travel.tools.Singlton;
import com.renvenix.golo.travel.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnInfoManager {

    private final static String SNJSONARRAY = "snjson_array";
    private final static String SNKEY = "snkey";
    private final static String CURINDEX = "curIndex";
    private final static String SN_FILENAME = "sn_info";
    private int userId;
    /**
     * Null until first loaded or set. After that the same list object is cleared and refilled,
     * never replaced.
     */
    private List<Sn> snLists;

    public SnInfoManager() {
        // The user id is read once here, so later login changes do not reach this instance. With
        // no login the id is 0: reads return null or an empty Sn and index writes are skipped.
        LoginInfo loginInfo = Singlton.getInstance(UserInfoManager.class).getLoginInfo();
        userId = loginInfo == null ? 0 : loginInfo.getUserId();
    }

    public void clearMomory() {
        // Removes the whole per-user file, including the current index. The in-memory snLists is
        // left as it is.
        SPUtils.clear(ApplicationConfig.context, userId + SN_FILENAME);
    }

    /**
     * 考虑到存储量不大，采用一次性全部读取
     * 全局获取绑定sn的地方
     * **/
    public List<Sn> getSns() {
        if (userId == 0) {
            return null;
        } else if (snLists != null) {
            return snLists;
        } else if (Build.VERSION.SDK_INT >= 19) {
            try {
                String snArr = (String) SPUtils.get(ApplicationConfig.context, userId + SN_FILENAME,SNJSONARRAY,"");
 				if (!StringUtils.isEmpty(snArr)) {
                    JSONArray jsonArray = new JSONArray(snArr);
                    // setSns parses the stored text and writes the same text back again.
                    setSns(jsonArray);
                    return snLists;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 会依赖于getSns函数调用，所以需要判断为空
     * **/
    public Sn getCurSn() {
        List<Sn> sns = getSns();
        if (sns == null || sns.isEmpty()) {
            // Returns an empty Sn rather than null, so callers can read fields without a null
            // check.
            return new Sn();
        }
        int index = getCurSnIndex();
        // An index past the end is clamped and saved, while a negative one is clamped only for
        // this read. For example, 3 devices with stored index 5 gives index 2, which is written
        // back.
        if (index >= sns.size()) {
            index = sns.size() - 1;
            setCurIndex(index);
        } else if (index < 0) {
            index = 0;
        }
        return sns.get(index);

    }


    /**
     * 获取当前sn在列表中的序号
     * **/
    public int getCurSnIndex() {
        // Defaults to 0 when no index has been stored for this user.
        return (Integer) SPUtils.get(ApplicationConfig.context,
                userId + SN_FILENAME,CURINDEX,0);
    }


    /**
     * 初始化及修改内存中的sn列表,非null时写入sp
     * **/
    public void setSns(JSONArray jsonArray) {
        // Clears the list in place, so lists returned earlier by getSns see the change. A null
        // array leaves the list empty and storage untouched; an empty one is stored as well.
        if (snLists != null) {
            snLists.clear();
        }
        if (userId == 0 || jsonArray == null) {
            return;
        }
        int arrLength = jsonArray.length();
        if (snLists == null) {
            // Created only once; later calls reuse this list after the clear above.
            snLists = new ArrayList<Sn>(arrLength);
        }
        try {
            for (int i = 0; i < arrLength; i++) {
                Sn sn = new Sn();
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                // sn, uid and sim are required, and a missing one throws into the catch below.
                // Entries added before it stay in the list, and storage is not written.
                sn.setSn_number(jsonObj.getString("sn"));
                sn.setSn_uid(jsonObj.getString("uid"));
                sn.setSim_num(jsonObj.getString("sim"));
                sn.setFuid(jsonObj.optString("fuid"));
                if (jsonObj.has("gender")) {
                    sn.setGender(jsonObj.getInt("gender"));
                }
                if (jsonObj.has("nickname") && !StringUtils.isEmpty(jsonObj.optString("nickname"))) {
                    sn.setNick_name(jsonObj.optString("nickname"));
                } else {
                    // A missing or empty nickname gets a fixed placeholder text.
                    sn.setNick_name("未分配");
                }
                snLists.add(sn);
            }
            // Storage is written only after every entry has parsed, so it always holds a fully
            // readable array.
            SPUtils.putCommit(ApplicationConfig.context,
                    userId + SN_FILENAME,SNJSONARRAY,jsonArray.toString());
        } catch (Exception e) {
        }
    }

    /***
     * 删除sn,直接修改内存数据并且重新覆盖当前用户的sp
     * **/
    public void removeSn(String sn_number) {
        if (TextUtils.isEmpty(sn_number)) {
            return;
        }
        List<Sn> sns = getSns();
        if (sns == null || sns.isEmpty()) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for (Sn mySn : sns) {
                // Kept entries are rewritten with sn, uid, sim, fuid, gender and nickname, and
                // setSns replaces memory and storage with them.
                if (!mySn.getSn_number().equals(sn_number)) {
                    JSONObject mySnObj = new JSONObject().put("sn", mySn.getSn_number()).put("uid", mySn.getSn_uid()).put("sim", mySn.getSim_num()).put("fuid", mySn.getFuid()).put("gender", mySn.getGender()).put("nickname", mySn.getNick_name());
                    jsonArray.put(mySnObj);
                }
            }
            setSns(jsonArray);
            // Clamps a current index that now points past the end. For example, with 2 devices
            // left and index 2 it becomes 1; removing the last device stores -1, and getCurSn then
            // returns an empty Sn.
            if(getCurSnIndex() >= jsonArray.length()) {
                setCurIndex(jsonArray.length() - 1);
            }
        } catch (Exception e) {
        }
    }


    /**
     *  设置当前sn的序号
     ***/
    public void setCurIndex(int curIndex) {
        // Without a logged-in user nothing is stored, so getCurSnIndex keeps returning its
        // default.
        if(userId == 0) {
            return;
        }
        SPUtils.putCommit(ApplicationConfig.context, userId + SN_FILENAME, CURINDEX, curIndex);
    }
}
