/*
 * Asks the version server about a newer build and passes the reply on as a GET_VERSION event
 * carrying the error number as text and the JSON result.
 */
package com.renvenix.golo.travel.logic.version;

import android.content.Context;

import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.interfaces.BaseInterface;
import com.renvenix.golo.travel.interfaces.GoloInterface;
import com.renvenix.golo.travel.logic.BaseLogic;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateLogic extends BaseLogic {
    public static final String DOWNLOAD_ID_KEY = "download_id";
    public static final String VERSION_NO_KEY = "version_no";
    public static final String APK_CONTENT_KEY = "apk_content";

    public UpdateLogic(Context context) {
        super(context, new GoloInterface(context));
    }

    public static final int GET_VERSION = 0x101;

    /**
     * Download folder under the app root; it ends with a separator, so a file name can be appended
     * directly.
     */
    public static final String APK_PATH = ApplicationConfig.APP_ROOT_PATH + "apk" + File.separator;


    /**
     * 获取升级版本信息
     */
    public void getUpdateVersion() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("vision_no", ApplicationConfig.app_version);
        params.put("app_id", ApplicationConfig.appInfo.app_id);
        // Parameters are fixed apart from the two config values; is_test is always "0".
        params.put("is_test", "0");
        this.getServerJson(ApplicationConfig.appInfo.version_url, params, new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {
            @Override
            public void onResponse(int errorNo, String errorMsg, JSONObject result) {
                // The callback checks nothing: errorNo and result are passed on as received, so
                // listeners must test the code before reading result.
                fireEvent(GET_VERSION, new Object[]{errorNo + "", result});
            }
        });
    }


}
