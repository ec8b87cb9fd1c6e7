/*
 * Only on Android API 28, swaps the cached IActivityManager inside ActivityManager's singleton for
 * a dynamic proxy, so a reportSizeConfigurations call that throws is swallowed instead of reaching
 * the caller. installAmsProxy reads the singleton by reflection and fetches the real instance
 * through get(). It then writes the proxy into mInstance, and AmsProxyHandler forwards every
 * proxied call to that real object. Any reflection failure is caught and printed, and the cached
 * instance is left as it was.
 */
package app.reminder;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class AmsHook {

    @TargetApi(Build.VERSION_CODES.P)
    public static void installAmsProxy() {
        // Any other API level returns here without touching ActivityManager.
        if (Build.VERSION.SDK_INT != 28) {
            log("not hook,only adapter Android P");
            return;
        }
        try {
            Object singleton;
            Field singletonField;
            Field mInstanceField;
            Object iActivityManager;

            singletonField = ActivityManager.class.getDeclaredField("IActivityManagerSingleton");
            singletonField.setAccessible(true);
            singleton = singletonField.get(null);
            log("hook " + singleton.getClass().getName());
            // get() and mInstance are declared on the singleton's superclass, not on its own
            // class, so both are looked up there.
            Class singletonSuper = singleton.getClass().getSuperclass();
            log("hook " + singletonSuper.getName());
            Method method = singletonSuper.getDeclaredMethod("get");
            // Calling get() returns the instance, creating it if not yet cached, so the proxy has
            // a real target to forward to.
            iActivityManager = method.invoke(singleton);
            mInstanceField = singletonSuper.getDeclaredField("mInstance");
            mInstanceField.setAccessible(true);
            log("hook " + iActivityManager.getClass().getName());
            // Overwriting mInstance means later get() calls on the singleton return the proxy
            // instead of the real object.
            mInstanceField.set(singleton, new AmsProxyHandler(iActivityManager).createProxy());
        } catch (Throwable e) {
            e.printStackTrace();
            log(" hook " + e.getCause() + ":" + e.getMessage());
        }
    }


    // Logging is disabled; messages are discarded.
    private static void log(String info) {
    }

    private static class AmsProxyHandler implements InvocationHandler {

        private Object target;

        public AmsProxyHandler(Object target) {
            this.target = target;
        }

        /**
         * The proxy implements only IActivityManager, loaded by name with the target's class
         * loader; if that class cannot be found, this returns null.
         */
        public Object createProxy() {
            Object result = null;
            try {
                result = Proxy.newProxyInstance(target.getClass().getClassLoader(),
                        new Class[]{Class.forName("android.app.IActivityManager")}, this);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                log("AMSProxy bindProxy " + e.getCause() + ":" + e.getMessage());
            }
            return result;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // For reportSizeConfigurations, a throw is logged and swallowed; other calls pass on
            // what the real call throws, unwrapped.
            if (TextUtils.equals("reportSizeConfigurations", method.getName())) {
                try {
                    log("AMSProxy hook " + method.getName());
                    return method.invoke(target, args);
                } catch (Throwable e) {
                    log("AMSProxy " + e.getCause() + ":" + e.getMessage());
                    e.printStackTrace();
                    // The failure is treated as a call that returned nothing.
                    return null;
                }
            }
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
