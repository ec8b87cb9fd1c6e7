/*
 * Reads installed-app, foreground-app and home-screen information from PackageManager,
 * ActivityManager and UsageStatsManager. Both installed-list methods query with packageFlags plus
 * GET_PERMISSIONS and then filter on the FLAG_SYSTEM bit using a shared type code: 0 keeps
 * non-system apps, 1 keeps system apps, 2 keeps everything, and any other value yields an empty
 * list. getForegroundPackage chooses between a usage-event scan and a running-task query based on
 * DeviceUtils.isSpecialRom and the SDK level. The object holds no mutable state, so each call
 * queries the system afresh.
 */
package utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import android.text.TextUtils
import com.lib.common.BaseApplication
import com.lib.common.util.LogUtils
import data.AppInfoEntity
import java.io.File
import timber.log.Timber

/**
 * description: APP工具类
 */
object AppUtils {

    /**
     * Tag used for both the Timber and LogUtils log lines in this object.
     */
    private const val TAG = "AppUtils"

    /**
     * Chosen once, when the object is initialised: API 24 and up uses MATCH_UNINSTALLED_PACKAGES,
     * and older levels use the deprecated GET_UNINSTALLED_PACKAGES. Either flag makes the package
     * manager also report packages that were uninstalled with their data kept, so the results can
     * include apps that can no longer be launched.
     */
    private val packageFlags: Int = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> PackageManager.MATCH_UNINSTALLED_PACKAGES
        else -> PackageManager.GET_UNINSTALLED_PACKAGES
    }

    /**
     * 获取已安装APP信息
     * @param context  context
     * @param type        APP类型
     * @return 应用包信息列表
     */
    fun getInstalledPackageInfos(context: Context, type: Int = 0): MutableList<PackageInfo> {
        val packageManager = context.packageManager
        // GET_PERMISSIONS is added so each returned PackageInfo also carries its requested
        // permissions; the type filter below reads only applicationInfo.flags.
        val installedPackages = packageManager.getInstalledPackages(packageFlags or PackageManager.GET_PERMISSIONS)

        val infoList = mutableListOf<PackageInfo>()
        for (i in installedPackages!!.indices) {
            val packageInfo = installedPackages[i]
            val info = packageInfo.applicationInfo
            // 第三方应用
            when (type) {
                0 -> {
                    // The infix `and` binds tighter than the comparison, so FLAG_SYSTEM is masked
                    // first. The masked value is either 0 or FLAG_SYSTEM, and 0 marks a non-system
                    // app.
                    if (info.flags and ApplicationInfo.FLAG_SYSTEM <= 0) {
                        infoList.add(packageInfo)
                    }
                }
                // 系统应用
                1 -> {
                    if (info.flags and ApplicationInfo.FLAG_SYSTEM > 0) {
                        infoList.add(packageInfo)
                    }
                }
                // 全部应用
                2 -> {
                    infoList.add(packageInfo)
                }
                else -> { }
            }
        }

        return infoList
    }

    /**
     * 获取已安装APP信息
     * @param context  context
     * @param type        APP类型
     * @return 应用信息实体类列表
     */
    fun getInstalledAppInfos(context: Context, type: Int = 0): MutableList<AppInfoEntity> {
        val packageManager = context.packageManager
        val packages = packageManager.getInstalledPackages(packageFlags or PackageManager.GET_PERMISSIONS)
        val appInfoEntities = mutableListOf<AppInfoEntity>()
        // A null package list gives an empty result instead of throwing.
        packages?.let {
            for (packageInfo in it) {
                val appInfo = packageInfo.applicationInfo

                when (type) {
                    0 -> {
                        // 第三方应用
                        if (appInfo.flags and ApplicationInfo.FLAG_SYSTEM <= 0) {
                            packageInfo?.let {
                                appInfo?.let {
                                    // Packages whose publicSourceDir is null are skipped, so this
                                    // list can be shorter than getInstalledPackageInfos for the
                                    // same type.
                                    it.publicSourceDir?.let {
                                        val loadIcon = appInfo?.loadIcon(context.packageManager)
                                        // The size is the byte length of the single file at
                                        // publicSourceDir. File.length() returns 0 when that file
                                        // is missing or unreadable, so such an app gets size 0
                                        // rather than an error.
                                        val appSize: Long = File(it).length()
                                        appInfoEntities.add(AppInfoEntity(packageInfo, loadIcon, appSize))
                                    }
                                }
                            }
                        }
                    }
                    // Builds the entity the same way as type 0, with the FLAG_SYSTEM test
                    // inverted.
                    1 -> {
                        // 系统应用
                        if (appInfo.flags and ApplicationInfo.FLAG_SYSTEM > 0) {
                            packageInfo?.let {
                                appInfo?.let {
                                    it.publicSourceDir?.let {
                                        val loadIcon = appInfo?.loadIcon(context.packageManager)
                                        val appSize: Long = File(it).length()
                                        appInfoEntities.add(AppInfoEntity(packageInfo, loadIcon, appSize))
                                    }
                                }
                            }
                        }
                    }
                    // No flag test here, so every package that has a publicSourceDir is added.
                    2 -> {
                        // 全部应用
                        packageInfo?.let {
                            appInfo?.let {
                                it.publicSourceDir?.let {
                                    val loadIcon = appInfo?.loadIcon(context.packageManager)
                                    val appSize: Long = File(it).length()
                                    appInfoEntities.add(AppInfoEntity(packageInfo, loadIcon, appSize))
                                }
                            }
                        }
                    }
                    else -> { }
                }
            }
        }

        return appInfoEntities
    }

    /**
     * Returns true only when both lookups succeed: getApplicationInfo with packageFlags, then
     * getPackageInfo with no flags. A null or empty name gives false, and so does a null context,
     * because both lookups then yield null. Any thrown error, such as NameNotFoundException for an
     * unknown package, also gives false.
     */
    @Suppress("DEPRECATION")
    fun isPackageInstalled(context: Context?, packageName: String?): Boolean {
        if (TextUtils.isEmpty(packageName)) {
            return false
        }

        try {
            val applicationInfo: ApplicationInfo? = context?.packageManager?.getApplicationInfo(packageName.toString(), packageFlags)
            // The second lookup runs only after the first one found something. Because it passes
            // flags 0, it does not match packages kept after uninstall, so such packages end up
            // reported as not installed.
            val packageInfo: PackageInfo? = if (applicationInfo != null) context?.packageManager?.getPackageInfo(packageName.toString(), 0) else null

            return applicationInfo != null && packageInfo != null
        } catch (e: Throwable) {
            // ignore
        }

        return false
    }

    /**
     * The usage-event scan is used only on devices that DeviceUtils.isSpecialRom accepts, and only
     * from API 22 (LOLLIPOP_MR1); every other case uses the running-task query. Either path
     * returns an empty string when it finds nothing.
     */
    fun getForegroundPackage(context: Context): String {
        return if (DeviceUtils.isSpecialRom(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                getTopPackageByUsage(context, 1)
            } else {
                getForegroundPackageLegacy(context)
            }
        } else {
            getForegroundPackageLegacy(context)
        }
    }

    /**
     * #############################################
     *           其他机型使用老的方法实现
     * #############################################
     */
    @Suppress("DEPRECATION")
    private fun getForegroundPackageLegacy(context: Context): String {
        var packageName = ""
        try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Asks only for the topmost task. An empty list, a null topActivity or any exception
            // leaves the result as an empty string.
            val runningTasks = activityManager.getRunningTasks(1)
            packageName = if (runningTasks.isEmpty()) "" else runningTasks[0].topActivity?.packageName ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return packageName
    }
    /**
     * 几款特殊ROM实现
     */
    @SuppressLint("NewApi")
    fun getTopPackageByUsage(context: Context, defaultTime: Int = 5): String {
        // The result stays empty unless an event or a task is found. Neither catch block assigns
        // it, so failures return an empty string.
        var result = ""
        try {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager

                    val endTime = System.currentTimeMillis()
                    // 创建事件对象,用以接收获取到的事件
                    val event = UsageEvents.Event()
                    // 查询最近5秒内的使用事件
                    val events = usageStatsManager.queryEvents(endTime - 5000, endTime)
                    // Events arrive in time order, and result is overwritten on every
                    // MOVE_TO_FOREGROUND, so the last one in the window wins. The single Event
                    // object is refilled by each getNextEvent call. Example: app A comes to the
                    // foreground at -4 s and app B at -1 s, which gives B. If no app came to the
                    // foreground in the last 5 s, the result is empty even while an app is on
                    // screen.
                    while (events.hasNextEvent()) {
                        // 获取当前最新的事件
                        events.getNextEvent(event)
                        // 如果事件为  MOVE_TO_FOREGROUND
                        if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                            result = event.packageName
                        }
                    }
                } else {
                    // Below API 21 the same running-task query as getForegroundPackageLegacy is
                    // used.
                    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    val runningTasks = activityManager.getRunningTasks(1)
                    if (runningTasks.isNotEmpty()) {
                        result = runningTasks[0]?.topActivity?.packageName ?: ""
                    }
                }
            } catch (e: Exception) {
                // Exceptions are logged under TAG. The outer catch also absorbs Errors, which are
                // dropped without logging.
                Timber.tag(TAG).e(e)
            }
        } catch (e: Throwable) {
            // ignore
        }
        return result
    }


    /**
     * Returns true only for an exact, case-sensitive match against the home-activity packages from
     * getLauncherPackages. That list drops names containing "settings", so a home app whose
     * package contains that substring returns false. The list is built twice: once for the log
     * line and once for the result.
     */
    @SuppressLint("NewApi")
    fun isLauncherPackage(context: Context, packageName: String): Boolean {
        var packageNames = getLauncherPackages(context)
        // With no home activity found the log shows null and the result is false.
        LogUtils.getLogger(TAG).log("name=${packageNames.firstOrNull()}    ${packageName}")
        return getLauncherPackages(context).contains(packageName)
    }

    /**
     * 获取当前桌面应用列表
     * @param context Context
     * @return List<String>
     */
    private fun getLauncherPackages(context: Context): List<String> {
        val packageNames: MutableList<String> = ArrayList()
        val packageManager = context.packageManager
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        // Lists every home-capable activity that also declares CATEGORY_DEFAULT, not only the one
        // currently chosen as the home screen.
        val resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        for (resolveInfo in resolveInfos) {
            // The case-sensitive substring test drops any package whose name contains "settings",
            // but every activity is still logged. A package with several home activities is added
            // once per activity, so duplicates are possible.
            if (!resolveInfo.activityInfo.packageName.contains("settings")) {
                packageNames.add(resolveInfo.activityInfo.packageName)
            }
            LogUtils.getLogger(TAG).log("name=${resolveInfo.activityInfo.packageName}")
        }
        return packageNames
    }

    /**
     * With flags 0 this returns one ResolveInfo per launcher-category activity, so a package with
     * several launcher entries appears several times. Unlike the installed-list methods, no system
     * filter is applied.
     */
    fun getLauncherActivities(context: Context): List<ResolveInfo> {
        val packageManager = context.packageManager
        val intent = Intent()
            .setAction(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
        return packageManager.queryIntentActivities(intent, 0)
    }

    /**
     * Uses the package manager of BaseApplication.app rather than a passed context. A lookup that
     * throws, for example for a package that is not installed, returns true.
     */
    fun isSystemApp(packageName: String): Boolean {
        return try {
            val packageManager: PackageManager = BaseApplication.app.packageManager
            val packageInfo = packageManager.getPackageInfo(packageName, 0)

            packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM > 0
        } catch (e: Exception) {
            true
        }
    }
}
