/*
 * Shows a fixed list of fragments in order: the page count is the list size, and each position
 * returns the fragment at that index.
 */
package com.lib.common.component

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class FragmentPagerAdapter(fm: FragmentManager, fragList: List<Fragment>)
    : androidx.fragment.app.FragmentPagerAdapter(fm) {

    private val fragments: List<Fragment> = fragList

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        // A position outside the list throws.
        return fragments[position]
    }
}
