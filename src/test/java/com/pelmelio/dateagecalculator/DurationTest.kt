/*
 * Tests the duration-between-dates screen and the add-or-subtract screen. Dates are lists [year,
 * month, day] or [year, month, day, hour, minute] with 1-based months. pick makes the include-time
 * checkbox match the list length before choosing the date and, if given, the time. durationBetween
 * reads the result dialog. addOrSubtract types the amounts, picks the start, reads the result,
 * then closes the dialog and clears the boxes so the next call starts from empty amounts.
 */
package com.pelmelio.dateagecalculator

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import com.pelmelio.dateagecalculator.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DurationTest {

    /** Picks a date, and its time when [date] holds an hour and a minute too. */
    private fun MainActivity.pick(field: Int, includeTime: Int, date: List<Int>) {
        // The box is toggled only on a mismatch; for example a five-item list needs the time
        // ticked.
        if (findViewById<CheckBox>(includeTime).isChecked != date.size > 3) click(includeTime)
        click(field)
        pickDate(date[0], date[1], date[2])
        // With the time included, the time picker follows the date picker's OK.
        if (date.size > 3) pickTime(date[3], date[4])
    }

    private fun MainActivity.durationBetween(start: List<Int>, end: List<Int>): String {
        pick(R.id.start_date, R.id.include_start_time, start)
        pick(R.id.end_date, R.id.include_end_time, end)
        click(R.id.calculate_button)
        return latestDialog().text(R.id.duration)
    }

    private fun MainActivity.addOrSubtract(start: List<Int>, amounts: Map<Int, String>): String {
        amounts.forEach { (box, amount) -> type(box, amount) }
        pick(R.id.start_date, R.id.include_start_time, start)
        click(R.id.calculate_button)
        val result = latestDialog().text(R.id.result_date)
        // Closing the dialog and clearing the boxes keeps one call's amounts out of the next.
        latestDialog().dismiss()
        amounts.keys.forEach { type(it, "") }
        return result
    }

    @Test
    fun durationBetweenTwoPickedDatesAndTimes() {
        val activity = startApp().get()
        activity.click(R.id.durationBetweenDate)
        // 1 Jan 00:00 to 8 Jan 12:00 is 7 days 12 hours; the text ends with a space.
        assertEquals("7 days 12 hours 0 minutes ", activity.durationBetween(listOf(2026, 1, 1), listOf(2026, 1, 8, 12, 0)))
        assertEquals("12:00", activity.text(R.id.end_time))
        // 7.5 days × 86400 = 648000 s, × 1440 = 10800 min and × 24 = 180 h. This gives 7 whole
        // days, 1 whole week and no month or year.
        assertEquals(
            listOf("648000", "10800", "180", "7", "1", "0", "0"),
            listOf(R.id.total_seconds, R.id.total_minutes, R.id.total_hours, R.id.total_days,
                R.id.total_weeks, R.id.total_months, R.id.total_years).map { latestDialog().text(it) }
        )

        // Picked the other way round, start and end are swapped.
        assertEquals("7 days 12 hours 0 minutes ", activity.durationBetween(listOf(2026, 1, 8, 12, 0), listOf(2026, 1, 1)))
        // After the swap the earlier date is in the start field and the later one in the end
        // field, each keeping its own time.
        assertEquals(listOf("01/01/2026", "08/01/2026"), listOf(activity.text(R.id.start_date), activity.text(R.id.end_date)))
        assertEquals(listOf("12:00", "00:00"), listOf(activity.text(R.id.end_time), activity.text(R.id.start_time)))

        activity.click(R.id.reset_start)
        activity.click(R.id.reset_end)
        // Resetting hides the end time and sets it back to 00:00, and both fields show the same
        // date.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.end_time).visibility)
        assertEquals("00:00", activity.text(R.id.end_time))
        assertEquals(activity.text(R.id.start_date), activity.text(R.id.end_date))
        activity.click(R.id.calculate_button)
        assertEquals("Dates are the same.", latestDialog().text(R.id.duration))
    }

    @Test
    fun onceALargerUnitIsShownEverySmallerOneFollows() {
        val activity = startApp().get()
        activity.click(R.id.durationBetweenDate)
        // Years, months and days show as 1, 0 and 3, and the zero hours and minutes are still
        // written after them.
        assertEquals("1 years 0 months 3 days 0 hours 0 minutes ", activity.durationBetween(listOf(2025, 1, 1), listOf(2026, 1, 4)))
    }

    @Test
    fun addsOrSubtractsADurationFromAPickedDate() {
        val activity = startApp().get()
        activity.click(R.id.dateDuration)
        // 2026 is not a leap year, so 31 Jan + 1 month is clamped to 28 Feb.
        assertEquals("28/02/2026", activity.addOrSubtract(listOf(2026, 1, 31), mapOf(R.id.input_number_months to "1")))
        // Months are added before days: 30 Jan + 1 month is 28 Feb, then 1 March.
        assertEquals("01/03/2026", activity.addOrSubtract(listOf(2026, 1, 30), mapOf(R.id.input_number_months to "1", R.id.input_number_days to "1")))

        activity.click(R.id.subtraction)
        // The selected button's text is white, the other's black.
        assertEquals(Color.WHITE, activity.findViewById<Button>(R.id.subtraction).currentTextColor)
        assertEquals(Color.BLACK, activity.findViewById<Button>(R.id.add).currentTextColor)
        // 14 Dec 2026 minus 1 year is 14 Dec 2025, and minus 2 weeks more is 30 Nov 2025.
        assertEquals("30/11/2025", activity.addOrSubtract(listOf(2026, 12, 14), mapOf(R.id.input_number_years to "1", R.id.input_number_weeks to "2")))

        activity.click(R.id.add)
        assertEquals(Color.BLACK, activity.findViewById<Button>(R.id.subtraction).currentTextColor)
        // 10:30 + 2 h 45 min = 13:15, the same day.
        assertEquals(
            "14/12/2026 13:15",
            activity.addOrSubtract(listOf(2026, 12, 14, 10, 30), mapOf(R.id.input_number_hours to "2", R.id.input_number_minutes to "45"))
        )
        // Hours typed while the time shows, then the time unticked: the hidden hours don't count.
        assertEquals("14/12/2026", activity.addOrSubtract(listOf(2026, 12, 14), mapOf(R.id.input_number_hours to "30")))
    }

    @Test
    fun anAmountTooLargeForAWholeNumberOrForADateIsRefused() {
        val activity = startApp().get()
        activity.click(R.id.dateDuration)
        // 99999999999 is above Int.MAX_VALUE (2147483647), so it is refused as a whole number.
        activity.type(R.id.input_number_days, "99999999999")
        activity.click(R.id.calculate_button)
        activity.type(R.id.input_number_days, "")
        // 2147483647 fits an Int but as years lies beyond any date, so it is refused too.
        activity.type(R.id.input_number_years, "2147483647")
        activity.click(R.id.calculate_button)
        // One toast for each refusal, and no result dialog was ever opened.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("Invalid amount", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
