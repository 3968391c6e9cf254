/*
 * Plain data holder for one channel member, with a getter and setter per field and no validation
 * or derived values.
 */
package com.renvenix.golo.travel.entity;

/**
 * 频道成员(gettalkuserlist返回的一项)
 */
public class ChannelMemberInfo {
	/**
	 * 设备(SN)的uid
	 */
	private String uid;
	/**
	 * 设备序列号
	 */
	private String glsn;
	/**
	 * 频道id
	 */
	private String tid;
	/**
	 * 备注名
	 */
	private String remark;
	/**
	 * Raw int with no mapping of its values in this class; it reads 0 until set.
	 */
	private int gender;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getGlsn() {
		return glsn;
	}

	public void setGlsn(String glsn) {
		this.glsn = glsn;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}
}
