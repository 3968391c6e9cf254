/*
 * Carries one push notification as built by ParseNotifyLogic.json2PushNotify, from either a live
 * pushNotify message or an entry of the offline list. notifyCategory and showType are plain ints
 * that default to 0 when the JSON lacks them, and notifyType is the string that a leaderFirst push
 * carries. extData is kept as the raw JSONObject for the receiver to read, or null when the
 * message has none.
 */
package com.soldenor.interphone.model;

import org.json.JSONObject;

/**
 * PushNotify 推送通知对象
 */
public class PushNotify {

	/**
	 * 通知Id
	 */
	private String notifyId;

	/**
	 * 通知分类
	 */
	private int notifyCategory;

	/**
	 * 通知类型
	 */
	private String notifyType;

	/**
	 * 通知内容
	 */
	private String content;

	/**
	 * 是否显示在通知栏
	 */
	private int showType;

	/**
	 * 点击时的处理
	 */
	private String clickAct;

	/**
	 * 扩展数据
	 */
	private JSONObject extData;

	public String getNotifyId() {
		return notifyId;
	}

	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}

	public int getNotifyCategory() {
		return notifyCategory;
	}

	public void setNotifyCategory(int notifyCategory) {
		this.notifyCategory = notifyCategory;
	}

	public String getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public String getClickAct() {
		return clickAct;
	}

	public void setClickAct(String clickAct) {
		this.clickAct = clickAct;
	}

	public JSONObject getExtData() {
		return extData;
	}

	public void setExtData(JSONObject extData) {
		this.extData = extData;
	}

	/**
	 * A null extData prints as an empty string, so a notification without extra data ends its
	 * output with "extData=]".
	 */
	@Override
	public String toString() {
		return "PushNotify [notifyId=" + notifyId + ", notifyCategory=" + notifyCategory + ", notifyType=" + notifyType
				+ ", content=" + content + ", showType=" + showType + ", clickAct=" + clickAct + ", extData="
				+ (extData == null ? "" :extData.toString()) + "]";
	}

}
