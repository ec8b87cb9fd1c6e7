/*
 * Property delegate holding its value through a WeakReference; reading yields null once the object
 * is collected or was never set.
 */
package com.lib.common

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

class WeakRef<T : Any>(initializer: () -> T? = { null }) {
    private var reference = WeakReference(initializer())

    operator fun getValue(thisRef: Any?, property: KProperty<*>) = reference.get()

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        reference = WeakReference(value)
    }
}
