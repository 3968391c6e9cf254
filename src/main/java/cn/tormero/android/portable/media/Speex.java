/*
 * Exposes three native echo-cancellation calls backed by the speex_jni library, which the static
 * block loads when the class is first initialized.
 */
package cn.tormero.android.portable.media;

/**
 * Speex 回声消除（AEC）的 JNI 封装
 */
public class Speex
{
    static
    {
        System.loadLibrary("speex_jni");
    }

    public native int initAEC( int frameSize, int filterLength, int sampleRate );

    public native int process( short[] mic, short[] ref, short[] out );

    public native void destroy();
}
