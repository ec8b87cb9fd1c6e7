package utils

import android.annotation.TargetApi
import android.app.AppOpsManager
import android.content.Context
import android.os.Binder
import android.os.Build
import timber.log.Timber

/**
 * Wraps AppOpsManager checks for this app's own package, using the calling uid of the current
 * binder transaction.
 */
object AppOpsUtils {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun checkOp(context: Context, op: Int): Boolean {
        val version = Build.VERSION.SDK_INT

        Timber.tag(TAG).d("api level: $version")

        // Below KITKAT there is no AppOpsManager, so every op counts as allowed.
        if (version >= Build.VERSION_CODES.KITKAT) {
            Timber.tag(TAG).d("op is $op")

            val TAG = AppOpsUtils.TAG
            val c = context.applicationContext
            val packageName = c.packageName
            // getSystemService is cast directly, so a null or different service type throws
            // outside the try block.
            val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            try {
                // checkOpNoThrow(op, uid, packageName) is looked up by reflection
                val m = manager.javaClass.getDeclaredMethod("checkOpNoThrow", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)
                // Arguments must match the looked-up signature order: op, uid, package name. Int
                // values are boxed for invoke.
                val result = m.invoke(manager, op, Binder.getCallingUid(), packageName)
                Timber.tag(TAG).d("invoke checkOpNoThrow: $result")
                if (result is Int) {
                    if (result == AppOpsManager.MODE_ALLOWED) {
                        Timber.tag(TAG).d("allowed")
                        return true
                    }
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e("invoke error: $e")
            }

        } else {
            return true
        }
        return false
    }


    private val TAG = "AppOpsUtils"

    /**
     * Plain op numbers handed to checkOp unchanged.
     */
    val opCodeMinus1 = -1
    val opCode0 = 0
    val opCode1 = 1
    val opCode2 = 2
    val opCode3 = 3
    val opCode4 = 4
    val opCode5 = 5
    val opCode6 = 6
    val opCode7 = 7
    val opCode8 = 8
    val opCode9 = 9
    val opCode10 = 10
    val opCode11 = 11
    val opCode12 = 12
    val opCode13 = 13
    val opCode14 = 14
    val opCode15 = 15
    val opCode16 = 16
    val opCode17 = 17
    val opCode18 = 18
    val opCode19 = 19
    val opCode20 = 20
    val opCode21 = 21
    val opCode22 = 22
    val opCode23 = 23
    val opCode24 = 24
    val opCode25 = 25
    val opCode26 = 26
    val opCode27 = 27
    val opCode28 = 28
    val opCode29 = 29
    val opCode30 = 30
    val opCode31 = 31
    val opCode32 = 32
    val opCode33 = 33
    val opCode34 = 34
    val opCode35 = 35
    val opCode36 = 36
    val opCode37 = 37
    val opCode38 = 38
    val opCode39 = 39
    val opCode40 = 40
    val opCode41 = 41
    val opCode42 = 42
    val opCode43 = 43
    val opCode44 = 44
    val opCode45 = 45
    val opCode46 = 46
    val opCode47 = 47
    val opCode48 = 48
    val opCode49 = 49
    val opCode50 = 50
    val opCode51 = 51
    val opCode52 = 52
    val opCode53 = 53
    val opCode54 = 54
    val opCode55 = 55
    val opCode56 = 56
    val opCode57 = 57
    val opCode58 = 58
    val opCode59 = 59
    val opCode60 = 60
    val opCode61 = 61

    fun isOpAllowed11(context: Context): Boolean {
        return checkOp(context, AppOpsUtils.opCode11)
    }

    fun isOpAllowed24(context: Context): Boolean {
        return checkOp(context, AppOpsUtils.opCode24)
    }
}
