package com.ralnotro.hub.helpers.event;

/**
 * Hooks for AsyncTask; only doBackgroud runs off the main thread.
 */
public interface TaskListener {
    void onPreExecute();
    void doBackgroud();
    void onPostExecute(String result);
}
