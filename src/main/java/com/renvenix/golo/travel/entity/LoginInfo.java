/*
 * Pairs a session token with a user profile and gives null-safe access to that profile's fields.
 */
package com.renvenix.golo.travel.entity;

import com.renvenix.golo.travel.tools.StringUtils;

public class LoginInfo {
	public String token;
	public UserInfo userInfo;
	
	/**
	 * An empty token, a missing profile or a user_id of 0 all count as logged out.
	 */
	public boolean isLoginInfoNull(){
		return (StringUtils.isEmpty(token) || userInfo == null || userInfo.user_id == 0);
	}
	
	public int getUserId(){
		return (userInfo == null)?0:userInfo.user_id;
	}
	
	public String getNickName(){
		return (userInfo == null)?null:userInfo.nick_name;
	}
	
	public String getUserName(){
		return (userInfo == null)?null:userInfo.user_name;
	}
	
	public String getFaceUrl(){
		return (userInfo == null)?null:userInfo.face_url;
	}
	
	public String getShowName(){
		// Falls back to the user name, then to the id, which is "0" when userInfo is null.
		String name = getNickName();
		if(StringUtils.isEmpty(name)){
			name = getUserName();
			if(StringUtils.isEmpty(name))
				name = String.valueOf(getUserId());
		}
		return name;
	}
}
