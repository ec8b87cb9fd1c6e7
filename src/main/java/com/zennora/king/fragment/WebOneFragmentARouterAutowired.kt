package com.zennora.king.fragment

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class WebOneFragmentARouterAutowired : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as WebOneFragment
        // Throws if the fragment has no arguments. A missing "url" key sets url to null, replacing
        // the default.
        substitute.url = substitute.arguments!!.getString("url")
    }
}
