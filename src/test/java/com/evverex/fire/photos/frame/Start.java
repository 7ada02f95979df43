/*
 * Runs the app's launch path under Robolectric. screen builds and sets up each activity, then
 * draws its decor view into a bitmap for the PNG. Each later screen starts from the intent the
 * previous one started. drawn is also used by PhotoFrameTest to read the canvas's pixels.
 */
package com.evverex.fire.photos.frame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The README's start command: splash, home, editor, each screen written to target/NAME.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Activity splash = screen(Splash.class, null, "splash");
        Intent home;
        // Polls every 100 ms with no time limit until the splash has started something.
        while ((home = shadowOf(splash).getNextStartedActivity()) == null) {
            Thread.sleep(100);
        }
        Activity main = screen(MainActivity.class, home, "home");
        main.findViewById(R.id.startBtn).performClick();
        screen(BackChangerActivity.class, shadowOf(main).getNextStartedActivity(), "editor");
    }

    private static Activity screen(Class<? extends Activity> type, Intent intent, String name) throws Exception {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // The target folder must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            drawn(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }

    static Bitmap drawn(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
