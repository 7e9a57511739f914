/*
 * Hosts the navigation graph under a toolbar whose menu opens Settings and shares the age result.
 * onCreate keeps the NavHostFragment and invalidates the menu on every destination change. That
 * makes onPrepareOptionsMenu run again and show Share only on the age calculator. A Share tap
 * reaches the screen currently shown through primaryNavigationFragment.
 */
package com.pelmelio.dateagecalculator.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import com.pelmelio.dateagecalculator.R
import com.pelmelio.dateagecalculator.ui.fragments.AgeCalculatorFragment
import com.calcon.framework.ads.InterstitialAd
import com.calcon.framework.ui.CalConActivity

class MainActivity : CalConActivity() {
    private lateinit var navHostFragment: NavHostFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The cast throws unless the layout holds a NavHostFragment under this id. It must run
        // before the listener below, which uses navHostFragment.
        navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // Share is offered only while the age calculator is shown.
        navHostFragment.navController.addOnDestinationChangedListener { _, _, _ -> invalidateOptionsMenu() }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // A null current destination compares unequal, so Share stays hidden.
        menu.findItem(R.id.action_share).isVisible =
            navHostFragment.navController.currentDestination?.id == R.id.nav_age_calculator
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_settings -> startActivity(Intent(this, SettingsActivity::class.java))
            // With any other screen shown, the safe cast gives null and the tap does nothing, yet
            // it still counts as handled.
            R.id.action_share ->
                (navHostFragment.childFragmentManager.primaryNavigationFragment as? AgeCalculatorFragment)
                    ?.shareCalculation()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    fun showInterstitialAd() {
        InterstitialAd.show(this)
    }
}
