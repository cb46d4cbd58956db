/*
 * Turns a list of page models into ViewPager pages, each a new BaseFragment whose arguments carry
 * the model's title and URL under the AppConstants bundle keys. The tab label reuses pageTitle.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed state.
 */
package ro.brirerio.app.adapter.viewpager

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import ro.brirerio.app.app.BaseFragment
import ro.brirerio.app.cache.constant.AppConstants
import ro.brirerio.app.model.BasePagerModel

class BasePagerAdapter(fm: FragmentManager, val arraylist: List<BasePagerModel>) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * A fresh fragment is built on every call, and the page data reaches it only through its
     * arguments bundle.
     */
    override fun getItem(position: Int): Fragment {
        val baseFragment = BaseFragment()
        val bundle = Bundle()
        bundle.putString(AppConstants.BUNDLE_PAGE_TITLE, arraylist[position].pageTitle)
        bundle.putString(AppConstants.BUNDLE_PAGE_URL, arraylist[position].pageUrl)
        baseFragment.arguments = bundle
        return baseFragment
    }

    override fun getCount(): Int {
        return arraylist.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return arraylist[position].pageTitle
    }
}
