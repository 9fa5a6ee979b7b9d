// Stand-in for Firebase Crashlytics' ktx helper: the `Firebase.crashlytics` extension property
// (one process-wide stand-in FirebaseCrashlytics).
package com.google.firebase.crashlytics.ktx

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase

private val crashlyticsInstance = FirebaseCrashlytics()

val Firebase.crashlytics: FirebaseCrashlytics
    get() = crashlyticsInstance
