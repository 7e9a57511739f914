// Stand-in for the maker's framework object com.calcon.framework.ads.AdsConsent, which can't be
// had. No ad network is here, so there is never a consent form to show.
package com.calcon.framework.ads

import android.app.Activity
import android.util.Log

object AdsConsent {

    fun isConsentFormAvailable(activity: Activity, available: (Boolean) -> Unit) {
        available(false)
    }

    fun openConsentForm(activity: Activity) {
        Log.i("AdsConsent", "no ad network: no consent form")
    }
}
