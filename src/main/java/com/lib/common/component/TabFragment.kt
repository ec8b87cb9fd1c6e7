/*
 * Base fragment for a tab page that supplies its tab title.
 */
package com.lib.common.component

import com.lib.common.BaseFragment

abstract class TabFragment : BaseFragment() {

    abstract fun getTabTitle(): String

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
