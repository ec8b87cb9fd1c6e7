/*
 * Router service contract for login state, stored user changes and tab switching.
 */
package service

import com.lib.common.router.KueRouterService
import data.UserInfoEntity

interface IMineService : KueRouterService {

    fun isLoggedIn():Boolean

    fun updateUser(user: UserInfoEntity)

    fun clearUser()

    fun switchTab(type: String)

}
