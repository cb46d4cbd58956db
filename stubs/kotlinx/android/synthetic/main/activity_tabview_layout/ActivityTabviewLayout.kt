// Stand-in for the accessors the Kotlin Android Extensions plugin generated from
// activity_tabview_layout (that plugin can't run here): the views TabViewActivity uses, by id.
package kotlinx.android.synthetic.main.activity_tabview_layout

import android.app.Activity
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout

import ro.brirerio.app.R
import ro.brirerio.app.customview.CustomDrawerLayout

val Activity.drawer_layout: CustomDrawerLayout get() = findViewById(R.id.drawer_layout)
val Activity.notification_counter: TextView get() = findViewById(R.id.notification_counter)
val Activity.tabview_toolbar: Toolbar get() = findViewById(R.id.tabview_toolbar)
val Activity.navigation_view: NavigationView get() = findViewById(R.id.navigation_view)
val Activity.tabview_viewpager: ViewPager get() = findViewById(R.id.tabview_viewpager)
val Activity.tab_layout: TabLayout get() = findViewById(R.id.tab_layout)
