// Stand-in for Firebase Crashlytics: reports go nowhere.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Crashlytics itself reports these as non-fatals.
     */
    public void recordException(Throwable throwable) {
    }

    public void log(String message) {
    }
}
