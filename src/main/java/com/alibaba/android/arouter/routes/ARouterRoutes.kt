/*
 * Route tables in the shape ARouter's generated classes take, written by hand. The root table maps
 * each group name to its group class. The provider table maps an interface name to its provider
 * route. Each group class fills ARouter's atlas with path-to-RouteMeta entries when a path in that
 * group is first looked up. QlApp registers ARouter$$Root$$app and ARouter$$Providers$$app by
 * these exact class names, so renaming them breaks routing. Every entry is built by route(), which
 * takes the group from the path's first segment.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IProviderGroup
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.brivotra.module.mine.component.AboutFragment
import com.brivotra.module.mine.component.LoginFragment
import com.brivotra.module.mine.component.MineFragment
import com.brivotra.module.mine.component.MyCenterFragment
import com.brivotra.module.mine.component.NormalQsFragment
import com.brivotra.module.mine.component.NormalMineFragment
import com.brivotra.module.mine.component.PhoneLoginFragment
import com.brivotra.module.mine.component.SystemSettingFragment
import com.zennora.king.fragment.AppDesFragment
import com.zennora.king.fragment.BloodTypeFragment
import com.zennora.king.fragment.DeviceManagementFragment
import com.zennora.king.fragment.DeviceSelfCheckFragment
import com.zennora.king.fragment.ElectricityCostFragment
import com.zennora.king.fragment.FragmentWifiSafety
import com.zennora.king.fragment.KingMainFragment
import com.zennora.king.fragment.PaperSizeQueryFragment
import com.zennora.king.fragment.PhoneWaterFragment
import com.zennora.king.fragment.ScreenCheckFragment
import com.zennora.king.fragment.SolarTermsFragment
import com.zennora.king.fragment.ThinkingOptimizeFragment
import com.zennora.king.fragment.WebOneFragment
import service.MineServiceImpl

// The route tables that arouter-compiler generates for the app's @Route classes, written by hand.

private fun route(type: RouteType, destination: Class<*>, path: String) =
    RouteMeta.build(type, destination, path, path.split("/")[1], null, -1, Integer.MIN_VALUE)

/**
 * Each pair becomes a FRAGMENT RouteMeta stored under its path. A repeated path overwrites the
 * earlier entry.
 */
private fun MutableMap<String, RouteMeta>.fragments(vararg routes: Pair<String, Class<*>>) =
    routes.forEach { (path, destination) -> this[path] = route(RouteType.FRAGMENT, destination, path) }

/**
 * Each key must equal the group that route() takes from its paths:
 * "/module_mine/index/login".split("/")[1] gives "module_mine". ARouter finds a path's group here,
 * then loads that group class. The key "moudle_king" is spelled as BaseActivity's ROOT_PATH
 * expects.
 */
class `ARouter$$Root$$app` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        routes["moudle_king"] = `ARouter$$Group$$moudle_king`::class.java
        routes["king"] = `ARouter$$Group$$king`::class.java
        routes["module_mine"] = `ARouter$$Group$$module_mine`::class.java
        routes["module_task"] = `ARouter$$Group$$module_task`::class.java
        routes["mine"] = `ARouter$$Group$$mine`::class.java
    }
}

/**
 * Keyed by the interface's full name, so a lookup by IMineService finds MineServiceImpl. The same
 * route also sits in group "mine" under "/mine/service", so a lookup by path works too.
 */
class `ARouter$$Providers$$app` : IProviderGroup {
    override fun loadInto(providers: MutableMap<String, RouteMeta>) {
        providers["service.IMineService"] = route(RouteType.PROVIDER, MineServiceImpl::class.java, "/mine/service")
    }
}

class `ARouter$$Group$$mine` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/mine/service"] = route(RouteType.PROVIDER, MineServiceImpl::class.java, "/mine/service")
    }
}

/**
 * Its one route is BaseActivity.ROOT_PATH, the first page BaseActivity puts in on a fresh start.
 */
class `ARouter$$Group$$moudle_king` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) =
        atlas.fragments("/moudle_king/king_index" to KingMainFragment::class.java)
}

class `ARouter$$Group$$king` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) = atlas.fragments(
        "/king/wifi_scan" to FragmentWifiSafety::class.java,
        "/king/wifi_safety" to com.zennora.king.fragment.WifiSafetyResultFragment::class.java,
        "/king/device_self_check" to DeviceSelfCheckFragment::class.java,
        "/king/device_management" to DeviceManagementFragment::class.java,
        "/king/phone_water" to PhoneWaterFragment::class.java,
        "/king/blood_type" to BloodTypeFragment::class.java,
        "/king/dfyg" to ElectricityCostFragment::class.java,
        "/king/paper_size_query" to PaperSizeQueryFragment::class.java,
        "/king/24solarterms" to SolarTermsFragment::class.java,
        "/king/app_des" to AppDesFragment::class.java,
        "/king/screen_check" to ScreenCheckFragment::class.java,
        "/king/thinking_optimize" to ThinkingOptimizeFragment::class.java
    )
}

/**
 * Nested paths such as /index/login still belong to module_mine, since only the first segment
 * names the group. BaseActivity pushes "/module_mine/index/secrets" with a "url" argument to show
 * the agreement or privacy page.
 */
class `ARouter$$Group$$module_mine` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) = atlas.fragments(
        "/module_mine/index" to MineFragment::class.java,
        "/module_mine/normal" to NormalMineFragment::class.java,
        "/module_mine/index/login" to LoginFragment::class.java,
        "/module_mine/index/phonelogin" to PhoneLoginFragment::class.java,
        "/module_mine/index/about" to AboutFragment::class.java,
        "/module_mine/index/setting" to SystemSettingFragment::class.java,
        "/module_mine/index/normal_qs" to NormalQsFragment::class.java,
        "/module_mine/index/mycenter" to MyCenterFragment::class.java,
        "/module_mine/index/secrets" to WebOneFragment::class.java
    )
}

/**
 * WebOneFragment is routed here and under module_mine, so one class answers two paths in two
 * groups.
 */
class `ARouter$$Group$$module_task` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) =
        atlas.fragments("/module_task/page" to WebOneFragment::class.java)
}
