/*
 * Device or contact record that can pass between Android components as a Parcelable, be
 * serialized, and be sorted by a single-character key. Setting the nick name also stores the
 * result of StringUtils.getPingYin in nnPy and takes its upper-cased first character as sortKey,
 * which compareTo uses.
 */
package com.renvenix.golo.travel.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renvenix.golo.travel.tools.StringUtils;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Sn implements Parcelable, Comparable<Sn>, Serializable {
	private String sn_number;
	private String sn_uid;
	private String sim_num;
	private boolean isLogin;

	private String nick_name;
	private String nnPy;
	private char sortKey;
	private int gender;
	private String head_url;
	private String fuid;
	private static final long serialVersionUID = 1L;
	
	public Sn() {
		super();
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other shifts every later field. sortKey is not parcelled, so an instance read here keeps
	 * sortKey 0 until setNick_name runs.
	 */
	protected Sn(Parcel in) {
		sn_number = in.readString();
		sn_uid = in.readString();
		sim_num = in.readString();
		isLogin = in.readByte() != 0;
		nick_name = in.readString();
		nnPy = in.readString();
		gender = in.readInt();
		head_url = in.readString();
		fuid = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sn_number);
		dest.writeString(sn_uid);
		dest.writeString(sim_num);
		// The boolean is stored as one byte, 1 or 0, which the constructor turns back with
		// readByte() != 0.
		dest.writeByte((byte) (isLogin ? 1 : 0));
		dest.writeString(nick_name);
		dest.writeString(nnPy);
		dest.writeInt(gender);
		dest.writeString(head_url);
		dest.writeString(fuid);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Creator<Sn> CREATOR = new Creator<Sn>() {
		@Override
		public Sn createFromParcel(Parcel in) {
			return new Sn(in);
		}

		@Override
		public Sn[] newArray(int size) {
			return new Sn[size];
		}
	};

	/**
	 * An empty or null uid reads as "0"; getSn_number behaves the same way.
	 */
	public String getSn_uid() {
		return StringUtils.isEmpty(sn_uid) ? "0" : sn_uid;
	}

	public void setSn_uid(String sn_uid) {
		this.sn_uid = sn_uid.trim();
	}

	public String getSn_number() {
		return StringUtils.isEmpty(sn_number) ? "0" : sn_number;
	}

	public void setSn_number(String sn_number) {
		this.sn_number = sn_number.trim();
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		// An empty name leaves nnPy and sortKey unchanged, so a key set earlier survives.
		if (!TextUtils.isEmpty(nick_name)) {
			nnPy = StringUtils.getPingYin(nick_name.trim());
			sortKey = nnPy.toUpperCase().charAt(0);
		}
		this.nick_name = nick_name.trim();
	}

	public String getNnPy() {
		return nnPy;
	}

	public String getSim_num() {
		return sim_num;
	}

	public void setSim_num(String sim_num) {
		this.sim_num = sim_num;
	}

	public char getSortKey() {
		return sortKey;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getHead_url() {
		return head_url;
	}

	public void setHead_url(String head_url) {
		this.head_url = head_url;
	}

	public String getFuid() {
		return fuid;
	}

	public void setFuid(String fuid) {
		this.fuid = fuid;
	}

	@Override
	public int compareTo(Sn another) {
		// Plain char comparison, e.g. 'A' against 'B' gives -1; names whose keys match compare as
		// 0.
		return (this.sortKey > another.sortKey) ? 1
				: ((this.sortKey == another.sortKey) ? 0 : -1);
	}
}
