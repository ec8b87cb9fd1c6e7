/*
 * Injects routed arguments into PhoneLoginFragment. inject casts the target and copies the
 * "formTask" integer from its arguments bundle into the field.
 */
package com.brivotra.module.mine.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter finds this injector by the class name "PhoneLoginFragment$$ARouter$$Autowired"
class `PhoneLoginFragment$$ARouter$$Autowired`: ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as PhoneLoginFragment
        // Bundle.getInt returns 0 when the key is absent.
        substitute.formTask = substitute.arguments!!.getInt("formTask")
    }
}
