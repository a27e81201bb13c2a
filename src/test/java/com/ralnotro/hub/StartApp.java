package com.ralnotro.hub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android does, here under Robolectric: the launcher intent from the
 * manifest, the activity built through onResume, the main looper stepped until Home has loaded;
 * then a screenshot (target/start.png) and the names on screen. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Host.prepare();
        // Resolving the manifest's launcher here means a change of launcher needs no edit to the
        // test.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        RecyclerView channels = activity.findViewById(R.id.listChannel);
        RecyclerView shows = activity.findViewById(R.id.rTvShow);
        // The result is not checked, so the screenshot is still taken if the lists stay empty.
        Host.idleUntil(() -> channels.getChildCount() > 0 && shows.getChildCount() > 0);
        // Ten more seconds of stepping let the thumbnails arrive before the screenshot.
        Host.idleUntil(() -> false);

        View screen = activity.getWindow().getDecorView();
        // The window is never laid out by a real screen, so an exact 1080 x 1920 measure and
        // layout give draw its sizes.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Started " + launcher.getSimpleName() + "; screenshot in target/start.png");
        print("Channels", channels, R.id.name);
        print("Today's shows", shows, R.id.tvTitle);
    }

    private static void print(String heading, RecyclerView list, int textId) {
        System.out.println(heading + ":");
        // A RecyclerView holds views only for the rows laid out, so only the names on screen are
        // printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(textId)).getText());
        }
    }
}
