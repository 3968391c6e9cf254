/*
 * Groups SLICE_SECOND with callback interfaces for receiving PCM samples, files or AMR bytes, plus
 * a start/stop switch.
 */
package com.pellalia.media.sound;

import java.io.File;

public class Supporter {
	public static final int SLICE_SECOND = 20 ;

	public interface PcmConsumer {
		void onPcmFeed(short[] buffer, int count) ;
	}

	public interface FileConsumer {
		void onFileFeed(File file) ;
	}

	public interface AmrConsumer {
		void onAmrFeed(byte[] buffer, int count) ;
	}

	public interface OnOffSwitcher {
		void start();
		void stop() ;
	}
}
