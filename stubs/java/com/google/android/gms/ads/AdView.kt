// Stand-in for the Google Mobile Ads SDK's banner view and ad request (the ad service is not available here):
// only what the app calls. AdView is an empty FrameLayout that layouts can inflate; it shows no ad, but keeps
// every request made (AdView.requests) so that a run can see that an ad was asked for.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import java.util.concurrent.CopyOnWriteArrayList

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun loadAd(request: AdRequest) {
        requests += request
    }

    fun destroy() {
        removeAllViews()
    }

    companion object {
        /** Every request made by any AdView, oldest first. */
        @JvmField
        val requests: MutableList<AdRequest> = CopyOnWriteArrayList()
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
