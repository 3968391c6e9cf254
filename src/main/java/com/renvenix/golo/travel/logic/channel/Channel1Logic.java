/*
 * Sends create and search requests for visitor channels through GoloZInterface and reports each
 * reply as an event keyed by CREATE_CHANNEL or SEARCH_CHANNEL, with the result code turned into a
 * string.
 */
package com.renvenix.golo.travel.logic.channel;

import android.content.Context;

import com.renvenix.golo.travel.interfaces.BaseInterface;
import com.renvenix.golo.travel.interfaces.GoloZInterface;
import com.renvenix.golo.travel.logic.BaseLogic;

import java.util.Map;

import org.json.JSONObject;

public class Channel1Logic extends BaseLogic{

	/**创建频道*/
	public static final int CREATE_CHANNEL = 1;
	/**搜索频道*/
	public static final int SEARCH_CHANNEL = 2;

	public Channel1Logic(Context mContext) {
		super(mContext, new GoloZInterface(mContext));
	}

	/**
	 * 创建频道
	 */
	public void createChannel(final Map<String, String> params)
	{
		postServerJson("createvisitortalk",params,new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {

			@Override
			public void onResponse(int code, String message, JSONObject content) {
				// tid stays empty when there is no content, as in the offline reply; optString
				// also gives an empty string when the key is absent.
				String tid = "";
				if(content != null)
				{
					tid = content.optString("tid");
				}
				// talkname and auth are echoed from the caller's own map, not taken from the
				// server reply.
				String talkName = params.get("talkname");
				String auth = params.get("auth");
				fireEvent(CREATE_CHANNEL, String.valueOf(code), message, tid,talkName,auth);
			}
		});
	}

	/**
	 * 搜索频道
	 */
	public void searchChannel(final Map<String, String> params)
	{
		getServerJson("searchvisitortalk",params,new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {

			@Override
			public void onResponse(int code, String message, JSONObject content) {
				String tid = "";
				if(content != null)
				{
					tid = content.optString("tid");
				}
				fireEvent(SEARCH_CHANNEL, String.valueOf(code), message, tid);
			}
		});
	}
}
