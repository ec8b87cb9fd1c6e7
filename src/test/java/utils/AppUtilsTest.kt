/*
 * Drives the app's device and package helpers through Robolectric's shadows: the connectivity
 * manager's active network, the app-ops mode for this uid, and packages added to the shadow
 * package manager by install(). Each case sets the shadow state, then reads it back only through
 * the helper under test, so the assertions show how each helper maps that state. The package lists
 * count this app itself along with the packages installed here.
 */
package utils

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Process
import com.lib.common.BaseApplication
import com.lib.common.util.WeChatInstallChecker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import testing.AppTest

class AppUtilsTest : AppTest() {

    /**
     * A new folder for each test holds the file that serves as an installed package's source.
     */
    @get:Rule
    val temp = TemporaryFolder()

    private val app get() = BaseApplication.app

    /**
     * system sets FLAG_SYSTEM, source becomes publicSourceDir, and version the versionName.
     */
    private fun install(name: String, system: Boolean = false, source: String? = null, version: String? = "1.0") =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = name
            versionName = version
            applicationInfo = ApplicationInfo().apply {
                packageName = name
                flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
                publicSourceDir = source
            }
        })

    @Test
    fun networkState() {
        val manager = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        manager.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
            )
        )
        assertTrue(DeviceInfo.isNetworkAvailable())
        manager.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED
            )
        )
        // Network info that is not connected gives false, and so does no active network at all.
        assertFalse(DeviceInfo.isNetworkAvailable())
        manager.setActiveNetworkInfo(null)
        assertFalse(DeviceInfo.isNetworkAvailable())
    }

    @Test
    fun appOpsOfThisApp() {
        // Allowed by default; MODE_IGNORED for this uid and package turns it off.
        assertTrue(AppOpsUtils.isPostNotificationOpAllowed(app))
        val appOps = shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
        appOps.setMode(AppOpsUtils.OP_POST_NOTIFICATION, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        assertFalse(AppOpsUtils.isPostNotificationOpAllowed(app))
        // The overlay op is read on its own and stays allowed.
        assertTrue(AppOpsUtils.isSystemAlertWindowOpAllowed(app))
    }

    @Test
    fun installedPackagesByType() {
        // 1234 bytes, so the size reported for the installed app can be matched to the file.
        val apk = temp.newFile("third.apk").apply { writeBytes(ByteArray(1234)) }
        install("com.example.third", source = apk.path)
        install("com.example.system", system = true)

        // Type 0 lists packages without FLAG_SYSTEM, so the added system package is left out.
        val thirdParty = AppUtils.getInstalledPackageInfos(app, 0).map { it.packageName }
        assertTrue("com.example.third" in thirdParty)
        assertFalse("com.example.system" in thirdParty)
        assertEquals(listOf("com.example.system"), AppUtils.getInstalledPackageInfos(app, 1).map { it.packageName })
        // Type 2 counts all three installed packages: this app plus the two added; type 3 lists
        // none.
        assertEquals(3, AppUtils.getInstalledPackageInfos(app, 2).size)
        assertTrue(AppUtils.getInstalledPackageInfos(app, 3).isEmpty())

        val third = AppUtils.getInstalledAppInfos(app, 0).single { it.packageInfo.packageName == "com.example.third" }
        assertEquals(1234L, third.size)

        assertTrue(AppUtils.isPackageInstalled(app, "com.example.third"))
        assertFalse(AppUtils.isPackageInstalled(app, "com.example.none"))
        // An empty name counts as not installed.
        assertFalse(AppUtils.isPackageInstalled(app, ""))
        assertTrue(AppUtils.isSystemApp("com.example.system"))
        assertFalse(AppUtils.isSystemApp("com.example.third"))
        // Among the installed packages only this app has a launcher activity.
        assertEquals(listOf(app.packageName), AppUtils.getLauncherActivities(app).map { it.activityInfo.packageName })
    }

    @Test
    fun weChatAndQqInstalled() {
        install("com.example.third")
        assertTrue(InstalledAppChecker.isPackageInstalled("com.example.third"))
        assertFalse(InstalledAppChecker.isPackageInstalled("com.example.none"))

        // Both checkers report false until the package named by InstalledAppChecker.WECHAT_PACKAGE
        // is installed, and true after.
        assertFalse(InstalledAppChecker.isWechatInstalled())
        assertFalse(WeChatInstallChecker.isWeChatInstalled(app))
        install(InstalledAppChecker.WECHAT_PACKAGE)
        assertTrue(InstalledAppChecker.isWechatInstalled())
        assertTrue(WeChatInstallChecker.isWeChatInstalled(app))

        assertFalse(InstalledAppChecker.isAnyQqInstalled(app))
        // Installing this package at version 3.5 is enough for isAnyQqInstalled to report true.
        install("com.tencent.tim", version = "3.5")
        assertTrue(InstalledAppChecker.isAnyQqInstalled(app))
    }
}
