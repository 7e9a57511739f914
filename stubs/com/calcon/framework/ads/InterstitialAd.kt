// Stand-in for the maker's interstitial ads, which can't be had: no ad network is here, so no ad
// is shown.
package com.calcon.framework.ads

import android.app.Activity
import android.util.Log

object InterstitialAd {

    fun show(activity: Activity) {
        Log.i("InterstitialAd", "no ad network: no interstitial shown")
    }
}
