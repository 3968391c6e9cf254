/*
 * Runs a push-to-talk client screen. Controls, the proximity sensor and broadcast actions ask the
 * static MyClient sender for the floor with getTalk and end a turn with endVoice. Microphone audio
 * flows from Recorder to Codec to the AMR consumer and on to sender.send2Server. Incoming AMR
 * packets reach onAcceptAmr, where AmrDecoder turns them into PCM for Player. Client callbacks and
 * background HTTP tasks mostly update the screen by posting Messages to one Handler, with what
 * codes 0, 1 and 3 to 7. onCreate builds the sender, codec, decoder state and player that the
 * later callbacks use, and onDestroy releases them.
 */
package com.example.amr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.interphone.InterPhoneSDK;
import com.soldenor.interphone.listener.NotifyListener;
import com.soldenor.interphone.logic.ParseNotifyLogic;
import com.soldenor.interphone.logic.PingLogic;
import com.soldenor.interphone.model.Car;
import com.soldenor.interphone.model.Club;
import com.soldenor.interphone.model.RenvenixLocation;
import com.soldenor.interphone.model.PushNotify;
import com.soldenor.interphone.model.VoicePackage;
import com.soldenor.interphone.util.L;
import com.soldenor.interphone.util.LogcatHelper;
import com.cyrilor.amr.R;
import com.pellalia.media.sound.Codec;
import com.pellalia.media.sound.Player;
import com.pellalia.media.sound.Recorder;
import com.pellalia.media.sound.Supporter;
import com.socket.util.DownLoadManager;
import com.socket.util.MyCommData;
import com.socket.util.MyCommUtil;
import com.socket.util.SoundPoolUtil;
import com.socket.util.TalkConfig;

import io.kvh.media.amr.AmrDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the proximity sensor listener itself, so onSensorChanged receives the events from each
 * registerListener(this) call.
 */
public class MainActivity extends Activity implements SensorEventListener{
	private ButtonReceiver buttonReceiver;
	
	/**
	 * onCreate registers a receiver for the talk-click action and for both long-press menu
	 * actions; it is unregistered in onDestroy.
	 */
	public static final String OTHER_BUTTON_TALK_CLICK="com.golo365.radiosimulation.button.talk.click";
	public static final String OTHER_BUTTON_MENU_CLICK="com.golo365.radiosimulation.button.menu.click";
	public static final String OTHER_BUTTON_MENU_LONG_DOWN="com.golo365.radiosimulation.button.menu.down";
	public static final String OTHER_BUTTON_MENU_LONG_UP="com.golo365.radiosimulation.button.menu.up";

	/**
	 * Static so that the static helpers setIsTalkMode and setIsCanTalk can reach the views; they
	 * stay null until onCreate has run.
	 */
	private static LinearLayout back;
	private static TextView textView;

	Player player;
	private Recorder recorder;
	Codec codec;
	short[]pcm=new short[1024*100];
	int[] amrEncodeMode={4750,5150,5900,6700,7400,7950,10200,12200};
	/**
	 * Native decoder handle from AmrDecoder.init, where 0 means no decoder. Reads in onAcceptAmr
	 * and the release in onDestroy both hold the activity's lock.
	 */
	long state=0;
	/**
	 * Static and created in onCreate; the static helpers, the listeners and the sensor callback
	 * all call through it.
	 */
	public static MyClient sender;
	public static long account=0;//自己的账号
	public static String nickname="匿名";//自己的昵称

