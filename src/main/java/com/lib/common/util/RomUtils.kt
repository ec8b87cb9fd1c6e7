package com.lib.common.util

import android.os.Build
import com.lib.common.ImmersiveUtil

object RomUtils {

    fun getStatusBarHeight(): Int = ImmersiveUtil.getStatusBarHeight()

    // Immersive sticky mode came with API 19.
    fun isImmersiveUnsupported(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
}
