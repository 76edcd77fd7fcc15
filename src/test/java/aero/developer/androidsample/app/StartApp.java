/*
 * Drives the app once end to end without asserting anything, serving a data file from the
 * repository instead of a temp file. It prints the status line, the latest toast and each list row
 * with its line breaks shown as " / ". Screenshots draw each activity's decor view into a bitmap,
 * which needs native graphics mode.
 */
package aero.developer.androidsample.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app on Robolectric, its host here, with alice@example.com on the device and the BPAPI
 * replacement serving stubs/bpapi/passes.json; prints the start screen and writes
 * target/screenshot.png, then taps the first pass and writes target/pass-screenshot.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServedApp {

    @Test
    public void start() throws Exception {
        // The relative path resolves against the working directory, so the test must run from the
        // module root.
        serve(new File("stubs/bpapi/passes.json"));
        MainActivity activity = launch();
        runStartedService();
        System.out.println(status(activity));
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        for (String row : rows(activity)) {
            System.out.println(row.replace("\n", " / "));
        }
        screenshot(activity, "target/screenshot.png");
        ((ListView) activity.findViewById(R.id.list)).performItemClick(null, 1, 1);
        // Robolectric only records the started intent, so the detail activity is built from it by
        // hand.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        screenshot(Robolectric.buildActivity(BoardingPassDetailScreenActivity.class, opened).setup().get(),
                "target/pass-screenshot.png");
    }

    private static void screenshot(Activity activity, String file) throws Exception {
        // idle lets layout finish; a decor view of zero width or height would make createBitmap
        // throw.
        idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws; try-with-resources
        // closes the file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
