/*
 * Plays 16-bit mono PCM frames on a dedicated audio-priority thread. Callers hand frames to
 * update, which queues them on a blocking deque. run takes them in order, quarters their
 * amplitude, passes them with a recently played frame through Speex when one is available, and
 * writes them to an AudioTrack. start initializes the track and Speex once, stop ends and joins
 * the thread, and release frees both.
 */
package com.raldeza.clear;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import cn.tormero.android.portable.media.Speex;

import java.util.LinkedList;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class SoundClearPlayer implements Runnable {
	private static final boolean DEBUG = true;

	private AudioTrack audioTrack;

	private static String TAG = "Player";
	private Thread runningThread;

	/**
	 * Written by start and stop on the caller's thread and read by run's loop, hence volatile.
	 */
	volatile boolean isRunning;

	/**
	 * Cleared by release so the next start builds a new track and Speex instance.
	 */
	boolean initialized;

	/**
	 * Used by the playback thread to hold frames already written to the track, as references for
	 * Speex.
	 */
	LinkedList<short[]> playQueue = new LinkedList<short[]>();

	/**
	 * Unbounded hand-off from update's callers to run, whose takeFirst blocks until a frame
	 * arrives.
	 */
	final BlockingDeque<short[]> pcmFrames = new LinkedBlockingDeque<short[]>();

	@SuppressLint("NewApi")
	public SoundClearPlayer() {

	}

	public void start() {
		if (isRunning) {
			Log.e(TAG, "is recoding");
		} else {
			if (!initialized) {
				initialize();
				initialized = true;
			}
			this.isRunning = true;
			// Emptied before the thread starts so no frame from an earlier session serves as a
			// reference.
			playQueue.clear();
			// start audio playing thread
			audioTrack.play();
			runningThread = new Thread(this);
			runningThread.start();
		}

	}

	public void stop() {
		if (isRunning) {
			// Cleared before the interrupt so run exits once takeFirst is woken; the join lets a
			// following start or release find the old thread gone.
			this.isRunning = false;
			audioTrack.stop();
			runningThread.interrupt();
			try {
				runningThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			runningThread = null;
		}
	}

	public boolean isRunning() {
		return isRunning;
	}

	@SuppressLint("NewApi")
	public void update(short[] frame) {

		try {
			pcmFrames.putLast(frame);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	Speex speex;

	public void initialize() {
		int outBufferSize = AudioTrack.getMinBufferSize(Supporter.SAMPLE_RATE, // 播放缓冲区的大小
				AudioFormat.CHANNEL_OUT_MONO, // 单声道输出
				AudioFormat.ENCODING_PCM_16BIT);

		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, // 播放类型：音乐
				Supporter.SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_MONO, // 单声道输出
				AudioFormat.ENCODING_PCM_16BIT, // 16位采样
				outBufferSize, // 缓冲区大小
				AudioTrack.MODE_STREAM // stream的方式
				);

		audioTrack.setPlaybackRate(Supporter.SAMPLE_RATE); // 设置平均采样率
		audioTrack.setStereoVolume(1.0f, 1.0f); // 设置声道音量

		speex = new Speex();
		speex.initAEC(Supporter.FRAME_SIZE, Supporter.FRAME_SIZE * 10,
				Supporter.SAMPLE_RATE);
	}

	public void release() {
		// Stopping first joins the playback thread so it cannot write to the track after it is
		// released.
		stop();
		audioTrack.release();
		audioTrack = null;

		speex.destroy();

		isRunning = false;
		initialized = false;
	}

	/**
	 * Shifts each sample in lin[off..off+len) right by two in place: 1000 becomes 250, and -3
	 * becomes -1 because the shift rounds toward negative infinity.
	 */
	void quarterAmplitude(short[] lin, int off, int len) {
		int i, j;
		for (i = 0; i < len; i++) // 振幅降为四分之一
		{
			j = lin[i + off];
			lin[i + off] = (short) (j >> 2);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void run() {
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		while (isRunning) {
			short[] frame = new short[0];
			try {
				// When stop interrupts, frame stays empty and is skipped, then the loop sees
				// isRunning false and exits.
				frame = pcmFrames.takeFirst();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Frames of any other length, including the empty one, are dropped.
			if (frame.length == Supporter.FRAME_SIZE) {
				quarterAmplitude(frame, 0, Supporter.FRAME_SIZE);

				// 队列中已有两帧时，用最近播放的一帧做回声消除
				short outFrame[] = frame;
				// Once two frames are queued, removeLast takes the newest and add restores the
				// count to two, so every later frame goes through Speex.
				if (playQueue.size() == 2) {
					outFrame = new short[Supporter.FRAME_SIZE];
					speex.process(frame, playQueue.removeLast(), outFrame);
				}
				try {
					audioTrack.write(outFrame, 0, frame.length);
					playQueue.add(outFrame);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
