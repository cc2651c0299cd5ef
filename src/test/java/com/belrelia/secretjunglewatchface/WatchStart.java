/*
 * Renders the app's two screens to PNG files with Robolectric's native graphics: the settings
 * activity, measured and laid out by hand at FaceHost.SIZE, and the watch face, started through
 * FaceHost.startFace on a BitmapSurfaceHolder. main runs the one test through JUnitCore, and its
 * exit code gives the result. After each start the main looper is idled so that posted work, such
 * as queued frames, runs before the bitmap is saved.
 */
package com.belrelia.secretjunglewatchface;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start: plays the Wear host on Robolectric. It opens the settings screen, starts the watch
 * face on a 400x400 screen, lets about a second of frames run and writes both screens as PNGs
 * under target/. Run it with: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchStart {
    /**
     * Prints the stack trace of each failure and exits with 1 when any test failed, so a shell or
     * build step can tell the outcome.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(WatchStart.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException {
        Activity settings = Robolectric.buildActivity(DigitalWatchFaceWearableConfigActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = settings.getWindow().getDecorView();
        // EXACTLY specs fix the decor view at SIZE by SIZE, so that draw fills the whole bitmap
        // created below.
        screen.measure(View.MeasureSpec.makeMeasureSpec(FaceHost.SIZE, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(FaceHost.SIZE, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, FaceHost.SIZE, FaceHost.SIZE);
        Bitmap settingsBitmap = Bitmap.createBitmap(FaceHost.SIZE, FaceHost.SIZE, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(settingsBitmap));
        write(settingsBitmap, "settings-screen.png");

        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(FaceHost.SIZE, FaceHost.SIZE);
        FaceHost.startFace(holder);
        // Advancing the main looper's clock by one second runs everything posted in that span,
        // including the frames posted by Engine.invalidate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        write(holder.bitmap, "watch-face.png");
    }

    private static void write(Bitmap bitmap, String name) throws IOException {
        // This is a relative path, so the file goes under target in the working directory; if that
        // folder is missing, FileOutputStream throws.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file.getAbsolutePath());
    }
}
