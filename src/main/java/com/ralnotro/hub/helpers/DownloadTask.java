/*
 * Downloads one URL to a file off the UI thread and reports the start, the percentage progress and
 * the finished path to an OnTaskCompleted listener. The saved path is downloadDir and fileName
 * joined as plain strings, so downloadDir must end with a separator. Any exception ends the task
 * with an empty path, which onPostExecute turns into a toast before still notifying the listener.
 */
package com.ralnotro.hub.helpers;

import android.content.Context;
import android.widget.Toast;

import com.ralnotro.hub.helpers.event.OnTaskCompleted;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask extends android.os.AsyncTask<String, String, String> {

    private Context mContext;
    private String fileName, downloadDir;
    private OnTaskCompleted listener;

    public DownloadTask(Context mContext, String downloadDir, String fileName, OnTaskCompleted listener){
        this.mContext = mContext;
        this.downloadDir = downloadDir;
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onTaskExecute();
    }

    @Override
    protected String doInBackground(String... f_url) {
        int count;
        try {
            // Only the first URL passed to execute is used.
            URL url = new URL(f_url[0]);
            URLConnection conection = url.openConnection();
            conection.connect();

            // The length comes from this connection and may be -1 when unknown; the bytes are read
            // through a second stream from url.openStream().
            int lenghtOfFile = conection.getContentLength();
            InputStream input = new BufferedInputStream(url.openStream(), 8192);

            File dir = new File(this.downloadDir);
            // Missing parent directories are created; the result of mkdirs is not checked, so a
            // failure shows up when the output file is opened.
            if (!dir.exists()) {
                dir.mkdirs();
            }


            // Opening the output truncates any existing file of the same name.
            OutputStream output = new FileOutputStream(this.downloadDir + this.fileName);

            byte data[] = new byte[1024];

            long total = 0;

            // read returns -1 at end of stream; on each pass only the first count bytes of the
            // buffer are valid.
            while ((count = input.read(data)) != -1) {
                total += count;
                // Percent of the reported length, e.g. 512 of 2048 bytes gives "25"; none
                // when the server reports no length.
                if (lenghtOfFile > 0)
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

            return this.downloadDir + this.fileName;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // Runs on the UI thread with the percentage strings given to publishProgress.
        listener.onTaskRunning(progress);
    }

    @Override
    protected void onPostExecute(String path) {
        // A failed download is told here, on the UI thread, where a toast can be shown.
        if (path.equals(""))
            Toast.makeText(mContext, "Something went wrong. Try again later", Toast.LENGTH_SHORT).show();
        listener.onTaskCompleted(path);
    }
}
