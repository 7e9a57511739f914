/*
 * Checks that each main-menu button opens its screen and that Back returns to the main menu; both
 * working-day buttons lead to WorkdaysBetweenDatesFragment.
 */
package com.pelmelio.dateagecalculator

import com.pelmelio.dateagecalculator.ui.fragments.AgeCalculatorFragment
import com.pelmelio.dateagecalculator.ui.fragments.DateAddMinDurationFragment
import com.pelmelio.dateagecalculator.ui.fragments.DurationBetweenDatesFragment
import com.pelmelio.dateagecalculator.ui.fragments.MainFragment
import com.pelmelio.dateagecalculator.ui.fragments.WorkdaysBetweenDatesFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainMenuTest {
    @Test
    fun eachMainMenuButtonOpensItsScreen() {
        val activity = startApp().get()
        mapOf(
            R.id.ageCalculator to AgeCalculatorFragment::class,
            R.id.durationBetweenDate to DurationBetweenDatesFragment::class,
            R.id.dateDuration to DateAddMinDurationFragment::class,
            R.id.workingDays to WorkdaysBetweenDatesFragment::class,
            R.id.workingDaysBetweenDate to WorkdaysBetweenDatesFragment::class
        ).forEach { (button, screen) ->
            assertEquals(MainFragment::class, activity.screen::class)
            activity.click(button)
            assertEquals(screen, activity.screen::class)
            // Back plus idle must finish before the next iteration, whose first assertion expects
            // MainFragment again.
            activity.onBackPressed()
            idle()
        }
    }
}
