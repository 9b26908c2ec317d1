/* Stand-in for the native decoder libNqCrypto (com.jallaren.cc.NqCrypto): the engine's data format can't be decoded, so it returns null (failure). */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL Java_com_jallaren_cc_NqCrypto_NqDecryptAndUncompress(JNIEnv *env, jclass cls, jbyteArray bytes)
{
    return NULL;
}
