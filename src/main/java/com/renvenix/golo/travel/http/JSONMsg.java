/*
 * Decodes a server reply of the form {code, msg, data} into fields that callers read after decode
 * returns. The data member lands in at most one of jsonObject, jsonArray or data, depending on its
 * JSON type. A lost-session code is turned into an event on UserInfoManager instead of a decoded
 * result.
 */
package com.renvenix.golo.travel.http;

import com.renvenix.golo.travel.config.ServerReturnCode;
import com.renvenix.golo.travel.logic.login.UserInfoManager;
import com.renvenix.golo.travel.tools.Singlton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONMsg {

	/**
	 * Stays -1 when decode returns early, so a caller that ignores the return value sees -1.
	 */
	private int code = -1;

	private String msg;

	private String data;

	private JSONObject jsonObject;

	private JSONArray jsonArray;

	public final static String RESPONSE_CODE = "code";

	public final static String RESPONSE_MSG = "msg";
	public final static String RESPONSE_DATA = "data";
	public static final int ERROR_CODE_SUCC = 0;
	private int stateCode;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public JSONArray getJsonArray() {
		return jsonArray;
	}

	public void setJsonArray(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}

	public int getStateCode() {
		return stateCode;
	}

	public void setStateCode(int stateCode) {
		this.stateCode = stateCode;
	}

	/**
	 * Returns 0 after decoding, and -1 for a null reply or the token-lost code; a missing or
	 * non-numeric code throws JSONException.
	 */
	public int decode(JSONObject result) throws JSONException {
		if (result == null)
			return -1;

		// 10003: the session is no longer valid, notify the user manager
		if (ServerReturnCode.TOKEN_LOSE == result.getInt(RESPONSE_CODE)) {
		    Singlton.getInstance(UserInfoManager.class).fireEvent(UserInfoManager.TOKEN_LOSE);
			return -1;
		}
		code = result.getInt(RESPONSE_CODE);
		if (result.has(RESPONSE_MSG)) {
			msg = result.getString(RESPONSE_MSG);
		}
		// The string values "null", "" and "[]" leave all three data fields unset, as does any
		// type not tested below, such as a Double.
		if (result.has(RESPONSE_DATA) && !result.get(RESPONSE_DATA).equals("null")
				&& !result.get(RESPONSE_DATA).equals("")
				&& !result.get(RESPONSE_DATA).equals("[]")) {
			
			if(result.get(RESPONSE_DATA) instanceof JSONObject){
				jsonObject = result.getJSONObject(RESPONSE_DATA);
			}else if(result.get(RESPONSE_DATA) instanceof JSONArray){
				jsonArray = result.getJSONArray(RESPONSE_DATA);
			}else if(result.get(RESPONSE_DATA) instanceof String){
				data = result.getString(RESPONSE_DATA);
			}else if(result.get(RESPONSE_DATA) instanceof Integer){
				data = result.getString(RESPONSE_DATA);
			}else if(result.get(RESPONSE_DATA) instanceof Boolean){
				data = result.getString(RESPONSE_DATA);
			}
		}

		return 0;
	}

}
