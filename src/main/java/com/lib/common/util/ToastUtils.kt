/*
 * Shows centered toasts. toast ignores a null message and, when called off the main looper,
 * relaunches the display on Dispatchers.Main through GlobalScope. showToast does the display
 * itself and expects to run on the main thread. Both default to the top activity, else the
 * application context, evaluated at each call before any thread switch.
 */
package com.lib.common.util

import android.content.Context
import android.os.Looper
import android.view.Gravity
import android.widget.Toast
import com.lib.common.BaseActivity
import com.lib.common.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ToastUtils {
    fun showToast(
        message: String = "",
        duration: Int = Toast.LENGTH_SHORT,
        context: Context? = BaseActivity.getTopActivity() ?: BaseApplication.app
    ) {
        context?.let {
            Toast.makeText(it, "", duration).apply {
                setText(message)
                setGravity(Gravity.CENTER, 0, 0)
                show()
            }
        }
    }

    fun toast(
        message: String? = "",
        duration: Int = Toast.LENGTH_SHORT,
        context: Context? = BaseActivity.getTopActivity() ?: BaseApplication.app
    ) {
        message ?: return
        val mainLooper = Looper.getMainLooper()
        if (Looper.myLooper() == mainLooper) {
            showToast(message, duration, context)
        } else {
            GlobalScope.launch (Dispatchers.Main){
                showToast(message, duration, context)
            }
        }
    }
}
