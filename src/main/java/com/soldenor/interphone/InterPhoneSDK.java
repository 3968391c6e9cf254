/*
 * Ties a push-to-talk voice client together behind one process-wide instance: Init builds the ring
 * player, network receiver, PCM player, socket client, AMR codec and recorder, and UnInit tears
 * them down. Outgoing audio flows from recorder to codec to the client's send2Server. Incoming
 * packets arrive through the client listener, are split into fixed-size AMR frames, decoded with
 * the native decoder handle and played. Taking the mic goes raceMic, then the server answer into
 * raceResult, a success or failure ring, then onComplete, which starts recording once the ring
 * ends. Talk and race state lives in public statics here and in MyCommData, shared by every
 * callback.
 */
package com.soldenor.interphone;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soldenor.interphone.listener.NotifyListener;
import com.soldenor.interphone.logic.ParseNotifyLogic;
import com.soldenor.interphone.model.Car;
import com.soldenor.interphone.model.RenvenixLocation;
import com.soldenor.interphone.model.VoicePackage;
import com.soldenor.interphone.receiver.NetReceiver;
import com.soldenor.interphone.util.L;
import com.soldenor.interphone.util.MediaPplayer;
import com.example.amr.MyClient;
import com.cyrilor.amr.R;
import com.pellalia.media.sound.Codec;
import com.pellalia.media.sound.Player;
import com.pellalia.media.sound.Recorder;
import com.pellalia.media.sound.Supporter;
import com.socket.util.MyCommData;
import com.socket.util.MyCommUtil;
import com.socket.util.TalkConfig;

import io.kvh.media.amr.AmrDecoder;

import java.util.List;

import org.json.JSONObject;

/**
 * Receives the end of every ring it plays, which is what moves a won race on to recording.
 */
public class InterPhoneSDK implements MediaPplayer.OnMediaPlayCompletListener{
	
	//用户角色：使用角色--普通
	public static final int USE_ROLE_SIMPLE=1;
	
	//用户角色：使用角色--领队
	public static final int USE_ROLE_LEADER=2;
	
	// 是否有对象说话
	public static boolean isTalk = true;
	// 是否可以讲话
	public static boolean isCanTalk = false;
	// 是否暂停播放
	public static boolean isPause = false;
	// 是否停止播放
	public static boolean isStop = false;
	// 是否已回调讲话结束
	public static boolean isCallTalkOver = false;
	// 当前说话账号
	public static long talkAccount = 0;
	
	/**
	 * Native AMR decoder handle from AmrDecoder.init in Init; every decode call uses it and UnInit
	 * releases it with AmrDecoder.exit.
	 */
	long state;
	MediaPplayer mediaPplayer;
	private Recorder recorder;
	Codec codec;
	Player player;

	private MyClient sender;
	private NetReceiver netReceiver;
	private NetReceiver.NetEventHandle netEventHandle;
	private static InterPhoneSDK instance;
	private Context mContext;
	private CallBack callBack;
	/** 是否初始化完成 **/
	private boolean isInit = false;
	/**
	 * Set by raceTimeOut and cleared by endTalk; here it is only read in a log message.
	 */
	private boolean isTimeOut = false;
	private int mUserRole = USE_ROLE_SIMPLE;
	/**
	 * -1 means no group; kept so a successful re-login can rejoin the last group.
	 */
	private int curGroupId=-1;
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static InterPhoneSDK getInstance() {
		if (null == instance) {
			instance = new InterPhoneSDK();
		}
		return instance;
	}

	private InterPhoneSDK() {

	}

	public void setInterPhoneListener(CallBack callBack) {
		this.callBack = callBack;
	}

	public void setNotifyListener(NotifyListener notifyListener) {
		ParseNotifyLogic.getInstance().setCallBack(notifyListener);
	}

	public void setTagForLog(String tagForLog) {
	}

