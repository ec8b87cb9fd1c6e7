/*
 * Pairs a View with a transition name string in a mutable data class.
 */
package com.lib.common.router

import android.view.View

data class SharedElement(var view: View, var transitionName: String)
