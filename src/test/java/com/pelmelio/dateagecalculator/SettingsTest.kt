/*
 * Tests Settings reached through the menu. openSettings captures the intent the menu item starts
 * and builds SettingsActivity from it while MainActivity is paused and stopped. The first test
 * picks month-day-year with "-" and checks the age calculator's boxes and the workdays date field
 * after returning. The others check the hidden ads category and DateFormat's patterns and default.
 */
package com.pelmelio.dateagecalculator

import androidx.preference.Preference
import org.robolectric.RuntimeEnvironment
import com.pelmelio.dateagecalculator.helper.DateFormat
import com.pelmelio.dateagecalculator.ui.activities.SettingsActivity
import java.util.GregorianCalendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /** Opens Settings from the activity's menu, as the app does. */
    private fun openSettings(controller: org.robolectric.android.controller.ActivityController<*>): SettingsActivity.SettingsFragment {
        controller.get().clickMenuItem(R.id.action_settings)
        val intent = shadowOf(controller.get()).nextStartedActivity
        // Stopping MainActivity here lets restart().resume() later run its return path, so the
        // screens pick up the new format.
        controller.pause().stop()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        idle()
        return settings.supportFragmentManager.findFragmentById(R.id.settings) as SettingsActivity.SettingsFragment
    }

    @Test
    fun chosenDateFormatReachesTheScreens() {
        val controller = startApp()
        val activity = controller.get()
        activity.click(R.id.ageCalculator)
        activity.calculate(listOf("14", "12", "2026"), listOf("5", "3", "1990"))

        openSettings(controller).findPreference<Preference>("date_format")!!.performClick()
        idle()
        val list = latestDialog().listView
        // The label ends with the pattern in brackets. first throws if no label matches.
        val choice = (0 until list.count).first { list.adapter.getItem(it).toString().endsWith("(MM-dd-yyyy)") }
        // The click runs the dialog's choice listener, which stores the format and closes the
        // dialog.
        list.performItemClick(list.getChildAt(choice), choice, choice.toLong())
        idle()
        controller.restart().resume()
        idle()

        // With MonthDayYear and "-", the boxes read month, day, year, and every separator shows
        // "-".
        assertEquals(
            listOf("12", "-", "14", "-", "2026", "3", "-", "5", "-", "1990"),
            listOf(R.id.today1, R.id.separator1, R.id.today2, R.id.separator2, R.id.today3,
                R.id.birth1, R.id.separator3, R.id.birth2, R.id.separator4, R.id.birth3).map { activity.text(it) }
        )
        activity.onBackPressed()
        idle()
        activity.click(R.id.workingDays)
        activity.click(R.id.start_date)
        activity.pickDate(2026, 12, 7)
        // 7 Dec 2026 in month-day-year with "-".
        assertEquals("12-07-2026", activity.text(R.id.start_date))
    }

    @Test
    fun settingsOpensWithTheAdsCategoryHidden() {
        val settings = openSettings(startApp())
        assertFalse(settings.findPreference<Preference>("ads_category")!!.isVisible)
    }

    @Test
    fun dateFormatPatternsAndDefault() {
        // GregorianCalendar months are 0-based, so 2 is March.
        val date = GregorianCalendar(1990, 2, 5).time
        assertEquals("05/03/1990", DateFormat(DateFormat.OrderType.DayMonthYear, "/").format(date))
        assertEquals("03.05.1990", DateFormat(DateFormat.OrderType.MonthDayYear, ".").format(date))
        assertEquals("1990-03-05", DateFormat(DateFormat.OrderType.YearMonthDay, "-").format(date))
        // A fresh app has stored nothing, so the default applies.
        assertEquals(
            DateFormat(DateFormat.OrderType.DayMonthYear, "/"),
            DateFormat.getDefault(RuntimeEnvironment.getApplication())
        )
    }
}
