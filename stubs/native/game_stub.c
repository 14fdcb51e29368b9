/* Stand-in for the game's native library (cocos2d-x engine + game code) (stubs/): every JNI entry
 * point of the game shell logs its call under the tag "GameNative", keeps the settings it is given
 * and computes its returns from its input. */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define TAG "GameNative"
#define P(name) Java_jp_co_obraria_appli_android_als_##name

/* ---- log ---- */
static void say(JNIEnv *env, const char *fmt, ...)
{
	va_list ap;
	va_start(ap, fmt);
	int n = vsnprintf(NULL, 0, fmt, ap);
	va_end(ap);
	char *msg = malloc(n + 1);
	va_start(ap, fmt);
	vsnprintf(msg, n + 1, fmt, ap);
	va_end(ap);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	if (log) {
		jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
		jstring t = (*env)->NewStringUTF(env, TAG), m = (*env)->NewStringUTF(env, msg);
		(*env)->CallStaticIntMethod(env, log, i, t, m);
		(*env)->DeleteLocalRef(env, t);
		(*env)->DeleteLocalRef(env, m);
		(*env)->DeleteLocalRef(env, log);
	} else {
		(*env)->ExceptionClear(env);
		fprintf(stderr, "%s: %s\n", TAG, msg);
	}
	free(msg);
}

