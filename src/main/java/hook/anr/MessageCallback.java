/*
 * Handler.Callback that, for six message codes, drops the tasks waiting in QueuedWork through
 * QueuedWorkHelper, passing a name for the message. It always returns false, so the Handler still
 * does its own handling of every message, matched or not.
 */
package hook.anr;

import android.os.Handler;
import android.os.Message;

/**
 * 监听Handler的消息，在特定消息到来时清空QueuedWork中等待的任务，消息本身不拦截
 */
public class MessageCallback implements Handler.Callback {

    public static final int MSG_STOP_ACTIVITY_SHOW = 103;
    public static final int MSG_STOP_ACTIVITY_HIDE = 104;
    public static final int MSG_SERVICE_ARGS = 115;
    public static final int MSG_STOP_SERVICE = 116;
    public static final int MSG_SLEEPING = 137;
    public static final int MSG_ENTER_ANIMATION_COMPLETE = 149;

    @Override
    public boolean handleMessage(Message msg) {
        // Codes not listed fall through with no effect.
        switch (msg.what) {
            case MSG_STOP_ACTIVITY_SHOW:
                QueuedWorkHelper.clearPendingWork("STOP_ACTIVITY_SHOW");
                break;
            case MSG_STOP_ACTIVITY_HIDE:
                QueuedWorkHelper.clearPendingWork("STOP_ACTIVITY_HIDE");
                break;
            case MSG_STOP_SERVICE:
                QueuedWorkHelper.clearPendingWork("STOP_SERVICE");
                break;
            case MSG_SERVICE_ARGS:
                QueuedWorkHelper.clearPendingWork("SERVICE_ARGS");
                break;
            case MSG_SLEEPING:
                QueuedWorkHelper.clearPendingWork("SLEEPING");
                break;
            case MSG_ENTER_ANIMATION_COMPLETE:
                QueuedWorkHelper.clearPendingWork("ENTER_ANIMATION_COMPLETE");
                break;
        }
        return false;
    }

}
