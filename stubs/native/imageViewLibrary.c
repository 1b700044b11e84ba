/*
 * Stand-in for the native library "imageViewLibrary" that the launcher
 * (com.fenranor.dictionary.burmese.MainActivity) loads: project code that is missing. Each function
 * returns its argument unchanged; it makes no key and decodes nothing. Built by pom.xml with gcc
 * into target/native/libimageViewLibrary.so.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_fenranor_dictionary_burmese_MainActivity_getimageviewOne(JNIEnv *env, jobject self, jstring pathvalue) {
    return pathvalue;
}

JNIEXPORT jstring JNICALL
Java_com_fenranor_dictionary_burmese_MainActivity_getimageviewTwo(JNIEnv *env, jobject self, jstring getAppName) {
    return getAppName;
}
