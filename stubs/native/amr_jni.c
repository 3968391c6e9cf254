/* Stand-in for the native library of io.kvh.media.amr (libamr-codec.so): AmrEncoder / AmrDecoder JNI over Debian's libopencore-amrnb. */
#include <jni.h>
#include <stdint.h>
#include <opencore-amrnb/interf_enc.h>
#include <opencore-amrnb/interf_dec.h>

#define FRAME_SAMPLES 160
#define MAX_FRAME_BYTES 32

/* One encoder per thread: each Codec calls init, encode, reset and exit from its own thread, and several
 * Codecs (the app's, the demo's) may run at once. */
static __thread void *encoder;
static __thread int encoder_dtx;

JNIEXPORT void JNICALL Java_io_kvh_media_amr_AmrEncoder_init(JNIEnv *env, jclass cls, jint dtx)
{
	encoder_dtx = dtx;
	encoder = Encoder_Interface_init(dtx);
}

JNIEXPORT jint JNICALL Java_io_kvh_media_amr_AmrEncoder_encode(JNIEnv *env, jclass cls, jint mode,
		jshortArray in, jbyteArray out)
{
	short speech[FRAME_SAMPLES];
	unsigned char frame[MAX_FRAME_BYTES];
	(*env)->GetShortArrayRegion(env, in, 0, FRAME_SAMPLES, speech);
	int len = Encoder_Interface_Encode(encoder, (enum Mode) mode, speech, frame, 0);
	if (len > 0)
		(*env)->SetByteArrayRegion(env, out, 0, len, (jbyte *) frame);
	return len;
}

JNIEXPORT void JNICALL Java_io_kvh_media_amr_AmrEncoder_reset(JNIEnv *env, jclass cls)
{
	Encoder_Interface_exit(encoder);
	encoder = Encoder_Interface_init(encoder_dtx);
}

JNIEXPORT void JNICALL Java_io_kvh_media_amr_AmrEncoder_exit(JNIEnv *env, jclass cls)
{
	Encoder_Interface_exit(encoder);
	encoder = NULL;
}

JNIEXPORT jlong JNICALL Java_io_kvh_media_amr_AmrDecoder_init(JNIEnv *env, jclass cls)
{
	return (jlong) (intptr_t) Decoder_Interface_init();
}

JNIEXPORT void JNICALL Java_io_kvh_media_amr_AmrDecoder_decode(JNIEnv *env, jclass cls, jlong state,
		jbyteArray in, jshortArray out)
{
	unsigned char frame[MAX_FRAME_BYTES] = { 0 };
	short speech[FRAME_SAMPLES];
	jsize n = (*env)->GetArrayLength(env, in);
	(*env)->GetByteArrayRegion(env, in, 0, n < MAX_FRAME_BYTES ? n : MAX_FRAME_BYTES, (jbyte *) frame);
	Decoder_Interface_Decode((void *) (intptr_t) state, frame, speech, 0);
	(*env)->SetShortArrayRegion(env, out, 0, FRAME_SAMPLES, speech);
}

JNIEXPORT void JNICALL Java_io_kvh_media_amr_AmrDecoder_exit(JNIEnv *env, jclass cls, jlong state)
{
	Decoder_Interface_exit((void *) (intptr_t) state);
}
