/*
 * Parses messages from the intercom server and passes each to an ActionListener callback. decode
 * reads a ProtocolModel: text frames go to decodeNew as a JSON string, and voice frames are read
 * as a fixed binary header followed by audio. decodeNew picks the callback by the "act" field. On
 * a connect acknowledgement it also writes the ping settings and the connected flag into the
 * shared MyCommData statics. Invalid JSON and unknown binary actions produce no callback.
 */
package com.socket.util;

import android.util.Base64;
import android.util.Log;

import com.soldenor.interphone.model.ProtocolModel;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionUtil {

	public interface ActionListener {
		public void onResult(JSONObject jsonObject);
		public void onAckConnect(int code, String msg);
		public void onAckSendVoice(int code, String msg);
		public void onAckVoiceFinish(int code, String msg); // 结束发言
		public void onAckRaceMic(int code, String msg, JSONObject data); // 回复抢麦
		public void onpushVoice(byte[] content,int groupId,long sourceId,int sourceType,long sendTime, int travelId); // 接收语音
		public void onPong();
	}
	
	/**
	 * Action codes fill the first four bytes of a binary voice payload: SocketPackageUtil writes
	 * SEND_VOICE into outgoing packets, and decode acts only on RECEIVE_VOICE.
	 */
	public static class Action {
		public static final int SEND_VOICE = 1001;
		public static final int RECEIVE_VOICE = 1002;
	}
	
	private ActionListener actionListener;
	private int sequence = 0;
	private int flag = -1;
	
	public ActionUtil(ActionListener actionListener) {
		this.actionListener = actionListener;
	}
	
	public void decode(ProtocolModel protocolModel) {
		if(protocolModel != null) {
			if(protocolModel.byteType == MyCommData.TYPE_TEXT) {
				decodeNew(protocolModel.json);
			} else {
				// Fewer than four bytes cannot hold an action code, so such frames are ignored.
				if(protocolModel.byteType == MyCommData.TYPE_VOICE && protocolModel.bytes != null && protocolModel.bytes.length >= 4) {
					byte[] bytes = new byte[4];
					System.arraycopy(protocolModel.bytes, 0, bytes, 0, 4);
					int action = ByteUtil.getIntNew(bytes);
					
					switch (action) {
					/**接收语音*/
					case Action.RECEIVE_VOICE: {
						// After the action code the layout is groupId at 4, an 8-byte sourceId at
						// 8, sourceType at 16, an 8-byte sendTime at 20, the payload length at 28
						// and the audio from 32, so the smallest valid frame is 32 bytes.
						if(protocolModel.bytes.length < 32) {
							Log.v("1111", "包异常");
							break;
						}
						byte[] actionbyte = new byte[4];
						System.arraycopy(protocolModel.bytes, 4, actionbyte, 0, 4);
						int groupId = ByteUtil.getIntNew(actionbyte);
						
						actionbyte = new byte[8];
						System.arraycopy(protocolModel.bytes, 8, actionbyte, 0, 8);
						long sourceid = ByteUtil.bytesToLong(actionbyte);
						
						actionbyte = new byte[4];
						System.arraycopy(protocolModel.bytes, 16, actionbyte, 0, 4);
						int sourcetype = ByteUtil.getIntNew(actionbyte);
						
						actionbyte = new byte[8];
						System.arraycopy(protocolModel.bytes, 20, actionbyte, 0, 8);
						long sendTime = ByteUtil.bytesToLong(actionbyte);
						
						actionbyte = new byte[4];
						System.arraycopy(protocolModel.bytes, 28, actionbyte, 0, 4);
						int pacLength = ByteUtil.getIntNew(actionbyte);
						// The stated length must fit after the header: a 100-byte frame allows 0
						// to 68, so 70 is rejected; bytes past 32 + pacLength are ignored.
						if(pacLength < 0 || pacLength > protocolModel.bytes.length - 32) {
							Log.v("1111", "包异常");
							break;
						}
						
						actionbyte = new byte[pacLength];
						System.arraycopy(protocolModel.bytes, 32, actionbyte, 0, pacLength);

						actionListener.onpushVoice(actionbyte, groupId, sourceid, sourcetype, sendTime, 0);
					}
						break;
					
					default:
						break;
					}
				}
			}
		}
	}
	
	public void decodeNew(String jsonStr) {
		// This is null when the text is not valid JSON, and then no callback runs.
		JSONObject jObject = getJSONObjectNew(jsonStr);
		if(jObject != null) {
			String act = jObject.optString("act");
			if("ackConnect".equals(act)) {
				int code = jObject.optInt("code");
				String msg = jObject.optString("msg");
				// The listener runs before the ping settings and CONNECTED are written, so inside
				// onAckConnect they still hold their earlier values.
				actionListener.onAckConnect(code, msg);
				// Each setting is replaced only when its key is present; otherwise the earlier
				// value stays.
				if(jObject.has("pingUrl")){
					MyCommData.PING_URL=jObject.optString("pingUrl");
				}
				if(jObject.has("pingSize")){
					MyCommData.PING_SIZE = jObject.optInt("pingSize");
				}
				if(jObject.has("pingTime")){
					MyCommData.CHECK_TIMES=jObject.optLong("pingTime");
				}
				MyCommData.CONNECTED=true;
			}else if("pong".equals(act)) {
				actionListener.onPong();
			}else if("ackRaceMic".equals(act)) {
				int code = jObject.optInt("code");
				String msg = jObject.optString("msg");
				JSONObject data = jObject.optJSONObject("data");
				actionListener.onAckRaceMic(code, msg, data);
			}else if("ackSendVoice".equals(act)) {
				int code = jObject.optInt("code");
				String msg = jObject.optString("msg");
				actionListener.onAckSendVoice(code, msg);
			}else if("ackVoiceFinish".equals(act)) {
				int code = jObject.optInt("code");
				String msg = jObject.optString("msg");
				actionListener.onAckVoiceFinish(code, msg);
			}else if("pushVoice".equals(act)) {
				// A missing content key gives an empty string and so an empty byte array.
				byte[] content = Base64.decode(jObject.optString("content"),Base64.NO_WRAP);
				int travelId = jObject.optInt("travelId");
				JSONObject account = jObject.optJSONObject("fromUser");
				long sendTime = jObject.optLong("sendTime");
				// The same callback as a binary voice frame; a field the message lacks is passed as 0.
				actionListener.onpushVoice(content, jObject.optInt("groupId"), account == null ? 0 : account.optLong("account"),
						account == null ? 0 : account.optInt("accountType"), sendTime, travelId);
			}else{
				// Any other act, including a missing one, passes the whole object to onResult.
				actionListener.onResult(jObject);
			}
		}
	}
	
	/**
	 * Reads one leading byte, a 4-byte length at offset 1, UTF-8 JSON from offset 5 and one
	 * trailing byte. The length must equal the array size minus 6, so a 16-byte array needs 10.
	 * Returns null for a short array, a length mismatch or invalid JSON.
	 */
	private JSONObject getJSONObject(byte[] bytes) {
		JSONObject jObject = null;
		if(bytes != null && bytes.length >= 6) {
			byte[] temp = new byte[4];
			System.arraycopy(bytes, 1, temp, 0, 4);
			int pacLength = ByteUtil.getIntNew(temp);

			if(pacLength == bytes.length - 6) {
				temp = new byte[pacLength];
				System.arraycopy(bytes, 5, temp, 0, pacLength);
				
				try {
					String str = new String(temp, "utf-8");
					jObject = new JSONObject(str);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.v("1111", "包异常");
			}
		}
		
		return jObject;
	}
	private JSONObject getJSONObjectNew(String content) {
		JSONObject jObject = null;
		try {
			jObject = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject;
	}
}
