/*
 * Plays one sound at a time, from a raw resource id or a URL, over the music stream. Every play
 * path first calls stopPlay to release the previous MediaPlayer. It then records the current music
 * volume in mediaCurrent. The private resource path also caps the volume at ringVolume, and
 * myListener or stopPlay put the recorded volume back. Completion goes to the caller's
 * OnMediaPlayCompletListener only when it was set through play(int, listener, boolean) with
 * isCallBack true.
 */
package com.soldenor.interphone.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;

public class MediaPplayer {

	private Context context;

	private MediaPlayer mediaPlayer;

	/**
	 * Music volume ceiling used while a resource plays through the private playLocal; a louder
	 * current volume is lowered to this level.
	 */
	private int ringVolume = 6;
	
	/**
	 * Keeps its last value across later plays, including URL plays, so a listener set once keeps
	 * being called until another play(int, listener, boolean) changes it.
	 */
	private boolean isCallBack = false;

	public MediaPplayer(Context context) {
		super();
		this.context = context;
		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Each play overwrites this value after stopping the previous one. stopPlay and myListener
		// restore the volume to it.
		mediaCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 播放语音文件
	 * 
	 * @param videoUrl
	 *            如果有值，resid=0
	 * @param resid
	 *            如果有值，videoUrl=null
	 * @param isLoop
	 *            是否循环播放
	 * @param isWebUrl
	 *            是否是网络路径
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws IllegalStateException
	 * @throws IOException
	 */

	private void play(String videoUrl, int resid, boolean isLoop,
			boolean isWebUrl) throws IllegalArgumentException,
			SecurityException, IllegalStateException, IOException {

		if (isWebUrl) {
			playUrl(videoUrl, isLoop);
		} else {
			playLocal(resid, isLoop);
		}
	}

	private void playUrl(String videoUrl, boolean isLoop)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException {
		stopPlay();
		mediaCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(myListener);
		mediaPlayer.setDataSource(context, Uri.parse(videoUrl));
		mediaPlayer.setLooping(isLoop);
		// prepare is synchronous, so for a remote URL this blocks the calling thread until the
		// stream is ready; unlike the resource path, the volume is not capped here.
		mediaPlayer.prepare();
		mediaPlayer.start();
	}

	AudioManager mAudioManager;
	private int mediaCurrent;

	private void playLocal(int resid, boolean isLoop) {
		stopPlay();
		mediaCurrent = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Example: music volume 10 is lowered to 6 for the sound and raised back to 10 on
		// completion or stop; a volume of 4 is left alone.
		if (mediaCurrent > ringVolume) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					ringVolume, 0);
		}

		mediaPlayer = MediaPlayer.create(context, resid);
		mediaPlayer.setOnCompletionListener(myListener);
		mediaPlayer.setLooping(isLoop);
		mediaPlayer.start();
	}

	/**
	 * Public variant that leaves the volume untouched and installs the caller's listener in place
	 * of myListener, so neither the completion restore nor completListener is used; with a null
	 * listener no completion callback is set.
	 */
	public void playLocal(int resid, boolean isLoop, MediaPlayer.OnCompletionListener mPlayer) {
		stopPlay();
		mediaCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mediaPlayer = MediaPlayer.create(context, resid);
		if (mPlayer != null) {
			mediaPlayer.setOnCompletionListener(mPlayer);
		}
		mediaPlayer.setLooping(isLoop);
		mediaPlayer.start();
	}

	/**
	 * With looping on, MediaPlayer does not report completion, so a looping sound only gets its
	 * volume back through stopPlay.
	 */
	private MediaPlayer.OnCompletionListener myListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {

			if (mAudioManager != null) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						mediaCurrent, 0);
			}

			if (completListener != null&&isCallBack) {
				completListener.onComplete();
			}

		}
	};

	/**
	 * 释放播放器
	 */
	public void release() {
		stopPlay();
	}

	public void stopPlay() {
		try {
			if (mediaPlayer != null) {
				// The volume is restored only when the player was still playing; after natural
				// completion myListener has already done it.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					if (mAudioManager != null) {
						// 最后设置为当前系统的
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								mediaCurrent, 0);
					}
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			// If stop or release fails, release is tried once more and a second failure is
			// ignored; finally always clears the field so the next play starts fresh.
			try {
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
			} catch (Exception e1) {
			}
		} finally {
			mediaPlayer = null;
		}
	}

	OnMediaPlayCompletListener completListener;

	/**
	 * Stores the callback and flag in fields before playing the resource once without looping.
	 */
	public void play(int resid, OnMediaPlayCompletListener completListener,boolean isCallBack) {
		this.completListener = completListener;
		this.isCallBack=isCallBack;
		play(resid, false);
	}

	public void play(int resid, boolean isLoop) {

		playLocal(resid, isLoop);
	}

	/**
	 * @param webUrl
	 *            远程地址,如果url没有值，会报错
	 */
	public void play(String webUrl) {
		play(webUrl, false);
	}

	/**
	 * 播放语音文件
	 * 
	 * @param webUrl
	 *            远程地址,如果url没有值，会报错
	 * @param isLoop
	 *            是否循环播放
	 */
	public void play(String webUrl, boolean isLoop) {

		// An empty or null URL is rejected with NullPointerException; setup failures below are
		// only printed, not rethrown.
		if (TextUtils.isEmpty(webUrl)) {
			throw new NullPointerException("webUrl is null");
		}
		try {
			play(webUrl, 0, isLoop, true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放完成回调
	 * 
	 * @ClassName: OnMediaPlayCompletListener
	 */
	public interface OnMediaPlayCompletListener {
		public void onComplete();
	}
}
