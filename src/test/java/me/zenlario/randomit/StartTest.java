package me.zenlario.randomit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import kankan.wheel.widget.WheelView;
import me.zenlario.randomit.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void start() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(first).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        WheelView wheel = (WheelView) main.findViewById(R.id.wv_wheel);
        System.out.println(((TextView) main.findViewById(R.id.tv_subject)).getText());
        for (int i = 0; i < wheel.getViewAdapter().getItemsCount(); i++)
            System.out.println(((TextView) wheel.getViewAdapter().getItem(i, null, null)).getText());
        System.out.println(shadowOf(main).getNextStartedActivity());
    }
}
