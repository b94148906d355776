/*
 * Stand-in for the native engine library "antivirus" (libantivirus.so), which cannot be had.
 * It implements the natives of LocalScannerImpl the app's jobs reach, with a plain engine:
 * it reads the definition files (*.vdf) from the folder LocalScannerConfig.vdfPath names,
 * looks for each signature's bytes anywhere in a scanned file, fills LocalScannerCallbackData
 * and calls onScanComplete / onScanError. It holds no licence key and grants no licence.
 *
 * Definition file format (plain text, one entry per line, '#' starts a comment):
 *   engine <version>          engine version, e.g. 1.0.0.0
 *   vdf <version>             definitions version, e.g. 1.0.0.1
 *   date <yyyy-MM-dd>         definitions date
 *   sig <name> <hex bytes>    a signature: detection name and the bytes to look for
 * With several files, the header lines of the last one read win and all signatures count.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dirent.h>
#include <stddef.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Values of LocalScannerErrorCodes */
enum { OK = 0, VDF_NOT_FOUND = 2, VDF_READ_ERROR = 3, NOT_INITIALIZED = 21, INTERNAL_ERROR = 27 };

typedef struct { char *name; unsigned char *bytes; size_t len; } Sig;
typedef struct {
    char engine[64], vdf[64], date[64];
    Sig *sigs; size_t count;
    volatile int stopped;
} Engine;

static void free_engine(Engine *e) {
    for (size_t i = 0; i < e->count; i++) { free(e->sigs[i].name); free(e->sigs[i].bytes); }
    free(e->sigs); free(e);
}

static int add_sig(Engine *e, const char *name, const char *hex) {
    size_t n = strlen(hex);
    if (n == 0 || n % 2) return VDF_READ_ERROR;
    unsigned char *b = malloc(n / 2);
    for (size_t i = 0; i < n / 2; i++)
        if (sscanf(hex + 2 * i, "%2hhx", &b[i]) != 1) { free(b); return VDF_READ_ERROR; }
    e->sigs = realloc(e->sigs, (e->count + 1) * sizeof(Sig));
    e->sigs[e->count++] = (Sig){ strdup(name), b, n / 2 };
    return OK;
}

static int load_file(Engine *e, const char *path) {
    FILE *f = fopen(path, "r");
    if (!f) return VDF_READ_ERROR;
    char line[8192], key[16], a[256], b[8000];
    int rc = OK;
    while (rc == OK && fgets(line, sizeof line, f)) {
        int n = sscanf(line, "%15s %255s %7999s", key, a, b);
        if (n <= 0 || key[0] == '#') continue;
        if (n == 2 && !strcmp(key, "engine")) snprintf(e->engine, sizeof e->engine, "%s", a);
        else if (n == 2 && !strcmp(key, "vdf")) snprintf(e->vdf, sizeof e->vdf, "%s", a);
        else if (n == 2 && !strcmp(key, "date")) snprintf(e->date, sizeof e->date, "%s", a);
        else if (n == 3 && !strcmp(key, "sig")) rc = add_sig(e, a, b);
        else rc = VDF_READ_ERROR;
    }
    fclose(f);
    return rc;
}

/* Loads every *.vdf file of dir; VDF_NOT_FOUND when there is no signature. */
static int load_definitions(Engine *e, const char *dir) {
    DIR *d = opendir(dir);
    if (!d) return VDF_NOT_FOUND;
    struct dirent *ent;
    char path[4096];
    int rc = OK;
    while (rc == OK && (ent = readdir(d))) {
        size_t n = strlen(ent->d_name);
        if (n < 5 || strcmp(ent->d_name + n - 4, ".vdf")) continue;
        snprintf(path, sizeof path, "%s/%s", dir, ent->d_name);
        rc = load_file(e, path);
    }
    closedir(d);
    return rc == OK && e->count == 0 ? VDF_NOT_FOUND : rc;
}

