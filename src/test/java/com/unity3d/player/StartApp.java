/*
 * Prints the start rather than asserting it. After each lifecycle step the main looper is idled
 * and the UnitySendMessage log entries added since the previous step are printed; after stop the
 * data directory and the external files directory are listed recursively with file sizes, and then
 * the activity is destroyed.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

/**
 * The app's start: Robolectric builds the app from the manifest and takes UnityPlayerActivity
 * through its life, printing each message sent to Unity and the files the start wrote.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Index of the first log entry not yet printed, so each step prints only the messages its own
     * step added.
     */
    private int printed = 0;

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== app " + app.getClass().getName() + " created");
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class);
        controller.create();
        step("create");
        controller.start();
        step("start");
        controller.resume();
        step("resume");
        controller.pause();
        step("pause");
        controller.stop();
        step("stop");
        System.out.println("== files written by the start");
        list(app.getDataDir(), app.getDataDir());
        // Paths are made relative to the external directory's parent, so they begin with its own
        // folder name.
        list(app.getExternalFilesDir(null), app.getExternalFilesDir(null).getParentFile());
        controller.destroy();
        step("destroy");
    }

    private void step(String name) {
        // Idling first lets posted main-thread work send its messages before they are printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + name);
        List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("UnitySendMessage");
        for (; printed < messages.size(); printed++) {
            System.out.println("  -> Unity " + messages.get(printed).msg);
        }
    }

    private static void list(File dir, File base) {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a readable directory, such as an external
        // directory that was never created.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                list(file, base);
            } else {
                // relativize turns the absolute URI into a path under base, followed by the size
                // in bytes.
                System.out.println("  " + base.toURI().relativize(file.toURI()) + " (" + file.length() + " bytes)");
            }
        }
    }
}
