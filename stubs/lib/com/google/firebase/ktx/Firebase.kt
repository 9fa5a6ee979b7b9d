// Stand-in for Firebase's ktx entry point object `Firebase`, which the analytics and crashlytics
// ktx extension properties hang off.
package com.google.firebase.ktx

object Firebase
