/*
 * Holds one shared Component, built lazily by start and reused by later calls.
 */
package utils

import android.content.Context
import component.Component

object ComponentHolder {
    private var component: Component? = null

    fun start(context: Context) {
        if (component == null) {
            component = Component.Builder().setContext(context).build()
        }
        // Start runs on each call; after setComponent(null), the next call builds a fresh
        // instance.
        component!!.start()
    }

    fun stop() {
        if (component != null) {
            component!!.stop()
        }
    }

    fun setComponent(component: Component?) {
        this.component = component
    }

    fun getComponent(): Component? {
        return component
    }
}
