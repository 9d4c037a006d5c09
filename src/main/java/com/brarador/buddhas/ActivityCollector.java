/*
 * Holds a process-wide static list of activities that callers add and remove; add keeps duplicates
 * and remove drops one occurrence per call.
 */
package com.brarador.buddhas;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录当前存在的Activity (BaseActivity 创建时加入, 销毁时移除)
 */
public class ActivityCollector {

    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static List<Activity> getActivitys() {
        // Returns a copy, so callers can iterate it while the live list changes.
        return new ArrayList<>(activities);
    }
}
