/*
 * Shows the app's settings screen: the activity sets its layout and toolbar, then places a
 * preference fragment into the container view. The fragment loads its preferences from XML and
 * shows a fixed version string as the version summary. The stored language index, read through
 * AppPreference, picks both the language summary from the locale array and the list's current
 * value. When the user picks a different language, the new index is stored and the app is
 * restarted.
 */
package ro.brirerio.app.activity

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import ro.brirerio.app.R
import ro.brirerio.app.app.BaseActivity
import ro.brirerio.app.cache.preference.AppPreference
import ro.brirerio.app.helper.AppHelper

class AppSettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    /**
     * The toolbar's up arrow (android.R.id.home) closes this screen. Other items go to the base
     * handler.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun initView() {
        setContentView(R.layout.activity_app_settings_layout)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        setToolbar(toolbar, toolbarTitle, getString(R.string.toolbar_settings))
        // replace puts the fragment into the container and discards any fragment already in it.
        supportFragmentManager.beginTransaction().replace(R.id.preference_settings,
            AppPreferenceFragment()).commit()
    }

    companion object {
        class AppPreferenceFragment : PreferenceFragmentCompat() {
            var versionPref  : Preference? = null
            var languagePreference  : ListPreference? = null

            /**
             * The XML has to be loaded before initView looks preferences up by key. Otherwise
             * findPreference finds nothing and the ?. calls below do nothing.
             */
            override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
                addPreferencesFromResource(R.xml.settings_preference)
                initVar()
                initView()
                initListener()
            }

            fun initVar(){

            }

            fun initView() {
                versionPref = preferenceManager.findPreference(
                    getString(R.string.pref_app_version)
                )
                val appVersion   = "v"+"1.1"
                versionPref?.setSummary(appVersion)
                languagePreference = preferenceManager.findPreference(
                    getString(R.string.pref_language)
                )
                val context = activity!!
                val appPreference = AppPreference(context.applicationContext)
                val prefKey = context.resources.getString(R.string.pref_language)
                val prefValue = appPreference.getInteger(prefKey)
                val localeArray = resources.getStringArray(R.array.app_locality_entries)
                // The stored integer is used directly as an array index. For example, a stored 1
                // shows the second locale entry as the summary and sets the list value to "1".
                val locale = localeArray[prefValue]
                languagePreference?.setSummary(locale)
                languagePreference?.setValue(prefValue.toString())

            }

            fun initListener() {
                languagePreference?.setOnPreferenceChangeListener({
                    preference, newValue ->
                    val context = activity!!
                    val appPreference = AppPreference(context.applicationContext)
                    val prefKey = context.resources.getString(R.string.pref_language)
                    val prefPreValue = appPreference.getInteger(prefKey)
                    // A non-string value is treated as the first language entry
                    val prefNewValue = if (newValue is String) newValue.toInt() else 0
                    // Choosing the language that is already stored writes nothing and does not
                    // restart the app.
                    if (prefNewValue != prefPreValue) {
                        appPreference.setInteger(prefKey,prefNewValue)
                        AppHelper.restartApplicaion(context)
                    }
                    // Returning false stops the ListPreference from saving newValue itself, so the
                    // choice is kept only through AppPreference above.
                    false
                })
            }
        }


    }
}
