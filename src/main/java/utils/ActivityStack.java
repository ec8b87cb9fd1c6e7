/*
 * Keeps one process-wide stack of activities in a static field behind a lazily created singleton.
 * Activities are pushed on top, looked up by index from the bottom or from the top, and removed
 * one at a time or all at once. finishAll finishes each activity from the top down.
 */
package utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈结构管理
 */
public class ActivityStack {

    /**
     * Static, so every caller shares the same stack. Index 0 is the first activity pushed and the
     * last element is the top.
     */
    private static Stack<Activity> activities;
    private static ActivityStack instance;

    private ActivityStack() {
        if (activities == null) {
            activities = new Stack<Activity>();
        }
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * 将其放入堆栈
     */
    public void push(Activity activity) {
        if (activities == null) {
            activities = new Stack<Activity>();
        }
        this.activities.add(activity);
    }

    public Stack<Activity> getStack() {
        return activities;
    }

    /**
     * 从堆栈中移除
     * finish为true时先将其销毁
     */
    public void removeActivity(Activity activity, boolean finish) {
        if (activity != null) {
            if (finish) {
                //先将其销毁
                activity.finishAndRemoveTask();
            }
            // Removes the first entry equal to the activity. An activity that is not in the stack
            // leaves it unchanged.
            this.activities.remove(activity);
        }
    }

    public Activity getActivity(int index) {
        if (index < activities.size()) {
            return activities.get(index);
        }
        return null;
    }

    /**
     * 返回顶端
     */
    public Activity getTop() {
        if (!activities.isEmpty()) {
            return activities.lastElement();
        }
        return null;
    }

    /**
     * 遍历堆栈，始终返回null
     */
    public Activity findActivity() {
        Activity activity = null;
        if ((!activities.isEmpty()) && (activities.size() > 0)) {
            for (int i = 0; i < activities.size(); i++) {
            }
        }
        return activity;
    }

    /**
     * 干掉所有堆栈中的Activity
     */
    public void finishAll() {
        // Each pass finishes and removes the current top, so the size falls by one until the stack
        // is empty.
        while (activities != null && activities.size() > 0) {
            Activity activity = getTop();
            if (activity != null) {
                removeActivity(activity, true);
            }
        }
    }

}
