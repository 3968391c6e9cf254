/*
 * Runs a push-to-talk voice client over a socket, routing the server replies that ActionUtil
 * parses to a registered ClientLitsener. The constructor starts four threads: a sender, a playback
 * thread, a monitor and a heartbeat. send2Server queues captured frames in amrs, and SenderHandler
 * packs them into voice packages for as long as IS_BUTTON_DOWN holds. Voice pushed by the server
 * lands in temAmr, and PlayerHandler hands it to the listener one package at a time. State is
 * shared through static MyCommData and InterPhoneSDK flags and three lock objects.
 * setClientLitsener must be called right after construction, and unInit clears inInit and wakes
 * every waiting thread so the loops can exit.
 */
package com.example.amr;

import android.content.Context;
import android.os.SystemClock;

import com.soldenor.interphone.InterPhoneSDK;
import com.soldenor.interphone.model.VoicePackage;
import com.soldenor.interphone.util.L;
import com.soldenor.interphone.util.UploadUtil;
import com.socket.util.ActionUtil;
import com.socket.util.MyCommData;
import com.socket.util.MyCommUtil;
import com.socket.util.SocketPackageUtil;
import com.socket.util.TalkConfig;

import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyClient {

	/**
	 * 底层上报事件回调
	 */
	public static interface ClientLitsener{

		/**
		 * 发送音频结果通知
		 * @param isOk
		 * true:成功
		 * false:失败
		 */
		void onTalk(boolean isOk);
		/**
		 * 接受到其他人的音频
		 * @param voice
		 * 音频数据
		 */

		void onAcceptAmr(VoicePackage voice);
		/**
		 *  接收远端音频数据第一包
		 */
		void receiveVoiceFirst();
		
		/**
		 * 结束对讲 接收远端结束对讲事件,这个回调主要通知前端播放当前音频已经播完。
		 */
		void onTalkOver();
		/**
		 * 对讲机账户
		 * @param account
		 * 账号
		 * @param accountType
		 * 账号类型
		 * @param ouid
		 * 账号对应的ouid
		 */
		void onTalkAccount(long account,int accountType,long ouid);
		/**
		 * 通知UI当前对讲人名。已废弃
		 * @param talkerName
		 */
		@Deprecated
		void onTalkerName(String talkerName);

		/**
		 * Gets the JSON that ActionUtil.onResult reports, passed on unchanged.
		 */
		void onResult(JSONObject jsonObject);

		/**
		 * 网络断开事件
		 * @param isActive
		 * @param isConnect
		 */
		void onConnected(boolean isActive,boolean isConnect);

		/**
		 * 对讲登录结果通知
		 * @param login
		 * true:登录成功
		 * false:失败返回消息
		 * @param msg
		 * 消息
		 */
		void onLogin(boolean login,String msg);

		/**
		 * 广播抢麦超时
		 */
		void raceTimeOut();
	}
	/**
	 * Set by setClientLitsener and also handed to socketClient, so both report to the same
	 * listener.
	 */
	private ClientLitsener clientLitsener;	// 上报通知
	private int curAccountType;
	private long curOuid;
	
	public MyClient(Context context) {

		// Field initializers have already run at this point, so senderHandler, playerHandler and
		// socketPackageUtil exist here; both threads loop while inInit is true.
		new Thread(senderHandler).start();
		new Thread(playerHandler).start();


		// Every server reply parsed by ActionUtil arrives in one of these callbacks, which either
		// update shared flags or forward the reply to clientLitsener.
		actionUtil = new ActionUtil(new ActionUtil.ActionListener() {
			@Override
			public void onPong() {
				L.v("心跳服务器返回");
				// Setting these to 1 tells the heartbeat thread the link is alive; that thread
				// resets them to 0 before each ping.
				pongTime = 1;
				MyCommData.LINK_CHECK =1;
			}

			@Override
			public void onAckVoiceFinish(int code, String msg) {
				L.v("结束讲话服务器返回：code:"+code+",msg:"+msg);
			}

			@Override
			public void onAckSendVoice(int code, String msg) {

				L.v("发送语音服务器返回：code:"+code+",msg:"+msg);

			}

			@Override
			public void onAckRaceMic(int code, String msg,JSONObject data) {
				L.v("发送语音服务器返回：code:"+code+",msg:"+msg+",data:"+data);

				// With no data the race cannot be matched to a request, so the talk is reported as
				// failed.
				if(data==null){
					if (clientLitsener != null) {
						clientLitsener.onTalk(false);
					}
				L.e("抢麦返回数据为空！");
					return;
				}

				// Stays 0 when extData or raceMicId is missing or unreadable.
				long curId = 0;

				try {
					curId = data.getJSONObject("extData").optLong("raceMicId",0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				L.v("MyCommData.raceMicId:"+MyCommData.raceMicId);
				// getTalk sends raceMicId in extData, so a reply with another id belongs to an
				// earlier race; if that race won the mic, voiceFinish releases it so the mic is
				// not held.
				if(curId!=MyCommData.raceMicId){
					L.v("不是当前抢麦 如果抢麦成功则 释放麦 ");
					if(data.optBoolean("success")&&socketPackageUtil!=null){
						socketPackageUtil.voiceFinish();
					}
					return;
				}
				if(!MyCommData.IS_BUTTON_DOWN){ //当前按钮已经松开  直接遗弃处理本次结果
					return;
				}
				// A won race sets isMicCallBack so that endVoice later wakes the sender through
				// handlerRaceResult.
				if (data.optBoolean("success")) {
					isMicCallBack = true;

				}

				clientLitsener.onTalk(data.optBoolean("success"));

			}

			@Override
			public void onAckConnect(int code, String msg) {
				L.v("登陆服务器返回：code:"+code+",msg:"+msg);
				clientLitsener.onLogin(code==0,msg);
				// ########## 加载对讲配置信息 ########## //
				if(code==0){
					UploadUtil.doGetAsyn(TalkConfig.config_url, new UploadUtil.CallBack(){

						@Override
						public void onRequestComplete(String result) {
							if(!MyCommUtil.isEmpty(result)){
								try {
									JSONObject jsonObject = new JSONObject(result);
									JSONObject object = jsonObject.optJSONObject("data");
									// Fields change only when the reply code is 0 and data is an
									// object, and each one keeps its current value if absent; for
									// example {"code":0,"data":{"audioFrameCount":5}} changes only
									// audioFrameCount.
									if(jsonObject.optInt("code")==0&&object!=null){
										TalkConfig.amrBitrateIndex = object.optInt("amrBitrateIndex", TalkConfig.amrBitrateIndex);
										TalkConfig.audioFrameCount = object.optInt("audioFrameCount", TalkConfig.audioFrameCount);
										TalkConfig.audioFrameSize = object.optInt("audioFrameSize", TalkConfig.audioFrameSize);

									}
									L.v("对讲配置信息："+result);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else{
								L.v("对讲配置信息获取失败");
							}
						}
					});

				}

			}

			@Override
			public void onpushVoice(byte[] voice, int groupId, long account, int accountType, long ouid, int sequence) {

				// Queues the package and wakes the playback thread parked on decodeLock, under the lock
				// it checks the queue with, so the wakeup is not lost.
				synchronized (decodeLock) {
					temAmr.add(new VoicePackage(voice,groupId,account,accountType,ouid,sequence));
					decodeLock.notify();
				}
				L.v("[onpushVoice]sequence:"+sequence+" voice.length-> " + voice.length+",temAmr.size():"+temAmr.size()+",InterPhoneSDK.isStop:"+InterPhoneSDK.isStop);
				// The empty package was already queued above and still reaches the listener; it
				// marks the end of a remote talk and re-arms isFirstVoice so the next package
				// triggers receiveVoiceFirst.
				if(voice.length==0){
					MyCommData.IS_HAVE_VOICE_2_PLAY = false;
					isFirstVoice = true;
					return;
				}else{
					InterPhoneSDK.isCallTalkOver = false;
					// PLAY_TIME stamps the last non-empty package; the monitor thread ends
					// playback after 1500 ms without one, and getTalk refuses non-leader talk
					// within 500 ms of it.
					MyCommData.PLAY_TIME = System.currentTimeMillis();
					MyCommData.IS_HAVE_VOICE_2_PLAY = true;
					if (isFirstVoice) {
						isFirstVoice = false;
						clientLitsener.receiveVoiceFirst();
					}
				}


			}

			@Override
			public void onResult(JSONObject result) {
				clientLitsener.onResult(result);
			}
		});
		
		// socketClient depends on actionUtil, so it must be built after the callbacks above.
		socketClient = new SocketClient(actionUtil);
		socketPackageUtil.setSocketClient(socketClient);

		// Monitor thread: every 500 ms it checks playback and talk timeouts while the button is
		// up, and the mic race timeout while it is down.
		new Thread() {

			@Override
			public void run() {
				// setClientLitsener follows the constructor; a connect reported before it would be lost.
				while (clientLitsener == null) SystemClock.sleep(10);
				socketClient.connect();
				while (inInit) {
					//如果不是发送语音
					if (!MyCommData.IS_BUTTON_DOWN) {
						//播放地结束
						if(MyCommData.IS_LEADER_FIRST){
							MyCommData.IS_LEADER_FIRST = false;
							if(!InterPhoneSDK.isStop){
								clientLitsener.onTalkOver();
							}
						}
						// Example: talkAccount 7 and last package 1600 ms ago gives onTalkOver;
						// talkAccount is then reset to 0 so this fires once per remote talk.
						if(InterPhoneSDK.talkAccount>0
								&&System.currentTimeMillis()-MyCommData.PLAY_TIME>1500 ){
							isFirstVoice = true;
							clientLitsener.onTalkOver();
							InterPhoneSDK.talkAccount = 0;
							L.v("超过1.5秒没有数据播放则强制结束播放");
                        }
						//对讲的时候 用户长时间不放麦 系统本次对讲作废
						if(InterPhoneSDK.isCanTalk&&System.currentTimeMillis()-raceokTime>30000L){
							InterPhoneSDK.getInstance().endTalk();
							L.v("对讲超时，强制停止对讲");
						}

					}else{
						// raceMicId is subtracted from the current time, so it serves as the race
						// start time; once RACE_TIME_OUT passes without a response, raceTimeOut
						// fires once because isRaceResponse is set, and raceMicId returns to 0.
						if(System.currentTimeMillis()-MyCommData.raceMicId>MyCommData.RACE_TIME_OUT&&!MyCommData.isRaceResponse){
							MyCommData.isRaceResponse = true;
							clientLitsener.raceTimeOut();
							MyCommData.raceMicId = 0;
						}


					}
					SystemClock.sleep(500);

				}
			}
		}.start();


		// Heartbeat thread: while connected it pings, sleeps CHECK_TIMES and reconnects if no pong
		// set LINK_CHECK back to 1; while disconnected it polls every 100 ms.
		new Thread() {
			@Override
			public void run() {
				while (inInit) {
					if (MyCommData.CONNECTED) {
						if(socketPackageUtil!=null) {
							socketPackageUtil.checkLink();
							pongTime = 0;
							MyCommData.LINK_CHECK =0;
						}
						L.v("心跳检测发送...");
						SystemClock.sleep(MyCommData.CHECK_TIMES);
						if(MyCommData.LINK_CHECK ==0){
							L.e("心跳检测网络异常，主动断开连接");
							socketClient.reconnect();
						}
					}else{
						SystemClock.sleep(100);
					}
				}
			}
		}.start();

	}

	// ############## 配置SocketClient初始化参数 ############## //
   	private final int ipIndex = 0;

	// ############## 服务器Host地址 ############## //
	private final String[] dstName = {
			"cs.interphone.example",
			"192.168.0.61",
            "203.0.113.10",
			"192.168.0.44",
			"203.0.113.11",
            "203.0.113.12"
			};

    // ############## 服务器端口号 ############## //
    private final int[] dstPort = {
    		8088,
            8088,
            18088,
            8088,
    		8088,
            8088
    };

	// ############## 连接超时时间 ############## //
	public static final int DEFAULT_CONNECT_TIMEOUT = 30000;

	// ############## 发送数据Buffer大小 ############## //
	public static final int DEFAULT_SEND_BUFFER_SIZE = 65536;

	// ############## 接收数据Buffer大小 ############## //
	public static final int DEFAULT_RECEIVE_BUFFER_SIZE = 65536;

	/**
	 * Time of the last handlerRaceResult, read by the 30-second talk timeout.
	 */
	private long raceokTime  = 0;
	/**
	 * True until the first non-empty package of a remote talk; set again by an empty package or
	 * the 1.5-second playback timeout.
	 */
	private boolean isFirstVoice = true;
	/**
	 * Set whenever the sender wakes, so its first package uses audioFirstFrameSize frames instead
	 * of audioFrameCount.
	 */
	private boolean isSendFirst = true;

	// ############## Socket客户端 ############## //
	private SocketClient socketClient;
	/**
	 * 发送语音数据锁 用户释放sleep线程
	 */
	public static Object LOCK_SEND_VOICE = new Object();

	/**
	 * getTalk races for the mic only while this is true; otherwise it reports failure and calls
	 * checkConnect.
	 */
	public static boolean isConnected = false;
	/**
	 * Signalled by send2Server when isEncode is set, waking a sender that waits to flush leftover
	 * frames.
	 */
	private Object encodeLock = new Object();

	/**
	 * Guards PlayerHandler's wait and the notify in onpushVoice, so pushes and waits are ordered.
	 */
	private Object decodeLock = new Object();   //解码锁

	/**
	 * 关闭连接
	 */
	public void close() {
		if(socketClient!=null) {
			socketClient.close();
		}
	}

	public SocketPackageUtil getSocketPackageUtil() {
		return socketPackageUtil;
	}

	/**
	 * 登陆
	 * @param account
	 * 账户
	 * @param accountType
	 * 账户类型
	 * @param ouid
	 */
	public void login(long account,byte accountType,long ouid) {
		if(socketPackageUtil!=null){
			socketPackageUtil.login(account,accountType,ouid);
		}
		
	}

	/**
	 * 进入群组(频道)
	 * @param groupId
	 */
	public void enterGroup(int groupId) {
		L.v("进入频道(群组):" + groupId);
		if(socketPackageUtil!=null){
			socketPackageUtil.enterGroup(groupId);
		}
	}

	/**
	 * 发送语音对象
	 * @return
	 * @see SocketPackageUtil
	 */
	public SocketPackageUtil getSender(){
		return socketPackageUtil;
	}


	private SocketPackageUtil socketPackageUtil =new SocketPackageUtil();
	private boolean isMicCallBack = false;
	/**
	 * 对讲开始
	 */
	public void getTalk(int userRole){
		// Each press resets the race state and drops unsent frames from the previous talk.
		MyCommData.isRaceResponse = false;
		isMicCallBack = false;
		amrs.clear();
		if(userRole== InterPhoneSDK.USE_ROLE_LEADER){ //队长说话 清除之前的播放语音  避免延迟问题
			MyCommData.IS_LEADER_FIRST_CLEAR = true;
			temAmr.clear();
		}
		if(!isConnected){
			clientLitsener.onTalk(false);
			checkConnect();
		}else{

			MyCommData.IS_BUTTON_DOWN = true;
			// Example: a non-leader pressing 300 ms after the last remote package gets
			// onTalk(false), even though IS_BUTTON_DOWN was already set above.
			if(userRole!= InterPhoneSDK.USE_ROLE_LEADER&&System.currentTimeMillis()-MyCommData.PLAY_TIME<500){
				clientLitsener.onTalk(false);
			}else{
				if(socketPackageUtil!=null) {
					// Sending the current raceMicId lets onAckRaceMic match the reply to this
					// race.
					extData.put("raceMicId",MyCommData.raceMicId);
					socketPackageUtil.raceMicNew(userRole, new JSONObject(extData).toString());
				}
			}
		}
	}

	public int getCurGroupId() {
		// Returns 0 after unInit has cleared socketPackageUtil.
		return socketPackageUtil==null?0:socketPackageUtil.getCurGroupId();
	}

	/**
	 * 退出群组(频道)
	 */
	public void exitGroup() {
		L.v("退出频道(群组)");
		if(socketPackageUtil!=null){
			socketPackageUtil.exitGroup();
		}
	}

	/**
	 * 检测并连接服务器
	 */
	public void checkConnect() {
		if(socketPackageUtil!=null){
			socketPackageUtil.checkConnect();
		}
	}
	
	/**
	 * Lowering IS_BUTTON_DOWN ends the sender's send loop so it flushes leftovers and sends the
	 * end marker.
	 */
	public void endVoice() {
		MyCommData.IS_LEADER_FIRST_CLEAR = false;
		MyCommData.IS_BUTTON_DOWN = false;
		if (isMicCallBack) {   //抢麦成功过才需要 如果不发送 会导致广播阻塞
			handlerRaceResult();

		}
	}

	/**
	 * @param buffer
	 * 	buffer发送到服务器 需要编码
	 * @param length
	 *	长度
	 */
	public void send2Server(byte[] buffer, int length) {
		// When isEncode is set the buffer is not queued; the call only wakes a sender waiting on
		// encodeLock.
		if(!MyCommData.isEncode){

				amrs.add(new Amr(buffer, length));
		}else{
			synchronized (encodeLock){

				encodeLock.notify();
			}
		}
	}
	public void setClientLitsener(ClientLitsener clientLitsener) {
		this.clientLitsener = clientLitsener;
		socketClient.setClientLitsener(clientLitsener);
	}

	private Map<String,Object> extData = new HashMap<String,Object>();
	boolean isLock = false;
	/**
	 * Filled by send2Server and drained by getVoiceByte on the sender thread; the synchronized
	 * list makes single calls atomic across threads.
	 */
	private List<Amr> amrs = Collections.synchronizedList(new ArrayList<Amr>());
	class Amr{
		private byte[] data;
		private int size;
		public Amr(byte[] data,int size){
			this.data = data;
			this.size = size;
		}
		public byte[] getData() {
			return data;
		}
		public void setData(byte[] data) {
			this.data = data;
		}
		public int getSize() {
			return size;
		}
		public void setSize(int size) {
			this.size = size;
		}

	}

	private int pSize = 20;
	/**
	 * Frame i is copied to offset i*audioFrameSize and missing frames leave zeros; example: size
	 * 32 and frameCount 3 give 96 bytes with frames at 0, 32 and 64. Each frame's size must not
	 * exceed audioFrameSize.
	 */
	private byte[] getVoiceByte(int frameCount) {
		byte[] voice;
		int j=0;
		voice = new byte[TalkConfig.audioFrameSize*frameCount];
		for(int i=0;i<frameCount;i++){

		if(amrs.size()>0){
			Amr amr =  amrs.remove(0);
			if (amr == null) {
				break;
			}
			j = i*TalkConfig.audioFrameSize;
			System.arraycopy(amr.getData(), 0, voice,
					j, amr.getSize());
		}
		}

		return voice;
	}

	/**
	 * 解除初始化,回收对象
	 */
	public void unInit(){
		// Clearing the flags before notifying each lock lets threads blocked in wait() wake, see
		// inInit false and leave their loops.
		isRun = false;
		inInit = false;
		synchronized (MyClient.LOCK_SEND_VOICE){
			MyClient.LOCK_SEND_VOICE.notifyAll();
		}

		synchronized (encodeLock){
			encodeLock.notifyAll();
		}
		synchronized (decodeLock){
			decodeLock.notifyAll();
		}

        if(socketPackageUtil != null){
            // Later calls null-check socketPackageUtil, so they become no-ops after this.
            socketPackageUtil.onDestroy();
            socketPackageUtil = null;
        }

	}
	private byte pongTime = 1;

	/**
	 * 连接
	 */
	public void connect() {
		// Reuses the existing client and creates a new one only if none exists.
		if(socketClient ==null)
		socketClient = new SocketClient(actionUtil);
		socketClient.connect();
	}

	private InputStream is;
	public void reconnect(){
    	if(socketPackageUtil!=null){
    		socketPackageUtil.reConnect();
    	}
	}


	private boolean isRun = false;
	private Socket s;

		/**
	 * 临时保存下发语音
	 */
	private List<VoicePackage> temAmr = Collections.synchronizedList(new ArrayList<VoicePackage>());
	private ActionUtil actionUtil;
	private SenderHandler senderHandler = new SenderHandler();
	private PlayerHandler playerHandler = new PlayerHandler();
	/**
	 * Loop flag for all four threads; only unInit clears it.
	 */
	private boolean inInit =true;
	/**
	 * Numbers each sent voice package, starting from 0 after every end marker.
	 */
	private int sequence = 0;
	/**
	 * 本地码流发送线程
	 */
	class SenderHandler implements Runnable{

		@Override
		public void run() {
			L.e("SenderHandler begin,inInit:"+inInit);
			while (inInit) {
					synchronized (MyClient.LOCK_SEND_VOICE){
					// isLock tells handlerRaceResult the sender is parked and needs a notify; wait
					// releases LOCK_SEND_VOICE while parked.
					if (!isLock&&!MyCommData.IS_BUTTON_DOWN) {
						try {
							isLock = true;
							L.v("用户没有对讲 线程挂起 并释放锁对象");

							MyClient.LOCK_SEND_VOICE.wait();
							isSendFirst = true;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}


						if(inInit) {


							// The first package waits for audioFirstFrameSize frames and later
							// ones for audioFrameCount, polling every 100 ms; example: 2 and 5
							// give package 0 with 2 frames and package 1 with 5.
							while (MyCommData.IS_BUTTON_DOWN) {

								if(isSendFirst) {

									if (amrs.size() >= TalkConfig.audioFirstFrameSize) {
										L.v("发送第一包数据");
										isSendFirst = false;
										if (socketPackageUtil != null) {
											socketPackageUtil.sendVoice(getVoiceByte(TalkConfig.audioFirstFrameSize), MyCommData.UUID, sequence++);
										}

									} else {
										SystemClock.sleep(100);
									}
								}else{

									if (amrs.size() >= TalkConfig.audioFrameCount) {
										if (socketPackageUtil != null) {
											socketPackageUtil.sendVoice(getVoiceByte(TalkConfig.audioFrameCount), MyCommData.UUID, sequence++);
										}
									} else {
										SystemClock.sleep(100);
									}

								}


							}


							L.v("amrs.size()1:" + amrs.size() + "," + MyCommData.isEncode);

							// After release, leftover frames are sent in chunks of at most
							// audioFrameCount. While frames are still being encoded, it first waits
							// until send2Server signals encodeLock with isEncode set.
							if (MyCommData.isEncode) {
								while (amrs.size() > 0) {
									// Example: 12 leftover frames with audioFrameCount 5 are sent
									// as chunks of 5, 5 and 2.
									if (amrs.size() <= TalkConfig.audioFrameCount) {
										if (socketPackageUtil != null) {
											socketPackageUtil.sendVoice(getVoiceByte(amrs.size()), MyCommData.UUID, sequence++);
										}
									} else {
										if (socketPackageUtil != null) {
											socketPackageUtil.sendVoice(getVoiceByte(TalkConfig.audioFrameCount), MyCommData.UUID, sequence++);
										}
									}
								}
							} else {
								synchronized (encodeLock) {
									try {
										while (!MyCommData.isEncode && inInit) encodeLock.wait();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}


									while (amrs.size() > 0) {

										if (amrs.size() <= TalkConfig.audioFrameCount) {
											if (socketPackageUtil != null) {
												socketPackageUtil.sendVoice(getVoiceByte(amrs.size()), MyCommData.UUID, sequence++);
											}
										} else {
											if (socketPackageUtil != null) {

												socketPackageUtil.sendVoice(getVoiceByte(TalkConfig.audioFrameCount), MyCommData.UUID, sequence++);
											}
										}

									}
								}
							}

							// NULL_VOICE closes the talk's sequence; sequence is then reset and
							// voiceFinish releases the mic.
							if(MyCommData.RACE_STATUS){
								if(socketPackageUtil!=null) {
									socketPackageUtil.sendVoice(MyCommData.NULL_VOICE, MyCommData.UUID, sequence++);
								}
								sequence = 0;
								if (socketPackageUtil != null) {
									socketPackageUtil.voiceFinish();
								}
							}
						}
					}

			}
			L.e("SenderHandler end");
		}
		}


	/**
	 * 解码线程
	 */
	class PlayerHandler implements Runnable{

		/**
		 * Hands packages to the listener in arrival order, but while isStop is set it drops the
		 * whole queue.
		 */
		@Override
		public void run() {
			while (inInit) {

				if (temAmr.size() > 0) {
					if (clientLitsener != null) {
						if(InterPhoneSDK.isStop){
							temAmr.clear();
						}else{
							clientLitsener.onAcceptAmr(temAmr.remove(0));
						}

					}
				} else {
					MyCommData.IS_HAVE_VOICE_2_PLAY = false;
					synchronized (decodeLock) {
						try {
							L.v("没有对讲数据,播放线程挂起");
							// Re-checking emptiness under decodeLock means a push landing between
							// the size check and the wait still wakes this thread.
							if (temAmr.isEmpty() && inInit) decodeLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}

		}
	}

	
	/**
	 * Stamps raceokTime for the talk timeout and wakes the sender only if it is parked; it does
	 * nothing while no listener is set.
	 */
	public void handlerRaceResult() {   //广播结束回调
		if(clientLitsener != null){
			raceokTime = System.currentTimeMillis();
			if(isLock){
				isLock = false;
				synchronized (MyClient.LOCK_SEND_VOICE){
					MyClient.LOCK_SEND_VOICE.notify();
				}
			}
		}
	}




}
