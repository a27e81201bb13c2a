/*
 * Checks DownloadTask, Helpers.limitLengString and the conversions between dp and pixels. download
 * starts a DownloadTask whose listener records three things in fields: the start call, each
 * progress value and the final path. Host.idleUntil then steps the main looper until a path has
 * arrived. A working url must give the saved path and progress that ends at 100; a failing one
 * must give an empty path and a toast.
 */
package com.ralnotro.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.ralnotro.hub.helpers.DownloadTask;
import com.ralnotro.hub.helpers.Helpers;
import com.ralnotro.hub.helpers.event.OnTaskCompleted;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** DownloadTask, the toolbar titles' length rule and the pixel conversions. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * A one-element array so the anonymous listener can write to it. It stays null until
     * onTaskCompleted runs, and that is what download waits for.
     */
    private final String[] result = new String[1];
    private final StringBuilder progress = new StringBuilder();

    @Before
    public void host() throws Exception {
        Host.prepare();
    }

    @Test
    public void downloadSavesTheFileWithPercentProgress() throws Exception {
        // Removing a file left by an earlier run means the length check proves that this download
        // wrote the file.
        new File("target/downloads/thumb.png").delete();
        download("http://api.example/media-api/images/tvri-nasional.png");
        assertEquals("target/downloads/thumb.png", result[0]);
        assertTrue(new File(result[0]).length() > 0);
        // Each progress value is appended as a space followed by the percent string, so a finished
        // run ends in " 100".
        assertTrue(progress.toString().endsWith(" 100"));
    }

    @Test
    public void aFailedDownloadHandsOnAnEmptyPathAndSaysSo() throws Exception {
        download("http://api.example/media-api/images/unknown.png");
        assertEquals("", result[0]);
        assertEquals("Something went wrong. Try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toolbarTitlesAreCutAfterTwelveCharacters() {
        assertEquals("TVRI Nasional", Helpers.limitLengString("TVRI Nasional"));
        // A 13-character title stays whole. Both 16-character titles lose their tail and get
        // "...", and "Sport Today Live" comes out without the space that sits at its twelfth
        // character. Null gives an empty string.
        assertEquals("Match Highli...", Helpers.limitLengString("Match Highlights"));
        assertEquals("Sport Today...", Helpers.limitLengString("Sport Today Live"));
        assertEquals("", Helpers.limitLengString(null));
    }

    @Test
    public void pixelsToDpUndoesDpToPixelsWhateverThePhysicalDpi() {
        Context context = RuntimeEnvironment.getApplication();
        // Setting xdpi apart from the density shows that both conversions use the same scale, so
        // 20 dp goes out and comes back as 20.
        context.getResources().getDisplayMetrics().xdpi = 403.4f;
        assertEquals(20, Helpers.pxToDp(context, Helpers.dpToPx(context, 20)));
    }

    /**
     * Every call saves to target/downloads/thumb.png. JUnit creates a new test instance for each
     * test, so result and progress start fresh every time.
     */
    private void download(String url) throws InterruptedException {
        new DownloadTask(RuntimeEnvironment.getApplication(), "target/downloads/", "thumb.png", new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String path) {
                result[0] = path;
            }

            @Override
            public void onTaskExecute() {
                progress.append("started");
            }

            @Override
            public void onTaskRunning(String[] percent) {
                progress.append(' ').append(percent[0]);
            }
        }).execute(url);
        assertTrue(Host.idleUntil(() -> result[0] != null));
        assertTrue(progress.toString().startsWith("started"));
    }
}
