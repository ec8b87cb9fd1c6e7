package app

import com.alibaba.android.arouter.core.LogisticsCenter
import com.lib.common.BaseApplication

class QlApp : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        // ARouter finds its route tables by scanning the app's dex files; where there are none
        // (a JVM host), they are registered by name, as ARouter's register plugin would.
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
        register.isAccessible = true
        ROUTE_TABLES.forEach { register.invoke(null, "com.alibaba.android.arouter.routes.ARouter\$\$$it") }
    }

    companion object {
        /**
         * Each name, after the ARouter$$ prefix, must match a class in the routes package, as
         * "Root$$app" matches ARouter$$Root$$app.
         */
        private val ROUTE_TABLES = listOf("Root\$\$arouterapi", "Providers\$\$arouterapi", "Root\$\$app", "Providers\$\$app")

        /**
         * Null when the application object is not a QlApp.
         */
        fun instance(): QlApp? = app as? QlApp
    }
}
