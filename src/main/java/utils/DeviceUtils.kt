package utils

import android.content.Context
import android.os.Build
import java.util.Locale

object DeviceUtils {
    /**
     * Makers whose ROMs AppUtils reads the foreground app from usage events on.
     */
    private val specialRomMakers = arrayOf("xiaomi", "huawei", "honor", "oppo", "vivo", "meizu")

    fun isSpecialRom(context: Context): Boolean {
        // Locale.ROOT keeps lowercasing the same in every locale, for example the Turkish dotted
        // I.
        return Build.MANUFACTURER.lowercase(Locale.ROOT) in specialRomMakers
    }
}
