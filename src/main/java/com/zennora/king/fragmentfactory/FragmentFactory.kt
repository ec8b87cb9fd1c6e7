/*
 * Creates fragments in two ways: by reflection from a class name, where any failure yields null,
 * and as the tab list, which puts the caller's fragment first, followed by new Life, WebOne and
 * Mine fragments.
 */
package com.zennora.king.fragmentfactory

import androidx.fragment.app.Fragment
import com.brivotra.module.mine.component.MineFragment
import com.zennora.king.fragment.LifeFragment
import com.zennora.king.fragment.WebOneFragment

//
// 自定义Fragment工厂，根据不同版本创建不同的Fragment集合
//

object FragmentFactory {

    /**
     * Loads the class by name and calls its no-argument constructor; any Throwable, such as a
     * missing class, no usable constructor or a failed cast, is printed and null is returned.
     */
    fun createFragment(className: String):Fragment?{
        return try {
            Class.forName(className).newInstance() as Fragment
        }catch (e:Throwable){
            e.printStackTrace()
            null
        }
    }

    fun createTabFragments(zyObj:Fragment): List<Fragment> {
        return when {
            "w029".isEmpty() -> {
                // Both branches build the same list: zyObj first, then Life, WebOne and Mine
                // tabs.
                listOf(zyObj,LifeFragment(),WebOneFragment(),MineFragment())
            }
            else -> listOf(zyObj,LifeFragment(),WebOneFragment(),MineFragment())
        }
    }
}
