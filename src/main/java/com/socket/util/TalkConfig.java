/*
 * Static configuration read elsewhere: the service endpoints, the test server host and port, and
 * the audio frame settings. server_address starts as null, which makes SocketClient use its own
 * default address.
 */
package com.socket.util;

public class TalkConfig {

	/**配置地址*/
	public static String config_url="http://travel.api.example/moblie-gateway/common/serviceInfo";

	/**对讲服务器地址 host:port, 为null时用SocketClient中的默认地址*/
	public static String server_address;

	/**demo的更新、群组、群成员昵称文件所在目录*/
	public static String demo_server_path="http://www.demo-server.example/test/zijiayou";

	/**demo WebView测试页地址*/
	public static String demo_web_url="http://test-server.example:8080/examples/websocket/test.xhtml";

	/**demo测试服务器(TestClient)地址和端口*/
	public static String test_server_host="test-server.example";
	public static int test_server_port=8089;
	
	public static int amrBitrateIndex=0;
	
	public static int audioFirstFrameSize=20;
	public static int audioFrameCount=20;
	public static int audioFrameSize=32;
}
