/*
 * On API 25 and below, installs a shared MessageCallback as the mCallback of ActivityThread's main
 * Handler. It finds that Handler by reflection, starting from the static current ActivityThread.
 * The callback then sees each message before the Handler's own handleMessage runs. Any exception
 * is logged, and the Handler keeps its old callback because the swap is the last step.
 */
package hook.anr;

import android.os.Build;

import com.lib.common.util.Logger;

import java.lang.reflect.Field;

/**
 * 替换ActivityThread中Handler的mCallback，用于在特定消息到来时清空QueuedWork中等待的任务
 *
 */
public class AnrHelper {

    private static final String TAG = "spanr-SpAnrHelper";

    /**
     * One instance is shared by every install; it keeps no state.
     */
    private static final MessageCallback handlerCallback = new MessageCallback();

    /**
     * Class and field names used by hookActivityThread, kept together in one object.
     */
    private static class ActivityThreadRefs {
        String className = "android.app.ActivityThread";
        String currentThreadField = "sCurrentActivityThread";
        String handlerField = "mH";
        String callbackField = "mCallback";
    }

    private static void hookActivityThread(ActivityThreadRefs refs) throws Exception {
        //反射登入获取android.app.ActivityThread
        Class<?> clazz = Class.forName(refs.className);
        //第一个，获取Android.app.ActivityThread.sCurrentActivityThread
        Field field = clazz.getDeclaredField(refs.currentThreadField);
        field.setAccessible(true);
        //获取到 Android.app.ActivityThread.sCurrentActivityThread的值
        Object activityThread = field.get(null);
        //第二个，从 Android.app.ActivityThread.sCurrentActivityThread 获取 Handler
        field = clazz.getDeclaredField(refs.handlerField);
        field.setAccessible(true);
        // sCurrentActivityThread is static, so activityThread is the live ActivityThread instance.
        Object handler = field.get(activityThread);
        //第三个：反射从Android.app.ActivityThread获取到Handler的父类的字段mCallback
        field = handler.getClass().getSuperclass().getDeclaredField(refs.callbackField);
        field.setAccessible(true);
        //第四个：反射取出当前的mCallback
        field.get(handler);
        //第五个，替换mCallback
        field.set(handler, handlerCallback);
    }

    /**
     * 仅在 SDK_INT <= 25 时安装
     */
    public static void installHandlerCallback() {
        if (Build.VERSION.SDK_INT > 25) {
            return;
        }
        try {

            ActivityThreadRefs refs = new ActivityThreadRefs();
            hookActivityThread(refs);
        } catch (Exception e) {
            Logger.Companion.tag(TAG).log("class=%s msg=%s", e.getClass().getName(), e.getMessage());
        }
    }

}
