/*
 * Bundles one chunk of voice data with the values it is sent with: group id, sender account and
 * account type, target ouid and sequence number. The constructor sets all fields together, and
 * each field can be replaced afterwards through its setter.
 */
package com.soldenor.interphone.model;

/**
 * 实时发送语音数据
 * 
 */
public class VoicePackage {
	private byte[] voice;//语音内容
	private int groupId;//队Id
	private long account;
	private int accountType;
	private long ouid;//目标ouid 
	private int sequence;//序号
	
	/**
	 * The voice array is stored by reference, so changes the caller makes to that array after
	 * construction are visible through getVoice.
	 */
	public VoicePackage(byte[] voice, int groupId, long account, int accountType,
			long ouid, int sequence) {
		super();
		this.voice = voice;
		this.groupId = groupId;
		this.account = account;
		this.accountType = accountType;
		this.ouid = ouid;
		this.sequence = sequence;
	}
	public byte[] getVoice() {
		return voice;
	}
	public void setVoice(byte[] voice) {
		this.voice = voice;
	}
	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public long getAccount() {
		return account;
	}
	public void setAccount(long account) {
		this.account = account;
	}
	public int getAccountType() {
		return accountType;
	}
	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}
	public long getOuid() {
		return ouid;
	}
	public void setOuid(long ouid) {
		this.ouid = ouid;
	}
	public int getSequence() {
		return sequence;
	}
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	
	
}