	/**
	 * Several handlers call this without a null check (voice, login, race result), so a listener
	 * is needed before those events arrive.
	 */
	public interface CallBack {
		@Deprecated
		public void onTalkName(String account);

		public void onLogin(boolean result, String msg);

		public void onConnect(boolean result);

		public void onResult(JSONObject result);

		public void onTalk(long account,int accountType,long ouid);

		public void onRaceMic(boolean result);

		public void onTalkOver();
		
		//接收到推送位置
		public void pushLocation(int type,Car car,long timestamp);
		//收到打断讲话，第一句声音的回调
		public void receiveVoiceFirst();
		//领队队长消息回调
		public void ackEnterGroup(JSONObject result);
		//领队队长消息回调
		public void ackExitGroup(JSONObject result);
	}

	/**
	 * Clears isInit so Init may run again; the objects Init built are released one by one.
	 */
	public void UnInit() {
		
		MyCommData.CONNECTED=false;// ---8
		if (mediaPplayer != null) {
			mediaPplayer.release();
		}
		if (mContext != null) {
			mContext.unregisterReceiver(netReceiver); 
			netReceiver = null;
		}
		// Removes the handler that initSingleReceiver put on the static list.
		NetReceiver.ehList.remove(netEventHandle);
		isInit=false;
		if (sender != null) {// ----2
			sender.unInit();
		}
		if (player != null) {// ----3
			player.unInit();
		}
		AmrDecoder.exit(state);// ----4
		if (codec != null) {// ----5
			codec.unInit();
		}
		if (recorder != null) {//----6
			recorder.stop();
		}
		L.v("注销对讲机模块");
	}

	/**
	 * 抢麦
	 * 
	 * @param userRole
	 *            用户使用角色(普通、领队、)
	 */
	public void raceMic(int userRole) {
		// A non-zero timestamp marks a race in progress; raceResult acts only while it is non-zero
		// and then resets it to 0.
		MyCommData.raceMicId = System.currentTimeMillis();
		// An ordinary user cannot take the mic while incoming voice is still queued; a leader's
		// request goes ahead anyway.
		if(userRole==USE_ROLE_SIMPLE&&MyCommData.IS_HAVE_VOICE_2_PLAY){
			L.v("当前有数据播放 强制抢麦失败");
			raceResult(false);
		}else{
			this.mUserRole=userRole;
			// The server's answer comes back through the listener's onTalk, or through raceTimeOut
			// if none arrives.
			codec.notifyCoder();
			sender.getTalk(userRole);
		}
	}
	
	/**
	 * 结束讲话
	 */
	public void endTalk() {
		// Zeroing the race id makes raceResult ignore a late answer to this race.
		MyCommData.raceMicId=0;
		isTimeOut=false;
		isCanTalk = false;
		sender.endVoice();
		
		// Plays the closing ring if the race was won and its success ring has ended, or if the
		// server never answered the race.
		if ((MyCommData.RACE_STATUS&&!MyCommData.isRingPlaying)|| !MyCommData.isRaceResponse) {
			mediaPplayer.play(R.raw.raceok, this, false);
		}

	}

