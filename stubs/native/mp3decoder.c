/* JNI glue for lsnemp3voiceplayer.Mp3Decoder over the system libmpg123: each decoder is an mpg123
 * feed handle, named to Java by its slot number (a long handle). decode() feeds the MP3
 * bytes and writes signed 16-bit native-order PCM back into the same array, returning its byte
 * count, or -1 on error. */
#include <jni.h>
#include <mpg123.h>
#include <pthread.h>
#include <stdlib.h>

#define P(name) Java_jp_co_obraria_appli_android_lsnemp3voiceplayer_Mp3Decoder_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static mpg123_handle **slots;	/* slot i is handle i + 1 */
static int nslots;

static mpg123_handle *handle(jlong h)
{
	mpg123_handle *mh = NULL;
	pthread_mutex_lock(&lock);
	if (h > 0 && h <= nslots) mh = slots[h - 1];
	pthread_mutex_unlock(&lock);
	return mh;
}

/* Returns the new handle, 0 when no decoder could be made. */
JNIEXPORT jlong JNICALL P(init)(JNIEnv *env, jobject thiz)
{
	const long *rates;
	size_t n;
	int err, i;
	mpg123_init();
	mpg123_handle *mh = mpg123_new(NULL, &err);
	if (!mh) return 0;
	/* Any rate and channel count the stream has, always as signed 16-bit samples. */
	mpg123_format_none(mh);
	mpg123_rates(&rates, &n);
	for (size_t r = 0; r < n; r++)
		mpg123_format(mh, rates[r], MPG123_MONO | MPG123_STEREO, MPG123_ENC_SIGNED_16);
	if (mpg123_open_feed(mh) != MPG123_OK) {
		mpg123_delete(mh);
		return 0;
	}
	pthread_mutex_lock(&lock);
	for (i = 0; i < nslots && slots[i]; i++);
	if (i == nslots) {
		slots = realloc(slots, ++nslots * sizeof *slots);
	}
	slots[i] = mh;
	pthread_mutex_unlock(&lock);
	return i + 1;
}

JNIEXPORT void JNICALL P(doRelease)(JNIEnv *env, jobject thiz, jlong h)
{
	mpg123_handle *mh = NULL;
	pthread_mutex_lock(&lock);
	if (h > 0 && h <= nslots) {
		mh = slots[h - 1];
		slots[h - 1] = NULL;
	}
	pthread_mutex_unlock(&lock);
	if (mh) mpg123_delete(mh);
}

/* Feeds data[0..dataSize) and decodes as much PCM as fits in data; what does not fit stays in
 * the decoder for the next call. */
JNIEXPORT jint JNICALL P(decode)(JNIEnv *env, jobject thiz, jlong h, jbyteArray data, jint dataSize)
{
	mpg123_handle *mh = handle(h);
	if (!mh || !data || dataSize < 0) return -1;
	jsize cap = (*env)->GetArrayLength(env, data);
	if (dataSize > cap) return -1;
	unsigned char *in = malloc(dataSize ? dataSize : 1), *out = malloc(cap ? cap : 1);
	(*env)->GetByteArrayRegion(env, data, 0, dataSize, (jbyte *)in);
	size_t total = 0, done;
	int ret = mpg123_decode(mh, in, dataSize, out, cap, &done);
	for (;;) {
		total += done;
		if (ret == MPG123_NEED_MORE || ret == MPG123_DONE || total >= (size_t)cap) break;
		if (ret != MPG123_OK && ret != MPG123_NEW_FORMAT) {
			total = (size_t)-1;
			break;
		}
		ret = mpg123_decode(mh, NULL, 0, out + total, cap - total, &done);
	}
	jint r = total == (size_t)-1 ? -1 : (jint)total;
	if (r > 0) (*env)->SetByteArrayRegion(env, data, 0, r, (jbyte *)out);
	free(in);
	free(out);
	return r;
}

/* Channels and rate (Hz) of the PCM output; 0 before the first frame. */
JNIEXPORT jint JNICALL P(doGetChannels)(JNIEnv *env, jobject thiz, jlong h)
{
	long rate;
	int ch, enc;
	mpg123_handle *mh = handle(h);
	return mh && mpg123_getformat(mh, &rate, &ch, &enc) == MPG123_OK ? ch : 0;
}

JNIEXPORT jint JNICALL P(doGetRate)(JNIEnv *env, jobject thiz, jlong h)
{
	long rate;
	int ch, enc;
	mpg123_handle *mh = handle(h);
	return mh && mpg123_getformat(mh, &rate, &ch, &enc) == MPG123_OK ? (jint)rate : 0;
}

/* Sampling frequency (Hz) in the current MPEG frame header; 0 before the first frame. */
JNIEXPORT jint JNICALL P(doGetSamplingFrequency)(JNIEnv *env, jobject thiz, jlong h)
{
	struct mpg123_frameinfo fi;
	mpg123_handle *mh = handle(h);
	return mh && mpg123_info(mh, &fi) == MPG123_OK ? (jint)fi.rate : 0;
}
