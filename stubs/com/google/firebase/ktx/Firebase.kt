// Stand-in for Firebase's Kotlin entry point (not available here): the receiver of the `Firebase.analytics` extension.
package com.google.firebase.ktx

object Firebase
