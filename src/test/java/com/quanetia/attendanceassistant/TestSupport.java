/*
 * Static helpers the Robolectric tests call to start the app, set Wi-Fi state, load terminal data
 * from a text file, drain or poll the main looper, and inspect views and started intents. Screens
 * under test post work back to the main looper, so idle and waitFor are how tests see its effects.
 * waitFor also sleeps between rounds so that background threads get time to post.
 */
package com.quanetia.attendanceassistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanetia.attendanceassistant.activity.MainActivity;
import com.quanetia.coreservice.UdkHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the tests share: the app's start, Wi-Fi, the terminal stand-in's seed, and waiting for background work. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the launcher activity from the manifest, as the system does. */
    public static MainActivity startMain() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest, so the activity starts the way the
        // launcher would start it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start and resume; idle then runs the tasks
        // those callbacks posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    public static void wifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi entry is replaced; state and detailed state are set together, so either
        // query gives the same answer.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Seeds the terminal stand-in with the sample's lines plus the given ones, and points it at this machine. */
    public static void seedTerminal(String... lines) throws IOException {
        File file = File.createTempFile("terminal", ".txt");
        file.deleteOnExit();
        StringBuilder text = new StringBuilder();
        for (String line : lines) {
            // Every line, including the last, ends with a newline.
            text.append(line).append('\n');
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.toString().getBytes("UTF-8"));
        out.close();
        // System properties last for the whole JVM, so clearing them keeps values set by an
        // earlier test from reaching this load.
        System.clearProperty("udk.ip");
        System.clearProperty("udk.port");
        System.clearProperty("udk.password");
        UdkHelper.load(file.getAbsolutePath());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post back to it), or fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time; the condition is checked before each idle, so a
        // condition that already holds returns at once.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            idle();
            // The short sleep lets background threads run before the next idle delivers what they
            // posted.
            Thread.sleep(10);
        }
    }

    /** The texts of every visible TextView below the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A GONE or INVISIBLE view hides its whole subtree, so nothing below it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are skipped, so only visible words end up in the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Robolectric hands out each started intent once, so a second call returns the next one or
     * null; tests use the null to show that a click started nothing.
     */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
