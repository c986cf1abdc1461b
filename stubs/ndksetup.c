/*
 * Stand-in for libndksetup, the game's native core, which is not in this source. It keeps what
 * MainView hands it and prints one line for each call through System.out (per-frame calls only
 * when their values change). It shows none of the core's screens: the choices a player would make
 * in them come from the system property ndksetup.options, "slot=value" pairs split by commas
 * (for example "13=2" asks for the store, "18=3,20=1" switches to theme 3), which
 * getFrameOptions applies once to frameSettings and then clears.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(type, name) JNIEXPORT type JNICALL Java_com_calreza_IceCreamJump_android_MainView_##name

/* frameSettings slots: 11 sound flags, then GameShared's FRAME_* offsets */
enum { SLOT_COINBONUS = 15, SLOT_EARNEDCOINS = 16, SLOT_THEME = 18, SLOT_THEMECOLOR = 19 };
/* the per-frame calls, each printed only when its line changes */
enum { ONCE_UPDATE, ONCE_RENDER, ONCE_TEXTURES, ONCE_ACCELEROMETER, ONCE_STORE, ONCE_OVERFLOW, ONCE_COUNT };

static char filePath[512];
static float viewWidth, viewHeight, viewFactor;
static int coins, theme, themeColor, storeReported;
static char lastLine[ONCE_COUNT][200];