	/**
	 * A null context is only logged and setup carries on; a second call before UnInit returns at
	 * once.
	 */
	public void Init(Context context) {
		if (context==null) {
			L.e("上下文为空，请确认参数，对讲模块初始化异常");
		}
		if (isInit) {
			L.e("请勿重复初始化对讲模块，在UnInit方法调用之前！");
			return;
		}
		L.v("初始化对讲机模块：2016-6-7 16:54:34");
		mContext = context;
		isInit=true;
		mediaPplayer = new MediaPplayer(mContext);
		initSingleReceiver(mContext);
		player = new Player(mContext);// ---3

		sender = new MyClient(context);// ---2

		sender.setClientLitsener(new MyClient.ClientLitsener() {
			@Override
			public void onAcceptAmr(VoicePackage voicePackage) {
				if (voicePackage.getVoice()!=null&&player!=null) {
					if (voicePackage.getVoice().length > 0) {
						// Only the first packet from a new speaker reports them and plays a ring;
						// later packets from the same account go straight to decoding.
						if (talkAccount != voicePackage.getAccount()) {
							talkAccount = voicePackage.getAccount();
							callBack.onTalk(voicePackage.getAccount(),
									voicePackage.getAccountType(),voicePackage.getOuid());
							mediaPplayer.play(R.raw.raceok,
									InterPhoneSDK.this, false);
						}
						
						byte[] data = new byte[TalkConfig.audioFrameSize];
						// Decodes whole frames only, so trailing bytes short of a frame are
						// dropped; with a frame size of 32 and 100 bytes, three frames play and 4
						// bytes are ignored.
						for (int i = 0; i < voicePackage.getVoice().length
								/ TalkConfig.audioFrameSize; i++) {
							System.arraycopy(voicePackage.getVoice(),
									TalkConfig.audioFrameSize * i, data, 0,
									TalkConfig.audioFrameSize);
							// Each AMR frame decodes into 160 PCM samples.
							short[] out = new short[160];
							AmrDecoder.decode(state, data, out);
							player.play(out, out.length);
						}
					} else {
						// An empty voice array marks the end of talk; talk-over is reported only
						// if a speaker was active, then talkAccount resets to 0.
						L.v("对方空包，结束讲话标志");
						if (talkAccount != 0) {
							mediaPplayer.play(R.raw.raceok,
									InterPhoneSDK.this, false);
							callBack.onTalkOver();
						}
						talkAccount = 0;
					}
				}else{
					L.e("onAcceptAmr音频数据异常");
				}

			}

			@Override
			public void onTalk(boolean isCanTalk) {
				// Any answer counts as a response, which endTalk checks when deciding to ring.
				MyCommData.isRaceResponse = true;
				
				if (isCanTalk) {// 抢麦成功，初始化数据
					MyCommUtil.reSetUUID();
				}
				raceResult(isCanTalk);
				
			}

			@Override
			public void onTalkerName(String name) {
				if (callBack != null) {
					callBack.onTalkName(name);
				} else {
					L.w("请添加监听器");
				}
			}

			@Override
			public void onTalkAccount(long account,int accountType,long ouid) {
				if (callBack != null) {
					callBack.onTalk(account,accountType,ouid);
				} else {
					L.w("请添加监听器");
				}
			}

			@Override
			public void onTalkOver() {
				// Latch stops repeated talk-over callbacks; it stays set until isCallTalkOver is
				// reset.
				if (!isCallTalkOver) {// 避免回调多次
					mediaPplayer.play(R.raw.raceok, InterPhoneSDK.this, false);
					if (callBack != null) {
						callBack.onTalkOver();
					} else {
						L.w("请添加监听器");
					}
					isCallTalkOver = true;
				}
			}

			@Override
			public void onConnected(boolean result,boolean test) {
				if (callBack != null) {
					// A failed connection sets status 0 and fails any race still pending.
					if (!result) {
						MyCommData.CONNECT_STATUS=0;
						raceResult(false);
					}
					callBack.onConnect(result);
					MyCommData.LINK_CHECK=1;
					//断了尝试连接
					if(test&&!result){
						if(isNetworkAccessiable(mContext)){
							L.v("连接异常 则重连");
							sender.getSocketPackageUtil().reConnect();
						}
					}
				} else {
					L.w("请添加监听器");
				}
			}

			@Override
			public void onResult(JSONObject result) {
				ParseNotifyLogic.getInstance().parse(result);
				
				if(callBack!=null){
					if("ackEnterGroup".equals(result.optString("act"))){
						callBack.ackEnterGroup(result);
						// Entering a group clears isStop so playback resumes.
						InterPhoneSDK.this.start();
					}else if("ackExitGroup".equals(result.optString("act"))){
						callBack.ackExitGroup(result);
					}else{
						callBack.onResult(result);
					}
				}else {
					L.w("请添加监听器");
				}
				
			}

			public void onLogin(boolean result, String msg) {
				// Status 2 means logged in, 0 means not.
				MyCommData.CONNECT_STATUS = result?2:0;
				callBack.onLogin(result, msg);
				// After a reconnect login, rejoins the group last entered unless exitGroup cleared
				// it.
				if (result && curGroupId != -1) {
					enterGroup(curGroupId);// 断线重连后，自动进组
				}
			};

			@Override
			public void receiveVoiceFirst() {
				callBack.receiveVoiceFirst();
			}

			public void raceTimeOut() {
				InterPhoneSDK.this.raceTimeOut();
			}
		});

		// The codec turns recorder PCM into AMR packets and passes them to the client; the decoder
		// handle is created alongside it.
		codec = new Codec();// ---5
		state = AmrDecoder.init();// ----4
		codec.setAmrConsumer(new Supporter.AmrConsumer() {
			@Override
			public void onAmrFeed(byte[] pack, int length) {

				sender.send2Server(pack, length);
			}
		});
		codec.start();
		recorder = new Recorder();// ---6
		recorder.setPcmConsumer(new Supporter.PcmConsumer() {

			@Override
			public void onPcmFeed(short[] data, int length) {
				codec.onPcmFeed(data, length);
			}
		});
		recorder.start();

	}

