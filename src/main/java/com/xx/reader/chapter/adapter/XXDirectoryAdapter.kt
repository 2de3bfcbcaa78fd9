/*
 * Supplies ViewPager2 with pages from a fragment list. setData clears the list and refills it,
 * createFragment returns the stored instance at that position, and the page count equals the list
 * size.
 */
package com.xx.reader.chapter.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class XXDirectoryAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    private val fragments = ArrayList<Fragment?>()

    override fun createFragment(position: Int): Fragment {
        return fragments[position]!!
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    fun setData(data: List<Fragment>) {
        fragments.clear()
        fragments.addAll(data)
    }
}
