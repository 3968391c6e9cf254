/*
 * Plays two short sound effects through a shared static SoundPool. initSoundPool must run first:
 * it creates the pool, loads both assets and maps each name to its sound id, and does nothing if a
 * pool already exists. soundPoll(flag, loop) looks up the id by name and plays it at a fixed
 * volume, logging an error when the name has no loaded sound.
 */
package com.socket.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

public class SoundPoolUtil {
	
	private static String TAG = "soundpool";
	private static SoundPool sp;
    private static HashMap<String, Integer> spMap;
    private static float volumeRatio;
    private static int mPresentPlayId;
    public static final String SOUND_RACE_NO = "raceno";
    public static final String SOUND_RACE_OK = "raceok";
    
    /**
     * 初始化sp
     * @param context
     */
    public static void initSoundPool(Context context) {
        if (sp == null) {
            sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            spMap = new HashMap<String, Integer>();
            try {
                // SoundPool keeps its own copy of each descriptor, so they are closed once loaded.
                AssetFileDescriptor raceok = context.getAssets().openFd(SOUND_RACE_OK + ".mp3");
                // If the first openFd throws, the second sound is never loaded and its name stays
                // out of the map.
                spMap.put(SOUND_RACE_OK, sp.load(raceok, 1));
                raceok.close();
                AssetFileDescriptor raceno = context.getAssets().openFd(SOUND_RACE_NO + ".mp3");
                spMap.put(SOUND_RACE_NO, sp.load(raceno, 1));
                raceno.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            //获取声音设备        
            AudioManager mgr = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
            // The same ratio is used for the left and right channels on every play.
            volumeRatio = 0.4f;
        }
    }
    
    /**
     * 向音轨添加声音
     * @param flag
     * @param loop 0 不循环， -1 无限循环
     */
    public static void soundPoll(String flag, int loop) {
    	Log.v(TAG, "音效:"+flag);
        if (sp != null && spMap != null && spMap.containsKey(flag) && spMap.get(flag) != null) {
            // Priority 1 and normal rate 1f; SoundPool returns 0 here when playback fails.
            mPresentPlayId = sp.play(spMap.get(flag), 
                                      volumeRatio,
                                      volumeRatio,
                                      1, loop, 1f);
        } else {
            Log.e(TAG, "请先初始化音轨!!!");
        }
    }
    
    public static void soundPoll(String flag) {
    }

}
