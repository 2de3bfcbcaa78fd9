/*
 * Serves a ViewPager from two parallel lists, one of fragments and one of titles, which callers
 * fill with addFragments and addTitles and empty with clearTabs. The page count follows the
 * fragment list alone. A page with no matching title gets an empty string. Item ids come from the
 * fragment's hashCode.
 */
package com.xx.reader.ugc.bookclub.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class BookClubTabPageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private var fragments: ArrayList<Fragment> = ArrayList()
    private var titles: ArrayList<String> = ArrayList()

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return if (titles.size > position) {
            titles[position]
        } else {
            ""
        }
    }


    fun addFragments(fragments: List<Fragment>) {
        this.fragments.addAll(fragments)
    }

    fun addTitles(titles: List<String>) {
        this.titles.addAll(titles)
    }

    fun clearTabs() {
        fragments.clear()
        titles.clear()
    }

    /**
     * FragmentPagerAdapter tags its fragments by this id, so a new fragment at the same position
     * gets a new id.
     */
    override fun getItemId(position: Int): Long {
        return fragments[position].hashCode().toLong()
    }
}
