/*
 * Sends server requests through a replaceable BaseInterface after checking that the network is
 * reachable, and, as a PropertyObservable, is the base for logic classes that report their results
 * as events. Each async method either forwards to the interface, which answers through the
 * callback, or answers the callback at once with NET_WORK_FAIL when offline. The sync methods
 * return the interface's JSONMsg directly and use the callback only for the offline case.
 */
package com.renvenix.golo.travel.logic;

import android.content.Context;

import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.config.ServerReturnCode;
import com.renvenix.golo.travel.http.JSONMsg;
import com.renvenix.golo.travel.interfaces.BaseInterface;
import com.renvenix.golo.travel.tools.NetWorkUtils;
import com.renvenix.golo.travel.tools.PropertyObservable;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseLogic extends PropertyObservable
{
	private static String tag = BaseLogic.class.getSimpleName();

	/**
	 * Target of every request; while it is null, each request method returns without calling the
	 * callback, and the sync ones return null.
	 */
	protected BaseInterface baseInterface;


	public BaseLogic(Context mContext,BaseInterface baseInterface)
	{
		this.baseInterface = baseInterface;
	}

	public void setBaseInterface(BaseInterface baseInterface)
	{
		this.baseInterface = baseInterface;
	}

	public BaseInterface getBaseInterface()
	{
		return this.baseInterface;
	}


	public void onDestory() {

	}

	/**
	 * When offline, the callback runs immediately on the calling thread with null content, before
	 * this method returns, instead of going through the interface.
	 */
	public void getServerJson(final String action, final Map<String, String> params,
                              BaseInterface.HttpResponseEntityCallBack<JSONObject> cb) {
		if(this.baseInterface != null)
		{
			if(netWorkState())
			{
				baseInterface.getServerJson(action, params, cb);
			}
			else
			{
				cb.onResponse(ServerReturnCode.NET_WORK_FAIL, "network fail", null);
			}

		}
	}

	public void postServerJson(final String action, final Map<String, String> params,
                               BaseInterface.HttpResponseEntityCallBack<JSONObject> cb) {
		if(this.baseInterface != null)
		{
			if(netWorkState())
			{
				baseInterface.postServerJson(action, params, cb);
			}
			else
			{
				cb.onResponse(ServerReturnCode.NET_WORK_FAIL, "network fail", null);
			}

		}
	}

	public void getServerJsonArray(final String action, final Map<String, String> params,
                                   BaseInterface.HttpResponseEntityCallBack<JSONArray> cb) {
		if(this.baseInterface != null)
		{
			if(netWorkState())
			{
				baseInterface.getServerJsonArray(action, params, cb);
			}
			else
			{
				cb.onResponse(ServerReturnCode.NET_WORK_FAIL, "network fail", null);
			}
		}
	}

	public void postServerJsonArray(final String action, final Map<String, String> params,
                                    BaseInterface.HttpResponseEntityCallBack<JSONArray> cb) {
		if(this.baseInterface != null)
		{
			if(netWorkState())
			{
				baseInterface.postServerJsonArray(action, params, cb);
			}
			else
			{
				cb.onResponse(ServerReturnCode.NET_WORK_FAIL, "network fail", null);
			}

		}
	}

	/**
	 * Returns null when there is no interface or no network; cb is called only in the offline
	 * case, never with the server reply.
	 */
	public JSONMsg syncGetRequestServer(final String action, final Map<String, String> params,
                                        BaseInterface.HttpResponseEntityCallBack<String> cb)
	{
		JSONMsg json = null;
		if(this.baseInterface != null)
		{
			if(netWorkState())
			{
				json = baseInterface.syncGetRequestServer(action, params);
			}
			else
			{
				cb.onResponse(ServerReturnCode.NET_WORK_FAIL, "network fail", null);
			}
		}
		return json;
	}

	public JSONMsg syncPostRequestServer(final String action, final Map<String, String> params,
                                         BaseInterface.HttpResponseEntityCallBack<String> cb)
	{
		JSONMsg json = null;
		if(this.baseInterface != null)
		{
			if(netWorkState())
			{
				json = baseInterface.syncPostRequestServer(action, params);
			}
			else
			{
				cb.onResponse(ServerReturnCode.NET_WORK_FAIL, "network fail", null);
			}
		}
		return json;
	}

	/**
	 * Checks the application-wide context from ApplicationConfig, not the Context passed to the
	 * constructor.
	 */
	private boolean netWorkState()
	{
		return NetWorkUtils.isNetworkAccessiable(ApplicationConfig.context);
	}
}
