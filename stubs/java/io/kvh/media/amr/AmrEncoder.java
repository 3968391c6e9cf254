// Stand-in for io.kvh.media.amr.AmrEncoder (the AMR-NB JNI wrapper, no served Java build); native side: stubs/native/amr_jni.c over libopencore-amrnb.
package io.kvh.media.amr;

/**
 * AMR-NB encoder with one process-wide state: init, then encode 160-sample (20 ms, 8 kHz) frames.
 */
public class AmrEncoder {

	static {
		System.loadLibrary("amr-codec");
	}

	/** dtx: 1 enables discontinuous transmission. */
	public static native void init(int dtx);

	/** mode 0..7 (MR475..MR122); writes one frame (with its header byte) to out, returns its length. */
	public static native int encode(int mode, short[] in, byte[] out);

	/** Starts a fresh encoder state with the same dtx setting. */
	public static native void reset();

	public static native void exit();
}
