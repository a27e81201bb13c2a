package com.ralnotro.hub.config;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ralnotro.hub.R;

/**
 * The application named in the manifest; it holds the one analytics Tracker that every screen
 * reports to.
 */
public class MyApplication extends Application {
    private Tracker mTracker;

    /**
     * Created on first use from res/xml/global_tracker.xml.
     */
    synchronized public Tracker getDefaultTracker() {
        // Synchronized so that two callers arriving at once share one Tracker instead of each
        // building its own.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }
}
