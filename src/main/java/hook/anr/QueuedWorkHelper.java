/*
 * Clears the finisher tasks held in android.app.QueuedWork, reached by reflection. The static
 * field is chosen by API level: sPendingWorkFinishers up to 25, sFinishers from 26 to 30, and none
 * above 30. clearPendingWork loads the field on its first call and clears whichever queue was
 * found on each call.
 */
package hook.anr;

import android.os.Build;

import com.lib.common.util.Logger;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class QueuedWorkHelper {

    private static final String TAG = "spanr-SpBlockHelper";
    private static final String queuedWorkClassName = "android.app.QueuedWork";
    private static String pendingFinishersFieldName = "sPendingWorkFinishers";
    private static String finishersFieldName = "sFinishers";
    /**
     * These hold references to QueuedWork's own collections, so clearing them empties the
     * framework's queues.
     */
    private static ConcurrentLinkedQueue<Runnable> pendingFinishers;
    private static LinkedList<Runnable> finishers;

    /**
     * Set after the first load attempt even if it failed, so reflection runs at most once and
     * later calls clear nothing when no queue was found.
     */
    private static boolean initialized;

    @SuppressWarnings("unchecked")
    private static void loadQueues() {
        try {
            final Class<?> queuedWorkClass = Class.forName(queuedWorkClassName);

            // Above API 30 neither branch runs, so both references stay null.
            if (Build.VERSION.SDK_INT <= 25) {
                //通过反射把对应的等待的任务加载进来
                final Field sPendingWorkFinishersField = queuedWorkClass.getDeclaredField(pendingFinishersFieldName);
                sPendingWorkFinishersField.setAccessible(true);
                pendingFinishers = (ConcurrentLinkedQueue<Runnable>) sPendingWorkFinishersField.get(null);
            } else if (Build.VERSION.SDK_INT <= 30) {
                //通过反射把对应的等待的任务加载进来
                final Field sFinishersField = queuedWorkClass.getDeclaredField(finishersFieldName);
                sFinishersField.setAccessible(true);
                finishers = (LinkedList<Runnable>) sFinishersField.get(null);
            }
        } catch (Exception e) {
            Logger.Companion.tag(TAG).log("class=%s msg=%s", e.getClass().getName(), e.getMessage());
        }
    }

    public static void clearPendingWork(String from) {
        if (!initialized) {
            loadQueues();
            initialized = true;
        }
        if (finishers != null) {
            finishers.clear();
        }
        if (pendingFinishers != null) {
            pendingFinishers.clear();
        }
    }
}
