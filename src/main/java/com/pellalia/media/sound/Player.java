/*
 * Plays 16-bit mono PCM at 8000 Hz through a streaming AudioTrack that is already playing when the
 * constructor returns. play writes buffers only while the player is initialised, the track is
 * playing and MyCommData.IS_LEADER_FIRST_CLEAR is false. reSetPlayer rebuilds the track in place.
 * unInit releases it, after which play and reSetPlayer do nothing.
 */
package com.pellalia.media.sound;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.soldenor.interphone.util.L;
import com.socket.util.MyCommData;
import com.socket.util.MyCommUtil;

public class Player {

	String TAG = "DecoderThread";
	private Context mContext;

	private int sampleRate = 8000;

	private int mAudioMinBufferSize;

	private AudioTrack audio;

	private AudioManager mAudioManager;

	private boolean isInit = false;

	private int mVolume = 0;

	public Player(Context context) {
		mContext = context;
		isInit = true;
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mAudioMinBufferSize = AudioTrack.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// When MyCommUtil.chkNewDevAEC() holds, the track joins the shared
		// MyCommData.audioSessionId; otherwise the system assigns it a session.
		if (MyCommUtil.chkNewDevAEC()) {
			L.v("版本符合,启用回声消除：" + MyCommData.audioSessionId);
			audio = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, mAudioMinBufferSize,
					AudioTrack.MODE_STREAM, MyCommData.audioSessionId);
		} else {
			audio = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, mAudioMinBufferSize,
					AudioTrack.MODE_STREAM);
		}
		mAudioManager.setSpeakerphoneOn(true);
		audio.setStereoVolume(1, 1);
		if (audio != null && audio.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			// 开始播放pcm数据
			audio.play();
		}
	}

	/**
	 * count is the number of shorts to write, taken from index 0 of buffer. MyCommData.PLAY_TIME
	 * is stamped on each write, so it records when audio was last handed to the track.
	 */
	public void play(final short[] buffer,final int count) {
		if (isInit && !MyCommData.IS_LEADER_FIRST_CLEAR) {
			if (audio != null && audio.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				MyCommData.PLAY_TIME=System.currentTimeMillis();
				audio.write(buffer, 0, count);
				audio.flush();
			}
		}
	}

	public void reSetPlayer() {
		if (audio != null) {
			if (audio.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				audio.stop();
			}
			audio.release();
			// Unlike the constructor, the rebuilt track always uses MyCommData.audioSessionId,
			// whatever chkNewDevAEC returns.
			audio = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, mAudioMinBufferSize,
					AudioTrack.MODE_STREAM, MyCommData.audioSessionId);
			audio.setStereoVolume(1, 1);
			if (audio.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
				audio.play();
			}
		}
	}

	public void unInit() {
		isInit = false;
		if (audio != null) {
			if (audio.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				audio.stop();
			}
			audio.release();
			// With the track set to null, later play and reSetPlayer calls do nothing until a new
			// Player is built.
			audio = null;
		}
	}
}
