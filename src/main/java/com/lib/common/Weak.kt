/*
 * Property delegate holding its value only through a WeakReference, so it does not keep the object
 * alive.
 */
package com.lib.common

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

class Weak<T : Any>(initializer: () -> T? = { null }) {
    var reference: WeakReference<T> = WeakReference<T>(initializer())

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {

        // Throws once the referent is collected or was null.
        return reference.get()!!
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        reference = WeakReference<T>(value)
    }
}
