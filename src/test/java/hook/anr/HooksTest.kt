/*
 * Checks the app's system hooks through reflection on framework fields. The first test records the
 * ActivityManager singleton's instance and the main thread handler's callback, runs each hook plus
 * a clearPendingWork call, then confirms both objects are unchanged and a preference write
 * survived. The second test builds AmsHook's private proxy handler by its class name around a
 * Proxy whose every call throws, to see which method's failure it hides.
 */
package hook.anr

import android.app.ActivityManager
import android.os.Handler
import app.reminder.AmsHook
import com.lib.common.Kue
import configs.sp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import testing.AppTest
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

class HooksTest : AppTest() {

    /** Under SDK 35 the hooks leave the system as it is: no proxy, no handler callback, no work dropped. */
    @Test
    fun hooksReturnAtOnceOnThisSdk() {
        // Read before the hooks run so assertSame can show afterwards that nothing was swapped in.
        val singleton = ReflectionHelpers.getStaticField<Any>(ActivityManager::class.java, "IActivityManagerSingleton")
        val service = ReflectionHelpers.getField<Any?>(singleton, "mInstance")
        val handler = ReflectionHelpers.getField<Handler>(RuntimeEnvironment.getActivityThread(), "mH")
        val callback = ReflectionHelpers.getField<Any?>(handler, "mCallback")

        AmsHook.installAmsProxy()
        AnrHelper.installHandlerCallback()
        // A pending apply() write that clearPendingWork must leave in place here.
        Kue.kue.sp.edit().putString("pending", "kept").apply()
        QueuedWorkHelper.clearPendingWork("STOP_ACTIVITY_SHOW")

        assertSame(service, ReflectionHelpers.getField<Any?>(singleton, "mInstance"))
        assertSame(callback, ReflectionHelpers.getField<Any?>(handler, "mCallback"))
        // The callback must also not be a MessageCallback; a null callback passes, since
        // null?.javaClass is null.
        assertNotSame(MessageCallback::class.java, callback?.javaClass)
        assertEquals("kept", Kue.kue.sp.getString("pending", null))
        // Launching afterwards shows the app still starts with these hooks called.
        launch()
    }

    /** The handler of AmsHook's proxy (SDK 28): a failing reportSizeConfigurations runs once and is swallowed, other errors pass as thrown. */
    @Test
    fun amsProxySwallowsReportSizeConfigurationsOnce() {
        val client = Class.forName("android.app.IActivityClientController")
        var calls = 0
        // Every call through this proxy raises calls by one and throws SecurityException.
        val failing = Proxy.newProxyInstance(client.classLoader, arrayOf(client), InvocationHandler { _, _, _ -> calls++; throw SecurityException("denied") })
        val handler = ReflectionHelpers.callConstructor(Class.forName("app.reminder.AmsHook\$AmsProxyHandler"), ClassParameter.from(Any::class.java, failing)) as InvocationHandler
        // Invokes the named interface method on the handler with null for each parameter, as a
        // Proxy dispatch would.
        fun call(name: String) = client.methods.first { it.name == name }.let { handler.invoke(failing, it, arrayOfNulls(it.parameterCount)) }
        // The failure is swallowed and null returned, after the wrapped object was called exactly
        // once.
        assertNull(call("reportSizeConfigurations"))
        assertEquals(1, calls)
        // A SecurityException from any other method reaches the caller.
        assertThrows(SecurityException::class.java) { call("getCallingPackage") }
    }
}
