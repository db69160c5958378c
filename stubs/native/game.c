/*
 * Stand-in for the game's native library (the Cocos2d-x game's C++ side), which is not rebuilt.
 * It implements only the native method the SDK calls: the online-time loop length, in minutes,
 * as a game would configure it.
 */
#include <jni.h>

JNIEXPORT jfloat JNICALL Java_com_dravitia_core_GleeCore_getOnlineLoopTime(JNIEnv *env, jclass cls) {
    return 1.0f;
}
