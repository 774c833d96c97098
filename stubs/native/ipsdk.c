/*
 * Stand-in for the payment SDK's native library libipsdk (bundled as the asset
 * libipsdk/<abi>/libipsdk.sdk), with only the members something calls: m9encode/m9decode, the
 * log encoding that com.brivovia.apmsdk.common.security.SecurityUtil also reads (UTF-8 bytes XOR
 * the key "m9-log-key-old", written as lowercase hex), getVersion and Initialize.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char M9_KEY[] = "m9-log-key-old";
static const char HEX[] = "0123456789abcdef";
static char library_path[4096];

static int hex_value(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

JNIEXPORT jbyteArray JNICALL Java_com_brivovia_payment_sdk_NativeApi_m9encode(JNIEnv *env, jclass cls, jbyteArray data) {
    jsize length = (*env)->GetArrayLength(env, data);
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    size_t key_length = strlen(M9_KEY);
    jbyte *out = malloc(length * 2 + 1);
    for (jsize i = 0; i < length; i++) {
        unsigned char b = (unsigned char) in[i] ^ (unsigned char) M9_KEY[i % key_length];
        out[2 * i] = HEX[b >> 4];
        out[2 * i + 1] = HEX[b & 0xF];
    }
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    jbyteArray result = (*env)->NewByteArray(env, length * 2);
    (*env)->SetByteArrayRegion(env, result, 0, length * 2, out);
    free(out);
    return result;
}

/* Returns null when the input is not M9 text. */
JNIEXPORT jbyteArray JNICALL Java_com_brivovia_payment_sdk_NativeApi_m9decode(JNIEnv *env, jclass cls, jbyteArray data) {
    jsize length = (*env)->GetArrayLength(env, data);
    if (length % 2 != 0) {
        return NULL;
    }
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    size_t key_length = strlen(M9_KEY);
    jbyte *out = malloc(length / 2 + 1);
    jbyteArray result = NULL;
    jsize i;
    for (i = 0; i < length / 2; i++) {
        int high = hex_value(in[2 * i]);
        int low = hex_value(in[2 * i + 1]);
        if (high < 0 || low < 0) {
            break;
        }
        out[i] = (jbyte) (((high << 4) | low) ^ (unsigned char) M9_KEY[i % key_length]);
    }
    if (i == length / 2) {
        result = (*env)->NewByteArray(env, length / 2);
        (*env)->SetByteArrayRegion(env, result, 0, length / 2, out);
    }
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    free(out);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_brivovia_payment_sdk_NativeApi_getVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "1.0.0");
}

/* Records where the library was loaded from; 0 on success, -1 without a path. */
JNIEXPORT jint JNICALL Java_com_brivovia_payment_sdk_NativeApi_Initialize(JNIEnv *env, jclass cls, jobject context,
        jobject options, jobject assets, jstring libPath) {
    if (libPath == NULL) {
        return -1;
    }
    const char *path = (*env)->GetStringUTFChars(env, libPath, NULL);
    strncpy(library_path, path, sizeof library_path - 1);
    (*env)->ReleaseStringUTFChars(env, libPath, path);
    return 0;
}