/* LocalScannerConfig.vdfPath of the SDK's local scanner controller, or NULL. */
static char *vdf_path(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, "com/brarilia/mavapi/MavapiLibController");
    jobject lib = (*env)->GetStaticObjectField(env, cls,
        (*env)->GetStaticFieldID(env, cls, "INSTANCE", "Lcom/brarilia/mavapi/MavapiLibController;"));
    jobject ctrl = (*env)->CallObjectMethod(env, lib, (*env)->GetMethodID(env, cls,
        "getLocalScannerController", "()Lcom/brarilia/mavapi/localScanner/LocalScannerController;"));
    jmethodID getConfig = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, ctrl), "getConfig",
        "()Lcom/brarilia/mavapi/localScanner/LocalScannerConfig;");
    if (!getConfig) { (*env)->ExceptionClear(env); return NULL; }
    jobject config = (*env)->CallObjectMethod(env, ctrl, getConfig);
    if (!config) return NULL;
    jstring path = (*env)->CallObjectMethod(env, config, (*env)->GetMethodID(env,
        (*env)->GetObjectClass(env, config), "getVdfPath", "()Ljava/lang/String;"));
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    char *copy = strdup(s);
    (*env)->ReleaseStringUTFChars(env, path, s);
    return copy;
}

static jobject error_code(JNIEnv *env, int value) {
    jclass cls = (*env)->FindClass(env, "com/brarilia/mavapi/localScanner/LocalScannerErrorCodes");
    return (*env)->CallStaticObjectMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "getByValue",
        "(I)Lcom/brarilia/mavapi/localScanner/LocalScannerErrorCodes;"), value);
}

/* Throws LocalScannerException(code, message), which createInstance turns into an ErrorScanner. */
static void throw_scanner_error(JNIEnv *env, int code, const char *message) {
    jclass cls = (*env)->FindClass(env, "app/config/LocalScannerException");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>",
        "(Lcom/brarilia/mavapi/localScanner/LocalScannerErrorCodes;Ljava/lang/String;)V");
    (*env)->Throw(env, (*env)->NewObject(env, cls, init, error_code(env, code),
        (*env)->NewStringUTF(env, message)));
}

JNIEXPORT jlong JNICALL
Java_com_brarilia_mavapi_localScanner_internal_LocalScannerImpl_createNativeObject(JNIEnv *env, jobject thiz) {
    Engine *e = calloc(1, sizeof(Engine));
    char *dir = vdf_path(env);
    int rc = dir ? load_definitions(e, dir) : VDF_NOT_FOUND;
    free(dir);
    if (rc != OK) {
        free_engine(e);
        throw_scanner_error(env, rc, rc == VDF_NOT_FOUND ? "No definitions found" : "Definitions unreadable");
        return 0;
    }
    return (jlong)(intptr_t)e;
}

JNIEXPORT jint JNICALL
Java_com_brarilia_mavapi_localScanner_internal_LocalScannerImpl_destroyNativeObject(JNIEnv *env, jobject thiz, jlong h) {
    free_engine((Engine *)(intptr_t)h);
    return OK;
}

JNIEXPORT jint JNICALL
Java_com_brarilia_mavapi_localScanner_internal_LocalScannerImpl_stop(JNIEnv *env, jobject thiz, jlong h) {
    ((Engine *)(intptr_t)h)->stopped = 1;
    return OK;
}

static jstring field(JNIEnv *env, jlong h, size_t offset) {
    return (*env)->NewStringUTF(env, (char *)(intptr_t)h + offset);
}

JNIEXPORT jstring JNICALL
Java_com_brarilia_mavapi_localScanner_internal_LocalScannerImpl_getEngineVersionNative(JNIEnv *env, jobject thiz, jlong h) {
    return field(env, h, offsetof(Engine, engine));
}

