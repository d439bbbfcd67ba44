// Stand-in for the Google Mobile Ads SDK (the ad service is not available here): the initialisation callback
// of MobileAds.initialize and its (empty) status.
package com.google.android.gms.ads.initialization

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}

class InitializationStatus
