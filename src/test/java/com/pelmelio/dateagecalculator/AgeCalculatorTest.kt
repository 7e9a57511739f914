/*
 * Robolectric tests of the age calculator, driven through the AppDriver helpers. Each test starts
 * a fresh MainActivity, opens the screen from the main menu and types today as 14 Dec 2026 so
 * results don't depend on the clock. The tests then check the age, totals, zodiac signs, next
 * birthday and the upcoming-birthday list. The last two tests call Utils.differenceBetweenDates
 * and the zodiac functions directly.
 */
package com.pelmelio.dateagecalculator

import android.content.Intent
import android.view.View
import android.widget.ListView
import com.pelmelio.dateagecalculator.helper.Utils
import com.pelmelio.dateagecalculator.ui.activities.MainActivity
import com.pelmelio.dateagecalculator.ui.adapter.BirthAdapter
import org.joda.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AgeCalculatorTest {

    /**
     * Reads the BirthAdapter's items, in list order, as "date weekday" strings.
     */
    private fun MainActivity.upcoming(): List<String> =
        (findViewById<ListView>(R.id.list).adapter as BirthAdapter).items.map { "${it.upcomingDate} ${it.upcomingDay}" }

    @Test
    fun calculatesTheAgeOfAPickedBirthDate() {
        val activity = startApp().get()
        activity.click(R.id.ageCalculator)
        // Only today's date matters here; the birth boxes are left blank and filled by the picker
        // next.
        activity.calculate(listOf("14", "12", "2026"), listOf("", "", ""))
        activity.click(R.id.picker_date_birth_button)
        // The month is 1-based here; pickDate converts it for the picker.
        activity.pickDate(1990, 3, 5)
        assertEquals(listOf("5", "3", "1990"), listOf(R.id.birth1, R.id.birth2, R.id.birth3).map { activity.text(it) })
        activity.click(R.id.calculate_button)

        fun texts(vararg ids: Int) = ids.map { activity.text(it) }
        assertEquals(listOf("Monday", "Monday"), texts(R.id.today_date_name, R.id.birth_date_name))
        // From 5 Mar 1990 it is 36 years to 5 Mar 2026, 9 months to 5 Dec and 9 days to 14 Dec.
        assertEquals(listOf("36", "9", "9"), texts(R.id.age_years, R.id.age_months, R.id.age_days))
        assertEquals(listOf("Pisces", "Horse"), texts(R.id.western_zodiac, R.id.chinese_zodiac))
        // All totals come from 13433 days: × 86400 = 1160611200 s, × 1440 = 19343520 min, × 24 =
        // 322392 h. 13433 / 7 = 1919 weeks, and 36 × 12 + 9 = 441 months.
        assertEquals(
            listOf("1160611200", "19343520", "322392", "13433", "1919", "441", "36"),
            texts(R.id.total_seconds, R.id.total_minutes, R.id.total_hours, R.id.total_days,
                R.id.total_weeks, R.id.total_months, R.id.total_years)
        )
        // From 14 Dec 2026 it is 2 months to 14 Feb 2027, then 14 days to 28 Feb plus 5 more to 5
        // Mar, giving 19. The years field is hidden because it would show zero.
        assertEquals(listOf("2", "19"), texts(R.id.months_next_birth, R.id.days_next_birth))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.years_next_birth).visibility)
        val upcoming = activity.upcoming()
        // Ten birthdays follow, 2027 through 2036.
        assertEquals(10, upcoming.size)
        assertEquals("05 Mar 2027 Friday", upcoming[0])
        assertEquals("05 Mar 2036 Wednesday", upcoming[9])
    }

    @Test
    fun badInputIsClampedAndLeapDayBirthdaysStepFourYears() {
        val activity = startApp().get()
        activity.click(R.id.ageCalculator)
        // A day that can't take a second digit moves on to the month.
        activity.type(R.id.birth1, "4")
        // Focus moving shows the jump happened without typing into the month box.
        assertTrue(activity.findViewById<View>(R.id.birth2).isFocused)
        activity.calculate(listOf("14", "12", "2026"), listOf("31", "2", ""))
        // Day 31 is clamped to 28 for February, and the blank year comes back as 1990.
        assertEquals(listOf("28", "2", "1990"), listOf(R.id.birth1, R.id.birth2, R.id.birth3).map { activity.text(it) })

        activity.calculate(listOf("14", "12", "2026"), listOf("29", "2", "2000"))
        // A 29 Feb birthday lists only leap years, so 2028 is followed by 2032.
        assertEquals(listOf("29 Feb 2028 Tuesday", "29 Feb 2032 Sunday"), activity.upcoming().take(2))
    }

    @Test
    fun birthDateIsRememberedWhenTheScreenComesBack() {
        val activity = startApp().get()
        activity.click(R.id.ageCalculator)
        activity.calculate(listOf("14", "12", "2026"), listOf("5", "3", "1990"))
        // Back returns to the main menu, and idle lets the navigation finish before the screen is
        // reopened.
        activity.onBackPressed()
        idle()
        activity.click(R.id.ageCalculator)
        assertEquals(listOf("5", "3", "1990"), listOf(R.id.birth1, R.id.birth2, R.id.birth3).map { activity.text(it) })
    }

    @Test
    fun shareFromTheMenuSendsTheAgeOrAsksForTheBirthday() {
        val activity = startApp().get()
        // Share is hidden on the main menu and appears once the age calculator is the current
        // destination.
        assertFalse(activity.menuItem(R.id.action_share).isVisible)
        activity.click(R.id.ageCalculator)
        assertTrue(activity.menuItem(R.id.action_share).isVisible)
        activity.calculate(listOf("14", "12", "2026"), listOf("5", "3", "1990"))
        activity.clickMenuItem(R.id.action_share)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The shared text writes the birthday with dots and no leading zeros.
        assertEquals("My birthday is 5.3.1990.\nI am 36 years, 9 months and 9 days old.", send.getStringExtra(Intent.EXTRA_TEXT))

        // Clearing one birth box makes Share show a toast instead of starting the chooser.
        activity.type(R.id.birth1, "")
        activity.clickMenuItem(R.id.action_share)
        assertEquals("Please enter your birthday and press calculate!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun differenceBetweenDatesClampsMonthEndsAndGivesZerosWhenReversed() {
        // The result array is compared as a list in the order named below.
        fun difference(from: String, to: String) =
            Utils.differenceBetweenDates(LocalDateTime.parse(from).toDate(), LocalDateTime.parse(to).toDate()).toList()
        // days, months, years, hours, minutes
        assertEquals(listOf(1L, 1L, 0L, 0L, 0L), difference("2020-01-31", "2020-03-01"))
        // 31 Jan + 1 month is clamped to 29 Feb 2020, and 1 more day reaches 1 Mar, which gives
        // the 1 day and 1 month above. Reversed dates give all zeros rather than negative numbers.
        assertEquals(listOf(0L, 0L, 0L, 0L, 0L), difference("2020-03-01", "2020-01-31"))
        // Exactly one year and 2 h 30 min apart.
        assertEquals(listOf(0L, 0L, 1L, 2L, 30L), difference("2019-05-05T10:00", "2020-05-05T12:30"))
    }

    @Test
    fun zodiacSignsChangeOnTheirFirstDay() {
        // Each pair is the last day of one sign and the first day of the next.
        assertEquals(listOf("Pisces", "Aries"), listOf(Utils.getWesternZodiac(20, 3), Utils.getWesternZodiac(21, 3)))
        assertEquals(listOf("Sagittarius", "Capricorn"), listOf(Utils.getWesternZodiac(21, 12), Utils.getWesternZodiac(22, 12)))
        assertEquals(listOf("Capricorn", "Aquarius"), listOf(Utils.getWesternZodiac(19, 1), Utils.getWesternZodiac(20, 1)))
        // In 1990 the Chinese sign changes between 26 and 27 January.
        assertEquals(listOf("Snake", "Horse"), listOf(Utils.getChineseZodiac(26, 1, 1990), Utils.getChineseZodiac(27, 1, 1990)))
        // 30 Jan 1900 gets "-", not a sign.
        assertEquals("-", Utils.getChineseZodiac(30, 1, 1900))
    }
}
