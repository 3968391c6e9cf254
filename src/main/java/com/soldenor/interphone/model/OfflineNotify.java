/*
 * Groups offline notifications into three lists by kind (system, club and travel), with each entry
 * held in one of the nested static classes. All three nested classes carry content, sendTime,
 * isShow and clickAct, and only ClubNotifie adds a Club. The lists are stored and returned as the
 * references given, and each stays null until it is set.
 */
package com.soldenor.interphone.model;

import java.util.List;

public class OfflineNotify {
	/**
	 * 系统通知
	 */
    private List<SysNotifie> sysNotifies;
	/**
	 * 队通知
	 */
    private List<ClubNotifie> clubNotifies;
	/**
	 * 活动通知
	 */
    private List<TravelNotifie> travelNotifies;
	public List<SysNotifie> getSysNotifies() {
		return sysNotifies;
	}
	public void setSysNotifies(List<SysNotifie> sysNotifies) {
		this.sysNotifies = sysNotifies;
	}
	public List<ClubNotifie> getClubNotifies() {
		return clubNotifies;
	}
	public void setClubNotifies(List<ClubNotifie> clubNotifies) {
		this.clubNotifies = clubNotifies;
	}
	public List<TravelNotifie> getTravelNotifies() {
		return travelNotifies;
	}
	public void setTravelNotifies(List<TravelNotifie> travelNotifies) {
		this.travelNotifies = travelNotifies;
	}
	/**
	 * Each list prints through its elements' toString, which none of the nested classes override,
	 * so entries show in Object's default class-and-hash form.
	 */
	@Override
	public String toString() {
		return "OfflineNotify [sysNotifies=" + sysNotifies + ", clubNotifies=" + clubNotifies
				+ ", travelNotifies=" + travelNotifies + "]";
	}
    
	/**
	 * System notification entry. It is the only nested class with a no-argument constructor, so it
	 * can be created empty and then filled through setters.
	 */
	public static class SysNotifie{
		private String content;
		private long sendTime;
		private boolean isShow;
		private String clickAct;
		public SysNotifie() {
			
		}
		
		 public SysNotifie(String content, long sendTime, boolean isShow, String clickAct) {
			super();
			this.content = content;
			this.sendTime = sendTime;
			this.isShow = isShow;
			this.clickAct = clickAct;
		}

		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public long getSendTime() {
			return sendTime;
		}
		public void setSendTime(long sendTime) {
			this.sendTime = sendTime;
		}
		/**
		 * Following bean naming, the accessors isShow and setShow name the property "show", not
		 * "isShow".
		 */
		public boolean isShow() {
			return isShow;
		}
		public void setShow(boolean isShow) {
			this.isShow = isShow;
		}
		public String getClickAct() {
			return clickAct;
		}
		public void setClickAct(String clickAct) {
			this.clickAct = clickAct;
		}
	}
	
	/**
	 * Club notification entry. It declares only the five-argument constructor, so there is no
	 * no-argument one and every instance is created with all fields supplied.
	 */
	public static class ClubNotifie {

		/**
		 * 通知内容
		 */
		private String content;

		/**
		 * 发送时间
		 */
		private long sendTime;

		/**
		 * 状态栏是否显示
		 */
		private boolean isShow;

		/**
		 * 点击时的处理
		 */
		private String clickAct;

		/**
		 * 车队
		 */
		private Club club;

		/**
		 * The argument order is content, sendTime, isShow, clickAct, club, which differs from
		 * NotifyListener.pushClubNotify, where club comes before isShow.
		 */
		public ClubNotifie(String content, long sendTime, boolean isShow, String clickAct, Club club) {
			super();
			this.content = content;
			this.sendTime = sendTime;
			this.isShow = isShow;
			this.clickAct = clickAct;
			this.club = club;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public long getSendTime() {
			return sendTime;
		}

		public void setSendTime(long sendTime) {
			this.sendTime = sendTime;
		}

		public boolean isShow() {
			return isShow;
		}

		public void setShow(boolean isShow) {
			this.isShow = isShow;
		}

		public String getClickAct() {
			return clickAct;
		}

		public void setClickAct(String clickAct) {
			this.clickAct = clickAct;
		}

		public Club getClub() {
			return club;
		}

		public void setClub(Club club) {
			this.club = club;
		}

	}
	
	/**
	 * Travel notification entry with the same four fields as SysNotifie; unlike SysNotifie, it has
	 * no no-argument constructor and it holds no travel id.
	 */
	public static class TravelNotifie {

		/**
		 * 通知内容
		 */
		private String content;

		/**
		 * 发送时间
		 */
		private long sendTime;

		/**
		 * 状态栏是否显示
		 */
		private boolean isShow;

		/**
		 * 点击时的处理
		 */
		private String clickAct;

		/**
		 * The arguments follow the same order as SysNotifie's four-argument constructor.
		 */
		public TravelNotifie(String content, long sendTime, boolean isShow, String clickAct) {
			super();
			this.content = content;
			this.sendTime = sendTime;
			this.isShow = isShow;
			this.clickAct = clickAct;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public long getSendTime() {
			return sendTime;
		}

		public void setSendTime(long sendTime) {
			this.sendTime = sendTime;
		}

		public boolean isShow() {
			return isShow;
		}

		public void setShow(boolean isShow) {
			this.isShow = isShow;
		}

		public String getClickAct() {
			return clickAct;
		}

		public void setClickAct(String clickAct) {
			this.clickAct = clickAct;
		}

	}
}
