package hook.anr

import android.app.ActivityManager
import android.os.Handler
import app.reminder.AmsHook
import com.lib.common.Kue
import configs.sp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import testing.AppTest

class HooksTest : AppTest() {

    /** Under SDK 35 the hooks leave the system as it is: no proxy, no handler callback, no work dropped. */
    @Test
    fun hooksReturnAtOnceOnThisSdk() {
        val singleton = ReflectionHelpers.getStaticField<Any>(ActivityManager::class.java, "IActivityManagerSingleton")
        val service = ReflectionHelpers.getField<Any?>(singleton, "mInstance")
        val handler = ReflectionHelpers.getField<Handler>(RuntimeEnvironment.getActivityThread(), "mH")
        val callback = ReflectionHelpers.getField<Any?>(handler, "mCallback")

        AmsHook.installAmsProxy()
        AnrHelper.installHandlerCallback()
        Kue.kue.sp.edit().putString("pending", "kept").apply()
        QueuedWorkHelper.clearPendingWork("STOP_ACTIVITY_SHOW")

        assertSame(service, ReflectionHelpers.getField<Any?>(singleton, "mInstance"))
        assertSame(callback, ReflectionHelpers.getField<Any?>(handler, "mCallback"))
        assertNotSame(MessageCallback::class.java, callback?.javaClass)
        assertEquals("kept", Kue.kue.sp.getString("pending", null))
        launch()
    }
}
