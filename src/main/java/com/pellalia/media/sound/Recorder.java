/*
 * Runs one recording thread that opens the microphone once and then alternates: it waits while
 * talking is not allowed, and while it is allowed it starts recording and pushes frames until
 * permission ends or stop is called, then stops the recorder and waits again. stop clears
 * isRunning and wakes the wait, and the AudioRecord is released only after the outer loop ends.
 */
package com.pellalia.media.sound;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.soldenor.interphone.InterPhoneSDK;

/**
 * 录音线程：8 kHz 单声道 16 位 PCM，每 160 点（20 ms）一帧交给 PcmConsumer，只在 InterPhoneSDK.isCanTalk
 * 为 true 时录音。其余时间挂起，notifyRecord 唤醒它；demo 只改 isCanTalk，所以挂起最多 100 ms 就自查一次。
 */
public class Recorder implements Supporter.OnOffSwitcher, Runnable {

	private static final int SAMPLE_RATE = 8000;

	private static final int FRAME_SAMPLES = 160;

	private final Object recordLock = new Object();

	private Supporter.PcmConsumer pcmConsumer;

	private boolean isRunning = false;

	public void setPcmConsumer(Supporter.PcmConsumer pcmConsumer) {
		this.pcmConsumer = pcmConsumer;
	}

	@Override
	public void start() {
		isRunning = true;
		new Thread(this, "Recorder").start();
	}

	@Override
	public void stop() {
		isRunning = false;
		notifyRecord();
	}

	/**
	 * 抢麦成功、可以讲话时调用，唤醒挂起的录音线程。
	 */
	public void notifyRecord() {
		synchronized (recordLock) {
			recordLock.notify();
		}
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		// Uses the platform's minimum buffer size; each read asks for 160 samples, so the read
		// blocks until a full frame is ready or fewer samples are returned.
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		while (isRunning) {
			synchronized (recordLock) {
				// isRunning is checked again under the lock so that a stop arriving just before
				// does not cost a full timed wait.
				if (isRunning && !InterPhoneSDK.isCanTalk) {
					try {
						recordLock.wait(Supporter.SLICE_SECOND * 5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			if (isRunning && InterPhoneSDK.isCanTalk) {
				audioRecord.startRecording();
				while (isRunning && InterPhoneSDK.isCanTalk) {
					short[] frame = new short[FRAME_SAMPLES];
					int count = audioRecord.read(frame, 0, FRAME_SAMPLES);
					// Zero or negative counts are dropped; a short read passes its real count, and
					// Codec pads the rest with silence.
					if (count > 0) {
						pcmConsumer.onPcmFeed(frame, count);
					}
				}
				audioRecord.stop();
			}
		}
		audioRecord.release();
	}
}
