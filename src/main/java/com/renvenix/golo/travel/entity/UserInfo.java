/*
 * Public-field profile holder; LoginInfo treats a user_id of 0 as no logged-in user, and
 * set_face_time is boxed, so it may be null.
 */
package com.renvenix.golo.travel.entity;

/**功能：注册登录后的用户信息
 */
public class UserInfo{
		
	public String token;
	public int user_id;
	public String mobile;
	public String email;
	public String nation_id;
	public String city;
	public String country;
	public String face_url;
	public Long set_face_time;
	public String nick_name;
	public String signature;
	public String user_name;
	public int sex;
	public int roles;
	public String province;
	public int reg_zone;
	public boolean is_add_tech_data;
	public int reg_source;

	public UserInfo() {
		super();
	}

}
