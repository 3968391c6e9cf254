/*
 * Sends form-encoded HTTP requests through the shared OkHttp client and turns JSON replies into
 * JSONMsg results. Subclasses supply only getRequestUrl, which builds the full URL including any
 * query string. The four public async methods pick GET or POST and one of two private routines,
 * which differ only in whether the callback receives the decoded object or the decoded array. For
 * POST the params also become a form body. Async results reach the caller through
 * HttpResponseEntityCallBack, except for cancelled calls, which get no callback; the sync methods
 * return a JSONMsg or null.
 */
package com.renvenix.golo.travel.interfaces;

import android.content.Context;
import android.text.TextUtils;

import com.renvenix.golo.travel.config.ServerReturnCode;
import com.renvenix.golo.travel.http.HttpMsgCenter;
import com.renvenix.golo.travel.http.JSONMsg;
import com.renvenix.golo.travel.tools.log.L;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseInterface {
    protected String tag = BaseInterface.class.getSimpleName();

    /**
     * The client is taken from HttpMsgCenter when the instance is built, and every request here
     * shares it.
     */
    public OkHttpClient http = HttpMsgCenter.getInstance().getHttpClient();
    public Context context;

    public BaseInterface(Context context) {
        this.context = context;
    }
	
	/**
	 * A GET is sent with no body, so params reach the server only if getRequestUrl puts them into
	 * the URL.
	 */
	public void getServerJson(
			String action,
			Map<String, String> params,
			final HttpResponseEntityCallBack<JSONObject> callBack) {
		requestServerJson(action, HttpMsgCenter.HttpMethod.GET, params, callBack);
	}
	
	public void postServerJson(
			String action,
			Map<String, String> params,
			final HttpResponseEntityCallBack<JSONObject> callBack) {
		requestServerJson(action, HttpMsgCenter.HttpMethod.POST, params, callBack);
	}
	
	public void getServerJsonArray(
			String action,
			Map<String, String> params,
			final HttpResponseEntityCallBack<JSONArray> callBack) {
		requestServerJsonArray(action, HttpMsgCenter.HttpMethod.GET, params, callBack);
	}
	
	public void postServerJsonArray(
			String action,
			Map<String, String> params,
			final HttpResponseEntityCallBack<JSONArray> callBack) {
		requestServerJsonArray(action, HttpMsgCenter.HttpMethod.POST, params, callBack);
	}

    /**
     * Callback arguments by case: an empty action gives REQUEST_EXCEPTION "url is null" at once on
     * the calling thread. A transport failure, or a non-2xx status other than 408, gives
     * REQUEST_EXCEPTION "result is null", and 408 gives TIME_OUT. An unparsable body, or a decode
     * result other than 0, gives REQUEST_EXCEPTION "data decode exception". Otherwise the callback
     * gets the server's code and msg with the decoded object, which is null when data was not a
     * JSON object. All cases but the first arrive on an OkHttp worker thread.
     */
    private void requestServerJson(
            final String action, HttpMsgCenter.HttpMethod method,
            final Map<String, String> params,
            final HttpResponseEntityCallBack<JSONObject> callBack) {
        if (TextUtils.isEmpty(action)) {
            callBack.onResponse(ServerReturnCode.REQUEST_EXCEPTION, "url is null", null);
        } else {
            final String reqUrl = getRequestUrl(method, action, params);
            L.d(tag, "requestServerJson", "url=" + reqUrl);
            L.d(tag, "requestServerJson", "method=" + method);
            L.d(tag, "requestServerJson", "params=" + ((params != null) ? params.toString() : "no params"));

            // Tagging each request with the context lets calls be matched to the context that
            // started them.
            Request.Builder request = new Request.Builder()
                    .tag(context)
                    .url(reqUrl);
            // Without this the request stays a GET; the POST body is built from params by
            // getRequestParams.
            if (method == HttpMsgCenter.HttpMethod.POST)
                request.post(getRequestParams(params));

            http.newCall(request.build()).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A cancelled call is closed and reported to no one, so the caller must not
                    // wait for a callback after cancelling.
                    if (call.isCanceled()) {
                        response.close();
                        return;
                    }
                    if (response.isSuccessful()) {
                        // string() reads the whole body and closes it, so this path needs no
                        // explicit close.
                        String data = response.body().string();
                        L.d(tag, "requestServerJson", "response=" + data);
                        JSONMsg jsonMsg = new JSONMsg();
                        try {
                            // decode returns -1 for the token-lost reply, so that case is reported
                            // as a decode exception after UserInfoManager has already been
                            // notified.
                            if (jsonMsg.decode(new JSONObject(data)) == 0){
                                callBack.onResponse(jsonMsg.getCode(), jsonMsg.getMsg(), jsonMsg.getJsonObject());
                            }else{
								callBack.onResponse(ServerReturnCode.REQUEST_EXCEPTION, "data decode exception", null);
							}
                        } catch (JSONException e) {
                            callBack.onResponse(ServerReturnCode.REQUEST_EXCEPTION, "data decode exception", null);
                        }
                    } else{
						// Closing first does no harm, because code() comes from the status line,
						// not the body.
						response.close();
						if(response.code() == 408)
		            		callBack.onResponse(ServerReturnCode.TIME_OUT,"time out", null);
		            	else
		            		callBack.onResponse(ServerReturnCode.REQUEST_EXCEPTION, "result is null", null);
					}
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    callBack.onResponse(ServerReturnCode.REQUEST_EXCEPTION, "result is null", null);
                }
            });
        }
    }

    /**
     * Same flow as requestServerJson, but the callback gets the decoded JSONArray, which is null
     * when data was an object, a scalar or absent.
     */
    private void requestServerJsonArray(
            final String action, HttpMsgCenter.HttpMethod method,
            final Map<String, String> params,
            final HttpResponseEntityCallBack<JSONArray> callBack) {
        if (TextUtils.isEmpty(action)) {
            callBack.onResponse(ServerReturnCode.REQUEST_EXCEPTION, "url is null", null);
        } else {
            final String reqUrl = getRequestUrl(method, action, params);
            L.d(tag, "requestServerJsonArray", "url=" + reqUrl);
            L.d(tag, "requestServerJsonArray", "method=" + method);
            L.d(tag, "requestServerJsonArray", "params=" + ((params != null) ? params.toString() : "no params"));

            Request.Builder request = new Request.Builder()
                    .tag(context)
                    .url(reqUrl);
            if (method == HttpMsgCenter.HttpMethod.POST)
                request.post(getRequestParams(params));
            http.newCall(request.build()).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (call.isCanceled()) {
                        response.close();
                        return;
                    }
                    if (response.isSuccessful()) {
                        String data = response.body().string();
                        L.d(tag, "requestServerJson", "response=" + data);
                        JSONMsg jsonMsg = new JSONMsg();
                        try {
                            if (jsonMsg.decode(new JSONObject(data)) == 0){
                                callBack.onResponse(jsonMsg.getCode(), jsonMsg.getMsg(), jsonMsg.getJsonArray());
                            }else{
								callBack.onResponse(ServerReturnCode.REQUEST_EXCEPTION, "data decode exception", null);
							}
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

                @Override
                public void onFailure(Call call, IOException e) {
                    callBack.onResponse(ServerReturnCode.REQUEST_EXCEPTION, "result is null", null);
                }
            });
        }
    }

    public JSONMsg syncGetRequestServer(final String action, Map<String, String> params) {
        return syncRequestServer(action, HttpMsgCenter.HttpMethod.GET, params);
    }

    public JSONMsg syncPostRequestServer(final String action, Map<String, String> params) {
        return syncRequestServer(action, HttpMsgCenter.HttpMethod.POST, params);
    }

    /**
     * Blocking: execute() runs the request on the calling thread, so this must not be called from
     * Android's main thread. Returns null for an empty action, a non-2xx status or any exception,
     * including JSON parse errors; otherwise it returns the decoded JSONMsg.
     */
    private JSONMsg syncRequestServer(final String action, HttpMsgCenter.HttpMethod method, final Map<String, String> params) {
        if (TextUtils.isEmpty(action)) {
            return null;
        } else {
            try {
                final String reqUrl = getRequestUrl(method, action, params);
                L.d(tag, "postSyncServer", "url=" + reqUrl);
                L.d(tag, "requestServerJsonArray", "method=" + method);
                L.d(tag, "postSyncServer", "params=" + ((params != null) ? params.toString() : "no params"));

                Request.Builder request = new Request.Builder()
                        .tag(context)
                        .url(reqUrl);
                if (method == HttpMsgCenter.HttpMethod.POST)
                    request.post(getRequestParams(params));
                Response response = http.newCall(request.build()).execute();
                if (response != null && response.isSuccessful()) {
                    JSONMsg jsonMsg = new JSONMsg();
                    // The decode result is ignored, so a token-lost reply comes back as a JSONMsg
                    // whose code is still -1 and whose data fields are unset.
                    jsonMsg.decode(new JSONObject(response.body().string()));
                    return jsonMsg;
                }
                if (response != null)
                    response.close();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Every entry becomes a form field, with null values sent as empty strings; null or empty
     * params give an empty form body rather than null.
     */
    public RequestBody getRequestParams(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null && !params.isEmpty()) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                String value = params.get(key);
                value = (value == null) ? "" : value;
                builder.add(key, value);
            }
        }
        return builder.build();
    }

    /**
     * errorCode is either the server's code or a ServerReturnCode value set locally, and result is
     * null on every local error.
     */
    public interface HttpResponseEntityCallBack<Result> {
        public void onResponse(int errorCode, String msg, Result result);
    }

    /**
     * The methods here call this only with a non-empty action, and the result goes straight to
     * Request.Builder.url, so it must be a complete, valid URL.
     */
    public abstract String getRequestUrl(HttpMsgCenter.HttpMethod method, String action, Map<String, String> params);
}
