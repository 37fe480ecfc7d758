/*
 * Renders the launcher under Robolectric with native graphics. Apps are registered through Apps
 * and HomeActivity is built, then queued main-looper work is run. The window's decor view is then
 * drawn into a bitmap and saved as PNG, once as built and once after showHideMenu.
 */
package com.dranelio.i10.oslauncher.os10;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start: a few apps on the device, the launcher opened on them, and its two screens written to
 * target/launcher.png and target/settings.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherExample {

    @Test
    public void start() throws Exception {
        Apps.add("Mail", false, 0xFF1E88E5);
        Apps.add("Calculator", true, 0xFF43A047);
        Apps.add("Weather Forecast", false, 0xFFFDD835);
        Apps.add("Music", false, 0xFFE53935);
        Apps.add("Photos", false, 0xFF8E24AA);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the tasks posted to the main looper during setup, so that their work is done before
        // the screen is drawn.
        ShadowLooper.idleMainLooper();
        write(home, "target/launcher.png");
        home.showHideMenu();
        ShadowLooper.idleMainLooper();
        write(home, "target/settings.png");
    }

    private static void write(HomeActivity home, String file) throws Exception {
        View screen = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and native graphics mode is what lets
        // draw put real pixels in it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect. The relative path resolves
            // against the working directory, so a target folder must exist there or the stream
            // throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
