/*
 * Robolectric runs with native graphics so the window is really drawn. If drawing or writing the
 * image fails, the error is caught and printed, so the run still ends without a test failure. The
 * text printed comes from the views themselves: the subject label, each wheel item read through
 * the wheel's adapter, and the licence dialog if it is still showing.
 */
package me.zenlario.randomit;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import kankan.wheel.widget.WheelView;
import me.zenlario.randomit.ui.MainActivity;

/**
 * The start (mvn -q -Pstart test): the launcher's part on a fresh install. It starts the real
 * MainActivity from the launcher's intent and prints what the main screen shows, then writes a
 * screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void launch() throws Exception {
        // The component is set on the launcher intent, so the activity gets the same action and
        // category as a start from the home screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName("me.zenlario.randomit", MainActivity.class.getName()));
        // visible() attaches the window, which gives the decor view a width and height; with zero
        // sizes, Bitmap.createBitmap would throw.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().visible().get();

        System.out.println("== RandomIt, main screen");
        System.out.println("Subject: " + ((TextView) main.findViewById(R.id.tv_subject)).getText());
        WheelView wheel = (WheelView) main.findViewById(R.id.wv_wheel);
        for (int i = 0; i < wheel.getViewAdapter().getItemsCount(); i++) {
            // Each item is built by the adapter with no view to reuse and no parent, and its text
            // is trimmed before printing.
            System.out.println("Wheel item: " + ((TextView) wheel.getViewAdapter().getItem(i, null, null)).getText().toString().trim());
        }
        AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Only a dialog that is still showing is reported, and only the first line of its message.
        if (eula != null && eula.isShowing()) {
            System.out.println("Over it, the licence waits to be accepted: "
                    + ((TextView) eula.findViewById(android.R.id.message)).getText().toString().split("\n")[0]);
        }

        try {
            View screen = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/main-screen.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file);
        } catch (Throwable e) {
            System.out.println("No screenshot (native graphics do not run here): " + e);
        }
    }
}
