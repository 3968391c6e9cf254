// Stand-in for io.kvh.media.amr.AmrDecoder (the AMR-NB JNI wrapper, no served Java build); native side: stubs/native/amr_jni.c over libopencore-amrnb.
package io.kvh.media.amr;

/**
 * AMR-NB decoder: init returns a state handle, decode turns one frame into 160 samples.
 */
public class AmrDecoder {

	static {
		System.loadLibrary("amr-codec");
	}

	public static native long init();

	public static native void decode(long state, byte[] in, short[] out);

	public static native void exit(long state);
}
