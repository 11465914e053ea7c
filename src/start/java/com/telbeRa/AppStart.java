/*
 * Runs the app once under Robolectric and records what it shows. The server is started first and
 * stopped in finally whatever happens. launch() resolves each intent's component class by name and
 * runs setup on it, which covers create, start and resume. After the first screen, the main
 * looper's clock is advanced 1300 ms so that delayed work posted by the splash can fire. The next
 * intent the app started, if any, is launched the same way. print() walks the visible view tree
 * and writes the URL of each WebView and the text of each non-empty TextView.
 */
package com.telbeRa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telbeRa.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start in its host, Robolectric (README: the start command). Not a test: it asserts
 * nothing. It starts the server stand-in, launches the manifest's MAIN/LAUNCHER activity, lets
 * the splash run into the next screen, prints what that screen shows and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        // The port is printed so requests seen in the log can be matched to this run.
        System.out.println("server stand-in on 127.0.0.1:" + server.port());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = launch(launch);
            show(activity);
            // 1300 ms of main-looper time runs every post delayed up to that point; LaunchTest
            // uses the same span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
            Intent next = shadowOf(app).getNextStartedActivity();
            // When the splash started nothing, the first screen stays current and is the one
            // drawn.
            if (next != null) {
                activity = launch(next);
                shadowOf(Looper.getMainLooper()).idle();
                show(activity);
            }
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; with native graphics mode, draw
            // renders real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            // A relative path, resolved against the working directory. FileOutputStream fails if
            // the target directory does not exist.
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // asSubclass throws a ClassCastException if the named component is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void show(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        // The latest toast of the whole run, so a toast shown on the first screen is printed again
        // after the second.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // WebView is itself a ViewGroup, so it is tested first and reported by its last loaded URL
        // instead of being descended into.
        if (view instanceof WebView) {
            System.out.println("web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Selected views are marked, e.g. the chosen tab.
            System.out.println((view.isSelected() ? "[selected] " : "") + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
