/*
 * Hosts the settings screen. The activity inflates its layout, puts the nested preference fragment
 * into the settings container, and makes the toolbar's up arrow act as back. The fragment builds
 * its preference tree from XML, then attaches click handlers that open the date-format chooser and
 * the ads consent form. Key lookups must follow setPreferencesFromResource, because the keys come
 * from that resource.
 */
package com.pelmelio.dateagecalculator.ui.activities

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.pelmelio.dateagecalculator.R
import com.pelmelio.dateagecalculator.helper.DateFormat
import com.calcon.framework.ads.AdsConsent
import com.calcon.framework.ui.CalConActivity

class SettingsActivity : CalConActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // The fragment is put into R.id.settings each time onCreate runs, including when the
        // activity is recreated.
        supportFragmentManager.beginTransaction().replace(R.id.settings, SettingsFragment()).commit()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Returning true tells the framework the up navigation was handled, after it has been turned
     * into a back press.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)
            loadConsentForm()
            // With the safe call, no listener is attached if the resource has no "date_format"
            // key.
            findPreference<Preference>("date_format")?.onPreferenceClickListener =
                    object : Preference.OnPreferenceClickListener {
                        override fun onPreferenceClick(preference: Preference): Boolean {
                            DateFormat.showChooseDialog(requireContext(), true)
                            return true
                        }
                    }
        }

        private fun loadConsentForm() {
            // The ads category is only shown when a consent form can be opened
            AdsConsent.isConsentFormAvailable(requireActivity()) {
                // Requires the resource to define "ads_category"; the !! throws if it does not.
                findPreference<Preference>("ads_category")!!.isVisible = it
            }
            findPreference<Preference>("personalized_ads")?.onPreferenceClickListener =
                    object : Preference.OnPreferenceClickListener {
                        override fun onPreferenceClick(preference: Preference): Boolean {
                            AdsConsent.openConsentForm(requireActivity())
                            return true
                        }
                    }
        }
    }
}
