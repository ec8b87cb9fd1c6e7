package com.zennora.king.fragment

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter finds this injector by the class name "WebOneFragment$$ARouter$$Autowired"
class `WebOneFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as WebOneFragment
        // A tab has no arguments and keeps its default url, as does a page pushed without "url".
        substitute.url = substitute.arguments?.getString("url") ?: substitute.url
    }
}
