// Stand-in for com.google.firebase.ktx.Firebase (firebase-common-ktx, not on the class path here): the receiver of the
// Kotlin extension properties such as Firebase.remoteConfig.
package com.google.firebase.ktx

object Firebase