static void print(JNIEnv *env, int once, const char *format, ...)
{
    char line[200];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    if (once >= 0) {
        if (strcmp(lastLine[once], line) == 0)
            return;
        strcpy(lastLine[once], line);
    }
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
        (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

FN(void, setFilePath)(JNIEnv *env, jobject self, jstring path)
{
    const char *text = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(filePath, sizeof filePath, "%s", text);
    (*env)->ReleaseStringUTFChars(env, path, text);
    print(env, -1, "ndksetup: setFilePath %s", filePath);
}

FN(void, configureInstance)(JNIEnv *env, jobject self)
{
    theme = themeColor = storeReported = 0;
    memset(lastLine, 0, sizeof lastLine);
    print(env, -1, "ndksetup: configureInstance");
}

FN(void, basicLoadData)(JNIEnv *env, jobject self) { print(env, -1, "ndksetup: basicLoadData"); }
FN(void, firstLoad)(JNIEnv *env, jobject self) { print(env, -1, "ndksetup: firstLoad"); }
FN(void, setupView)(JNIEnv *env, jobject self) { print(env, -1, "ndksetup: setupView"); }
FN(void, saveData)(JNIEnv *env, jobject self) { print(env, -1, "ndksetup: saveData"); }
FN(void, resetTheme)(JNIEnv *env, jobject self) { print(env, -1, "ndksetup: resetTheme"); }
FN(void, touchAborted)(JNIEnv *env, jobject self) { print(env, -1, "ndksetup: touchAborted"); }

FN(void, nativeReturnFromBackground)(JNIEnv *env, jobject self)
{
    print(env, -1, "ndksetup: returnFromBackground");
}

FN(void, addSpritesXML)(JNIEnv *env, jobject self, jstring xml)
{
    print(env, -1, "ndksetup: addSpritesXML %d chars", (int) (*env)->GetStringUTFLength(env, xml));
}

FN(void, buildSpriteLookup)(JNIEnv *env, jobject self, jint sheet)
{
    print(env, -1, "ndksetup: buildSpriteLookup sheet %d", sheet);
}

FN(void, bitmapFontFromString)(JNIEnv *env, jobject self, jstring xml, jint id)
{
    print(env, -1, "ndksetup: bitmapFontFromString font %d, %d chars", id, (int) (*env)->GetStringUTFLength(env, xml));
}

FN(void, makeGameFont)(JNIEnv *env, jobject self, jfloatArray config)
{
    if (config == NULL) {
        print(env, -1, "ndksetup: makeGameFont with no config");
        return;
    }
    jfloat *values = (*env)->GetFloatArrayElements(env, config, NULL);
    jsize count = (*env)->GetArrayLength(env, config);
    print(env, -1, "ndksetup: makeGameFont %d floats, last %.1f", (int) count, count ? values[count - 1] : 0.0f);
    (*env)->ReleaseFloatArrayElements(env, config, values, JNI_ABORT);
}

FN(void, nativeUpdateProduct)(JNIEnv *env, jobject self, jboolean adsEnabled, jboolean cheaterActive,
    jboolean looper85, jboolean looper86, jboolean looper87, jboolean looper88, jboolean backActive,
    jint productID, jint earnedCoins)
{
    coins = earnedCoins;
    print(env, -1, "ndksetup: updateProduct ads %d, cheater %d, product %d, coins %d", adsEnabled, cheaterActive, productID, coins);
}

FN(void, setViewSize)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat factor, jfloat winX, jfloat winY)
{
    viewWidth = x;
    viewHeight = y;
    viewFactor = factor;
    print(env, -1, "ndksetup: setViewSize %.1f x %.1f, factor %.4f", viewWidth, viewHeight, viewFactor);
}

FN(void, frameUpdate)(JNIEnv *env, jobject self, jfloat dt)
{
    print(env, ONCE_UPDATE, "ndksetup: frameUpdate dt %.3f", dt);
}

FN(void, frameRender)(JNIEnv *env, jobject self)
{
    print(env, ONCE_RENDER, "ndksetup: frameRender");
}

FN(void, getFrameOptions)(JNIEnv *env, jobject self, jintArray options)
{
    jint *slots = (*env)->GetIntArrayElements(env, options, NULL);
    jsize count = (*env)->GetArrayLength(env, options);
    if (slots[SLOT_COINBONUS] != 0) {
        slots[SLOT_EARNEDCOINS] += slots[SLOT_COINBONUS];
        print(env, -1, "ndksetup: coin bonus %d, earned coins %d", slots[SLOT_COINBONUS], slots[SLOT_EARNEDCOINS]);
    }

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jstring key = (*env)->NewStringUTF(env, "ndksetup.options");
    jstring value = (*env)->CallStaticObjectMethod(env, system,
        (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"), key);
    if (value != NULL) {
        const char *text = (*env)->GetStringUTFChars(env, value, NULL);
        print(env, -1, "ndksetup: getFrameOptions applies %s", text);
        char *choices = strdup(text);
        for (char *pair = strtok(choices, ","); pair != NULL; pair = strtok(NULL, ",")) {
            int slot, number;
            if (sscanf(pair, "%d=%d", &slot, &number) == 2 && slot >= 0 && slot < count) {
                slots[slot] = number;
                if (slot == SLOT_THEME)
                    theme = number;
                if (slot == SLOT_THEMECOLOR)
                    themeColor = number;
            }
        }
        free(choices);
        (*env)->ReleaseStringUTFChars(env, value, text);
        (*env)->CallStaticObjectMethod(env, system,
            (*env)->GetStaticMethodID(env, system, "clearProperty", "(Ljava/lang/String;)Ljava/lang/String;"), key);
    }
    (*env)->ReleaseIntArrayElements(env, options, slots, 0);
}

FN(void, touchedAt)(JNIEnv *env, jobject self, jfloat x, jfloat y)
{
    print(env, -1, "ndksetup: touchedAt %.1f, %.1f", x, y);
}

FN(void, touchMovedTo)(JNIEnv *env, jobject self, jfloat x, jfloat y)
{
    print(env, -1, "ndksetup: touchMovedTo %.1f, %.1f", x, y);
}

FN(void, touchEndedAt)(JNIEnv *env, jobject self, jfloat x, jfloat y)
{
    print(env, -1, "ndksetup: touchEndedAt %.1f, %.1f", x, y);
}

FN(void, accelerometer)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z)
{
    print(env, ONCE_ACCELEROMETER, "ndksetup: accelerometer %.3f, %.3f, %.3f", x, y, z);
}

FN(jboolean, backPressed)(JNIEnv *env, jobject self)
{
    print(env, -1, "ndksetup: backPressed -> false");
    return JNI_FALSE;
}

FN(jint, getTheme)(JNIEnv *env, jobject self)
{
    print(env, -1, "ndksetup: getTheme -> %d", theme);
    return theme;
}

FN(jint, getThemeColor)(JNIEnv *env, jobject self)
{
    print(env, -1, "ndksetup: getThemeColor -> %d", themeColor);
    return themeColor;
}

FN(void, setTextures)(JNIEnv *env, jobject self, jint main, jint objectives, jint store, jfloat scale,
    jint overflow, jint tiles, jint extra)
{
    print(env, ONCE_TEXTURES, "ndksetup: setTextures main %d, objectives %d, store %d, scale %.2f, overflow %d, tiles %d, extra %d",
        main, objectives, store, scale, overflow, tiles, extra);
}

FN(jboolean, needStoreTexture)(JNIEnv *env, jobject self)
{
    print(env, ONCE_STORE, "ndksetup: needStoreTexture -> %s", storeReported ? "true" : "false");
    return storeReported ? JNI_TRUE : JNI_FALSE;
}

FN(jboolean, needOverflowTexture)(JNIEnv *env, jobject self)
{
    print(env, ONCE_OVERFLOW, "ndksetup: needOverflowTexture -> false");
    return JNI_FALSE;
}

FN(void, storeTextureAvailable)(JNIEnv *env, jobject self)
{
    storeReported = 1;
    print(env, -1, "ndksetup: storeTextureAvailable");
}

FN(void, storeViewAvailable)(JNIEnv *env, jobject self)
{
    storeReported = 1;
    print(env, -1, "ndksetup: storeViewAvailable");
}
