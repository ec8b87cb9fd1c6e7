package service

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lib.common.BaseApplication
import com.lib.common.component.TabFragment
import com.lib.common.router.FragmentRouter
import com.zennora.king.R
import com.zennora.king.fragment.KingMainFragment
import configs.Constants
import configs.UserStore
import data.UserInfoEntity

/**
 * The mine module's service: the stored user and the main screen's tabs.
 */
@Route(path = "/mine/service")
class MineServiceImpl : IMineService {

    override fun init(context: Context?) {}

    override fun isLoggedIn() = !Constants.isNotLoggedIn()

    override fun updateUser(user: UserInfoEntity) {
        UserStore.Prefs.saveUser(BaseApplication.app, user)
    }

    override fun clearUser() {
        // Removes only the stored user; the access token stays.
        UserStore.Prefs.saveUser(BaseApplication.app, null)
    }

    /**
     * Selects the main screen's tab whose title is type, as a tap on its bottom navigation item
     * does. Call it on the main thread.
     */
    override fun switchTab(type: String) {
        // Returns without doing anything when there is no activity or KingMainFragment is not
        // attached.
        val main = FragmentRouter.context?.supportFragmentManager?.fragments
            ?.firstOrNull { it is KingMainFragment } as? KingMainFragment ?: return
        // A fragment's position in main.fragments is taken as the position of its menu item.
        val index = main.fragments.indexOfFirst { it is TabFragment && it.getTabTitle() == type }
        // An unknown title selects nothing.
        if (index >= 0) {
            val navigation = main.requireView().findViewById<BottomNavigationView>(R.id.hw_bottom_navigation)
            // Setting selectedItemId runs the item-selected listener, as a tap would.
            navigation.selectedItemId = navigation.menu.getItem(index).itemId
        }
    }
}