/* Plain copy of a Java string (NULL for null). */
static char *str(JNIEnv *env, jstring s)
{
	if (!s) return NULL;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

/* Java string as it is logged: "text" or null. */
static char *q(JNIEnv *env, jstring s)
{
	char *c = str(env, s);
	if (!c) return strdup("null");
	char *r = malloc(strlen(c) + 3);
	sprintf(r, "\"%s\"", c);
	free(c);
	return r;
}

#define B(b) ((b) ? "true" : "false")

/* ---- settings: key -> value ---- */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct kv { char *k, *v; struct kv *next; } *store;

static void put(const char *k, const char *v)
{
	pthread_mutex_lock(&lock);
	struct kv *e;
	for (e = store; e && strcmp(e->k, k); e = e->next);
	if (!e) {
		e = calloc(1, sizeof *e);
		e->k = strdup(k);
		e->next = store;
		store = e;
	}
	free(e->v);
	e->v = strdup(v ? v : "");
	pthread_mutex_unlock(&lock);
}

static char *get(const char *k)	/* copy of the value, NULL if unset */
{
	char *r = NULL;
	pthread_mutex_lock(&lock);
	for (struct kv *e = store; e; e = e->next)
		if (!strcmp(e->k, k)) { r = strdup(e->v); break; }
	pthread_mutex_unlock(&lock);
	return r;
}

static void del(const char *k)
{
	pthread_mutex_lock(&lock);
	for (struct kv **p = &store; *p; p = &(*p)->next)
		if (!strcmp((*p)->k, k)) {
			struct kv *e = *p;
			*p = e->next;
			free(e->k); free(e->v); free(e);
			break;
		}
	pthread_mutex_unlock(&lock);
}

static void put_int(const char *k, int v)
{
	char b[16];
	snprintf(b, sizeof b, "%d", v);
	put(k, b);
}

static void put_str(JNIEnv *env, const char *k, jstring v)
{
	char *c = str(env, v);
	put(k, c);
	free(c);
}

static jstring get_str(JNIEnv *env, const char *k)	/* "" when unset */
{
	char *v = get(k);
	jstring r = (*env)->NewStringUTF(env, v ? v : "");
	free(v);
	return r;
}

/* ---- calls that only report ---- */
#define LOG0(cls, name) \
	JNIEXPORT void JNICALL P(cls##_##name)(JNIEnv *env, jclass c) { say(env, #name "()"); }
#define LOGI(cls, name) \
	JNIEXPORT void JNICALL P(cls##_##name)(JNIEnv *env, jclass c, jint a) { say(env, #name "(%d)", (int)a); }
#define LOGJ(cls, name) \
	JNIEXPORT void JNICALL P(cls##_##name)(JNIEnv *env, jclass c, jlong a) { say(env, #name "(%lld)", (long long)a); }
#define LOGS(cls, name) \
	JNIEXPORT void JNICALL P(cls##_##name)(JNIEnv *env, jclass c, jstring a) \
	{ char *s = q(env, a); say(env, #name "(%s)", s); free(s); }

/* AppActivity */
LOG0(AppActivity, startGameMain)
LOGS(AppActivity, didCompleteLoadingForLSID)
LOG0(AppActivity, hideLoadingLayer)
LOGS(AppActivity, videoFinished)
LOG0(AppActivity, onDeclineInput)
LOG0(AppActivity, onCancelInput)
LOG0(AppActivity, onResponseReceiveCheck)
LOG0(AppActivity, onDismissCheck)

JNIEXPORT void JNICALL P(AppActivity_nativeAgreementCallback)(JNIEnv *env, jclass c, jlong cb, jboolean agreed)
{
	say(env, "nativeAgreementCallback(%lld, %s)", (long long)cb, B(agreed));
}

/* GlobalMenuController, UtilityAndroid */
LOGI(GlobalMenuController, transitionScene)
LOG0(GlobalMenuController, reloadWebView)
LOGI(UtilityAndroid, onDialogButton)

/* GooglePlay */
JNIEXPORT void JNICALL P(GooglePlay_onPurchaseFinished)(JNIEnv *env, jclass c, jstring paymentToken,
		jstring signature, jstring orderId, jstring originalJson, jstring purchaseToken, jstring sku, jint state)
{
	char *a = q(env, paymentToken), *b = q(env, signature), *o = q(env, orderId), *j = q(env, originalJson),
		*p = q(env, purchaseToken), *s = q(env, sku);
	say(env, "onPurchaseFinished(%s, %s, %s, %s, %s, %s, %d)", a, b, o, j, p, s, (int)state);
	free(a); free(b); free(o); free(j); free(p); free(s);
}

/* WebViewController */
LOGS(WebViewController, timeoutWebTimer)
LOG0(WebViewController, didFinishLoad)
LOGS(WebViewController, shouldStartLoadURL)
LOGS(WebViewController, openInBrowser)
LOG0(WebViewController, hideInstructionOfGlobalMenu)
LOG0(WebViewController, showInstructionOfGlobalMenu)
LOGI(WebViewController, changeInstructionOfSpecifiedButtonsEnable)
LOG0(WebViewController, showInstructionOfDurningEventIcon)
LOG0(WebViewController, hideInstructionOfDurningEventIcon)
LOG0(WebViewController, playOpeningMovie)
LOG0(WebViewController, showMinorsInputDialog)
LOG0(WebViewController, initVoiceDelegate)
LOG0(WebViewController, didChangeNickNameToWeb)
LOG0(WebViewController, fadeOutAllBgm)
LOGI(WebViewController, playBgm)
LOGI(WebViewController, playEffect)
LOG0(WebViewController, stopAllBgm)
LOG0(WebViewController, stopAllEffect)
LOGJ(WebViewController, stopVoice)
LOGJ(WebViewController, playVoice)
LOG0(WebViewController, clearVoiceCache)
LOG0(WebViewController, stopAllVoice)
LOG0(WebViewController, tutorialOver)
LOG0(WebViewController, gacha10)
LOG0(WebViewController, gacha1)
LOG0(WebViewController, startReport)
LOG0(WebViewController, bindAccount)

JNIEXPORT void JNICALL P(WebViewController_didFailLoadWithError)(JNIEnv *env, jclass c, jlong code, jstring desc, jstring url)
{
	char *d = q(env, desc), *u = q(env, url);
	say(env, "didFailLoadWithError(%lld, %s, %s)", (long long)code, d, u);
	free(d); free(u);
}

JNIEXPORT void JNICALL P(WebViewController_buyPointWithUrl)(JNIEnv *env, jclass c, jint webId, jstring inAppId, jstring url)
{
	char *i = q(env, inAppId), *u = q(env, url);
	say(env, "buyPointWithUrl(%d, %s, %s)", (int)webId, i, u);
	free(i); free(u);
}

JNIEXPORT void JNICALL P(WebViewController_changeInstructionOfAllButtonsEnable)(JNIEnv *env, jclass c, jboolean on)
{
	say(env, "changeInstructionOfAllButtonsEnable(%s)", B(on));
}

/* Int settings. */
#define SETI(name, key) \
	JNIEXPORT void JNICALL P(WebViewController_##name)(JNIEnv *env, jclass c, jint v) \
	{ say(env, #name "(%d)", (int)v); put_int(key, v); }
SETI(setAdvertisementEvent, "advertisementEvent")
SETI(changeBgmVolume, "bgmVolume")
SETI(changeSeVolume, "seVolume")
SETI(changeVoiceVolume, "voiceVolume")
SETI(setVoiceVolume, "voiceVolume")

JNIEXPORT jint JNICALL P(WebViewController_getVoiceVolume)(JNIEnv *env, jclass c)
{
	say(env, "getVoiceVolume()");
	char *v = get("voiceVolume");
	jint r = v ? atoi(v) : 0;
	free(v);
	return r;
}

/* String settings. */
#define SETS(set, getter, key) \
	JNIEXPORT void JNICALL P(WebViewController_##set)(JNIEnv *env, jclass c, jstring v) \
	{ char *s = q(env, v); say(env, #set "(%s)", s); free(s); put_str(env, key, v); } \
	JNIEXPORT jstring JNICALL P(WebViewController_##getter)(JNIEnv *env, jclass c) \
	{ say(env, #getter "()"); return get_str(env, key); }
SETS(setBgmEnabled, getBgmEnabled, "bgmEnabled")
SETS(setSeEnabled, getSeEnabled, "seEnabled")
SETS(setVoiceSetting, getVoiceSetting, "voiceSetting")
SETS(setVibrationSetting, getVibrationSetting, "vibrationSetting")

static char *notification_key(JNIEnv *env, jstring type)
{
	char *t = str(env, type);
	char *k = malloc((t ? strlen(t) : 4) + 19);
	sprintf(k, "localNotification.%s", t ? t : "null");
	free(t);
	return k;
}

JNIEXPORT void JNICALL P(WebViewController_setLocalNotificationSetting)(JNIEnv *env, jclass c, jstring flag, jstring type)
{
	char *f = q(env, flag), *t = q(env, type), *k = notification_key(env, type);
	say(env, "setLocalNotificationSetting(%s, %s)", f, t);
	put_str(env, k, flag);
	free(f); free(t); free(k);
}

JNIEXPORT jstring JNICALL P(WebViewController_getLocalNotificationSetting)(JNIEnv *env, jclass c, jstring type)
{
	char *t = q(env, type), *k = notification_key(env, type);
	say(env, "getLocalNotificationSetting(%s)", t);
	jstring r = get_str(env, k);
	free(t); free(k);
	return r;
}

/* Story save data: present while the key "storySaveData" is set. */
JNIEXPORT jstring JNICALL P(WebViewController_isExistStorySaveDataToWeb)(JNIEnv *env, jclass c)
{
	say(env, "isExistStorySaveDataToWeb()");
	char *v = get("storySaveData");
	jstring r = (*env)->NewStringUTF(env, B(v != NULL));
	free(v);
	return r;
}

JNIEXPORT void JNICALL P(WebViewController_deleteSavedStoryData)(JNIEnv *env, jclass c)
{
	say(env, "deleteSavedStoryData()");
	del("storySaveData");
}

JNIEXPORT void JNICALL P(WebViewController_removeChapterData)(JNIEnv *env, jclass c, jint chapterId)
{
	char k[24];
	say(env, "removeChapterData(%d)", (int)chapterId);
	snprintf(k, sizeof k, "chapter.%d", (int)chapterId);
	del(k);
}

/* The web host: the authority part of UtilityAndroid.getWebUrl(). */
JNIEXPORT jstring JNICALL P(WebViewController_getWebAmebaUrl)(JNIEnv *env, jclass c)
{
	say(env, "getWebAmebaUrl()");
	char *url = NULL;
	jclass u = (*env)->FindClass(env, "jp/co/obraria/appli/android/als/UtilityAndroid");
	if (u) {
		jmethodID m = (*env)->GetStaticMethodID(env, u, "getWebUrl", "()Ljava/lang/String;");
		url = str(env, (jstring)(*env)->CallStaticObjectMethod(env, u, m));
	}
	(*env)->ExceptionClear(env);
	const char *h = url ? url : "", *s = strstr(h, "://");
	if (s) h = s + 3;
	size_t n = strcspn(h, "/");
	char *host = strndup(h, n);
	jstring r = (*env)->NewStringUTF(env, host);
	free(host); free(url);
	return r;
}

/* Voice handles: one number per prepared voice, kept as "voice.<n>" -> voice code. */
static long long voice_count;

JNIEXPORT jlong JNICALL P(WebViewController_prepareVoiceByVoiceCodeAndURL)(JNIEnv *env, jclass c, jstring fileName, jstring path)
{
	char *f = q(env, fileName), *p = q(env, path), k[32];
	say(env, "prepareVoiceByVoiceCodeAndURL(%s, %s)", f, p);
	pthread_mutex_lock(&lock);
	long long h = ++voice_count;
	pthread_mutex_unlock(&lock);
	snprintf(k, sizeof k, "voice.%lld", h);
	put_str(env, k, fileName);
	free(f); free(p);
	return h;
}

JNIEXPORT void JNICALL P(WebViewController_releaseVoice)(JNIEnv *env, jclass c, jlong h)
{
	char k[32];
	say(env, "releaseVoice(%lld)", (long long)h);
	snprintf(k, sizeof k, "voice.%lld", (long long)h);
	del(k);
}

/* A random key of keyLength letters and digits. */
JNIEXPORT jstring JNICALL P(WebViewController_createKey)(JNIEnv *env, jclass c, jint len)
{
	static const char abc[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	say(env, "createKey(%d)", (int)len);
	int n = len > 0 ? len : 0;
	unsigned char *k = malloc(n + 1);
	FILE *f = fopen("/dev/urandom", "rb");
	if (!f || fread(k, 1, n, f) != (size_t)n)
		for (int i = 0; i < n; i++) k[i] = (unsigned char)rand();
	if (f) fclose(f);
	for (int i = 0; i < n; i++) k[i] = abc[k[i] % (sizeof abc - 1)];
	k[n] = 0;
	jstring r = (*env)->NewStringUTF(env, (char *)k);
	free(k);
	return r;
}

/* The hidden id format is not reproduced: both directions give the id back unchanged. */
JNIEXPORT jstring JNICALL P(WebViewController_encodeId)(JNIEnv *env, jclass c, jstring id, jstring iv)
{
	char *a = q(env, id), *b = q(env, iv);
	say(env, "encodeId(%s, %s)", a, b);
	free(a); free(b);
	return id;
}

JNIEXPORT jstring JNICALL P(WebViewController_decodeId)(JNIEnv *env, jclass c, jstring id, jstring iv)
{
	char *a = q(env, id), *b = q(env, iv);
	say(env, "decodeId(%s, %s)", a, b);
	free(a); free(b);
	return id;
}

/* ---- voice: URL provider, decryptor, player callbacks ---- */
#define V(name) P(voice_##name)

static void set_success(JNIEnv *env, jobject result, int ok)
{
	if (!result) return;
	jclass rc = (*env)->GetObjectClass(env, result);
	(*env)->SetBooleanField(env, result, (*env)->GetFieldID(env, rc, "isSuccess", "Z"), ok ? JNI_TRUE : JNI_FALSE);
	(*env)->DeleteLocalRef(env, rc);
}

/* base + voiceCode + ".mp3"; base from the system property stub.voiceBaseUrl. NULL for no code. */
static jstring voice_url(JNIEnv *env, jstring code)
{
	char *cs = str(env, code);
	if (!cs || !*cs) { free(cs); return NULL; }
	char *base = NULL;
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring name = (*env)->NewStringUTF(env, "stub.voiceBaseUrl");
	jstring bs = (jstring)(*env)->CallStaticObjectMethod(env, sys, gp, name);
	base = str(env, bs);
	(*env)->DeleteLocalRef(env, bs);
	(*env)->DeleteLocalRef(env, name);
	(*env)->DeleteLocalRef(env, sys);
	const char *b = base ? base : "https://voice.gameserver.example/voice/";
	char *u = malloc(strlen(b) + strlen(cs) + 5);
	sprintf(u, "%s%s.mp3", b, cs);
	jstring r = (*env)->NewStringUTF(env, u);
	free(u); free(cs); free(base);
	return r;
}

JNIEXPORT jstring JNICALL V(KbUrlProvider_getUrlByVoiceCode)(JNIEnv *env, jobject thiz, jstring code, jobject result)
{
	char *c = q(env, code);
	say(env, "getUrlByVoiceCode(%s, result)", c);
	free(c);
	jstring url = voice_url(env, code);
	set_success(env, result, url != NULL);
	return url;
}

JNIEXPORT jobject JNICALL V(KbUrlProvider_getUrlsByVoiceCodes)(JNIEnv *env, jobject thiz, jobjectArray codes, jobject result)
{
	jsize n = codes ? (*env)->GetArrayLength(env, codes) : 0;
	size_t len = 5;
	char **qs = malloc((n + 1) * sizeof *qs);
	for (jsize i = 0; i < n; i++) {
		jstring s = (jstring)(*env)->GetObjectArrayElement(env, codes, i);
		qs[i] = q(env, s);
		len += strlen(qs[i]) + 2;
		(*env)->DeleteLocalRef(env, s);
	}
	char *list = malloc(len);
	strcpy(list, codes ? "[" : "null");
	for (jsize i = 0; i < n; i++) {
		if (i) strcat(list, ", ");
		strcat(list, qs[i]);
		free(qs[i]);
	}
	if (codes) strcat(list, "]");
	say(env, "getUrlsByVoiceCodes(%s, result)", list);
	free(list); free(qs);

	jclass hm = (*env)->FindClass(env, "java/util/HashMap");
	jobject map = (*env)->NewObject(env, hm, (*env)->GetMethodID(env, hm, "<init>", "()V"));
	jmethodID mput = (*env)->GetMethodID(env, hm, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
	int ok = codes != NULL;
	for (jsize i = 0; i < n; i++) {
		jstring s = (jstring)(*env)->GetObjectArrayElement(env, codes, i);
		jstring url = voice_url(env, s);
		if (url) {
			jobject old = (*env)->CallObjectMethod(env, map, mput, s, url);
			(*env)->DeleteLocalRef(env, old);
			(*env)->DeleteLocalRef(env, url);
		} else
			ok = 0;
		(*env)->DeleteLocalRef(env, s);
	}
	(*env)->DeleteLocalRef(env, hm);
	set_success(env, result, ok);
	return map;
}

/* No decoder for the hidden format: the bytes are copied unchanged. */
JNIEXPORT void JNICALL V(KbVoiceDecryptor_decrypt)(JNIEnv *env, jobject thiz, jbyteArray src, jbyteArray dest, jint n)
{
	say(env, "decrypt(byte[%d], byte[%d], %d)", (int)(*env)->GetArrayLength(env, src),
		(int)(*env)->GetArrayLength(env, dest), (int)n);
	jbyte *b = malloc(n > 0 ? n : 1);
	(*env)->GetByteArrayRegion(env, src, 0, n, b);
	if (!(*env)->ExceptionCheck(env))
		(*env)->SetByteArrayRegion(env, dest, 0, n, b);
	free(b);
}

#define CB2(name) \
	JNIEXPORT void JNICALL V(KbVoicePlayerDelegate_##name)(JNIEnv *env, jobject thiz, jlong player, jlong listener) \
	{ say(env, #name "(%lld, %lld)", (long long)player, (long long)listener); }
CB2(onPlaybackFinishedNative)
CB2(willStartPlayingNative)
CB2(didFailToPrepareNative)

JNIEXPORT void JNICALL V(KbVoicePlayerDelegate_onReadyToPlayNative)(JNIEnv *env, jobject thiz, jlong player, jlong listener, jboolean didDownload)
{
	say(env, "onReadyToPlayNative(%lld, %lld, %s)", (long long)player, (long long)listener, B(didDownload));
}

JNIEXPORT void JNICALL V(KbVoicePlayerDelegate_onDownloadFinishedNative)(JNIEnv *env, jobject thiz, jlong listener, jboolean ok)
{
	say(env, "onDownloadFinishedNative(%lld, %s)", (long long)listener, B(ok));
}
