/*
 * Secondary page that lists menu entries built from the stored user and lets the toolbar pop back.
 * The user is read when the fragment lazily loads; if none is stored, an empty UserInfoEntity is
 * used. The fragment is its own item click listener, and a tap acts only on the WeChat row when it
 * shows as unbound.
 */
package com.brivotra.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.common.BaseApplication
import com.lib.common.BaseFragment
import com.lib.common.adapter.OnItemClickListener
import com.lib.common.router.FragmentRouter
import com.brivotra.module.mine.adapter.MinelistAdapter
import com.brivotra.module.mine.helper.createUserMenus
import com.brivotra.module.mine.model.MinelistEntity
import com.zm.module.mine.R

import configs.UserStore
import data.UserInfoEntity
import service.IMineService

@Route(path = "/module_mine/index/mycenter")
class MyCenterFragment : BaseFragment(), OnItemClickListener<MinelistEntity> {
    /**
     * Holds the menu entries built in onLazyLoad; it stays empty until then.
     */
    var items: List<MinelistEntity> = listOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_my_center, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        view?.findViewById<Toolbar>(R.id.toolbar)?.apply {
            setNavigationOnClickListener {
                getRouter().popSafely()
            }
        }
        // Falls back to a default UserInfoEntity when the prefs return null, so the menus are
        // always built.
        items = createUserMenus(UserStore.Prefs.user(BaseApplication.app) ?: UserInfoEntity())
        // The listener is set on the adapter right after construction, so taps on rows reach
        // onItemClick below.
        view?.findViewById<RecyclerView>(R.id.recycler_mine)?.adapter = MinelistAdapter(items, getRouter()).apply { itemClickListener = this@MyCenterFragment }
    }
    override fun onItemClick(item: MinelistEntity?, view: View, position: Int) {
        // Both title and rightText must equal these exact literals; a null item or any other row
        // does nothing.
        if (item?.title == "微信" && item?.rightText == "未绑定") {
            (FragmentRouter.createService("/mine/service") as IMineService).clearUser()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the view cache after the base class tears down the view.
        clearViewCache()
    }
}
