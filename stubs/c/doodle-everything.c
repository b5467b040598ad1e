/* Stand-in for libdoodle-everything.so, the game engine (openFrameworks and the game's C++ code).
 * Each native method of GameService records its call, name and boxed arguments, through the Java
 * stand-in OFAndroidApp.record(String, Object[]), which keeps and prints it. It starts no thread
 * and calls nothing back. */
#include <jni.h>

static jobject box(JNIEnv *env, const char *cls, const char *sig, jvalue v) {
	jclass c = (*env)->FindClass(env, cls);
	jmethodID m = (*env)->GetStaticMethodID(env, c, "valueOf", sig);
	return (*env)->CallStaticObjectMethodA(env, c, m, &v);
}

static jobject J(JNIEnv *env, jlong x) { jvalue v; v.j = x; return box(env, "java/lang/Long", "(J)Ljava/lang/Long;", v); }
static jobject Z(JNIEnv *env, jboolean x) { jvalue v; v.z = x; return box(env, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", v); }
static jobject I(JNIEnv *env, jint x) { jvalue v; v.i = x; return box(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", v); }

static void record(JNIEnv *env, const char *name, int n, jobject *args) {
	jclass object = (*env)->FindClass(env, "java/lang/Object");
	jobjectArray array = (*env)->NewObjectArray(env, n, object, NULL);
	int i;
	for (i = 0; i < n; i++) {
		(*env)->SetObjectArrayElement(env, array, i, args[i]);
	}
	jclass app = (*env)->FindClass(env, "com/dalbelio/openframeworks/OFAndroidApp");
	jmethodID m = (*env)->GetStaticMethodID(env, app, "record", "(Ljava/lang/String;[Ljava/lang/Object;)V");
	(*env)->CallStaticVoidMethod(env, app, m, (*env)->NewStringUTF(env, name), array);
}

#define NATIVE(name) JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_##name
#define RECORD(name, ...) { jobject a[] = { __VA_ARGS__ }; record(env, #name, sizeof(a) / sizeof(a[0]), a); }

NATIVE(retrievePriceListCallback)(JNIEnv *env, jclass c, jstring key, jlong ptr) RECORD(retrievePriceListCallback, key, J(env, ptr))
NATIVE(retrievePurchasesCallback)(JNIEnv *env, jclass c, jstring key, jlong ptr) RECORD(retrievePurchasesCallback, key, J(env, ptr))
NATIVE(buyInAppCallback)(JNIEnv *env, jclass c, jlong ptr, jstring receipt, jboolean success, jstring error) RECORD(buyInAppCallback, J(env, ptr), receipt, Z(env, success), error)
NATIVE(consumeInAppCallback)(JNIEnv *env, jclass c, jlong ptr, jboolean success, jstring error) RECORD(consumeInAppCallback, J(env, ptr), Z(env, success), error)
NATIVE(callbackMZT)(JNIEnv *env, jclass c, jstring data) RECORD(callbackMZT, data)
NATIVE(loadResourceCallback)(JNIEnv *env, jclass c, jlong ptr, jbyteArray data, jint length) RECORD(loadResourceCallback, J(env, ptr), data, I(env, length))
NATIVE(buyManaCallbackExternalInAppSystem)(JNIEnv *env, jclass c, jlong ptr, jboolean isBuy) RECORD(buyManaCallbackExternalInAppSystem, J(env, ptr), Z(env, isBuy))
NATIVE(connectToSocialNetworkCallback)(JNIEnv *env, jclass c) { record(env, "connectToSocialNetworkCallback", 0, NULL); }
NATIVE(connectTwitterCallback)(JNIEnv *env, jclass c, jlong ptr, jobject isConnect, jstring id) RECORD(connectTwitterCallback, J(env, ptr), isConnect, id)
NATIVE(shareTwitterCallback)(JNIEnv *env, jclass c, jlong ptr, jobject isShare) RECORD(shareTwitterCallback, J(env, ptr), isShare)
NATIVE(checkFollowTwitterCallback)(JNIEnv *env, jclass c, jlong ptr, jboolean isFollow, jstring msg) RECORD(checkFollowTwitterCallback, J(env, ptr), Z(env, isFollow), msg)
NATIVE(connectFacebookCallback)(JNIEnv *env, jclass c, jlong ptr, jboolean ok, jstring id, jstring token) RECORD(connectFacebookCallback, J(env, ptr), Z(env, ok), id, token)
NATIVE(shareFacebookCallback)(JNIEnv *env, jclass c, jlong ptr, jboolean isShare) RECORD(shareFacebookCallback, J(env, ptr), Z(env, isShare))
NATIVE(checkLikeFacebookCallback)(JNIEnv *env, jclass c, jlong ptr, jboolean isLike, jstring msg) RECORD(checkLikeFacebookCallback, J(env, ptr), Z(env, isLike), msg)
NATIVE(updateMusicSettingCallback)(JNIEnv *env, jclass c) { record(env, "updateMusicSettingCallback", 0, NULL); }
NATIVE(endShowVongleVideoCallback)(JNIEnv *env, jclass c) { record(env, "endShowVongleVideoCallback", 0, NULL); }
NATIVE(callbackMemoryZipTake)(JNIEnv *env, jclass c, jbyteArray data, jint length) RECORD(callbackMemoryZipTake, data, I(env, length))
NATIVE(showNextSplashLineCallback)(JNIEnv *env, jclass c) { record(env, "showNextSplashLineCallback", 0, NULL); }
NATIVE(showTermsActivityCallback)(JNIEnv *env, jclass c, jboolean isNeedShow) RECORD(showTermsActivityCallback, Z(env, isNeedShow))
