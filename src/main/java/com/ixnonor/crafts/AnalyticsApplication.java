package com.ixnonor.crafts;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/** The app's Application: holds the one analytics tracker. */
public class AnalyticsApplication extends Application {
    private Tracker tracker;

    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
