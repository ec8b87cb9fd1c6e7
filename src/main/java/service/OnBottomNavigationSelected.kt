/*
 * Router service contract that maps a path to a fragment or tab fragment, either possibly null.
 */
package service

import androidx.fragment.app.Fragment
import com.lib.common.router.KueRouterService

interface OnBottomNavigationSelected : KueRouterService {

    fun getFragment(path: String): Fragment?

    fun getTabFragment(path: String): Fragment?

}
