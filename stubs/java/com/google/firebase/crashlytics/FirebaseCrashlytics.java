package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for Firebase Crashlytics, which needs a server. Custom keys are only written to the
 * log (tag "FirebaseCrashlytics").
 */
public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setCustomKey(String key, int value) {
        log(key, value);
    }

    public void setCustomKey(String key, String value) {
        log(key, value);
    }

    public void setCustomKey(String key, boolean value) {
        log(key, value);
    }

    private void log(String key, Object value) {
        Log.d("FirebaseCrashlytics", "key " + key + " = " + value);
    }
}
