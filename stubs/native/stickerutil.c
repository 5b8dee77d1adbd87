/*
 * Stand-in for the native sticker engine libstickerutil (a native engine, not rebuilt), the last
 * library that com.cydelor.stickersdk.sticker.StickerEngine loads. It holds the JNI functions of
 * StickerEngine's native methods: the engine stands up (initEngine answers handle 1, as the Java
 * side asserts a live handle) and draws no sticker; every other call answers 0 and changes
 * nothing.
 */
#include <jni.h>

#define ENGINE(name) Java_com_cydelor_stickersdk_sticker_StickerEngine_##name

JNIEXPORT jlong JNICALL ENGINE(initEngine)(JNIEnv *env, jobject self, jint width, jint height,
        jint faceCount, jboolean isUls, jint faceCountNum) { return 1; }
JNIEXPORT jint JNICALL ENGINE(setSticker)(JNIEnv *env, jobject self, jlong handle, jobject info,
        jstring stickerPath, jintArray zipData) { return 0; }
JNIEXPORT jint JNICALL ENGINE(setLandMarks)(JNIEnv *env, jobject self, jlong handle, jobjectArray points,
        jobjectArray points22, jboolean enable, jboolean isFrontCamera, jint cameraType) { return 0; }
JNIEXPORT jint JNICALL ENGINE(setLandMarksWith3D)(JNIEnv *env, jobject self, jlong handle, jobjectArray points,
        jobjectArray points22, jobjectArray points212, jobjectArray points186, jobjectArray points14,
        jfloatArray score, jboolean enable, jboolean isFrontCamera, jint cameraType,
        jboolean isUls180Rotation) { return 0; }
JNIEXPORT jint JNICALL ENGINE(updateFrameTexID)(JNIEnv *env, jobject self, jlong handle, jint texture) { return 0; }
JNIEXPORT jint JNICALL ENGINE(pasteStickers)(JNIEnv *env, jobject self, jlong handle) { return 0; }
JNIEXPORT jint JNICALL ENGINE(draw)(JNIEnv *env, jobject self, jlong handle) { return 0; }
JNIEXPORT jint JNICALL ENGINE(showWhich)(JNIEnv *env, jobject self, jlong handle, jintArray showTypes) { return 0; }
JNIEXPORT jint JNICALL ENGINE(unInitEngine)(JNIEnv *env, jobject self, jlong handle) { return 0; }
JNIEXPORT jint JNICALL ENGINE(setPlayStart)(JNIEnv *env, jobject self, jlong handle, jint requestCode) { return 0; }
JNIEXPORT jint JNICALL ENGINE(setPlayEnd)(JNIEnv *env, jobject self, jlong handle) { return 0; }
JNIEXPORT jint JNICALL ENGINE(setFaceWrapEffect)(JNIEnv *env, jobject self, jlong handle, jint type) { return 0; }
JNIEXPORT jint JNICALL ENGINE(setEnLargeLevel)(JNIEnv *env, jobject self, jlong handle, jfloat level) { return 0; }
JNIEXPORT jint JNICALL ENGINE(setSlimLevel)(JNIEnv *env, jobject self, jlong handle, jfloat level) { return 0; }
JNIEXPORT jint JNICALL ENGINE(setDistortionLevel)(JNIEnv *env, jobject self, jlong handle, jfloat level) { return 0; }
JNIEXPORT jint JNICALL ENGINE(setGlassSticker)(JNIEnv *env, jobject self, jlong handle, jobject bitmap,
        jint mode, jint force3DStatusL, jint force3DStatusR) { return 0; }
JNIEXPORT jint JNICALL ENGINE(setSceneStart)(JNIEnv *env, jobject self, jlong handle, jint should) { return 0; }
JNIEXPORT jint JNICALL ENGINE(setSceneEnd)(JNIEnv *env, jobject self, jlong handle) { return 0; }
JNIEXPORT jint JNICALL ENGINE(setStickerStart)(JNIEnv *env, jobject self, jlong handle, jint should) { return 0; }
JNIEXPORT jint JNICALL ENGINE(setStickerEnd)(JNIEnv *env, jobject self, jlong handle) { return 0; }
JNIEXPORT void JNICALL ENGINE(downSample)(JNIEnv *env, jclass cls, jbyteArray data, jint width, jint height,
        jint strideSrc, jbyteArray out, jint w, jint h, jint outStride, jint srcFormat, jint maxDim) { }
JNIEXPORT jint JNICALL ENGINE(setMouthOpenLevel)(JNIEnv *env, jobject self, jlong handle, jfloat level) { return 0; }
