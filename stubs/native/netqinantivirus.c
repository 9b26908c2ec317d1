/* Stand-in for the native virus-scanning engine libnetqinantivirus (com.jallaren.antivirus.scan.ScanFunc): it loads, takes database files and finds no virus. */
#include <jni.h>
#include <stdio.h>

static int loaded = 0;

static int readable(JNIEnv *env, jstring path)
{
    const char *p;
    FILE *f;
    if (path == NULL)
        return 0;
    p = (*env)->GetStringUTFChars(env, path, NULL);
    f = p != NULL ? fopen(p, "rb") : NULL;
    if (p != NULL)
        (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL)
        return 0;
    fclose(f);
    return 1;
}

JNIEXPORT jfloat JNICALL Java_com_jallaren_antivirus_scan_ScanFunc_nativeVersion(JNIEnv *env, jclass cls)
{
    return 1.0f;
}

/* 0: the file is clean (a positive value would name a detection). */
JNIEXPORT jint JNICALL Java_com_jallaren_antivirus_scan_ScanFunc_avEngineCheckFile(JNIEnv *env, jobject obj,
        jstring file, jstring pkg, jstring modulus, jint flags)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_jallaren_antivirus_scan_ScanFunc_avEngineLoad(JNIEnv *env, jobject obj,
        jstring scanDb, jstring androidDb, jstring suffixes, jstring tmpDir, jstring imei, jint packageSize)
{
    loaded = 1;
    return 0;
}

/* 0 when the downloaded database file can be read, -1 otherwise. */
JNIEXPORT jint JNICALL Java_com_jallaren_antivirus_scan_ScanFunc_avEngineUpdateDB(JNIEnv *env, jobject obj, jstring db)
{
    return readable(env, db) ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_jallaren_antivirus_scan_ScanFunc_avEngineMergeDB(JNIEnv *env, jobject obj,
        jstring db, jstring patch)
{
    return readable(env, db) && readable(env, patch) ? 0 : -1;
}

JNIEXPORT jstring JNICALL Java_com_jallaren_antivirus_scan_ScanFunc_avEngineVirusName(JNIEnv *env, jobject obj)
{
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_jallaren_antivirus_scan_ScanFunc_avEngineVirusDescription(JNIEnv *env, jobject obj)
{
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_jallaren_antivirus_scan_ScanFunc_avEngineVirusNickName(JNIEnv *env, jobject obj)
{
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_jallaren_antivirus_scan_ScanFunc_avEngineSetTempDirInfo(JNIEnv *env, jobject obj,
        jint freeSize, jint totalSize)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_jallaren_antivirus_scan_ScanFunc_avEngineEnd(JNIEnv *env, jobject obj, jint flag)
{
    loaded = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_jallaren_antivirus_scan_ScanFunc_isAvEngineLoad(JNIEnv *env, jobject obj, jint flag)
{
    return loaded;
}

JNIEXPORT jint JNICALL Java_com_jallaren_antivirus_scan_ScanFunc_avEngineGetCertInfo(JNIEnv *env, jobject obj, jstring file)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_jallaren_antivirus_scan_ScanFunc_avRefreshFileMap(JNIEnv *env, jobject obj, jint flag)
{
    return 0;
}
