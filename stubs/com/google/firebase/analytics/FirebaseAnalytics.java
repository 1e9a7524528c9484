// Stand-in for Firebase Analytics (not served here): one instance per application, and each
// logged event goes to android.util.Log with its parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.WeakHashMap;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final Map<Context, FirebaseAnalytics> INSTANCES =
            new WeakHashMap<Context, FirebaseAnalytics>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        FirebaseAnalytics instance = INSTANCES.get(app);
        if (instance == null) {
            instance = new FirebaseAnalytics();
            INSTANCES.put(app, instance);
        }
        return instance;
    }

    /** Writes the event and each of its parameters to the log; params may be null. */
    @SuppressWarnings("deprecation") // Bundle.get(String) reads a value of any type.
    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "Logging event: " + name);
        if (params == null) {
            return;
        }
        for (String key : params.keySet()) {
            Log.i(TAG, "  " + key + " = " + params.get(key));
        }
    }
}
