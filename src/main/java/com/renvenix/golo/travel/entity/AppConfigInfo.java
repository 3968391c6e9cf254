package com.renvenix.golo.travel.entity;

public class AppConfigInfo {
	public String app_id;
	public String golo_server_root_path;
	public String goloz_server_root_path;
	public boolean debug;
	public boolean log_upload;
	public String test_channel_no;
	/** 对讲服务器 host:port */
	public String talk_server_address;
	/** 对讲配置地址 */
	public String talk_config_url;

	public AppConfigInfo() {
	}
	
	/**
	 * Query-string style summary for logging; the two server root paths are not included.
	 */
	public String toString(){
		return "app_id=" + app_id + "&debug=" + debug + "&log_upload=" + log_upload + "&test_channel_no=" + test_channel_no;
	}

}