	private TextView text_my_account,text_code;
	private static CheckBox checkBox1,checkBox_sensor,cb_exit;
	private EditText et_group_id;
	private Button btn_join_group,btn_exit,btn_test_check_link,button1;
	/**
	 * Set in onCreate and used as the Context for toasts in the join-group listener.
	 */
	public static MainActivity instance;
	private SensorManager mManager; 
	private Sensor sensor;//传感器
	SharedPreferences mySharedPreferences;
	private Spinner spinner1;
	/**
	 * Read from the "groupid" preference with 0 as the default. On login 0 becomes group 1, and
	 * GetGroupsTask uses it to choose the spinner position.
	 */
	int lastGroupId;
	/**
	 * Spinner index that GetGroupsTask and the selection listener write and that Handler code 7
	 * reads back with setSelection.
	 */
	private int position;
	private EditText et_link_time;
	/**
	 * Group left when cb_exit is unchecked, kept so that checking the box again can rejoin it.
	 */
	private int exitGroupId;
	/**
	 * Sets the box to the opposite of InterPhoneSDK.isTalk. If the box state changes, the listener
	 * set in onCreate writes it back, so isTalk true turns into false.
	 */
	public static void setIsTalkMode(){
		checkBox1.setChecked(InterPhoneSDK.isTalk ? false :true);
	}
	//强制设置是否可以讲话
	public static void setIsCanTalk(boolean isCanTalk){
		if(isCanTalk){
			sender.getTalk(InterPhoneSDK.USE_ROLE_SIMPLE);
		}else{
			InterPhoneSDK.isCanTalk = isCanTalk;
			sender.endVoice();
			textView.setText("静默中...");
			back.setBackgroundColor(Color.WHITE);
			SoundPoolUtil.soundPoll(SoundPoolUtil.SOUND_RACE_OK);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance=this;
		mySharedPreferences=getSharedPreferences("zjy", Activity.MODE_PRIVATE);
		// The stored group is read before any view is built, so the login callback and
		// GetGroupsTask can use it.
		lastGroupId=mySharedPreferences.getInt("groupid", 0);

		et_group_id=(EditText) findViewById(R.id.et_group_id);
		
		et_link_time=(EditText) findViewById(R.id.et_link_time);
		btn_test_check_link=(Button) findViewById(R.id.btn_test_check_link);
		btn_test_check_link.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Accepts 100 to 10000 inclusive. For example, "50" shows the error toast, while
				// "500" sets TEST_LINK_CHECK to 500 and confirms it. Digits beyond int range reach
				// the catch instead.
				String checkNum=et_link_time.getText().toString();
				if(!"".equals(checkNum)){
					try{
						if(Integer.parseInt(checkNum)>10000||Integer.parseInt(checkNum)<100){
							Toast.makeText(MainActivity.this, "错误，请设置频率，100~10000", Toast.LENGTH_LONG).show();
						}else{
							MyCommData.TEST_LINK_CHECK=Integer.parseInt(checkNum);
							Toast.makeText(MainActivity.this, "设置成功，上传频率："+MyCommData.TEST_LINK_CHECK+"毫秒", Toast.LENGTH_LONG).show();
						}
					}catch(NumberFormatException e){//超出int范围的数字
						Toast.makeText(MainActivity.this, "错误，请设置频率，100~10000", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(MainActivity.this, "请设置频率，100~10000", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		spinner1=(Spinner) findViewById(R.id.spinner1);
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				sender.exitGroup();
				sender.enterGroup(groups.get(arg2).getId());
				position=arg2;
				mySharedPreferences.edit().putInt("groupid", groups.get(arg2).getId()).commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		// Must run before any soundPoll call that a listener or callback below can make.
		SoundPoolUtil.initSoundPool(this);//初始化
		
		buttonReceiver=new ButtonReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction(OTHER_BUTTON_MENU_LONG_DOWN);
		filter.addAction(OTHER_BUTTON_MENU_LONG_UP);
		filter.addAction(OTHER_BUTTON_TALK_CLICK);
		registerReceiver(buttonReceiver, filter);
		
		back=(LinearLayout) findViewById(R.id.back);
		text_my_account=(TextView) findViewById(R.id.text_my_account);
		textView=(TextView) findViewById(R.id.textView1);
		text_code=(TextView) findViewById(R.id.text_code);
		text_code.setText("【示例自驾游项目对讲机测试demo V"+ getVersion()+"】");
		checkBox1=(CheckBox) findViewById(R.id.checkBox1);
		checkBox_sensor=(CheckBox) findViewById(R.id.checkBox_sensor);
		
		checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				L.v("对讲机模式切换:"+arg1);
				InterPhoneSDK.isTalk = arg1;
			}
		});
		
		checkBox_sensor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//是否使用传感器控制

			@Override
			public void onCheckedChanged(CompoundButton arg0,boolean isCanSensor) {
				// The flag is also read by onResume and onPause, which re-register or release the
				// sensor across pauses.
				MainActivity.this.isCanSensor=isCanSensor;
				if(isCanSensor){
					sensor=mManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

					if (sensor == null) { 
						Toast.makeText(MainActivity.this, "您的设备沾不支持该功能！", Toast.LENGTH_SHORT).show();
					}else{
						mManager.registerListener(MainActivity.this, sensor,
								SensorManager.SENSOR_DELAY_NORMAL);
					}
				}else if(sensor!=null){
					// unregisterListener(this) removes this listener from every sensor it was
					// registered for.
					mManager.unregisterListener(MainActivity.this); 
				}
			}
		});
		btn_join_group=(Button) findViewById(R.id.btn_join_group);
		btn_join_group.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Trims the input first. "1" and "2" also start or stop PingLogic and then still
				// try enterGroup with 1 or 2. Text such as "abc" fails parseInt and shows the
				// toast.
				String groupid=et_group_id.getText().toString().trim();
				if("".equals(groupid)){
					Toast toast=Toast.makeText(instance, "请输入数据", Toast.LENGTH_LONG);
					toast.show();
				}else{
					if("1".equals(groupid)){
						Toast toast=Toast.makeText(instance, "开始ping", Toast.LENGTH_LONG);
						toast.show();
						PingLogic.getInstance().init();
					}else if("2".equals(groupid)){
						Toast toast=Toast.makeText(instance, "停止ping", Toast.LENGTH_LONG);
						toast.show();
						PingLogic.getInstance().unInit();
					}
					try{
						sender.enterGroup(Integer.parseInt(groupid));
					}catch(NumberFormatException e){//超出int范围的群组号
						Toast.makeText(instance, "请输入数据", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		btn_exit=(Button) findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MainActivity.this,WebViewActivity.class));
			}
		});
		cb_exit=(CheckBox) findViewById(R.id.cb_exit);
		cb_exit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//是否可以退出群
			
			@Override
			public void onCheckedChanged(CompoundButton arg0,boolean isChecked) {
				if(!isChecked){
					// Saves the id before exitGroup, so the else branch can rejoin that group.
					exitGroupId=sender.getCurGroupId();
					sender.exitGroup();
				}else{
					// Rejoins the group left above, when it was one above 0 (exitGroup zeroes the current id).
					if(exitGroupId>0){
						sender.enterGroup(exitGroupId);
					}
				}
			}
		});
		button1=(Button) findViewById(R.id.button1);
		button1.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// Press asks for the floor, and the answer comes back through onTalk. Release ends
				// the turn locally without waiting for the server. Returning false leaves the
				// event to the button's own handling.
				switch (event.getAction()) {  
                case MotionEvent.ACTION_DOWN: {  
                	L.v("手指按下");
                	sender.getTalk(InterPhoneSDK.USE_ROLE_SIMPLE);
                }
                    break;  
                case MotionEvent.ACTION_UP: {  
                	// Keeps the label if playback ended under 1.5 s ago. For example, PLAY_TIME
                	// 1000 ms in the past leaves the text unchanged.
                	if(System.currentTimeMillis()-MyCommData.PLAY_TIME>1500){//播放结束超过1.5秒才显示静默
                		MainActivity.textView.setText("静默中...");
                	}
                	InterPhoneSDK.isCanTalk = false;
                	sender.endVoice();
                	back.setBackgroundColor(Color.WHITE);
                	SoundPoolUtil.soundPoll(SoundPoolUtil.SOUND_RACE_OK);
                }    
                break;  
            	}  
				return false;
			}
		});
		
		sender=new MyClient(this);
		sender.setClientLitsener(new MyClient.ClientLitsener() {
				@Override
			public void onResult(JSONObject result) {
				// Forwards each raw JSON result to ParseNotifyLogic, whose callbacks are set in
				// init().
				ParseNotifyLogic.getInstance().parse(result);
			}



			@Override
			public void onLogin(boolean isLogin, String msg) {
				L.v("登录结果："+isLogin);
				Message nmsg=handler.obtainMessage();
				nmsg.what=5;
				nmsg.obj=isLogin?nickname:"登录失败";
				handler.sendMessage(nmsg);
				
				sender.enterGroup(lastGroupId == 0 ? 1 :lastGroupId);
				sender.getSocketPackageUtil().setTravelId(1);
			}

			@Override
			public void raceTimeOut() {
				
			}
		

			@Override
			public void onAcceptAmr(VoicePackage vp) {
				if(vp.getVoice()==null){
					L.v("服务器来的amr:为空");
				}else{
					L.v("前端收到音频数据:" + vp.getVoice().length);
					if(vp.getVoice().length>0){
						// Reports a speaker only when the account differs from the last one, so
						// the label changes once per turn.
						if(InterPhoneSDK.talkAccount!=vp.getAccount()){
							InterPhoneSDK.talkAccount=vp.getAccount();
							onTalkAccount(vp.getAccount(),vp.getAccountType(),vp.getOuid());
						}
						byte[] buffer=new byte[32];
						// Integer division drops a partial frame. For example, 100 bytes give 3
						// frames and the last 4 bytes are not played.
						for(int i=0;i< vp.getVoice().length/buffer.length;i++){
							System.arraycopy(vp.getVoice(), i*buffer.length, buffer, 0, buffer.length);
							short[] pcm2=new short[160];
							// Decoding relies on the decoder state returned by AmrDecoder.init()
							// in onCreate; onDestroy frees it under the same lock and zeroes it.
							synchronized (MainActivity.this) {
								if(state!=0){
									AmrDecoder.decode(state, buffer, pcm2);
								}
							}
							// When state is 0 the decode step is skipped, and 160 zero samples,
							// which are silence, are still played.
							player.play(pcm2, pcm2.length);
						}
					}else{//对端空包，结束讲话
						Message msg=handler.obtainMessage();
						msg.what=3;
						msg.obj="静默中...";
						handler.sendMessage(msg);
						InterPhoneSDK.talkAccount=0;
						L.v("对方空包，结束讲话标志");
					}
				}
			}

			@Override
			public void onConnected(boolean isConnected, boolean isReConnected) {
					Message msg=handler.obtainMessage();
					msg.what=5;
					//如果是网络断开或不连接，都需要提示客户端
					msg.obj=isConnected?"通道已建立，正在登录中...":"通道已断开，请检查网络状态";
					handler.sendMessage(msg);
					sender.login(account, (byte) 1, account);//登陆提交
			}

			@Override
			public void onTalkAccount(long talkAccount,int talkAccountType,long talkOuid) {
				L.v("【有人讲话】account:"+talkAccount+",accountType:"+talkAccountType+",ouid:"+talkOuid);
				Message nmsg=handler.obtainMessage();
				nmsg.what=3;
				if(talkAccount==-1){
					nmsg.obj="静默中...";
					SoundPoolUtil.soundPoll(SoundPoolUtil.SOUND_RACE_OK);//放音频
				}else if(nicknames.containsKey(talkAccount)){
					nmsg.obj="["+nicknames.get(talkAccount)+"]正在讲话...";
				}else{
					nmsg.obj="[匿名用户]正在讲话...";
				}
				handler.sendMessage(nmsg);
			}

			@Override
			public void onTalk(boolean isCanTalk) {
				// A grant that arrives after IS_BUTTON_DOWN has cleared is dropped entirely. A
				// refusal is always handled.
				if(isCanTalk){
					if(!MyCommData.IS_BUTTON_DOWN){//抢到麦时按钮已松开，忽略
						return;
					}
				}
				if(isCanTalk){
					// On a grant: a new UUID, a green background through code 6 and the OK sound.
					// On a refusal: red and the NO sound.
					MyCommUtil.reSetUUID();
					Message nmsg=handler.obtainMessage();
					nmsg.what=6;
					nmsg.arg1=Color.GREEN;
					handler.sendMessage(nmsg);
					SoundPoolUtil.soundPoll(SoundPoolUtil.SOUND_RACE_OK);
				}else{
					Message nmsg=handler.obtainMessage();
					nmsg.what=6;
					nmsg.arg1=Color.RED;
					handler.sendMessage(nmsg);
					SoundPoolUtil.soundPoll(SoundPoolUtil.SOUND_RACE_NO);
				}
				InterPhoneSDK.isCanTalk = isCanTalk;
				// As the SDK does once its ring is over: the sender streams while the button is held,
				// and ends the talk with the empty packet and voiceFinish once it is released.
				MyCommData.RACE_STATUS = isCanTalk;
				if(isCanTalk){
					sender.handlerRaceResult();
				}
				L.v(InterPhoneSDK.isCanTalk?"抢麦成功":"抢麦失败");
				// Codes 1 and 0 fall into the Handler's default branch, which shows the talk
				// prompt or the busy text.
				handler.sendEmptyMessage(isCanTalk?1:0);
			}

			@Override
			public void onTalkerName(String name) {
			}

			@Override
			public void onTalkOver() {
				// Same reset as an empty voice packet: silence text through code 3 and the speaker
				// account cleared.
				Message msg=handler.obtainMessage();
				msg.what=3;
				msg.obj="静默中...";
				handler.sendMessage(msg);
				InterPhoneSDK.talkAccount=0;
				L.v("超时讲话结束");
			}

			@Override
			public void receiveVoiceFirst() {
				L.v("有语音数据来啦");
			}
		});
		codec=new Codec();
		// The decoder handle is created before recorder or player start, ahead of any packet
		// decoding.
		state=AmrDecoder.init();
		codec.setAmrConsumer(new Supporter.AmrConsumer() {			
			@Override
			public void onAmrFeed(byte[] buffer, int length) {
				sender.send2Server(buffer,length);
			}
		});
		// The codec starts before the recorder, so the first PCM buffers already have an encoder
		// to feed.
		codec.start();
		recorder=new Recorder();
		// Each recorded buffer goes to codec.onPcmFeed, whose AMR output reaches send2Server
		// through the consumer set above.
		recorder.setPcmConsumer(new Supporter.PcmConsumer() {			
			@Override
			public void onPcmFeed(short[] buffer, int length) {
				long start=System.currentTimeMillis();
				codec.onPcmFeed(buffer, length);
			}
		});
		recorder.start();
		player=new Player(this);
		/* 获得Sensor管理器  */
		mManager = (SensorManager) getSystemService(SENSOR_SERVICE); 
		
		//启动日志
		 LogcatHelper.getInstance().init(this);
		 LogcatHelper.getInstance().start();
		Toast.makeText(MainActivity.this, "欢迎使用示例对讲平台", Toast.LENGTH_LONG).show();
		// Overrides the value on every create; the test-link button can later change it within 100
		// to 10000.
		MyCommData.TEST_LINK_CHECK=1000;//默认1000毫秒一次查询
		// Registers the notify callbacks last, after the sender and audio chain exist.
		init();
	}
	
	public void initAEC(){
		// isDeviceSupport is only logged here; create is tried either way.
		L.v("初始化回声消除..."+isDeviceSupport());
		// Both audio effects attach to MyCommData.audioSessionId and act only on that session.
		// create gives null on a device without echo cancellation.
		canceler=AcousticEchoCanceler.create(MyCommData.audioSessionId);
		if(canceler!=null){
			canceler.setEnabled(true);
		}
		// Reports success only when a canceler exists and its enabled state reads true.
		L.v("初始化回声消除:"+(canceler!=null&&canceler.getEnabled()?"成功":"失败"));
	}
	private NoiseSuppressor mNoiseSuppressor;
	private AcousticEchoCanceler canceler;
	/**
	 * Releases any earlier suppressor before creating a new one on MyCommData.audioSessionId, so
	 * repeated calls keep at most one. Does nothing beyond logging when the platform reports it
	 * unavailable.
	 */
	public void initNos(){
		if (NoiseSuppressor.isAvailable()) {
			L.v("初始化降噪...");
			if (mNoiseSuppressor != null) {
				mNoiseSuppressor.release();
	            mNoiseSuppressor = null;
	         }
	         mNoiseSuppressor = NoiseSuppressor.create(MyCommData.audioSessionId);
	         if (mNoiseSuppressor != null) {
	        	 mNoiseSuppressor.setEnabled(true);
	         } else {
	        	 L.i("Failed to create NoiseSuppressor.");
	         }
	      } else {
	    	  L.i("Doesn't support NoiseSuppressor");
	      }
	}

	/**
	 * Returns AcousticEchoCanceler.isAvailable() unchanged.
	 */
	public boolean isDeviceSupport() {
		if (AcousticEchoCanceler.isAvailable()) {
			return true;
		}else{
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//检查版本更新
		new Thread(new CheckVersionTask()).start();
		
		new Thread(new GetGroupsTask()).start();
		
		new Thread(new GetGroupUsersTask()).start();
		
		if(isCanSensor){
			sensor=mManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

			if (sensor == null) { 
				Toast.makeText(MainActivity.this, "您的设备沾不支持该功能！", Toast.LENGTH_SHORT).show();
			}else{
				mManager.registerListener(MainActivity.this, sensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(isCanSensor&&sensor!=null){
			mManager.unregisterListener(this); 
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The order of teardown matters: network, encoder, recorder and player stop first, then
		// the decoder is freed under the same lock onAcceptAmr holds.
		unregisterReceiver(buttonReceiver);
		if(sender!=null){
			sender.unInit();
		}
		codec.unInit();
		recorder.stop();
		player.unInit();
		synchronized (this) {
			AmrDecoder.exit(state);
			// Zeroing the handle makes any later packet skip AmrDecoder.decode instead of using
			// freed state.
			state=0;
		}
		//停止日志
		 LogcatHelper.getInstance().stop();
	}
	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
		
	}
	/**
	 * 是否使用传感器控制对讲
	 */
	private boolean isCanSensor=false;
	private boolean isFirstLogin=true;
	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values; 
		if (values != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) { 
			if(values[0] == 0.0){//0.0为接近手机
				L.v("贴近手机");
				MyCommData.IS_BUTTON_DOWN=true;
				L.v("开始对讲抢麦");
				sender.getTalk(InterPhoneSDK.USE_ROLE_SIMPLE);
			}else{
				L.v("远离手机");
				L.v("结束对讲");
				InterPhoneSDK.isCanTalk = false;
				sender.endVoice();
				textView.setText("静默中...");
				back.setBackgroundColor(Color.WHITE);
				MyCommData.IS_BUTTON_DOWN=false;
				SoundPoolUtil.soundPoll(SoundPoolUtil.SOUND_RACE_OK);
			}
		} 
	}
	
	/**
	 * 本类的初始化方法
	 */
	public void init(){
		TestClient.getInstance();
		ParseNotifyLogic.getInstance().setCallBack(new NotifyListener() {
			
			@Override
			public void pushTravelNotify(int travelId, String content, long sendTime, boolean isShow,
					String clickAct) {
				
			}
			
			@Override
			public void pushSysNotify(String content, long sendTime, boolean isShow, String clickAct) {
				
			}
			
			@Override
			public void pushNotify(PushNotify pushNotify) {
				L.v("通知推送："+pushNotify.toString());
			}
			
			@Override
			public void pushLocations(int travelId, Car car,
					List<RenvenixLocation> locations, long sendTime) {
				
			}
			
			@Override
			public void pushLocation(int travelId, Car car, long sendTime) {
				
			}
			
			@Override
			public void pushClubNotify(String content, long sendTime, Club club,
					boolean isShow, String clickAct) {
				
			}
			
			@Override
			public void leaderFirst() {

			}
			
			@Override
			public void acksendTravelNotify(int result, String text) {
				
			}
			
			@Override
			public void ackpullAllLocation(int result, String text, List<Car> carList) {
				
			}
			
			@Override
			public void ackSendLocation(int result, String text) {
				
			}
			
			@Override
			public void ackPullOfflineNotify(int result, String text,
					List<PushNotify> notifyList) {
				
			}
			
			@Override
			public void ackPullLeaderLocation(int result, String text,
					List<RenvenixLocation> locaList) {
				
			}
		});
	}
    /**
     * Created with the activity on its thread, so messages from network threads and callbacks run
     * there. Codes: 3 status text, 4 update dialog, 5 account label, 6 background colour from
     * arg1, 7 rebuild spinner, anything else is the talk prompt.
     */
    private Handler handler=new Handler(){
	public void handleMessage(android.os.Message msg) {
		if(msg.what==3){
			textView.setText((String)msg.obj);
		}else if(msg.what==4){
			showUpdataDialog(versionName+","+updateInfo);
		}else if(msg.what==5){
			text_my_account.setText("【我："+msg.obj+"】");
		}else if(msg.what==6){
			back.setBackgroundColor(msg.arg1);
		}else if(msg.what==7){
			// Builds a new adapter over the shared groups list each time and restores the saved
			// position.
			MyAdapter adapter=new MyAdapter(MainActivity.this, groups);
			spinner1.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			spinner1.setSelection(position);
		}else{//默认讲话
			// What 1 shows the talk prompt and anything else the busy text, both held back for 1.5
			// s after playback.
			if(System.currentTimeMillis()-MyCommData.PLAY_TIME>1500){//播放声音后置1.5秒计时。
				textView.setText(msg.what==1?"请讲话...":"有人在讲话，请稍后！");
			}
		}
	}
	};
	private String versionName,apkUrl;
	private String updateInfo;
	private Map<Long,String> nicknames=new HashMap<Long,String>();
	/**
	 * Returns the installed versionName, or a failure text if the package lookup throws.
	 */
	public String getVersion() {
	      PackageManager manager;
	      PackageInfo info;
	      String versionName;
		try {
			manager = this.getPackageManager();
			info = manager.getPackageInfo(this.getPackageName(), 0);
		      versionName = info.versionName; 
		} catch (Exception e) {
			e.printStackTrace();
			versionName = "读取版本号失败！";
		}
	      return versionName;
	}
	  /**
		 * 双击退出函数
		 */
		private long mExitTime;
		/**
		 * Exits on a second Back press within 2000 ms of the first. For example, presses 1500 ms
		 * apart exit, while 2500 ms apart just show the toast again. Other keys go to the default
		 * handling.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
	         boolean flag=false;
	         if (keyCode == KeyEvent.KEYCODE_BACK) {
	                  if ((System.currentTimeMillis() - mExitTime) > 2000) {
	                           Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
	                           mExitTime = System.currentTimeMillis();
	                  } else {
	                           finish();
	                          System.exit(0);
	                  }
	                flag=true;
	        } else {
	                flag= super.onKeyDown(keyCode, event);
	        }
	        return flag;
	    }
		/**
		 * 显示升级对话框
		 * @param info
		 */
		protected void showUpdataDialog(String info) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this) ;
			builder.setTitle("版本升级");
			builder.setMessage(info);
			//当点确定按钮时从服务器上下载 新的apk 然后安装
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					L.i("下载apk,更新");
					if(apkUrl!=null){
						downLoadApk();
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		/*
		 * 从服务器中下载APK
		 */
		protected void downLoadApk() {
			final ProgressDialog pd;    //进度条对话框
			pd = new  ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在下载更新");
			pd.show();
			new Thread(){
				@Override
				public void run() {
					try {
						File file = DownLoadManager.getFileFromServer(apkUrl, pd);
						sleep(3000);
						if(isSignedAsThisApp(file)){
							installApk(file);
						}else{
							L.i("apk签名校验失败");
						}
						pd.dismiss(); //结束掉进度条对话框
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		/**
		 * Returns false when the archive cannot be read, names another package or has no
		 * signatures. Otherwise it requires this app to have signatures and both arrays to match
		 * in length, order and each element. Any exception also gives false.
		 */
		private boolean isSignedAsThisApp(File file) {
			try {
				PackageManager manager = getPackageManager();
				PackageInfo archive = manager.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
				if(archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null){
					return false;
				}
				PackageInfo own = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
				return own.signatures != null && own.signatures.length > 0 && Arrays.equals(own.signatures, archive.signatures);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
   //安装apk
		protected void installApk(File file) {
			Intent intent = new Intent();
			//执行动作
			intent.setAction(Intent.ACTION_VIEW);
			//执行的数据类型
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			startActivity(intent);
		}
		/**
		 * Fetches update.json with a 5 s connect timeout and joins its lines. It stores
		 * versionName, info and url, and posts code 4 when the remote versionCode is above the
		 * installed one. Failures are printed and ignored.
		 */
		public class CheckVersionTask implements Runnable{
			InputStream is;
			@Override
			public void run() {
				
				try {
					String path =TalkConfig.demo_server_path+"/update.json";
					URL url = new URL(path);
					//联网
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
						is = conn.getInputStream();
					}
					
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					StringBuffer sb = new StringBuffer();
					String data = "";
					while((data = br.readLine()) != null){
						sb.append(data);
					}
					String json=sb.toString();
					if(json==null||json.equals("")){
						return;
					}
					JSONObject jb=new JSONObject(json);
					final int versionCode=jb.optInt("versionCode");
					versionName=jb.optString("versionName");
					updateInfo=jb.optString("info");
					apkUrl=jb.optString("url");
					if(getVersionCode()<versionCode){
						L.i("需要更新");
						handler.sendEmptyMessage(4);
					}
					
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		  /**
		   * Returns 0 when the lookup fails, so any positive remote versionCode would then count
		   * as newer.
		   */
		  public int getVersionCode() {
		      PackageManager manager;
		      PackageInfo info;
		      int versionCode = 0;
			try {
				manager = this.getPackageManager();
				info = manager.getPackageInfo(this.getPackageName(), 0);
			    versionCode = info.versionCode; 
			} catch (Exception e) {
				e.printStackTrace();
			}
		      return versionCode;
		}
		/**
		 * Reads a "groups" array of groupid and name from groups.json and rebuilds the shared
		 * list. It sets position to the index matching lastGroupId, then posts code 7 even when
		 * the array was missing.
		 */
		public class GetGroupsTask implements Runnable{
			InputStream is;
			@Override
			public void run() {
				
				try {
					String path =TalkConfig.demo_server_path+"/groups.json";
					URL url = new URL(path);
					//联网
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
						is = conn.getInputStream();
					}
					
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					StringBuffer sb = new StringBuffer();
					String data = "";
					while((data = br.readLine()) != null){
						sb.append(data);
					}
					String json=sb.toString();
					if(json==null||json.equals("")){
						return;
					}
					JSONObject jb=new JSONObject(json);
					JSONArray ja=jb.optJSONArray("groups");
					if(ja!=null){
						groups.clear();
						for(int i=0;i<ja.length();i++){
							JSONObject group=ja.getJSONObject(i);
							groups.add(new Group(group.optInt("groupid"),group.optString("name")));
							if(lastGroupId == group.optInt("groupid")){
								position=i;
							}
						}
					}
					handler.sendEmptyMessage(7);
					
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * Written by GetGroupsTask on its thread and read by Handler code 7 and the spinner
		 * listener.
		 */
		private List<Group> groups=new ArrayList<Group>();
		/**
		 * Reads a "nicknames" array of account and nickname pairs. put replaces a duplicate
		 * account's name, and the map is never cleared, so entries from earlier resumes stay. A
		 * missing account is stored under 0.
		 */
		public class GetGroupUsersTask implements Runnable{
			InputStream is;
			@Override
			public void run() {
				
				try {
					String path =TalkConfig.demo_server_path+"/admin/getGroupUsers.php";
					URL url = new URL(path);
					//联网
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
						is = conn.getInputStream();
					}
					
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					StringBuffer sb = new StringBuffer();
					String data = "";
					while((data = br.readLine()) != null){
						sb.append(data);
					}
					String json=sb.toString();
					if(json==null||json.equals("")){
						return;
					}
					JSONObject jb=new JSONObject(json);
					JSONArray ja=jb.optJSONArray("nicknames");
					if(ja!=null){
						for(int i=0;i<ja.length();i++){
							JSONObject nickname=ja.getJSONObject(i);
							nicknames.put(nickname.optLong("account"),nickname.optString("nickname"));
						}
					}
					
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
}
