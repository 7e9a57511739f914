/*
 * Shows the home screen, where each of five buttons navigates to its calculator destination and
 * then calls showInterstitialAd on the host activity. Every navigation goes through navigate, so
 * all of them share the same single-top and animation options.
 */
package com.pelmelio.dateagecalculator.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.pelmelio.dateagecalculator.R
import com.pelmelio.dateagecalculator.ui.activities.MainActivity
import com.calcon.framework.ui.CalConFragment

class MainFragment : CalConFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
    }

    private fun setupUI() {
        requireView().findViewById<Button>(R.id.ageCalculator)
            .setOnClickListener {
                // Navigation happens before the activity call. The cast requires the fragment to
                // be hosted by MainActivity and throws a ClassCastException otherwise.
                navigate(R.id.nav_age_calculator)
                (requireActivity() as MainActivity).showInterstitialAd()
            }

        requireView().findViewById<Button>(R.id.durationBetweenDate)
            .setOnClickListener {
                navigate(R.id.nav_duration_between_dates)
                (requireActivity() as MainActivity).showInterstitialAd()
            }

        requireView().findViewById<Button>(R.id.dateDuration)
            .setOnClickListener {
                navigate(R.id.nav_date_duration)
                (requireActivity() as MainActivity).showInterstitialAd()
            }

        requireView().findViewById<Button>(R.id.workingDays)
            .setOnClickListener {
                navigate(R.id.nav_working_days)
                (requireActivity() as MainActivity).showInterstitialAd()
            }
        requireView().findViewById<Button>(R.id.workingDaysBetweenDate)
            .setOnClickListener {
                navigate(R.id.nav_working_days_between_date)
                (requireActivity() as MainActivity).showInterstitialAd()
            }

    }

    private fun navigate(page: Int) {
        // With single top, a destination that is already at the top of the back stack is not added
        // again. The default navigation animations are set for entering, exiting and both pop
        // directions.
        val options = NavOptions.Builder()
            .setLaunchSingleTop(true)
            .setEnterAnim(R.anim.nav_default_enter_anim)
            .setExitAnim(R.anim.nav_default_exit_anim)
            .setPopEnterAnim(R.anim.nav_default_pop_enter_anim)
            .setPopExitAnim(R.anim.nav_default_pop_exit_anim).build()
        // No arguments are passed, so each destination starts without a Bundle from this screen.
        findNavController().navigate(page, null, options)
    }
}