JNIEXPORT jstring JNICALL
Java_com_brarilia_mavapi_localScanner_internal_LocalScannerImpl_getVdfVersionNative(JNIEnv *env, jobject thiz, jlong h) {
    return field(env, h, offsetof(Engine, vdf));
}

JNIEXPORT jstring JNICALL
Java_com_brarilia_mavapi_localScanner_internal_LocalScannerImpl_getVdfDateNative(JNIEnv *env, jobject thiz, jlong h) {
    return field(env, h, offsetof(Engine, date));
}

/* There is no licence key, so there is no expiration date (the SDK then takes Date(0)). */
JNIEXPORT jstring JNICALL
Java_com_brarilia_mavapi_localScanner_internal_LocalScannerImpl_getKeyExpirationDate(JNIEnv *env, jobject thiz, jlong h) {
    return (*env)->NewStringUTF(env, "");
}

/* Scans data.filePath; adds a MalwareInfo per matching signature to data.malwareInfos. */
JNIEXPORT jint JNICALL
Java_com_brarilia_mavapi_localScanner_internal_LocalScannerImpl_scan(JNIEnv *env, jobject thiz, jobject data, jlong h) {
    Engine *e = (Engine *)(intptr_t)h;
    jclass dataCls = (*env)->GetObjectClass(env, data);
    jstring jpath = (*env)->CallObjectMethod(env, data,
        (*env)->GetMethodID(env, dataCls, "getFilePath", "()Ljava/lang/String;"));
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    FILE *f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, jpath, path);

    int rc = f ? OK : INTERNAL_ERROR; /* the codes have none for an unreadable file */
    char *found = calloc(e->count + 1, 1);
    if (f) {
        size_t keep = 0, chunk = 1 << 16;
        for (size_t i = 0; i < e->count; i++) if (e->sigs[i].len > keep) keep = e->sigs[i].len;
        keep--; /* bytes carried over so a signature across two reads is still seen */
        unsigned char *buf = malloc(chunk + keep);
        size_t have = 0, n;
        while ((n = fread(buf + have, 1, chunk, f)) > 0) {
            if (e->stopped) { rc = INTERNAL_ERROR; break; } /* stopped on demand */
            have += n;
            for (size_t i = 0; i < e->count; i++)
                if (!found[i] && memmem(buf, have, e->sigs[i].bytes, e->sigs[i].len)) found[i] = 1;
            size_t tail = have < keep ? have : keep;
            memmove(buf, buf + have - tail, tail);
            have = tail;
        }
        if (ferror(f)) rc = INTERNAL_ERROR;
        free(buf);
        fclose(f);
    }

    jobject list = (*env)->CallObjectMethod(env, data,
        (*env)->GetMethodID(env, dataCls, "getMalwareInfos", "()Ljava/util/List;"));
    jmethodID add = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/util/List"), "add", "(Ljava/lang/Object;)Z");
    jclass infoCls = (*env)->FindClass(env, "com/brarilia/mavapi/localScanner/LocalScannerCallbackData$MalwareInfo");
    jmethodID infoInit = (*env)->GetMethodID(env, infoCls, "<init>", "(Ljava/lang/String;)V");
    for (size_t i = 0; rc == OK && i < e->count; i++)
        if (found[i])
            (*env)->CallBooleanMethod(env, list, add,
                (*env)->NewObject(env, infoCls, infoInit, (*env)->NewStringUTF(env, e->sigs[i].name)));
    free(found);

    (*env)->SetObjectField(env, data, (*env)->GetFieldID(env, dataCls, "errorCode",
        "Lcom/brarilia/mavapi/localScanner/LocalScannerErrorCodes;"), error_code(env, rc));
    jclass cls = (*env)->GetObjectClass(env, thiz);
    (*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, cls, rc == OK ? "onScanComplete" : "onScanError",
        "(Lcom/brarilia/mavapi/localScanner/LocalScannerCallbackData;)V"), data);
    return rc;
}
