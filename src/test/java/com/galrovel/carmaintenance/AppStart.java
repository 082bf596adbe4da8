/*
 * Runs one app start under Robolectric and saves a picture of it, carrying the app's files between
 * runs through target/device. start copies target/device/data and target/device/external into the
 * app's data and external-files folders, then launches MainActivity. It follows at most one
 * activity that MainActivity starts, and draws that screen's window plus any showing dialog into a
 * bitmap that it writes as a PNG. Last, it copies both folders back, so the next run begins from
 * the state this run left.
 */
package com.galrovel.carmaintenance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): the host's part only. It lays the app's data kept in
 * target/device from an earlier run in place, launches MainActivity as the launcher would, shows
 * whatever activity the app starts on top of it, writes target/start.png and keeps the app's data
 * for the next run. Not a test: Surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {

    /**
     * A relative path, resolved against the process's working directory, so every run must start
     * from the same folder to find the earlier run's data.
     */
    private static final File DEVICE = new File("target/device");

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File data = app.getDataDir();
        File external = app.getExternalFilesDir(null);
        // Copied before the activity is built, so MainActivity's first lifecycle calls already see
        // the earlier run's database and files; on a first run the folders are absent and copy
        // returns without doing anything.
        copy(new File(DEVICE, "data"), data);
        copy(new File(DEVICE, "external"), external);

        Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work that the lifecycle calls posted to the main looper, so an activity started
        // from posted code is recorded before getNextStartedActivity is asked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(shown).getNextStartedActivity();
        // Only one hop is followed: an activity that the second screen starts is not built. An
        // intent without an explicit component is ignored, and MainActivity stays the shown
        // screen.
        if (next != null && next.getComponent() != null) {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> started = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The intent is handed over so the started activity gets its extras and action.
            shown = Robolectric.buildActivity(started, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }

        View root = shown.getWindow().getDecorView().getRootView();
        // The size is the decor view's laid-out size from the qualifiers: 411dp by 891dp at xxhdpi
        // (3x) gives about 1233 by 2673 pixels; createBitmap throws if either is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // A dialog (the first start's permission prompt) has a window of its own: draw it on top.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // Centres the dialog on the screen: for example, a 1000-px-wide dialog on a 1233-px
            // screen is shifted right by 116.5 px. The translate comes after the activity is
            // drawn, so only the dialog moves.
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START " + shown.getClass().getSimpleName() + " -> target/start.png");

        // Copied back only after the picture, so whatever the start wrote survives to the next
        // run; copy only adds and overwrites, so a file that this run deleted stays in
        // target/device.
        copy(data, new File(DEVICE, "data"));
        copy(external, new File(DEVICE, "external"));
    }

    /**
     * A recursive merge: directories are created as needed, a file replaces a same-named file at
     * the target, and nothing already at the target is removed. A missing source is skipped
     * without error.
     */
    private static void copy(File from, File to) throws IOException {
        if (!from.exists()) {
            return;
        }
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list()) {
                copy(new File(from, name), new File(to, name));
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
