/*
 * Uploads a file to Qiniu storage in two steps. First, a pool thread asks the app's token service
 * for an upload token and domain over OkHttp. Then the Qiniu UploadManager puts the file and
 * reports the outcome through QiniuCallBack. The singleton builds one UploadManager lazily, using
 * a fixed zone when a custom upload host is configured. Token-phase callbacks run on OkHttp's
 * threads, not the caller's.
 */
package com.renvenix.golo.travel.tools.qiniu;

import com.renvenix.golo.travel.config.ApplicationConfig;
import android.util.Log;

import com.renvenix.golo.travel.tools.ThreadPoolManager;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class QiniuUploadManager {

    private String TAG = QiniuUploadManager.class.getSimpleName();
    /**
     * Set to true to log the token response, the token, the domain and the resulting URL.
     */
    private boolean isPrint  = false;
    private static QiniuUploadManager instance;

    /**
     * Thread pool obtained under this class's name; every token request starts on it.
     */
    private ThreadPoolManager mThreadPoolManager = ThreadPoolManager
            .getInstance(QiniuUploadManager.class.getSimpleName());

    /**
     * Built on the first uploadPhoto and then reused, so the zone chosen at that moment stays for
     * the life of the singleton.
     */
    private UploadManager uploadManager;

    private OkHttpClient httpClient = new OkHttpClient();



    private QiniuUploadManager(){
    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static QiniuUploadManager getInstance(){

        if (instance == null) {
            synchronized (QiniuUploadManager.class) {
                if (instance == null) {
                    instance = new QiniuUploadManager();
                        }
                    }
        }

        return instance;
    }

    /**
     * 从文件路径上传文件
     * @param uploadFilePath
     * @param callback
     */
    public void uploadFile(String uploadFilePath,final QiniuCallBack callback){
        // Delegates to the File overload; with a null callback nothing is uploaded.
        File file = new File(uploadFilePath);
        uploadFile(file,callback);
    }

    /**
     * 仅带回调的方法
     *
     * @param file
     */
    public void uploadFile(final File file, final QiniuCallBack callback) {
        // A null callback skips the whole upload, since every result is reported through it.
        if (callback != null) {
            mThreadPoolManager.startTaskThread(new Runnable() {

                @Override
                public void run() {
                    // httpClient is already set by its initializer, so this rebuilds it only if it
                    // was cleared.
                    if (httpClient == null) {
                        httpClient = new OkHttpClient();
                    }
                    // FORCE_NETWORK bypasses any HTTP cache, so each upload gets a fresh token;
                    // the URL is qiniu_server followed by the fixed PHP path.
                    Request request = new Request.Builder()
                            .cacheControl(CacheControl.FORCE_NETWORK)
                            .url(QiniuConstant.makeUrl(ApplicationConfig.appInfo.qiniu_server,
                                    QiniuConstant.QUICK_START_IMAGE_DEMO_PATH)).build();
                    // enqueue returns at once; the pool thread only issues the request, and the
                    // response arrives on an OkHttp thread.
                    httpClient.newCall(request).enqueue(new Callback() {
                        public void onResponse(Call call,
                                               Response response) throws IOException {
                            try {
                                if (response.isSuccessful()) {
                                    // Expects a JSON body with string fields uptoken and domain.
                                    // Bad JSON, a missing field, or any exception thrown by
                                    // uploadPhoto or startUpload inside this try is reported as
                                    // QINIU_PARSE_TOKEN_FAILED.
                                    JSONObject jsonData = new JSONObject(response.body().string());
                                    if(isPrint){
                                        Log.v(TAG,"response="+jsonData.toString());
                                    }
                                    String uploadToken = jsonData.getString("uptoken");
                                    String domain = jsonData.getString("domain");
                                    uploadPhoto(file, uploadToken, domain,callback);
                                } else {
                                    // A non-success status closes the body and reports
                                    // QINIU_GET_TOKEN_FAILED, the same code onFailure uses for
                                    // network errors.
                                    response.close();
                                    callback.uploadFailed(QiniuConstant.QINIU_GET_TOKEN_FAILED);
                                }
                            } catch (Exception e) {
                                callback.uploadFailed(QiniuConstant.QINIU_PARSE_TOKEN_FAILED);

                            }
                        }

                        public void onFailure(Call call, IOException exception) {

                            callback.uploadFailed(QiniuConstant.QINIU_GET_TOKEN_FAILED);

                        }
                    });

                }
            });
        }

    }
    /**
     * Entry point for callers that already hold a token and domain; it skips the token request.
     */
    public void uploadPhoto(String uploadFilePath,String uploadToken,String domain,final QiniuCallBack callback){
        File file = new File(uploadFilePath);
        uploadPhoto(file,uploadToken,domain,callback);
    }
    /**
     * 上传文件
     * @param uploadFile
     * @param uploadToken
     * @param domain
     * @param callback
     */
    public void uploadPhoto(File uploadFile,String uploadToken,final String domain,final QiniuCallBack callback){
        if(uploadManager == null) {
            // A null qiniu_upload_host falls back to the SDK's Zone.zone1; otherwise the same host
            // serves as both service addresses of a FixedZone.
            String host = ApplicationConfig.appInfo.qiniu_upload_host;
            uploadManager = new UploadManager(new Configuration.Builder()
                    .zone(host == null ? Zone.zone1 : new FixedZone(new ServiceAddress(host), new ServiceAddress(host))).build());
        }
        if(isPrint){
            Log.v(TAG,"uploadToken="+uploadToken +" ,domain="+ domain);
        }
        if(callback != null){
            // startUpload fires only once a token is in hand, so token failures arrive without any
            // preceding startUpload.
            callback.startUpload();
        }
        // A null key leaves naming to the server, which returns the stored key in the response
        // JSON read below.
        uploadManager.put(uploadFile, null, uploadToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo respInfo,
                                         JSONObject jsonData) {
                        if (respInfo.isOK()) {
                            try {
                                if(isPrint){
                                    Log.v(TAG,"jsonData=" + jsonData);
                                }
                                String fileKey = jsonData.getString("key");
                                // Example: domain d and key k give the URL d/k.
                                String imageUrl = domain + "/" + fileKey;

                                if(isPrint) {
                                    Log.v(TAG, "imageUrl=" + imageUrl);
                                }
                                if(callback != null) {
                                    callback.uploadSuccess(imageUrl);
                                }
                            } catch (JSONException e) {
                                if(callback != null) {
                                    callback.uploadFailed(QiniuConstant.QINIU_UPLOAD_PARSE_FAILED);
                                }
                            }
                        } else {
                            // Failure causes are tested in the order cancelled, network broken,
                            // server error; anything else is reported as QINIU_UPLOAD_FAILED.
                            if(respInfo.isCancelled()){
                                if(callback != null) {
                                    callback.uploadFailed(QiniuConstant.QINIU_CANCEL_UPLOAD);
                                }
                            }else if(respInfo.isNetworkBroken()){
                                if(callback != null) {
                                    callback.uploadFailed(QiniuConstant.QINIU_UPLOAD_NETWORK_BROKEN);
                                }

                            }else if(respInfo.isServerError()){
                                if(callback != null) {
                                    callback.uploadFailed(QiniuConstant.QINIU_UPLOAD_SERVER_ERROR);
                                }
                            }else{
                                if(callback != null) {
                                    callback.uploadFailed(QiniuConstant.QINIU_UPLOAD_FAILED);
                                }
                            }
                        }
                    }
                }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            public void progress(String key, double percent) {
                                if(callback != null) {
                                    callback.uploadProcess(percent);
                                }
                            }
                        }, new UpCancellationSignal() {
                    public boolean isCancelled() {
                        // The SDK asks this during the upload; returning true ends it with a
                        // cancelled response, which is reported as QINIU_CANCEL_UPLOAD.
                        return callback.cancelUpload();
                    }
                }));
    }
}
