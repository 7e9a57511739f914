// Stand-in for the maker's framework class com.calcon.framework.ui.CalConActivity, which can't be
// had: the base of the app's activities, with nothing more than AppCompatActivity.
package com.calcon.framework.ui

import androidx.appcompat.app.AppCompatActivity

open class CalConActivity : AppCompatActivity()
