/*
 * Holds a sharedElements callback that defaults to a no-op accepting a SharedElement.
 */
package com.lib.common.router

class TransitionWrapper {
    var sharedElements = fun (it: SharedElement) = run {}
    fun addSharedElements(vararg shareds: ((SharedElement) -> Unit)) {

    }
}
