/*
 * Tracks activities grouped by the task they run in, through one lazily created shared instance.
 * Callers register an activity with addActivity and drop it with removeActivity.
 * gobackToTaskBottom finishes every activity in the caller's task except the first one registered.
 * Tasks are found by id with a linear scan of mTaskList.
 */
package net.teldator.webcore.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class WcActivityManager {

    private static WcActivityManager sInstance;

    public static WcActivityManager getInstance() {
        if(sInstance == null){
            sInstance = new WcActivityManager();
        }
        return sInstance;
    }

    private List<Task> mTaskList = new ArrayList<>();

    public void addActivity(Activity activity) {
        int taskId = activity.getTaskId();
        Task task = getTaskById(taskId);
        if (task == null) {
            task = new Task(taskId);
            task.addActivity(activity);
            mTaskList.add(task);
        } else {
            task.addActivity(activity);
        }
    }

    public void removeActivity(Activity activity) {
        int taskId = activity.getTaskId();
        Task task = getTaskById(taskId);
        if (task != null) {
            task.removeActivity(activity);
        }
    }

    public void gobackToTaskBottom(Activity activity) {
        int taskId = activity.getTaskId();
        Task task = getTaskById(taskId);
        if (task != null) {
            task.backToBottom();
        }
    }

    /**
     * Returns null when no activity from that task has been added yet.
     */
    private Task getTaskById(int taskId) {
        for(Task task : mTaskList) {
            if(task.mTaskId == taskId) {
                return task;
            }
        }
        return null;
    }

    static class Task {

        private int mTaskId;
        private List<Activity> mActivityList;

        Task(int taskId) {
            this.mTaskId = taskId;
            mActivityList = new ArrayList<>();
        }

        void addActivity(Activity activity) {
            mActivityList.add(activity);
        }

        void removeActivity(Activity activity) {
            mActivityList.remove(activity);
        }

        /**
         * Starts at index 1, so the first activity added survives. With A, B and C in the list,
         * only B and C are finished. The list itself is not changed here.
         */
        void backToBottom() {
            for (int i = 1; i < mActivityList.size(); i++) {
                Activity activity = mActivityList.get(i);
                activity.finish();
            }
        }

    }

}
