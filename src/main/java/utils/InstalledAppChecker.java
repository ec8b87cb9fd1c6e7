/*
 * Checks whether apps are installed by asking a shared PackageManager for their package info and
 * treating any thrown error as not installed. The manager is fetched once, when the class loads,
 * from the base activity's application context. The QQ check tries five variant packages in a
 * fixed order and keeps the version name of the first one that resolves.
 */
package utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lib.common.BaseActivity;

public class InstalledAppChecker {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String TIM_PACKAGE = "com.tencent.tim";
    public static final String QQ_LITE_PACKAGE = "com.tencent.qqlite";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String QQ_MINIHD_PACKAGE = "com.tencent.minihd.qq";
    private static final String QQ_I_PACKAGE = "com.tencent.mobileqqi";
    /**
     * Set during class initialization, so the app context must be available before any method here
     * is first called.
     */
    private static PackageManager packageManager = BaseActivity.Companion.getAppContext().getPackageManager();

    public static boolean isPackageInstalled(String packageName) {
        try {
            // Flags of 0 request no extra details; a missing package makes this throw instead of
            // returning.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isWechatInstalled() {
        try {
            packageManager.getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    // Tries each known QQ variant in turn; true if any of them reports a version name.
    public static boolean isAnyQqInstalled(Context c) {
        String versionName = null;
        try {
            versionName = packageManager.getPackageInfo(QQ_PACKAGE, 0).versionName;
        } catch (Throwable e) {
            try {
                // Reached only when the previous lookup threw; a package that is found but has a
                // null version name ends the chain here.
                versionName = packageManager.getPackageInfo(TIM_PACKAGE, 0).versionName;
            } catch (Throwable e2) {
                try {
                    versionName = packageManager.getPackageInfo(QQ_MINIHD_PACKAGE, 0).versionName;
                } catch (Throwable e3) {
                    try {
                        versionName = packageManager.getPackageInfo(QQ_I_PACKAGE, 0).versionName;
                    } catch (Throwable e4) {
                        try {
                            versionName = packageManager.getPackageInfo(QQ_LITE_PACKAGE, 0).versionName;
                        } catch (Throwable ee) {
                        }
                    }
                }
            }
        }

        // For example, QQ absent but TIM at version "3.4.0" gives true; if every lookup threw,
        // versionName stays null and the result is false.
        if (versionName != null && !versionName.isEmpty())
            return true;
        return false;
    }
}
