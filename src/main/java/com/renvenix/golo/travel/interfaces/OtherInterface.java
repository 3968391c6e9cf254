package com.renvenix.golo.travel.interfaces;

import android.content.Context;
import android.text.TextUtils;

import com.renvenix.golo.travel.http.HttpMsgCenter;

import java.util.Map;

public class OtherInterface extends BaseInterface {

	public OtherInterface(Context mContext) {
		super(mContext);
	}

	/**
	 * action is used as the whole URL and no "?" is inserted. For GET it must therefore already
	 * end in "?" or "&": "x?" with {a=1} gives "x?a=1". Returns null for an empty action.
	 */
	@Override
	public String getRequestUrl(HttpMsgCenter.HttpMethod httpMethod, String action,
                                   Map<String, String> params) {
		String url = null;
		if(!TextUtils.isEmpty(action))
		{
			StringBuffer urlBuffer = new StringBuffer();
			urlBuffer.append(action);
			if(httpMethod == HttpMsgCenter.HttpMethod.GET)
			{
				for(Map.Entry<String, String> entry : params.entrySet())
				{
					String key = entry.getKey();
					String value = entry.getValue();
					urlBuffer.append(key+"="+value+"&");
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
}
