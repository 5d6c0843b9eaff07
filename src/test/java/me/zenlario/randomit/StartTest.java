/*
 * Robolectric tests of what a fresh install shows on the main screen and of the licence dialog.
 * With no subject chosen, the screen shows the built-in yes/no subject; the seeded database's
 * subjects appear once the "selected_subject" preference points at one. Refusing the licence
 * closes the app, and accepting it stops the dialog from showing on later starts.
 */
package me.zenlario.randomit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import me.zenlario.randomit.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallShowsTheDefaultListThenTheShippedSubjects() {
        MainActivity main = App.startMain();
        assertEquals("Yes or no?", App.text(main, R.id.tv_subject));
        assertEquals(Arrays.asList("Yes", "No", "Maybe", "Ask again"), App.wheel(main));

        // the database was filled on the first start: its subjects go on the wheel once selected
        App.prefs().edit().putInt("selected_subject", 1).commit();
        main.updateDisplay();
        assertEquals("What to eat?", App.text(main, R.id.tv_subject));
        assertEquals(Arrays.asList("Burger", "Pizza", "Something sweet", "Sushi"), App.wheel(main));
    }

    @Test
    public void licenceShowsUntilAcceptedAndRefusingLeaves() {
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The negative button refuses the licence: the activity finishes and the acceptance flag
        // stays unset.
        App.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(refused.isFinishing());
        assertFalse(App.prefs().getBoolean("eula_accepted", false));
        // the guide waits behind the licence
        assertNull(shadowOf(refused).getNextStartedActivity());

        MainActivity main = App.startMain();
        assertTrue(App.prefs().getBoolean("eula_accepted", false));
        assertFalse(main.isFinishing());
        // The dialog record is cleared first, so a null latest dialog after the second start shows
        // that no dialog opened once the licence was accepted.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
