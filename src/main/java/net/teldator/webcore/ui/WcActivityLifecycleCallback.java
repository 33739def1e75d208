/*
 * Once registered with the Application, it adds each activity to WcActivityManager's singleton
 * when the activity is created and removes it when it is destroyed. The other callbacks do
 * nothing.
 */
package net.teldator.webcore.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps WcActivityManager's task lists in step with the activities that are alive.
 */
public class WcActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        WcActivityManager.getInstance().addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Without this removal, the manager would go on listing activities that no longer exist.
        WcActivityManager.getInstance().removeActivity(activity);
    }
}