	/**
	 * 暂停播放
	 */
	private void pause() {
		L.v("对讲暂停播放");
		isPause = true;
	}

	/**
	 * 继续播放音频
	 */
	private void resume() {
		L.v("对讲继续播放");
		isPause = false;
	}

	/**
	 * 启动播放音频
	 */
	public void start() {
		L.v("对讲开始播放");
		isStop = false;
	}

	/**
	 * 停止播放音频
	 */
	public void stop() {
		L.v("对讲停止播放");
		isStop = true;
	}
	public boolean isStop(){
		return isStop;
	}
	/**
	 * Stores the id before sending so a later login can rejoin; the client is not null-checked, so
	 * Init must have run.
	 */
	public void enterGroup(int id) {
		curGroupId = id;
		sender.enterGroup(id);
	}
	
	public int getCurGroupId(){
		// Reports the client's group, or 0 before Init, which can differ from curGroupId.
		return sender == null ? 0 : sender.getCurGroupId();
	}

	public void exitGroup() {
		// -1 stops the automatic rejoin on the next login.
		curGroupId = -1;
		if (sender != null) {
			sender.exitGroup();
		}
	}
	
	public void login(long account,byte accountType, long ouid){
		L.v("登录对讲服务器:"+account);
		if(sender!=null){
			sender.login(account,accountType,ouid);
		}
	}
	
	public void sendTravelNotify(String json){
		if (sender != null&&sender.getSocketPackageUtil()!=null) {
			sender.getSocketPackageUtil().sendTravelNotify(json);
		}
	}

	public void pullOfflineNotify(){
		if (sender != null&&sender.getSocketPackageUtil()!=null) {
			sender.getSocketPackageUtil().pullOfflineNotify();
		}
	}

	public void sendLocation(Car cl,boolean upload){
		if (sender != null&&sender.getSocketPackageUtil()!=null) {
			sender.getSocketPackageUtil().sendLocation(cl,upload);
		}
	}
	
	
	public void sendLocations(List<RenvenixLocation> cls,Car car, boolean upload) {
		if (sender != null&&sender.getSocketPackageUtil()!=null) {
			sender.getSocketPackageUtil().sendLocations(cls,car,upload);
		}
	}
	
	public void pullAllLocation(){
		if (sender != null&&sender.getSocketPackageUtil()!=null) {
			sender.getSocketPackageUtil().pullAllLocation();
		}
	}
	
