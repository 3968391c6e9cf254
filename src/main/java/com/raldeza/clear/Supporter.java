/*
 * Holds the 8 kHz rate and 160-sample (20 ms) playback frame.
 */
package com.raldeza.clear;

public class Supporter {
	public static final int SAMPLE_RATE = 8000;

	// 每帧采样数
	public static int FRAME_SIZE = 160;

	public interface OnOffSwitcher {

	}

	public interface HeavyResourceConsumer {

	}
}
