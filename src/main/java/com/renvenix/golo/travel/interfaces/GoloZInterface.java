package com.renvenix.golo.travel.interfaces;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.entity.LoginInfo;
import com.renvenix.golo.travel.http.HttpMsgCenter;
import com.renvenix.golo.travel.logic.login.UserInfoManager;
import com.renvenix.golo.travel.tools.Singlton;
import com.renvenix.golo.travel.tools.StringUtils;

import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class GoloZInterface extends BaseInterface {


	public GoloZInterface(Context mContext) {
		super(mContext);
	}

	/**
	 * Builds root + "/z/" + action, or returns null when action is empty. For GET, params
	 * must be non-null; {a=1, b=2} gives ".../z/name?a=1&b=2", with pairs in map iteration order and
	 * each value URL-encoded.
	 */
	@Override
	public String getRequestUrl(HttpMsgCenter.HttpMethod httpMethod, String action,
                                   Map<String, String> params) {
		String url = null;
		if(!TextUtils.isEmpty(action))
		{
			StringBuffer urlBuffer = new StringBuffer();
			urlBuffer.append(ApplicationConfig.appInfo.goloz_server_root_path).append("/z/").append(action);
			if(httpMethod == HttpMsgCenter.HttpMethod.GET)
			{
				if(params.size() > 0)
				{
					urlBuffer.append("?");
				}
				for(Map.Entry<String, String> entry : params.entrySet())
				{
					String key = entry.getKey();
					String value = entry.getValue();
					urlBuffer.append(key+"="+Uri.encode(value)+"&");
				}
				// 去掉末尾多余的 "&"
				if(!params.isEmpty())
				{
					urlBuffer.deleteCharAt(urlBuffer.length() - 1);
				}
			}
			url = urlBuffer.toString();
		}
		return url;
	}
	

	/**
	 * Writes ouid, token, appid and ver into the caller's map, replacing any values already held
	 * under those keys. ouid is sent only for a nonzero user id, and token only when it is
	 * non-empty. A null map gives an empty form body.
	 */
	@Override
	public RequestBody getRequestParams(Map<String, String> params) {
		FormBody.Builder builder = new FormBody.Builder();
		if(params != null)
		{
			UserInfoManager userInfoManager = Singlton.getInstance(UserInfoManager.class);
			LoginInfo loginInfo = userInfoManager.getLoginInfo();
			if(loginInfo != null)
			{
				if(loginInfo.getUserId()!=0)
				{
					params.put("ouid", String.valueOf(loginInfo.getUserId()));
				}
				if(!StringUtils.isEmpty(loginInfo.token))
				{
					params.put("token", loginInfo.token);
				}
			}
			//更新appid
			params.put("appid", ApplicationConfig.appInfo.app_id);
			//更新版本号
			params.put("ver", ApplicationConfig.app_version);
			Set<Map.Entry<String, String>> sets = params.entrySet(); 
			for(Map.Entry<String, String> entry : sets) 
			{
				builder.add(entry.getKey(), entry.getValue());
			}
		}
		return builder.build();
	}

}
