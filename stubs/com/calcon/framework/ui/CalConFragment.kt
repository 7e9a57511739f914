// Stand-in for the maker's framework class com.calcon.framework.ui.CalConFragment, which can't be
// had: the base of the app's screens. No analytics service is here, so logSelect() writes a log
// line; onFragmentSelected() is called when the fragment becomes the shown one, when it resumes.
package com.calcon.framework.ui

import android.util.Log
import androidx.fragment.app.Fragment

open class CalConFragment : Fragment() {

    fun logSelect() {
        Log.i("CalConFragment", "selected ${javaClass.simpleName}")
    }

    open fun onFragmentSelected() {}

    override fun onResume() {
        super.onResume()
        onFragmentSelected()
    }
}