	public void pullLeaderLocation(long ouid,int start,int number){
		if (sender != null&&sender.getSocketPackageUtil()!=null) {
			sender.getSocketPackageUtil().pullLeaderLocation(ouid,start,number);
		}
	}

	public boolean isTalking() {
		// True if audio was played within the last 500 ms, by the timestamp in
		// MyCommData.PLAY_TIME.
		return System.currentTimeMillis() - MyCommData.PLAY_TIME < 500;
	}

	public boolean isHaveVoice2Play() {
		return MyCommData.IS_HAVE_VOICE_2_PLAY;
	}

	public void test() {
		MyCommData.TEST_LINK_CHECK=1000*1;
	}
	/**
	 * Runs a ping command to the host; a null or empty host is only logged.
	 */
	private void cleanSocket(String ip){
		L.v("启动通道疏通任务");
		if (ip==null||"".equals(ip)) {
			L.e("启动通道疏通任务异常:host is null");
		}else{
			MyCommUtil.execCommand("ping "+ip );
		}
	}

	public void pingCmd() {
	}

	public void initSingleReceiver(Context context) {
		if(context != null){
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); 
			netReceiver = new NetReceiver();
			context.registerReceiver(netReceiver, filter);
		}
		// The handler goes onto the static list even with a null context, and each call adds
		// another handler; UnInit takes off the last one.
		NetReceiver.ehList.add(netEventHandle = new NetReceiver.NetEventHandle() {
			@Override
			public void netState(NetReceiver.NetState netCode) {
				L.v("网络类型："+netCode);
				if(isNetworkAccessiable(mContext)){
					if(sender!=null){
						sender.checkConnect();
					}
				}else{
					if(sender!=null){
						sender.close();
					}
				}
			}
		});
		
	}
	
	/**
	 * Returns false for a null context, no connectivity service, no active network, or any
	 * exception.
	 */
	public static boolean isNetworkAccessiable(Context context) {
		boolean result = false;
		if (context != null) {
			try {
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm != null) {
					NetworkInfo info = cm.getActiveNetworkInfo();
					if (info != null) {
						result = info.isConnected();
					}
				}
			} catch (Exception e){
				e.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * Marks the timeout and fails the race; the failure ring plays only if the race is still
	 * pending.
	 */
	public void raceTimeOut() {
		L.e(" 抢麦超时重新抢麦,isTimeOut:" + isTimeOut);
		isTimeOut = true;
		raceResult(false);
	}

	private void raceResult(boolean result) {
		L.v(result ? "抢麦成功" : "抢麦失败," + MyCommData.raceMicId);
		// Acts once per race, since raceMicId is reset to 0 at the end; a second answer is
		// ignored.
		if (MyCommData.raceMicId != 0) {
			MyCommData.RACE_STATUS = result;
			if (result) {// 成功播放成功铃声
				// onComplete clears this flag when the ring ends.
				MyCommData.isRingPlaying = true;// 正在播放铃声
				mediaPplayer.play(R.raw.raceok, this, true);
			} else {// 播放失败铃声
				// Failure is reported at once; success is reported only from onComplete after the
				// ring.
				callBack.onRaceMic(false);
				mediaPplayer.play(R.raw.raceno, this, false);
			}
			MyCommData.raceMicId = 0;// 抢麦完成 记录次数改零
		}
	}

	@Override
	public void onComplete() {
		L.v("onComplete,"+MyCommData.RACE_STATUS);
		MyCommData.isRingPlaying = false;
		// Runs after every ring. Recording starts only if the race was won and IS_BUTTON_DOWN is
		// still set.
		if ( MyCommData.RACE_STATUS&&MyCommData.IS_BUTTON_DOWN) {
			// Opens the mic, wakes the recorder, reports the win and lets the client handle the
			// race result.
			isCanTalk = true;
			recorder.notifyRecord();
			L.v("开始录音");
			callBack.onRaceMic(MyCommData.RACE_STATUS);
			sender.handlerRaceResult();
		}

	}

}
