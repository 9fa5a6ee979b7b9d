// Stand-in for Firebase Crashlytics' FirebaseCrashlytics: nothing is sent; every recorded exception
// is kept in a public list so a run can read or print it.
package com.google.firebase.crashlytics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseCrashlytics {
    public final List<Throwable> recordedExceptions = new CopyOnWriteArrayList<>();

    public void recordException(Throwable throwable) {
        recordedExceptions.add(throwable);
    }
}
