/*
 * Stand-in for the app's missing native library "native-lib" (libnative-lib.so).
 * Each function returns a value of the stand-ins' settings file (stubs/stand-ins.properties, its path
 * compiled in as STANDINS_FILE): the stand-in server's admin account, its search index, its payment page
 * suffixes and the WebEngage stand-in's key. It holds no value of the real app's services.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static jstring setting(JNIEnv *env, const char *key) {
    char line[512], value[512] = "";
    size_t n = strlen(key);
    FILE *f = fopen(STANDINS_FILE, "r");
    if (f) {
        while (fgets(line, sizeof line, f)) {
            if (strncmp(line, key, n) == 0 && line[n] == '=') {
                strncpy(value, line + n + 1, sizeof value - 1);
                value[strcspn(value, "\r\n")] = 0;
                break;
            }
        }
        fclose(f);
    }
    return (*env)->NewStringUTF(env, value);
}

#define SETTING(cls, fn, key) \
    JNIEXPORT jstring JNICALL Java_com_zenvelia_hummart_##cls##_##fn(JNIEnv *env, jclass c) { return setting(env, key); }

SETTING(App, getWebEngageKey, "webengage.key")
SETTING(MainActivity, getUsername, "admin.username")
SETTING(MainActivity, getPassword, "admin.password")
SETTING(PaymentWebViewActivity, getEasyPayUrlIi, "payment.easypay_suffix")
SETTING(PaymentWebViewActivity, getJazzCashPayUrlIi, "payment.jazzcash_suffix")
SETTING(SearchAlgoliaActivity, getAlgoliaAppId, "algolia.app_id")
SETTING(SearchAlgoliaActivity, getAlgoliaApiKey, "algolia.api_key")
SETTING(SearchAlgoliaActivity, getAlgoliaIndexName, "algolia.index")
