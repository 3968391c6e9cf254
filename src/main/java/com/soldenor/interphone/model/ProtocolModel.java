/*
 * Holds one socket message: its total length, its type byte, the raw payload and, for text
 * messages, the decoded JSON. Instances are reused through a static pool capped at 50. Callers
 * take an instance with obtain, fill it with initData and give it back with recycle. Both pool
 * operations lock sPoolSync, and both clear bytes and json but leave bytesLength and byteType
 * unchanged.
 */
package com.soldenor.interphone.model;

import com.socket.util.MyCommData;

import java.io.UnsupportedEncodingException;

/**
 * Protocol消息
 */
public class ProtocolModel implements Cloneable {
	public static final int PROTOCOL_HEADER_LENGTH = 6;

	public int bytesLength;//所有数据
	public byte byteType; //类型代号区分数据 json:1
	public String json;
	public byte[] bytes;//实际数据
	
	@Override
	public ProtocolModel clone(){
		ProtocolModel o = null;
		try {
			o = (ProtocolModel) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

	public ProtocolModel() {
		
	}

	/**
	 * 初始化每条socket数据的类型
	 */
	public void initData(int bytesLength, byte[] byteTop2, byte[] bytes) {
		this.bytesLength = bytesLength;
		this.bytes = bytes;
		// The type byte is taken from index 1 only when the header array is longer than two bytes.
		if(byteTop2 != null && byteTop2.length > 2){
			byteType = byteTop2[1];
		}
		if(byteType == MyCommData.TYPE_TEXT){
			try {
				// The last payload byte is left out of the text: a 5-byte payload decodes only its
				// first 4 bytes as UTF-8.
				json = new String(bytes,0,bytes.length - 1,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public void clear() {
		bytes = null;
		json = null;
	}

	//BEGIN 对象池实现 ***************************   

	private static final int MAX_POOL_SIZE = 50;
	private static ProtocolModel sPool;
	private static final Object sPoolSync = new Object();
	/**
	 * Links pooled instances into a singly linked stack whose head is sPool.
	 */
	ProtocolModel next;
	private static int sPoolSize = 0;

	/**
	 * Pops the head of the pool when one exists and clears it; otherwise it allocates a new
	 * instance.
	 */
	public static ProtocolModel obtain() {
		synchronized (sPoolSync) {
			ProtocolModel m = null;
			if (sPool != null) {
				m = sPool;
				sPool = sPool.next;
				m.next = null;
				sPoolSize--;
				m.clear();
				return m;
			} 
			 return new ProtocolModel();
		}
	}

	public void recycle() {
		clearForRecycle();
		synchronized (sPoolSync) {
			// Once 50 instances are pooled, any further recycled instance is not kept.
			if (sPoolSize < MAX_POOL_SIZE) {
				next = sPool;
				sPool = this;
				sPoolSize++;
			}
		}
	}

	void clearForRecycle() {
		clear();
	}

	//END ***************************   
}
