/*
 * Drives spins on the main screen and what follows on the result screen: history and disabling of
 * the drawn choice, a choice leading to a subject or to a category, and the rate prompt. Each test
 * stores its set-up through Passerelle and preferences, then starts the main screen on
 * selected_subject; keepOnly leaves a single enabled choice so the draw is known in advance. spin
 * and leaveResult are shared with GroupTest and SettingsTest.
 */
package me.zenlario.randomit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import me.zenlario.randomit.business.Historique;
import me.zenlario.randomit.business.Sujet;
import me.zenlario.randomit.db.Passerelle;
import me.zenlario.randomit.ui.MainActivity;
import me.zenlario.randomit.ui.ResultActivity;
import me.zenlario.randomit.ui.subject.LinkDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** Every test begins behind the licence, accepted on the first start. */
    @Before
    public void acceptLicence() {
        App.startMain();
    }

    /** Spins with the button and lets the wheel stop; returns the result screen. */
    static ResultActivity spin(MainActivity main) {
        main.findViewById(R.id.btn_roll).performClick();
        // App.waitRealTime and then nine seconds of looper time let the wheel stop and the result
        // screen start before App.start looks for it.
        App.waitRealTime();
        App.idleFor(9000);
        return App.start(main, ResultActivity.class);
    }

    /** Presses a result screen's button and hands its result back to the main screen. */
    static void leaveResult(MainActivity main, ResultActivity result, int button) {
        result.findViewById(button).performClick();
        // The button must finish the result screen before its result is handed back to main.
        assertTrue(result.isFinishing());
        App.returnResult(result, main);
    }

    @Test
    public void spinShowsAnEnabledChoiceAndWritesHistoryAndDisablesIt() {
        Passerelle db = App.db();
        Sujet subject = db.selectSujet(2, true);
        // With both options true, the draw below is written to history and then disabled.
        db.updateSujetOptions(subject, true, true);
        // Four choices with the first one disabled leave three on the wheel.
        db.insertDisabledChoice(2, subject.getChoix().get(0).getId());
        db.close();
        App.prefs().edit().putInt("selected_subject", 2).commit();
        MainActivity main = App.startMain();
        List<String> enabled = App.wheel(main);
        assertEquals(3, enabled.size());

        ResultActivity result = spin(main);
        String drawn = App.text(result, R.id.tv_result);
        assertTrue(drawn, enabled.contains(drawn));
        assertEquals(View.GONE, result.findViewById(R.id.btn_next).getVisibility());

        db = App.db();
        List<Historique> history = db.selectAllHistorique(2);
        assertEquals(1, history.size());
        assertEquals(drawn, history.get(0).getNom());
        // Three enabled, less the drawn one, leaves 2.
        assertEquals(2, db.selectNumberOfEnabledChoice(2));
        db.close();

        // back on the main screen, the drawn choice has left the wheel
        leaveResult(main, result, R.id.btn_default);
        assertEquals(2, App.wheel(main).size());
        assertFalse(App.wheel(main).contains(drawn));
    }

    @Test
    public void choiceLinkedToASubjectSwitchesTheMainScreenAfterNext() {
        // "Something sweet" leads to subject 2, whose name labels the next button.
        keepOnly(1, "Something sweet");
        MainActivity main = App.startMain();
        ResultActivity result = spin(main);
        assertEquals("Something sweet", App.text(result, R.id.tv_result));
        assertEquals("Then pick a dessert.", App.text(result, R.id.tv_more));
        assertEquals("Which dessert?", App.text(result, R.id.btn_next));

        leaveResult(main, result, R.id.btn_next);
        assertEquals("Which dessert?", App.text(main, R.id.tv_subject));
        assertEquals(Arrays.asList("Chocolate cake", "Fruit salad", "Ice cream", "Pancakes"), App.wheel(main));
    }

    @Test
    public void choiceLinkedToACategoryOpensItsSubjectsInLinkDialog() {
        // "Play a game" leads to category 3, Games.
        keepOnly(3, "Play a game");
        MainActivity main = App.startMain();
        ResultActivity result = spin(main);
        assertEquals("Games", App.text(result, R.id.btn_next));

        leaveResult(main, result, R.id.btn_next);
        LinkDialog dialog = (LinkDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) dialog.findViewById(R.id.elv_list);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // The dialog lists only that category, with its two subjects.
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));

        // picking one of them selects it on the main screen
        Sujet picked = (Sujet) list.getExpandableListAdapter().getChild(0, 0);
        // Flat position 0 is the group header and 1 is its first child, the subject read through
        // getChild(0, 0).
        list.performItemClick(null, 1, 0);
        assertEquals(picked.getNom(), App.text(main, R.id.tv_subject));
    }

    @Test
    public void ratePromptAfterSevenLaunchesAndFiveDaysLinksToTheStore() {
        Passerelle db = App.db();
        db.updateSujetOptions(db.selectSujet(2, true), true, true);
        db.close();
        App.prefs().edit().putInt("selected_subject", 2).commit();
        // Six launches with the first one six days back (6 * 24 * 60 * 60 * 1000 = 518,400,000 ms)
        // make this start the seventh, past five days, so the prompt shows.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit().putLong("launch_count", 6)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 6L * 24 * 60 * 60 * 1000).commit();
        MainActivity main = App.startMain();
        assertEquals(main.getString(R.string.rate_title), App.text(main, R.id.tv_subject));
        // The rate prompt replaces the subject title and fills the wheel with its two entries.
        assertEquals(Arrays.asList("Rate it now", "Rate it with 5 stars"), App.wheel(main));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ResultActivity result = spin(main);
        assertEquals("market://details?id=me.zenlario.randomit", App.text(result, R.id.tv_more));
        // Tapping the extra text starts a view intent on the same store address.
        result.findViewById(R.id.tv_more).performClick();
        Intent store = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=me.zenlario.randomit", store.getDataString());
        // the rate list is not the selected subject's: its history stays empty
        db = App.db();
        assertEquals(0, db.selectNumberOfHistory(2));
        db.close();
    }

    /** Selects the subject with only the named choice enabled. */
    private static void keepOnly(int idSujet, String choice) {
        Passerelle db = App.db();
        // Every choice with another name is disabled; the name match is exact and case-sensitive.
        for (me.zenlario.randomit.business.Choix c : db.selectAllChoix(idSujet)) {
            if (!c.getNom().equals(choice)) db.insertDisabledChoice(idSujet, c.getId());
        }
        db.close();
        App.prefs().edit().putInt("selected_subject", idSujet).commit();
    }
}
