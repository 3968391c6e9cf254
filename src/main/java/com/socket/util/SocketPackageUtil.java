/*
 * Builds client requests and writes them to a SocketClient. Each request is either a JSON string
 * or a binary voice payload, and comm wraps it in a frame that a single background thread sends.
 * The instance keeps session state: login fills account, accountType and ouid, enterGroup sets
 * groupId and setTravelId sets travelId, and later requests read these fields. So login and
 * enterGroup must run before raceMic, sendVoice or voiceFinish carry real values. A failed write
 * triggers a reconnect unless onDestroy has set isClose.
 */
package com.socket.util;

import com.soldenor.interphone.model.Car;
import com.soldenor.interphone.model.RenvenixLocation;
import com.soldenor.interphone.util.L;
import com.example.amr.MyClient;
import com.example.amr.SocketClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class SocketPackageUtil {

	private static SocketPackageUtil instance;
	/**
	 * One worker thread, so frames and the queued connection checks run in the order they were
	 * submitted.
	 */
	private ExecutorService singleThreadExecutor;
	private SocketClient socketClient;
	private long account = 0;
	private byte accountType = 0;
	private long ouid;
	/**
	 * Holds -1 until enterGroup; exitGroup resets it to 0.
	 */
	private int groupId = -1;
	private int sn;
	private int travelId;

	/**
	 * Holds eight zero bytes until connect fills it. setOuid changes only ouid, so voice packets
	 * carry the value given to connect.
	 */
	private byte[] ouidByte = new byte[8];
	private byte[] snByte = new byte[4];
	/**
	 * The 4-byte encoding of 1001 is computed once and copied into every voice packet.
	 */
	private final byte[] ACTION_SEND_VOICE = ByteUtil.putIntNew(ActionUtil.Action.SEND_VOICE);
	
	/**
	 * A zero-length array used only as the monitor around building and writing a frame.
	 */
	private final byte[] mLockSending = new byte[0];
	private boolean isClose = false;

	public SocketPackageUtil() {
		singleThreadExecutor = Executors.newSingleThreadExecutor();
		isClose = false;
	}
	
	public void setOuid(int ouid){
		this.ouid=ouid;
	}
	
	public void setSn(int sn){
		this.sn=sn;
	}
	
	public void setTravelId(int travelId) {
		L.v("设置活动编号："+travelId);
		this.travelId = travelId;
	}
	
	public int getCurTravelId() {
		return travelId;
	}

	
	public int getAccountType() {
		return accountType;
	}

	public long getAccount() {
		return account;
	}

	public void setSocketClient(SocketClient socketClient) {
		this.socketClient = socketClient;
	}
	
	public void login(long account,byte accountType,long ouid){
		connect(account,accountType,ouid);
	}

	public void comm(String data) {
		L.v("comm:"+data);
		try {
			comm(data.getBytes("utf-8"), MyCommData.TYPE_TEXT);
		} catch (UnsupportedEncodingException e) {
			L.v("comm:UnsupportedEncodingException->" + e.toString());
			e.printStackTrace();
		}
	}
	
	public void commTest(String data) {
		L.v("comm:"+data);
		if(MyClient.isConnected){
			try {
				comm(data.getBytes("utf-8"), MyCommData.TYPE_TEXT);
			} catch (UnsupportedEncodingException e) {
				L.v("comm:UnsupportedEncodingException->" + e.toString());
				e.printStackTrace();
			}
		}else{
			L.e("comm:连接异常，停止发送服务器请求！");
		}
	}
	
	
	/**
	 * Writes the bytes as given, with no frame, on the caller's thread and outside mLockSending.
	 */
	public void commTest(byte[] datas) {
		if (socketClient != null) {
			try {
				socketClient.send(datas);
			} catch (IOException e) {
				L.e("comm错误，输出流异常");
				e.printStackTrace();
				
				reConnectSocket();
			}
		}else{
			L.e("comm错误，输出流为空");
		}
	}
	
	
	
	/**
	 * The frame is a marker byte 1, the type, a 4-byte payload length, the payload and a trailing
	 * 0. A 10-byte payload gives a 17-byte frame with the payload at offsets 6 to 15. The task
	 * keeps a reference to datas, so the caller must not change the array before it runs.
	 */
	public void comm(final byte[] datas, final byte dataType) {
		singleThreadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				synchronized (mLockSending) {
					/**
					 * 包格式：1位(1)|1位数据类型|4位包大小|包|1位补位(0)
					 */
					byte[] pac = new byte[1 + 1 + 4 + datas.length + 1];
					pac[0] = 1;
					pac[1] = dataType;
					pac[pac.length - 1] = 0;
					System.arraycopy(ByteUtil.putIntNew(datas.length), 0, pac, 2, 4);

					System.arraycopy(datas, 0, pac, 6, datas.length);
					
					if (socketClient != null) {
						try {
							socketClient.send(pac);
						} catch (IOException e) {
							L.e("comm错误，输出流异常");
							e.printStackTrace();
							// After onDestroy a failed write no longer reconnects.
							if(!isClose){
								reConnectSocket();
							}
							
						}
					}
				}
			}
		});
	}
	
	
	private void reConnectSocket() {
		socketClient.reconnect();
	}

	/**
	 * CONNECT_STATUS is set to 1 right after the request is queued, so further login calls only
	 * log until something resets it to 0. The account fields are stored first because every later
	 * request reads them.
	 */
	private void connect(long account,byte accountType, long ouid) {
		if(MyCommData.CONNECT_STATUS==0){
			ouidByte=ByteUtil.longToBytes(ouid);
			this.ouid=ouid;
			this.account=account;
			this.accountType=accountType;
			String data="{\"act\":\"connect\",\"account\":"+account+",\"accountType\":"+accountType+"}";
			comm(data);
			MyCommData.CONNECT_STATUS=1;
			
		}else{
			L.d("对讲服务已登陆");
		}
			
	}
	/**
	 * 心跳检测
	 */
	public void checkLink() {
		String data="{\"act\":\"ping\"}";
		comm(data);
	}
	
	
	public void checkLinkTest() {
		String data="{\"act\":\"ping\"}";
		commTest(data);
	}

	/**
	 * 请求抢到的麦
	 */
	public void raceMic(int userRole) {
		// Before enterGroup this sends groupId -1; clientTimestamp is the local clock in
		// milliseconds.
		String data="{\"act\":\"raceMic\",\"account\":"+account+",\"accountType\":"+accountType+",\"groupId\":"+groupId+",\"userRole\":"+userRole+",\"clientTimestamp\":"+System.currentTimeMillis()+"}";
		comm(data);
	}
	
	/**
	 * 请求抢到的麦
	 */
	public void raceMicNew(int userRole,String extData) {
		// extData is inserted as raw text, so it must already be a valid JSON value, such as an
		// object or a quoted string.
		String data="{\"act\":\"raceMic\",\"userRole\":"+userRole+",\"groupId\":"+groupId+",\"extData\":"+extData+"}";
		comm(data);
	}
	/**
	 * 发送语音
	 * @param voice 语音
	 */
	public void sendVoice(byte[] voice,byte[] uuid,int sequence) {
		// Payload offsets are action 0, uuid 4 (36 bytes), sequence 40, groupId 44, account 48,
		// accountType in byte 59 with 56 to 58 left at 0, ouid 60, voice length 68 and voice 72. A
		// 100-byte voice makes a 172-byte payload and a 179-byte frame. uuid needs at least 36
		// bytes or arraycopy throws.
		if(MyClient.isConnected){
			L.v("sendVoice...开始："+voice.length+"=>"+sequence);
			/**
			 * 包：动作(4, 1001)+uuid(36)+sn(4)+groupId(4)+账号(8)+type(4, 末位)+ouid(8)+语音大小(4)+语音
			 */
			byte[] datas = new byte[4 + 36 + 4 + 4 + 8 + 4 + 8 + 4 + voice.length];
			System.arraycopy(ACTION_SEND_VOICE, 0, datas, 0, 4);
			System.arraycopy(uuid, 0, datas, 4, 36);
			System.arraycopy(ByteUtil.putIntNew(sequence), 0, datas, 40, 4);
			System.arraycopy(ByteUtil.putIntNew(groupId), 0, datas, 44, 4);
			System.arraycopy(ByteUtil.longToBytes(account), 0, datas, 48, 8);
			datas[59] = accountType;
			System.arraycopy(ouidByte, 0, datas, 60, 8);
			System.arraycopy(ByteUtil.putIntNew(voice.length), 0, datas, 68, 4);
			System.arraycopy(voice, 0, datas, 72, voice.length);
			comm(datas, MyCommData.TYPE_VOICE);
		}else{
			L.e("sendVoice:连接异常，停止向服务器发送数据");
		}
	}
	

	/**
	 * 结束发言
	 */
	public void voiceFinish(){
		// Unlike the other requests, this one sends account as a quoted string.
		String data="{\"act\":\"voiceFinish\",\"account\":\""+account+"\",\"accountType\":"+accountType+",\"groupId\":"+groupId+"}";
		comm(data);
	}
	
	public int getCurGroupId(){
		return groupId;
	}
	
	/**
	 * 进入会话
	 */
	public void enterGroup(int groupId) {
		this.groupId = groupId;
		String data = "{\"act\" : \"enterGroup\",\"account\" : "+account+",\"accountType\" : "+accountType+",\"groupId\" : "+ this.groupId+"}";
		comm(data);
	}

	/**
	 * 退出会话
	 */
	public void exitGroup() {
		L.v("exitGroup:"+travelId);
		// Only a positive groupId sends the request, so a second call, or a call before
		// enterGroup, sends nothing.
		if(groupId>0){
			String data = "{\"act\" : \"exitGroup\",\"account\" : "+account+",\"accountType\" : "+accountType+",\"groupId\" : "+groupId+"}";
			comm(data);
			groupId=0;
		}
	}
	
	/**
	 * 发送文本通知
	 * @param content 文本内容
	 */
	public void sendTravelNotify(String content) {
		L.v("sendTravelNotify:"+travelId);
		// JSONObject.quote adds the quotes and escapes the content.
		String data = "{\"act\":\"sendTravelNotify\",\"travelId\":"+travelId+",\"content\":"+JSONObject.quote(content)+"}";
		comm(data);
	}
	
	/**
	 * 拉取离线通知信息
	 */
	public void pullOfflineNotify() {
		String data = "{\"act\":\"pullOfflineNotify\",\"account\":"+account+",\"accountType\":"+accountType+"}";
		comm(data);
	}
	/**
	 * 发送位置信息
	 */
	public void sendLocation(Car car, boolean isDriver) {
		L.v("sendLocation:"+travelId);
		RenvenixLocation l = car.getLocation();
		if (l == null) {
			L.e("sendLocation：车辆位置为空");
		} else {
			// plateNumber and vehicleType go between quote marks without escaping, so they must
			// not contain quotes or backslashes.
			String data = "{\"act\":\"sendLocation\",\"account\":"+account+",\"accountType\":"+accountType
					+",\"location\":"+"{\"longitude\":"+l.getLongitude()+",\"latitude\":"+l.getLatitude()+",\"speed\":"+l.getSpeed()+",\"direction\":"+l.getDirection()+",\"coordinateType\":"+l.getCoordinateType()+",\"collectionTime\":"+l.getCollectionTime()+"}"
					+",\"vehicle\":{\"number\":"+car.getNumber()+",\"plateNumber\":\""+car.getPlateNumber()+"\",\"vehicleType\":\""+car.getVehicleType()+"\"}"
					+",\"travelId\":"+travelId+",\"isDriver\":"+isDriver+"}";
			comm(data);
		}
	}

	/**
	 * 批量发送车队轨迹位置数据 
	 */
	public void sendLocations(List<RenvenixLocation> locations, Car car, boolean isDriver) {
		L.v("sendLocations:"+travelId);
		// The separator is empty before the first entry and a comma after it; an empty list sends
		// "locations":[].
		StringBuffer buffer = new StringBuffer();
		String split = "";
		for(RenvenixLocation l :locations){
			buffer.append(split).append("{\"longitude\":"+l.getLongitude()+",\"latitude\":"+l.getLatitude()+",\"speed\":"+l.getSpeed()+",\"direction\":"+l.getDirection()+",\"coordinateType\":"+l.getCoordinateType()+",\"collectionTime\":"+l.getCollectionTime()+"}");
			split = ",";
		}
		String data = "{\"act\":\"sendLocations\",\"account\":"+account+",\"accountType\":"+accountType+",\"isDriver\":"+isDriver
				+",\"travelId\":"+travelId
				+",\"vehicle\":{\"number\":"+car.getNumber()+",\"plateNumber\":\""+car.getPlateNumber()+"\",\"vehicleType\":\""+car.getVehicleType()+"\"}"
				+",\"locations\":["+buffer.toString()+"]}";
		comm(data);
	}
	
	/**
	 * 拉取所有用户当前位置数据
	 */
	public void pullAllLocation() {
		String data = "{\"act\":\"pullAllLocation\",\"travelId\":"+travelId+"}";
		comm(data);
	}
	
	/**
	 * 拉取队长轨迹数据 
	 */
	public void pullLeaderLocation(long timestamp, int page, int size) {
		L.v("pullLeaderLocation:"+travelId);
		String data = "{\"act\":\"pullLeaderLocation\",\"travelId\":"+travelId+",\"timestamp\":"+timestamp+",\"page\":"+page+",\"size\":"+size+"}";
		comm(data);
	}

	/**
	 * 心跳请求包，客户端发送
	*/
	public void ticker() {
		String data = "{\"act\":\"ticker\"}";
		comm(data);
	}
	
	/**
	 * 校验连接状态
	 */
	public void checkConnect(){
		// Queued on the send thread, so the check runs after every frame already submitted.
		if (socketClient != null && singleThreadExecutor != null) {
			singleThreadExecutor.execute(new Runnable() {

				@Override
				public void run() {
					if(socketClient != null) {
						socketClient.checkConnect();
					}
				}
			});
		}
	}
	
	/**
	 * 重连
	 */
	public void reConnect(){
		if (socketClient != null && singleThreadExecutor != null) {
			singleThreadExecutor.execute(new Runnable() {

				@Override
				public void run() {
					L.e("socket 重联");
					if(socketClient != null) {
						socketClient.reconnect();
					}
				}
			});
		}
	}
	
	/**
	 * shutdown still runs already queued tasks. isClose keeps them from reconnecting, and nulling
	 * socketClient makes them skip the write. It comes after the close, whose disconnect callback
	 * may still queue a task (a login).
	 */
	public void onDestroy() {
		isClose = true;
		if(socketClient != null) {
			
			socketClient.close();
			socketClient = null;
		}
		if(singleThreadExecutor != null && !singleThreadExecutor.isShutdown()) {
			singleThreadExecutor.shutdown();
		}
	}
}
