/*
 * Stand-in for the game's C++ side of com.telvinia.tpwin.sdk.JniNotify (the game itself is not
 * here): each native callback prints one line with its arguments on the JVM's standard output.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void print_line(JNIEnv *env, const char *line) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static void print_call(JNIEnv *env, const char *name, const char *args, jstring text) {
    const char *chars = text == NULL ? "null" : (*env)->GetStringUTFChars(env, text, NULL);
    size_t size = strlen(name) + strlen(args) + strlen(chars) + 16;
    char *line = malloc(size);
    snprintf(line, size, "game %s(%s%s)", name, args, chars);
    print_line(env, line);
    free(line);
    if (text != NULL) {
        (*env)->ReleaseStringUTFChars(env, text, chars);
    }
}

JNIEXPORT void JNICALL Java_com_telvinia_tpwin_sdk_JniNotify_onLogin(JNIEnv *env, jobject self, jint code, jstring msg) {
    char args[32];
    snprintf(args, sizeof args, "%d, ", (int) code);
    print_call(env, "onLogin", args, msg);
}

JNIEXPORT void JNICALL Java_com_telvinia_tpwin_sdk_JniNotify_onQueryProducts(JNIEnv *env, jobject self, jstring ret) {
    print_call(env, "onQueryProducts", "", ret);
}

JNIEXPORT void JNICALL Java_com_telvinia_tpwin_sdk_JniNotify_onPurchase(JNIEnv *env, jobject self, jstring ret) {
    print_call(env, "onPurchase", "", ret);
}
