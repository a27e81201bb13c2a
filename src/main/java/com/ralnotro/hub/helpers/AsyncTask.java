/*
 * Bridges Android's AsyncTask to a TaskListener, handing the pre-execute, background and
 * post-execute stages to it in that order.
 */
package com.ralnotro.hub.helpers;

import com.ralnotro.hub.helpers.event.TaskListener;

public class AsyncTask extends android.os.AsyncTask<String, String, String> {
    private TaskListener taskListener;

    public AsyncTask(TaskListener taskListener){
        this.taskListener = taskListener;
    }

    @Override
    protected void onPreExecute() {
        taskListener.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // The parameters are ignored and null is returned, so onPostExecute always hands the
        // listener null.
        taskListener.doBackgroud();
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        taskListener.onPostExecute(s);
    }
}
