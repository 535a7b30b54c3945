/*
 * Keeps at most one live instance of each concrete activity class. Each new instance finishes the
 * one already registered under its class name and takes its place in a static map.
 */
package com.evtaro.desktoppet.base;

import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public abstract class SingleActivity extends BaseActivity {

    private String activityName;

    /**
     * Maps class names to weak references, so a registered activity can still be garbage
     * collected.
     */
    private static WeakHashMap instances = new WeakHashMap();

    private SingleActivity findExisting() {
        if (activityName == null) {
            activityName = this.getClass().getName();
        }
        WeakReference reference = (WeakReference) instances.get(activityName);
        if (reference != null) {
            return (SingleActivity) reference.get();
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        new StringBuilder("==== onCreate")
        .append(findExisting())
        .append(activityName);
        super.onCreate(savedInstanceState);

        SingleActivity existingActivity = findExisting();
        if (existingActivity != null) {
            existingActivity.finish();
        }

        synchronized (instances) {
            instances.put(activityName, new WeakReference(this));
        }
    }

    @Override
    protected void onDestroy() {
        new StringBuilder("==== onDestroy").append(findExisting());
        super.onDestroy();
        // Only the registered instance removes its entry, so an older instance being destroyed
        // does not unregister the instance that replaced it.
        if (findExisting() == this) {
            synchronized (instances) {
                instances.remove(activityName);
            }
        }
    }

}
