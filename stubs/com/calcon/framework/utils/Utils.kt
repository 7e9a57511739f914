// Stand-in for the maker's framework object com.calcon.framework.utils.Utils, which can't be had:
// the two helpers the app calls, doing their real work.
package com.calcon.framework.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ListView

object Utils {

    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: View(activity)
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Makes a list inside a scrolling screen tall enough to show all its rows. */
    fun updateListViewHeight(listView: ListView) {
        val adapter = listView.adapter ?: return
        // Before the first layout the list has no width yet: then the rows take their own.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(
            listView.width,
            if (listView.width > 0) View.MeasureSpec.AT_MOST else View.MeasureSpec.UNSPECIFIED
        )
        var height = 0
        for (i in 0 until adapter.count) {
            val row = adapter.getView(i, null, listView)
            row.measure(widthSpec, View.MeasureSpec.UNSPECIFIED)
            height += row.measuredHeight
        }
        listView.layoutParams = listView.layoutParams.apply {
            this.height = height + listView.dividerHeight * (adapter.count - 1).coerceAtLeast(0)
        }
    }
}
