/*
 * Feeds a list of ready-made fragments to a ViewPager2. createFragment returns the stored instance
 * at that index rather than building a new one. setData replaces the list without any notify call.
 */
package com.xx.reader.virtualcharacter.ui.prop.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class DreamEnergyAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    private val fragmentList: MutableList<Fragment> = mutableListOf()

    override fun getItemCount(): Int {
        return fragmentList.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragmentList[position]
    }

    fun setData(data: List<Fragment>){
        fragmentList.clear()
        fragmentList.addAll(data)
    }
}
