/*
 * Router service contract to refresh, optionally forced, and to show a fragment.
 */
package service

import androidx.fragment.app.Fragment
import com.lib.common.router.KueRouterService

interface ITaskService : KueRouterService {

    fun refresh(isForceRefresh: Boolean = false)

    fun showFragment(fragment: Fragment)

}
