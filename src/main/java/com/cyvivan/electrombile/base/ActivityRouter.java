package com.cyvivan.electrombile.base;

import android.app.Activity;
import android.content.Intent;

import com.cyvivan.electrombile.bus.event.DataEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The open pages by bundle path, in the order they registered.
 */
public class ActivityRouter {
    private static final ActivityRouter instance = new ActivityRouter();
    private final List<String> paths = new ArrayList<>();
    private final List<Activity> activities = new ArrayList<>();
    private boolean intercepting;

    public static ActivityRouter getInstance() {
        return instance;
    }

    public void register(String path, Activity activity) {
        paths.add(path);
        activities.add(activity);
    }

    /**
     * Removes the activity's entries; a null path removes all of them.
     */
    public void unregister(String path, Activity activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i) == activity && (path == null || path.equals(paths.get(i)))) {
                paths.remove(i);
                activities.remove(i);
            }
        }
    }

    public boolean isRegistered(String path) {
        return paths.contains(path);
    }

    public void setIntercepting(boolean intercepting) {
        this.intercepting = intercepting;
    }

    /**
     * Brings back the page registered for path, finishing the pages opened after it, and hands it
     * the intent as a DataEvent. With no such page the event carries "urlToOpen" for the root page.
     */
    public void open(String path, Intent intent) {
        int index = paths.lastIndexOf(path);
        if (index >= 0) {
            for (int i = activities.size() - 1; i > index; i--) {
                activities.get(i).finish();
            }
            intent.setAction(path);
        } else {
            intent.putExtra("urlToOpen", path);
        }
        EventBus.getDefault().post(new DataEvent(intent));
    }
}
