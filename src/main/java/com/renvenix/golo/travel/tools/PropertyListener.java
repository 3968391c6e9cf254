package com.renvenix.golo.travel.tools;

/**
 * 属性变化监听器接口定义. 当侦听属性值发生变化时, 被通知监听器接口
 */
public interface PropertyListener {

	/**
	 * 收到消息
	 * 
	 * @param sender
	 *            消息发送者
	 * @param msgID
	 *            消息ID
	 * @param args
	 *            参数列表
	 */
	void onMessageReceive(Object sender, int msgID, Object... args);

}
