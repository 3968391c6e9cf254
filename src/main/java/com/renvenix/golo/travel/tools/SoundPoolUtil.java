/*
 * Holds one shared SoundPool and a map from sound names to loaded sound IDs, all in static fields.
 * initSoundPool must run first, and it builds the pool only while none exists. soundPoll plays a
 * named sound at a fixed volume, and soundPollRepeat starts a looping one. stopSoundSend stops the
 * last started stream. release frees the pool so a later initSoundPool can build it again.
 */
package com.renvenix.golo.travel.tools;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.renvenix.golo.travel.tools.log.L;

import java.io.IOException;
import java.util.HashMap;

/**
 * SoundPool 声音工具类
 *
 */
public class SoundPoolUtil {
	
	public static final String SOUND_CLICK = "click";
	public static final String SOUND_ENTER_MORE = "enter_more";
	public static final String SOUND_ENTER_PHONE = "enter_phone";
	public static final String SOUND_ENTER_CHANNEL = "enter_channel";
	public static final String SOUND_ENTER_FREQUENCY = "enter_frequency";
	public static final String SOUND_ENTER_VEDIO = "enter_vedio";
	public static final String SOUND_ENTER_MUSIC = "enter_music";
	public static final String SOUND_ENTER_NAV = "enter_nav";
	public static final String SOUND_SEND = "xiu2";

	
	public static final String SOUND_MIC_SUCCESS = "raceok";
	public static final String SOUND_MIC_FAIL = "raceno";
	
	
	private static String Tag = "SoundPoolUtil";
	
	private static SoundPool sp;
	private static HashMap<String, Integer> spMap;
	
	private static int mPresentPlayId;	// 上次播放音效id
	
	private static boolean isRepeatPlaying=false;// 上次播放是否实 重复循环播放
	
	private static float volumeRatio;
	
	public static void initSoundPool(Context ctx){
		if(sp == null){
			L.v(Tag, "初始化SoundPool...");
			// At most one stream plays at a time, so a new play may cut off the sound already
			// playing.
			sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			spMap = new HashMap<String, Integer>();
			try {
				L.e(Tag, "add sound1");
				// SoundPool keeps its own copy of each descriptor, so they are closed once loaded.
				AssetFileDescriptor raceok = ctx.getAssets().openFd("raceok.mp3");
				spMap.put(SOUND_MIC_SUCCESS, sp.load(raceok, 1));
				raceok.close();
				AssetFileDescriptor raceno = ctx.getAssets().openFd("raceno.mp3");
				spMap.put(SOUND_MIC_FAIL, sp.load(raceno, 1));
				raceno.close();
			
				
				L.e(Tag, "add sound end");
			} catch (IOException e) {
				L.e(Tag, "add sound error");
				L.e(e);
			}
			//设置音量
			AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
			float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
			float  volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			volumeRatio = 0.4f;// 固定音量比例
		}
	}
	
	public static void soundPoll(String soundName, int loopCount){
		L.v(Tag, "音效:"+soundName);
		// Only the two names loaded in initSoundPool have IDs, so any other name, or a call before
		// initialization, takes the error branch. Playback uses volumeRatio (0.4) on both
		// channels, priority 1 and rate 1. loopCount 0 plays once and -1 loops until stopped. The
		// returned stream ID is kept for stopSoundSend.
		if(sp != null && spMap != null && spMap.containsKey(soundName) && spMap.get(soundName)!=null){
			// 放音动作
			mPresentPlayId = sp.play(spMap.get(soundName), volumeRatio, volumeRatio, 1, loopCount, 1f);  
		}else{
			L.e(Tag, "请先初始化音轨!!!");
		}
	}
	/**
	 * 重复循环播放
	 * @param soundName
	 */
	public static void soundPollRepeat(String soundName){
		// The flag blocks any second loop, even for a different sound name, until stopSoundSend
		// clears it.
		if(!isRepeatPlaying){
			isRepeatPlaying = true;
			soundPoll(soundName, -1);
		}
	}
	public static void soundPoll(String soundName){
		soundPoll(soundName, 0);
	}
	
	public static void stopSoundSend(){
		isRepeatPlaying = false;
		if(sp!=null){
			// Stops only the most recently started stream.
			sp.stop(mPresentPlayId);
		}
	}
	
	public static void release(){
		if(sp!=null){
			sp.release();
			// spMap is kept here, but a later initSoundPool replaces it along with the pool.
			sp=null;
		}
	}
	
}
