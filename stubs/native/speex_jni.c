/* Stand-in for libspeex_jni.so, the native side of cn.tormero.android.portable.media.Speex: echo cancellation over Debian's libspeexdsp. */
#include <jni.h>
#include <speex/speex_echo.h>
#include <speex/speex_preprocess.h>

static SpeexEchoState *echo;
static SpeexPreprocessState *preprocess;
static int frame_size;

/* nn (frameSize): samples per frame; delaytap (filterLength): echo tail in samples; rate (sampleRate): the
 * sampling rate (SoundClearPlayer passes Supporter.SAMPLE_RATE). */
JNIEXPORT jint JNICALL Java_cn_tormero_android_portable_media_Speex_initAEC(JNIEnv *env, jobject obj, jint nn,
		jint delaytap, jint rate)
{
	int sampling_rate = rate;
	frame_size = nn;
	echo = speex_echo_state_init(nn, delaytap);
	speex_echo_ctl(echo, SPEEX_ECHO_SET_SAMPLING_RATE, &sampling_rate);
	preprocess = speex_preprocess_state_init(nn, sampling_rate);
	speex_preprocess_ctl(preprocess, SPEEX_PREPROCESS_SET_ECHO_STATE, echo);
	return 0;
}

/* mic: captured frame, ref: the frame played meanwhile (the echo source), out: mic with the echo removed. */
JNIEXPORT jint JNICALL Java_cn_tormero_android_portable_media_Speex_process(JNIEnv *env, jobject obj,
		jshortArray mic, jshortArray ref, jshortArray out)
{
	spx_int16_t in[frame_size], play[frame_size], res[frame_size];
	(*env)->GetShortArrayRegion(env, mic, 0, frame_size, in);
	(*env)->GetShortArrayRegion(env, ref, 0, frame_size, play);
	speex_echo_cancellation(echo, in, play, res);
	int vad = speex_preprocess_run(preprocess, res);
	(*env)->SetShortArrayRegion(env, out, 0, frame_size, res);
	return vad;
}

JNIEXPORT void JNICALL Java_cn_tormero_android_portable_media_Speex_destroy(JNIEnv *env, jobject obj)
{
	speex_preprocess_state_destroy(preprocess);
	speex_echo_state_destroy(echo);
	preprocess = NULL;
	echo = NULL;
}
