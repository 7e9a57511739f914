/*
 * Tests the working-days screen, reached from either main-menu button. It counts total, working
 * and non-working days and holidays between picked dates, with the include-start and include-end
 * toggles, and adds, deletes and keeps holidays across a restart. addHoliday taps Add, chooses a
 * dialog button (negative for one-time, positive for annual, as the rows show), then picks the
 * date. holidayRows reads only the RecyclerView's attached children, so it sees only rows laid
 * out.
 */
package com.pelmelio.dateagecalculator

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelmelio.dateagecalculator.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkdaysTest {

    /** Total, working and non-working days, and holidays, between two picked dates. */
    private fun MainActivity.workdays(start: List<Int>, end: List<Int>): List<String> {
        click(R.id.start_date)
        pickDate(start[0], start[1], start[2])
        click(R.id.end_date)
        pickDate(end[0], end[1], end[2])
        click(R.id.calculate_button)
        return listOf(R.id.input_total_days, R.id.input_working_days, R.id.input_non_working_days, R.id.number_holiday)
            .map { latestDialog().text(it) }
    }

    private fun MainActivity.addHoliday(button: Int, year: Int, month: Int, day: Int) {
        click(R.id.add_holiday)
        latestDialog().getButton(button).performClick()
        idle()
        pickDate(year, month, day)
    }

    private fun MainActivity.holidayRows(): List<String> {
        val list = findViewById<RecyclerView>(R.id.recycle_view)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .map { "${it.findViewById<TextView>(R.id.type_date).text} ${it.findViewById<TextView>(R.id.holiday_date).text}" }
    }

    @Test
    fun countsWorkingDaysBetweenPickedDates() {
        val activity = startApp().get()
        activity.click(R.id.workingDaysBetweenDate)
        // Mon 7 Dec to Sun 20 Dec 2026 is 14 days inclusive: 10 weekdays and 4 weekend days.
        assertEquals(listOf("14", "10", "4", "0"), activity.workdays(listOf(2026, 12, 7), listOf(2026, 12, 20)))
        assertEquals("07/12/2026", activity.text(R.id.start_date))

        // Both ends start included; unticking the start drops Monday 7 Dec, giving 13 and 9.
        activity.click(R.id.include_start_date)
        assertEquals(listOf("13", "9", "4", "0"), activity.workdays(listOf(2026, 12, 7), listOf(2026, 12, 20)))
        // Unticking the end also drops Sunday 20 Dec, giving 12 days with 3 of them non-working.
        activity.click(R.id.include_end_date)
        assertEquals(listOf("12", "9", "3", "0"), activity.workdays(listOf(2026, 12, 7), listOf(2026, 12, 20)))
        // An end before the start gives zeros.
        assertEquals(listOf("0", "0", "0", "0"), activity.workdays(listOf(2026, 12, 20), listOf(2026, 12, 7)))

        activity.click(R.id.reset_start)
        activity.click(R.id.reset_end)
        assertEquals(activity.text(R.id.start_date), activity.text(R.id.end_date))
    }

    @Test
    fun holidaysAreCountedDeletedAndKept() {
        val controller = startApp()
        val activity = controller.get()
        activity.click(R.id.workingDays)
        activity.addHoliday(DialogInterface.BUTTON_NEGATIVE, 2026, 12, 8)
        // Annual, so it also falls on 10 Dec 2026.
        activity.addHoliday(DialogInterface.BUTTON_POSITIVE, 2000, 12, 10)
        // A one-time holiday counts in its own year only.
        activity.addHoliday(DialogInterface.BUTTON_NEGATIVE, 2025, 12, 9)
        assertEquals(
            listOf("One-time holiday 08/12/2026", "Annual holiday 10/12/2000", "One-time holiday 09/12/2025"),
            activity.holidayRows()
        )
        // The holidays on Tue 8 Dec and Thu 10 Dec 2026 turn 10 working days into 8 and 4
        // non-working into 6. The 2025 one-time holiday doesn't count.
        assertEquals(listOf("14", "8", "6", "2"), activity.workdays(listOf(2026, 12, 7), listOf(2026, 12, 20)))

        val rows = activity.findViewById<RecyclerView>(R.id.recycle_view)
        // Row 2 is the 2025 holiday.
        rows.getChildAt(2).findViewById<View>(R.id.image_delete).performClick()
        idle()
        assertEquals("Are you sure?", latestDialog().findViewById<TextView>(android.R.id.message).text)
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(2, activity.holidayRows().size)

        // A fully new activity, reached through the other button, must still list the two
        // remaining holidays.
        controller.pause().stop().destroy()
        val restarted = startApp().get()
        restarted.click(R.id.workingDaysBetweenDate)
        assertEquals(listOf("One-time holiday 08/12/2026", "Annual holiday 10/12/2000"), restarted.holidayRows())
    }
}
