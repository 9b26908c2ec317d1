/* Stand-in for the native SMS content filter libSMSFilter (com.jallaren.SMSFilter): it has no rules, so no message is spam. */
#include <jni.h>

/* 0: a normal message (any other type counts as spam). */
JNIEXPORT jint JNICALL Java_com_jallaren_SMSFilter_getSMSType(JNIEnv *env, jclass cls, jbyteArray address, jbyteArray body)
{
    return 0;
}

/* -1: the filter cannot read the engine's rule files. */
JNIEXPORT jint JNICALL Java_com_jallaren_SMSFilter_updateFromFile(JNIEnv *env, jclass cls, jbyteArray file, jbyteArray key)
{
    return -1;
}

JNIEXPORT jboolean JNICALL Java_com_jallaren_SMSFilter_init(JNIEnv *env, jclass cls, jbyteArray key)
{
    return JNI_TRUE;
}
