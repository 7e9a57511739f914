/*
 * Test helpers, written as extension functions, that drive the app under Robolectric. Every action
 * that can navigate or open a dialog ends with idle, which runs the main looper for one second so
 * the result has settled before the next assertion. Typing does not idle, because setText calls
 * its text watchers at once. Date and time pickers are found under the empty tag in the activity's
 * framework FragmentManager. Their months are taken 1-based here.
 */
package com.pelmelio.dateagecalculator

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.pelmelio.dateagecalculator.ui.activities.MainActivity
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import com.wdullaer.materialdatetimepicker.time.Timepoint
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import com.wdullaer.materialdatetimepicker.R as PickerR

// Drives the app under Robolectric as a user does: taps, typing, the date and time pickers.

/** Runs what the main looper holds, animations included. */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

/**
 * setup runs create, start and resume, and idle then lets the first screen appear.
 */
fun startApp(): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

/** The screen that the navigation host shows. */
val MainActivity.screen: Fragment
    get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!

fun Activity.click(id: Int) {
    // performClick runs the listener synchronously; idle then lets what it started play out.
    findViewById<View>(id).performClick()
    idle()
}

/**
 * The empty string clears a box.
 */
fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** Types both dates of the age calculator, box by box, and presses Calculate. */
fun Activity.calculate(today: List<String>, birth: List<String>) {
    // zip stops at the shorter list, so the two lists together must hold six values, one per box.
    listOf(R.id.today1, R.id.today2, R.id.today3, R.id.birth1, R.id.birth2, R.id.birth3)
        .zip(today + birth).forEach { (box, value) -> type(box, value) }
    click(R.id.calculate_button)
}

fun Activity.pickDate(year: Int, month: Int, day: Int) {
    // The cast fails unless a date picker is currently shown.
    val picker = fragmentManager.findFragmentByTag("") as DatePickerDialog
    // The picker counts months from 0, so 3 (March) becomes 2.
    picker.onDayOfMonthSelected(year, month - 1, day)
    // Pressing OK sends the selection to the app's listener, as a user tap would.
    picker.dialog.findViewById<View>(PickerR.id.ok).performClick()
    idle()
}

fun Activity.pickTime(hour: Int, minute: Int) {
    val picker = fragmentManager.findFragmentByTag("") as TimePickerDialog
    // Sets hour and minute on the picker's layout; OK then delivers them.
    picker.dialog.findViewById<RadialPickerLayout>(PickerR.id.time_picker).setTime(Timepoint(hour, minute))
    picker.dialog.findViewById<View>(PickerR.id.ok).performClick()
    idle()
}

/** An item of the activity's menu, in its toolbar. */
fun Activity.menuItem(id: Int): MenuItem = findViewById<Toolbar>(R.id.toolbar).menu.findItem(id)

fun Activity.clickMenuItem(id: Int) {
    // Runs the item as if tapped, which reaches onOptionsItemSelected.
    findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
    idle()
}

/**
 * The most recent AlertDialog in the whole test; the cast fails if none has been shown.
 */
fun latestDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

fun AlertDialog.text(id: Int): String = findViewById<TextView>(id).text.toString()
