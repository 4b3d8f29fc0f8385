/*
 * Drives a launch the way the system would and reports what ends up on screen. The test method
 * finds the launcher activity through the package manager and hands its intent to the static start
 * helper. That helper builds the activity through its full setup and drains the main looper. The
 * test then polls for the next activity that gets started and, if one appears, passes it through
 * the same helper. The final activity's decor view is walked by print for visible text and hints,
 * then drawn into a bitmap that is saved as a PNG.
 */
package com.prilanor.rocketagentapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The host's part of starting the app, as Android does it, under Robolectric: starts the stub server,
 * resolves the manifest's MAIN/LAUNCHER activity, starts it, lets the splash timer run, and prints the
 * screen the user then sees, writing a PNG of it to target/screen.png. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        server.StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // get(0) throws IndexOutOfBoundsException when no MAIN/LAUNCHER activity in this package
        // resolves; when several match, the first one in the returned list is used.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        // start(Intent) reads the class from getComponent, so the resolved class name has to be
        // set explicitly here.
        launch.setClassName(app, launcher.activityInfo.name);
        Activity screen = start(launch);

        Intent next = null;
        // Polls every 100 ms for at most 10 s, idling the main looper each time so tasks posted to
        // it get to run. The loop stops at the first activity started, so only one hop past the
        // launcher is followed.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        // When nothing is started within the window, the launcher activity itself is printed and
        // pictured.
        if (next != null) {
            screen = start(next);
        }

        System.out.println("Screen: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
        View root = screen.getWindow().getDecorView();
        print(root);
        // createBitmap throws IllegalArgumentException for a width or height of zero, so this
        // relies on setup having laid out the window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // An implicit intent has no component, so getComponent returns null and this line throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the activity is returned
        // in its resumed, visible state.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden group's
        // whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Non-empty text wins over a hint; an empty field that has a hint prints the hint in
        // brackets.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println("  [" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
