package data

import android.content.pm.PackageInfo
import android.graphics.drawable.Drawable

//包信息类，确定包名，图标，以及应用大小
data class AppInfoEntity(
    val packageInfo: PackageInfo,
    val drawable: Drawable?,
    val size: Long,
    var isChecked: Boolean = false
)
