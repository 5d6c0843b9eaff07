/*
 * Drives the settings and the guided first-run setup: the spin_way setting, the history limit,
 * leaving the guide, and a full guided run from subject entry through group entry to the subject
 * list. setSpinWay goes through the settings screen and returns the main screen it restarts, and
 * swipe sends a fast drag over the wheel. The guide tests rely on the setup list of subjects 7 and
 * 8 that the first start stores, as DataTest checks.
 */
package me.zenlario.randomit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import kankan.wheel.widget.WheelView;
import me.zenlario.randomit.business.Choix;
import me.zenlario.randomit.business.Historique;
import me.zenlario.randomit.db.Passerelle;
import me.zenlario.randomit.ui.MainActivity;
import me.zenlario.randomit.ui.ResultActivity;
import me.zenlario.randomit.ui.SettingsActivity;
import me.zenlario.randomit.ui.group.GroupRecordActivity;
import me.zenlario.randomit.ui.guide.TutorialActivity;
import me.zenlario.randomit.ui.subject.SubjectListActivity;
import me.zenlario.randomit.ui.subject.SubjectRecordActivity;
import me.zenlario.randomit.ui.subject.SubjectSelectActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Every test begins behind the licence, accepted on the first start. */
    @Before
    public void acceptLicence() {
        App.startMain();
    }

    /** Sets spin_way on the settings screen and comes back; returns the restarted main screen. */
    @SuppressWarnings("deprecation")
    static MainActivity setSpinWay(MainActivity main, String value) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The settings screen comes from the menu click, and ListPreference.setValue writes the
        // value to the shared preferences.
        SettingsActivity settings = App.start(main, SettingsActivity.class);
        ((ListPreference) settings.findPreference("spin_way")).setValue(value);
        // Back finishes the settings screen; its result makes main start a new main screen, which
        // App.start returns.
        settings.onBackPressed();
        App.returnResult(settings, main);
        return App.start(main, MainActivity.class);
    }

    /** A quick upward swipe over the wheel. */
    static void swipe(View wheel) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 400, makes four moves of 80 px each 10 ms apart, and lifts at
        // y 400 - 4 * 80 = 80 after 50 ms: a 320 px upward fling.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
        for (int i = 1; i <= 4; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50, 400 - 80 * i, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 80, 0));
    }

    @Test
    public void spinWaySwipeOnlyHidesTheButtonAndButtonOnlyIgnoresSwipes() {
        // "1" means swipe only: the button is hidden and the swipe alone spins the wheel.
        MainActivity main = setSpinWay(App.startMain(), "1");
        assertEquals(View.GONE, main.findViewById(R.id.btn_roll).getVisibility());
        swipe(main.findViewById(R.id.wv_wheel));
        App.waitRealTime();
        App.idleFor(10000);
        ResultActivity result = App.start(main, ResultActivity.class);
        assertTrue(App.wheel(main).contains(App.text(result, R.id.tv_result)));

        // "2" means button only: the button shows, and the same swipe leaves the wheel where it
        // was.
        main = setSpinWay(main, "2");
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_roll).getVisibility());
        WheelView wheel = (WheelView) main.findViewById(R.id.wv_wheel);
        int before = wheel.getCurrentItem();
        swipe(wheel);
        App.waitRealTime();
        App.idleFor(10000);
        assertEquals(before, wheel.getCurrentItem());
        Intent started;
        // Draining the started activities shows that the swipe opened no result screen; only the
        // guide may appear.
        while ((started = shadowOf(main).getNextStartedActivity()) != null) {
            assertTrue(started.getComponent().getClassName().equals(TutorialActivity.class.getName()));
        }
    }

    @Test
    public void historyLimitKeepsThatManyResults() {
        // history_limit is a string, as a list preference stores it; three spins with a limit of 2
        // keep two rows, with the newest second.
        App.prefs().edit().putInt("selected_subject", 6).putString("history_limit", "2").commit();
        MainActivity main = App.startMain();
        String last = null;
        for (int i = 0; i < 3; i++) {
            ResultActivity result = MainTest.spin(main);
            last = App.text(result, R.id.tv_result);
            MainTest.leaveResult(main, result, R.id.btn_default);
        }
        Passerelle db = App.db();
        List<Historique> history = db.selectAllHistorique(6);
        db.close();
        assertEquals(2, history.size());
        assertEquals(last, history.get(1).getNom());
    }

    @Test
    public void guideLaterKeepsTheSetupAndNeverClearsIt() {
        TutorialActivity guide = App.start(App.startMain(), TutorialActivity.class);
        // Cancel asks for confirmation; the positive answer closes the guide and keeps both setup
        // entries.
        guide.findViewById(R.id.btn_guide_cancel).performClick();
        App.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(guide.isFinishing());
        assertEquals(2, App.prefs().getInt("setup_size", 0));

        guide = App.start(App.startMain(), TutorialActivity.class);
        guide.findViewById(R.id.btn_guide_cancel).performClick();
        // The negative answer cancels the guide and writes 0 to the setup keys: the -1 defaults
        // show that the keys are stored, not absent.
        App.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(guide).getResultCode());
        assertEquals(0, App.prefs().getInt("setup_size", -1));
        assertEquals(0, App.prefs().getInt("setup_id_1", -1));
        // started activities are recorded for the whole app: the new start adds no guide
        while (shadowOf(guide).getNextStartedActivity() != null) {
        }
        assertNull(shadowOf(App.startMain()).getNextStartedActivity());
    }

    @Test
    public void guidedSetupRunsFromAFreshInstallToTheSubjectList() {
        TutorialActivity guide = App.start(App.startMain(), TutorialActivity.class);
        guide.findViewById(R.id.btn_guide_next).performClick();
        // The first subject offered is 8, the last entry of the list, filled in with its name and
        // the Leisure category.
        SubjectRecordActivity record = App.start(guide, SubjectRecordActivity.class);
        assertEquals("What do we watch?", App.text(record, R.id.et_name));
        assertEquals("Leisure", App.text(record, R.id.actv_category));

        LinearLayout rows = (LinearLayout) record.findViewById(R.id.ll_content_value);
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_choice)).setText("A comedy");
        rows.getChildAt(0).findViewById(R.id.ibtn_content_add).performClick();
        ((EditText) rows.getChildAt(1).findViewById(R.id.et_choice)).setText("A documentary");
        // Save and continue stores the two choices on subject 8 in category 2 and drops the setup
        // count from 2 to 1.
        shadowOf(record).clickMenuItem(R.id.action_save_continue);

        Passerelle db = App.db();
        List<Choix> saved = db.selectAllChoix(8);
        assertEquals(2, saved.size());
        assertEquals("A comedy", saved.get(0).getNom());
        assertEquals(2, db.selectSujet(8, false).getIdCategorie());
        db.close();
        assertEquals(1, App.prefs().getInt("setup_size", 0));
        // the next flagged subject, with a fresh row
        assertEquals("Where do we eat tonight?", App.text(record, R.id.et_name));
        assertEquals(1, rows.getChildCount());

        ((EditText) rows.getChildAt(0).findViewById(R.id.et_choice)).setText("At home");
        shadowOf(record).clickMenuItem(R.id.action_save_continue);
        // Saving the last entry finishes the screen, and the count reaches 0.
        assertTrue(record.isFinishing());
        assertEquals(0, App.prefs().getInt("setup_size", -1));

        // The guide is started again from the record screen and leads on to group entry, then to
        // the subject list.
        guide = App.start(record, TutorialActivity.class);
        guide.findViewById(R.id.btn_guide_next).performClick();
        GroupRecordActivity group = App.start(guide, GroupRecordActivity.class);
        GroupTest.type(group, "Friends", "Ann", "Bob");
        shadowOf(group).clickMenuItem(R.id.action_save);

        guide = App.start(group, TutorialActivity.class);
        guide.findViewById(R.id.btn_guide_next).performClick();
        SubjectListActivity list = App.start(guide, SubjectListActivity.class);
        SubjectSelectActivity detail = SubjectTest.select(list, "Leisure", "What do we watch?");
        Intent overlay = shadowOf(detail).getNextStartedActivity();
        // Selecting the subject starts an overlay carrying guide_page 2.
        assertEquals(2, overlay.getIntExtra("guide_page", 0));
    }
}
