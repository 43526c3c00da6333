/*
 * Drives the app from its launcher activity to whatever screen it opens and saves that screen as a
 * PNG.
 */
package com.almeren.cartracing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import cartracing.server.ReplacementServer;

/**
 * The start (README): runs the launcher activity with the replacement server up, lets the main looper run,
 * follows the activity it starts, and saves what is on the screen to target/screen.png.
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void start() throws Exception {
        // The server must be up before the welcome activity runs, so that requests made at start
        // have somewhere to go.
        ReplacementServer.start();
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        android.content.Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // If the welcome activity started nothing, the screenshot is taken of the welcome activity
        // itself.
        if (next != null) {
            activity = Robolectric.buildActivity(MainPageActivity.class, next).setup().get();
        }
        // Fifty rounds of a 100 ms sleep followed by draining the main looper give about five
        // seconds for background work to post its results to the screen.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        // The qualifiers give a 360x640 dp screen at xhdpi, twice the base density, so the decor
        // view and the bitmap are 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the project root under Maven.
        try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
