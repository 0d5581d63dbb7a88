/*
 * Runs the app from its launcher activity against a freshly started stub server. It optionally
 * clicks views named in a system property, then prints the texts of the final screen and saves a
 * screenshot. settle runs the paused main looper, then builds and sets up any activity the current
 * screen started, recursively, so each step ends on the screen it led to. The server is stopped in
 * finally, even when a step throws.
 */
package com.belbeza.yaya;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbeza.yaya.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The app's start: the stub server, then the launcher activity under Robolectric. Prints the visible
 * texts of the screen and writes target/start.png. -Dstart.clicks=id1,id2 clicks views by id name,
 * following each screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            activity = settle(activity);
            // The empty default splits into one empty id, which the loop skips, so without the
            // property nothing is clicked.
            String clicks = System.getProperty("start.clicks", "");
            for (String id : clicks.split(",")) {
                if (id.isEmpty()) continue;
                // A name with no matching view on the current screen is reported and not clicked.
                View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
                System.out.println("[start] click " + id + (view == null ? " (not on this screen)" : ""));
                if (view != null) view.performClick();
                activity = settle(activity);
            }
            System.out.println("[start] screen: " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView());
            View root = activity.getWindow().getDecorView();
            // Math.max with 1 keeps createBitmap from rejecting a zero size when the decor view
            // has not been laid out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            // Under the class's NATIVE graphics mode the canvas holds real pixels for the PNG.
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[start] screenshot: target/start.png");
        } finally {
            server.stop();
        }
    }

    /** Lets the screen load (animations, server answers) and moves to a screen it opened. */
    private static Activity settle(Activity activity) throws Exception {
        // 30 rounds of 100 ms move the paused looper's clock on by about 3 s, while the real 20 ms
        // sleeps give background work, such as server answers, wall time to finish.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A system screen (e.g. the permission request) has no component: the app stays on this one.
        while (next != null && next.getComponent() == null) next = shadowOf(activity).getNextStartedActivity();
        if (next == null) return activity;
        // The next screen's class is loaded from the component name and built with the started
        // intent, then settled in turn, so a chain of screens is followed to its end.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
        return settle(controller.get());
    }

    private static void printTexts(View view) {
        // A hidden view is skipped along with its children, so only texts on visible branches are
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[start] text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
