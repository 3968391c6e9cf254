/*
 * Plain data holder for a club, with an id, a name and an icon address, getters and setters for
 * each, and a toString that prints all three.
 */
package com.soldenor.interphone.model;

/**
 * 车队
 */
public class Club {

	/**
	 * 车队编号
	 */
	private int clubId;

	/**
	 * 车队名称
	 */
	private String clubName;

	/**
	 * 车队图标地址
	 */
	private String clubIcon;

	public int getClubId() {
		return clubId;
	}

	public void setClubId(int clubId) {
		this.clubId = clubId;
	}

	public String getClubName() {
		return clubName;
	}

	public void setClubName(String clubName) {
		this.clubName = clubName;
	}

	public String getClubIcon() {
		return clubIcon;
	}

	public void setClubIcon(String clubIcon) {
		this.clubIcon = clubIcon;
	}

	@Override
	public String toString() {
		return "Club [clubId=" + clubId + ", clubName=" + clubName + ", clubIcon=" + clubIcon + "]";
	}

}
