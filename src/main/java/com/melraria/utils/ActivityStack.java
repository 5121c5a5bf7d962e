package com.melraria.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面栈: the activities that the exit button finishes.
 */
public final class ActivityStack {

    private static ActivityStack instance;

    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null)
            instance = new ActivityStack();
        return instance;
    }

    public synchronized void register(Activity activity) {
        if (!activities.contains(activity))
            activities.add(activity);
    }

    public synchronized void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
