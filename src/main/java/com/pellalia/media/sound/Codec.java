/*
 * Runs one encoder thread fed by onPcmFeed; the pcmFrames queue is also the lock and wait object
 * that carries the reset and stop signals. setAmrConsumer must be called before frames arrive,
 * start must come before unInit because unInit joins the thread it created, and unInit blocks
 * until run has released the encoder.
 */
package com.pellalia.media.sound;

import com.soldenor.interphone.InterPhoneSDK;
import com.socket.util.MyCommData;
import com.socket.util.TalkConfig;

import io.kvh.media.amr.AmrEncoder;

import java.util.LinkedList;

/**
 * 编码线程：把录音送来的 160 点 PCM 帧编成 AMR-NB（模式 TalkConfig.amrBitrateIndex），每帧经 AmrConsumer
 * 送出。MyCommData.isEncode 为 false 时本次讲话的帧还在编码，MyClient.send2Server 把它们排队；讲话结束
 * （isCanTalk 为 false）且帧已全部送出后置为 true，再送一次空包唤醒在 encodeLock 上等待的发送线程，
 * 让它发出剩余的帧、结束空包和 voiceFinish。
 */
public class Codec implements Supporter.PcmConsumer, Runnable {

	private static final int FRAME_SAMPLES = 160;

	private final LinkedList<short[]> pcmFrames = new LinkedList<short[]>();

	private Supporter.AmrConsumer amrConsumer;

	private boolean isRunning = false;

	private boolean isReset = false;

	private Thread thread;

	public void setAmrConsumer(Supporter.AmrConsumer amrConsumer) {
		this.amrConsumer = amrConsumer;
	}

	public void start() {
		isRunning = true;
		thread = new Thread(this, "Codec");
		thread.start();
	}

	/**
	 * 收到一帧录音：本次讲话又有帧待编码，isEncode 置回 false。
	 */
	@Override
	public void onPcmFeed(short[] buffer, int count) {
		// Copies into a fresh 160-sample array so the caller may reuse its buffer; a short count
		// leaves the tail silent, e.g. count 100 keeps samples 100 to 159 at zero.
		short[] frame = new short[FRAME_SAMPLES];
		System.arraycopy(buffer, 0, frame, 0, Math.min(count, FRAME_SAMPLES));
		synchronized (pcmFrames) {
			MyCommData.isEncode = false;
			pcmFrames.add(frame);
			pcmFrames.notify();
		}
	}

	/**
	 * 抢麦时调用：新的讲话从新的编码器状态开始。
	 */
	public void notifyCoder() {
		synchronized (pcmFrames) {
			isReset = true;
			pcmFrames.notify();
		}
	}

	/**
	 * 等编码线程退出：AmrEncoder 的状态是进程唯一的，晚到的 exit 会释放下一个 Codec 刚 init 的编码器。
	 */
	public void unInit() {
		synchronized (pcmFrames) {
			isRunning = false;
			pcmFrames.notify();
		}
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void run() {
		// init, reset, encode and exit all run on this one thread, between start and the end of
		// the loop.
		AmrEncoder.init(0);
		byte[] out = new byte[32];
		while (isRunning) {
			short[] frame;
			boolean reset;
			boolean isDone = false;
			synchronized (pcmFrames) {
				// 没有帧时每 20 ms 醒一次，查看讲话是否已结束
				if (pcmFrames.isEmpty() && !isReset) {
					try {
						pcmFrames.wait(Supporter.SLICE_SECOND);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// isReset is read and cleared under the lock, so each notifyCoder call is consumed
				// once even if it arrives while a frame is being encoded.
				frame = pcmFrames.poll();
				reset = isReset;
				isReset = false;
				// isEncode is set to true here, so later idle wake-ups find it true and send no
				// further empty packet unless a new frame has cleared it in between.
				if (frame == null && !MyCommData.isEncode && !InterPhoneSDK.isCanTalk) {
					MyCommData.isEncode = true;
					isDone = true;
				}
			}
			// The reset runs outside the lock but before this pass's frame is encoded, so that
			// frame already uses the fresh encoder state.
			if (reset) {
				AmrEncoder.reset();
			}
			if (frame != null) {
				// The sent length is the smaller of the encoder's byte count and
				// TalkConfig.audioFrameSize; a zero or negative result sends nothing for this
				// frame.
				int length = Math.min(AmrEncoder.encode(TalkConfig.amrBitrateIndex, frame, out),
						TalkConfig.audioFrameSize);
				if (length > 0) {
					// MyClient 保存的是数组本身，每帧都要新数组
					byte[] amr = new byte[length];
					System.arraycopy(out, 0, amr, 0, length);
					amrConsumer.onAmrFeed(amr, length);
				}
			} else if (isDone) {
				// A length of 0 with the NULL_VOICE packet marks the end of this talk for the
				// consumer.
				amrConsumer.onAmrFeed(MyCommData.NULL_VOICE, 0);
			}
		}
		AmrEncoder.exit();
	}
}
