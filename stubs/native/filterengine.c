/*
 * Stand-in for the native filter engine libfilterengine (a native engine, not rebuilt), which
 * com.melnetor.filter.BlingEffect loads. It holds the JNI functions of BlingEffect's native
 * methods: the effect stands up (native_create answers handle 1) and draws no sparkle.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_melnetor_filter_BlingEffect_native_1create(JNIEnv *env, jclass cls,
        jint width, jint height, jint type) { return 1; }
JNIEXPORT void JNICALL Java_com_melnetor_filter_BlingEffect_native_1destroy(JNIEnv *env, jclass cls,
        jint handle) { }
JNIEXPORT void JNICALL Java_com_melnetor_filter_BlingEffect_native_1process(JNIEnv *env, jclass cls,
        jint handle, jint srcTextureID, jint mergeTextureID, jint baseDotNum) { }
JNIEXPORT void JNICALL Java_com_melnetor_filter_BlingEffect_native_1save(JNIEnv *env, jclass cls,
        jint handle) { }
