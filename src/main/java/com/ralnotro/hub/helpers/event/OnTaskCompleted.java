package com.ralnotro.hub.helpers.event;

/**
 * Download lifecycle: start, percent progress, then the saved path or empty string.
 */
public interface OnTaskCompleted {
    void onTaskCompleted(String result);
    void onTaskExecute();
    void onTaskRunning(String[] progress);
}
