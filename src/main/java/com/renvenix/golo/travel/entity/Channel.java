/*
 * Serializable channel record with public fields and matching accessors. Its ordering puts
 * channels of type 2 after every other type. Its equality depends on tid alone, so two channels
 * with the same tid but different names are equal.
 */
package com.renvenix.golo.travel.entity;

import java.io.Serializable;

public class Channel implements Serializable,Comparable{
    private static final long serialVersionUID = -1769133117368326062L;
	public int tid;
	public int talkmode;
	public String talkname;
	public String xuhao;
	public String auth;
	public String remark;
	public boolean create;
	public int usernum;
	public int totalnum;
	public String imageurl;
	public int type;
	public String sn;

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getTalkname() {
		return talkname;
	}

	public void setTalkname(String talkname) {
		this.talkname = talkname;
	}

	public String getXuhao() {
		return xuhao;
	}

	public void setXuhao(String xuhao) {
		this.xuhao = xuhao;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isCreate() {
		return create;
	}

	public void setCreate(boolean create) {
		this.create = create;
	}

	public int getUsernum() {
		return usernum;
	}

	public void setUsernum(int usernum) {
		this.usernum = usernum;
	}

	public int getTotalnum() {
		return totalnum;
	}

	public void setTotalnum(int totalnum) {
		this.totalnum = totalnum;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}
	
	/**
	 * Returns 1 when only this channel is type 2, -1 when only the other one is, and 0 when both
	 * or neither are. For example, this.type 2 against another.type 1 gives 1, so this channel
	 * sorts later. The argument must be a Channel, or the cast throws ClassCastException.
	 */
	@Override
	public int compareTo(Object another) {
		int result = 0;
		if(this.type == 2)
			result = 1;
		if(((Channel)another).type == 2)
			result -= 1;
		return result;
	}
	
	@Override
	public boolean equals(Object o) {
		// Any object that is not a Channel, including null, is unequal, and fields other than tid
		// are ignored.
		if(o instanceof Channel){
			Channel channel = (Channel)o;
			if(tid == channel.tid)
				return true;
		}
		return false;
	}

}
