/*
 * Robolectric tests that drive the subject screens as a user would: the list reached from the main
 * menu, the record screen for creating and editing, the detail screen with its per-choice
 * switches, the link dialog, the history and the category context actions. Each test checks what
 * the views show and also what a newly opened Passerelle reads back from the seeded database. The
 * static helpers reach the list, a subject's detail and the record's choice rows by view id. App
 * and MainTest supply the shared steps: starting activities, returning results and clicking dialog
 * buttons. Every Passerelle opened here is closed before its test ends.
 */
package me.zenlario.randomit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import me.zenlario.randomit.business.CategorieSujets;
import me.zenlario.randomit.business.Choix;
import me.zenlario.randomit.business.Sujet;
import me.zenlario.randomit.db.Passerelle;
import me.zenlario.randomit.ui.MainActivity;
import me.zenlario.randomit.ui.ResultActivity;
import me.zenlario.randomit.ui.history.HistoryActivity;
import me.zenlario.randomit.ui.subject.LinkDialog;
import me.zenlario.randomit.ui.subject.SubjectListActivity;
import me.zenlario.randomit.ui.subject.SubjectRecordActivity;
import me.zenlario.randomit.ui.subject.SubjectSelectActivity;

@RunWith(RobolectricTestRunner.class)
public class SubjectTest {

    /** Every test begins behind the licence, accepted on the first start. */
    @Before
    public void acceptLicence() {
        App.startMain();
    }

    /**
     * Opens the list through the main screen's menu item, as a user would, and returns the
     * SubjectListActivity that this click started.
     */
    static SubjectListActivity openList() {
        MainActivity main = App.startMain();
        shadowOf(main).clickMenuItem(R.id.action_subjects);
        return App.start(main, SubjectListActivity.class);
    }

    static ExpandableListView list(SubjectListActivity activity) {
        return (ExpandableListView) activity.findViewById(R.id.elv_list);
    }

    /** Taps the named subject of the named category, which opens its detail. */
    static SubjectSelectActivity select(SubjectListActivity activity, String category, String subject) {
        ExpandableListView list = list(activity);
        // The child index is the subject's place among its category's names, so the name must
        // appear in that category; indexOf gives the first match, or -1 when the name is missing.
        int group = App.group(list, category);
        App.clickChild(list, group, App.groups(list).get(category).indexOf(subject));
        return App.start(activity, SubjectSelectActivity.class);
    }

    /**
     * Each choice row of the record screen is a direct child of this layout, in display order.
     */
    static LinearLayout rows(SubjectRecordActivity record) {
        return (LinearLayout) record.findViewById(R.id.ll_content_value);
    }

    /**
     * Gives the text field of the i-th row; i must be below rows(record).getChildCount().
     */
    static EditText row(SubjectRecordActivity record, int i) {
        return (EditText) rows(record).getChildAt(i).findViewById(R.id.et_choice);
    }

    /**
     * Creates a subject from the list's add menu with a category name that does not exist yet. It
     * adds a second row, saves, and then checks both the refreshed list and the stored subject.
     */
    @Test
    public void newSubjectWithATypedCategoryIsListedUnderIt() {
        SubjectListActivity activity = openList();
        shadowOf(activity).clickMenuItem(R.id.action_add);
        SubjectRecordActivity record = App.start(activity, SubjectRecordActivity.class);

        ((EditText) record.findViewById(R.id.et_name)).setText("Holidays");
        ((EditText) record.findViewById(R.id.actv_category)).setText("Travel");
        row(record, 0).setText("Beach");
        // The first row's add button inserts the second row, which row(record, 1) then fills.
        rows(record).getChildAt(0).findViewById(R.id.ibtn_content_add).performClick();
        row(record, 1).setText("Mountains");
        shadowOf(record).clickMenuItem(R.id.action_save);
        assertTrue(record.isFinishing());

        // Once the record's result is handed back, the list is read from a newly started list
        // activity; the new "Travel" category holds only the new subject.
        App.returnResult(record, activity);
        Map<String, List<String>> groups = App.groups(list(App.start(activity, SubjectListActivity.class)));
        assertEquals(Collections.singletonList("Holidays"), groups.get("Travel"));

        Passerelle db = App.db();
        Sujet saved = null;
        // selectAllSujet is searched only by name. The match is loaded again with selectSujet(id,
        // true), the form used here to get the choices checked below; saved stays null if no name
        // matches.
        for (Sujet s : db.selectAllSujet()) if (s.getNom().equals("Holidays")) saved = db.selectSujet(s.getId(), true);
        assertEquals("Travel", db.selectCategorie(saved.getIdCategorie()).getNom());
        assertEquals("Beach", saved.getChoix().get(0).getNom());
        assertEquals("Mountains", saved.getChoix().get(1).getNom());
        db.close();
    }

    /**
     * A subject with a name but no filled choice is not saved: the screen stays open and the
     * info_save_content toast appears.
     */
    @Test
    public void savingWithoutAChoiceIsRefused() {
        SubjectListActivity activity = openList();
        shadowOf(activity).clickMenuItem(R.id.action_add);
        SubjectRecordActivity record = App.start(activity, SubjectRecordActivity.class);
        ((EditText) record.findViewById(R.id.et_name)).setText("Empty");
        shadowOf(record).clickMenuItem(R.id.action_save);
        assertFalse(record.isFinishing());
        assertEquals(record.getString(R.string.info_save_content), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Edits the seeded "What to eat?" subject, whose four rows are Burger, Pizza, Something sweet
     * and Sushi. Burger is deleted, Pizza is linked to a subject, Sushi to a category and
     * Something sweet loses its link. The stored choices are then checked.
     */
    @Test
    public void editingDeletesARemovedRowLinksARowAndKeepsTheRest() {
        SubjectSelectActivity detail = select(openList(), "Food", "What to eat?");
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        SubjectRecordActivity record = App.start(detail, SubjectRecordActivity.class);
        assertEquals("Food", App.text(record, R.id.actv_category));
        assertEquals(4, rows(record).getChildCount());
        assertEquals("Burger", row(record, 0).getText().toString());
        // Row 2 is Something sweet, which is seeded with a link to "Which dessert?"; the label is
        // trimmed before it is compared.
        assertEquals("Next: Which dessert?", ((TextView) rows(record).getChildAt(2).findViewById(R.id.tv_next)).getText().toString().trim());

        // Deleting a row asks first. Only the positive button removes Burger, which leaves Pizza,
        // Something sweet and Sushi as rows 0 to 2.
        rows(record).getChildAt(0).findViewById(R.id.ibtn_content_delete).performClick();
        App.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, rows(record).getChildCount());

        // Pizza is linked to a subject, then Sushi to a category
        rows(record).getChildAt(0).findViewById(R.id.ibtn_content_next).performClick();
        // The next button opens a LinkDialog. The test keeps using this same dialog and its list
        // for rows 2 and 1 below.
        LinkDialog link = (LinkDialog) ShadowDialog.getLatestDialog();
        ExpandableListView subjects = (ExpandableListView) link.findViewById(R.id.elv_list);
        // Tapping a subject inside a group links it at once and closes the dialog, with no confirm
        // button.
        App.clickChild(subjects, App.group(subjects, "Games"), App.groups(subjects).get("Games").indexOf("Roll a die"));
        assertFalse(link.isShowing());
        TextView next = (TextView) rows(record).getChildAt(0).findViewById(R.id.tv_next);
        assertTrue(next.isShown());
        assertEquals("Next: Roll a die", next.getText().toString().trim());

        rows(record).getChildAt(2).findViewById(R.id.ibtn_content_next).performClick();
        ((RadioGroup) link.findViewById(R.id.rg_link)).check(R.id.rb_link_category);
        // With the category option checked, tapping a group picks that category. The group's flat
        // list position is clicked as an item, so Sushi's row then shows Leisure.
        subjects.performItemClick(null, subjects.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(App.group(subjects, "Leisure"))), 0);
        assertEquals("Next: Leisure", ((TextView) rows(record).getChildAt(2).findViewById(R.id.tv_next)).getText().toString().trim());

        // and Something sweet loses its link, once confirmed
        rows(record).getChildAt(1).findViewById(R.id.ibtn_content_next).performClick();
        ((RadioGroup) link.findViewById(R.id.rg_link)).check(R.id.rb_link_nothing);
        // Unlike a tap in the list, the "nothing" option takes effect only through the positive
        // button; row 1 then hides its next label.
        App.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(rows(record).getChildAt(1).findViewById(R.id.tv_next).isShown());

        shadowOf(record).clickMenuItem(R.id.action_save);
        App.returnResult(record, detail);

        Passerelle db = App.db();
        // Subject 1 is "What to eat?", and its stored choices come back in row order.
        List<Choix> choix = db.selectAllChoix(1);
        db.close();
        assertEquals(Arrays.asList("Pizza", "Something sweet", "Sushi"), Arrays.asList(choix.get(0).getNom(), choix.get(1).getNom(), choix.get(2).getNom()));
        // 6 and 2 are the ids these asserts expect for "Roll a die" and Leisure; 0 is what the
        // unlinked choice stores.
        assertEquals(6, choix.get(0).getIdSujetSuivant());
        assertEquals(0, choix.get(1).getIdSujetSuivant());
        assertEquals(2, choix.get(2).getIdCategorieSuivante());
        // Sushi's extra text, which was never touched on the record screen, survives the edit.
        assertEquals("Fresh fish and rice.", choix.get(2).getMore());
        // the detail shows the edited subject
        assertEquals(3, ((ListView) detail.findViewById(R.id.lv_content_values)).getAdapter().getCount());
    }

    /**
     * On the detail of "Heads or tails" (subject 5, two choices), each switch turns one choice on
     * or off. The last enabled choice cannot be turned off, and the action mode's "enable all"
     * turns every choice back on.
     */
    @Test
    public void switchesKeepOneChoiceEnabledAndEnableAllRestores() {
        SubjectSelectActivity detail = select(openList(), "Not classed", "Heads or tails");
        assertEquals("Heads or tails", App.text(detail, R.id.tv_nom));
        ListView values = (ListView) detail.findViewById(R.id.lv_content_values);
        // The list rows are read only after App.idle has run the pending work, so getChildAt finds
        // the two rows.
        App.idle();
        CompoundButton heads = (CompoundButton) values.getChildAt(0).findViewById(R.id.sw_enabled);
        CompoundButton tails = (CompoundButton) values.getChildAt(1).findViewById(R.id.sw_enabled);

        heads.performClick();
        Passerelle db = App.db();
        // The switch writes to the database at once: one of subject 5's two choices is still
        // enabled.
        assertEquals(1, db.selectNumberOfEnabledChoice(5));
        // Turning off the last enabled choice is refused. The count stays at 1, the switch shows
        // as on again and the info_disable_content toast appears.
        tails.performClick();
        App.idle();
        assertEquals(1, db.selectNumberOfEnabledChoice(5));
        assertTrue(tails.isChecked());
        assertEquals(detail.getString(R.string.info_disable_content), ShadowToast.getTextOfLatestToast());

        // the switches started the action mode, whose "enable all" turns them all on again
        detail.getWindow().getDecorView().findViewById(R.id.action_enable_all).performClick();
        App.idle();
        // After "enable all", both choices count as enabled again and the first switch is shown as
        // on.
        assertEquals(2, db.selectNumberOfEnabledChoice(5));
        assertTrue(((CompoundButton) values.getChildAt(0).findViewById(R.id.sw_enabled)).isChecked());
        db.close();
    }

    /**
     * A spin of subject 5 is recorded in its history. The detail is reached with a double tap on
     * the wheel, the history row shows the drawn result, and deleting the history after
     * confirmation leaves no row in the view or in the database.
     */
    @Test
    public void historyListsASpinsResultAndDeleteEmptiesIt() {
        App.prefs().edit().putInt("selected_subject", 5).commit();
        MainActivity main = App.startMain();
        ResultActivity result = MainTest.spin(main);
        String drawn = App.text(result, R.id.tv_result);
        // Leaving the result screen through its default button brings the main screen back before
        // the wheel is tapped.
        MainTest.leaveResult(main, result, R.id.btn_default);

        // a double tap on the wheel opens the subject's detail
        View wheel = main.findViewById(R.id.wv_wheel);
        // Two downs at the same point, 120 ms apart, fall inside the platform's default double-tap
        // timeout. No up follows the second down, so the detail opens on that down.
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t + 120, t + 120, MotionEvent.ACTION_DOWN, 50, 50, 0));
        SubjectSelectActivity detail = App.start(main, SubjectSelectActivity.class);
        assertEquals("Heads or tails", App.text(detail, R.id.tv_nom));

        shadowOf(detail).clickMenuItem(R.id.action_history);
        HistoryActivity history = App.start(detail, HistoryActivity.class);
        ListView rows = (ListView) history.findViewById(R.id.lv_list);
        assertEquals(1, rows.getAdapter().getCount());
        // The first row is built directly from the adapter: text1 holds the drawn result and text2
        // a non-empty second line.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(drawn, ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertFalse(((TextView) row.findViewById(android.R.id.text2)).getText().toString().isEmpty());

        shadowOf(history).clickMenuItem(R.id.action_delete_history);
        // The history is deleted only after confirmation. The adapter then reports no row and the
        // database holds no history for subject 5.
        App.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rows.getAdapter().getCount());
        Passerelle db = App.db();
        assertEquals(0, db.selectNumberOfHistory(5));
        db.close();
    }

    /**
     * Groups come in a fixed order, with "Not classed" first and Favourites second. Marking "Which
     * dessert?" as a favourite puts it in Favourites beside the seeded favourite "What to eat?".
     */
    @Test
    public void favouriteGoesToTheFavouritesGroup() {
        SubjectListActivity activity = openList();
        ExpandableListView list = list(activity);
        assertEquals(Arrays.asList("Not classed", "Favourites", "Everyday life", "Food", "Games", "Leisure"),
                new java.util.ArrayList<String>(App.groups(list).keySet()));
        int food = App.group(list, "Food");
        // The context menu is driven directly with a packed child position built from the Food
        // group index and the subject's place in it, so no long press is needed.
        activity.onContextItemSelected(App.contextItem(R.id.menu_favorite, new ExpandableListView.ExpandableListContextMenuInfo(null,
                ExpandableListView.getPackedPositionForChild(food, App.groups(list).get("Food").indexOf("Which dessert?")), 0)));

        SubjectListActivity restarted = App.start(activity, SubjectListActivity.class);
        assertEquals(Arrays.asList("What to eat?", "Which dessert?"), App.groups(list(restarted)).get("Favourites"));
        // On the new list, Favourites (group 1) is expanded. After App.idle, the list has child
        // views laid out.
        assertTrue(list(restarted).isGroupExpanded(1));
        App.idle();
        assertTrue(list(restarted).getChildCount() > 0);
    }

    /**
     * Renaming a category keeps it at the same group index. Deleting it asks first and then
     * removes the category and its subject 4, leaving six subjects.
     */
    @Test
    public void categoryIsRenamedAndItsDeletionAsksFirst() {
        SubjectListActivity activity = openList();
        ExpandableListView list = list(activity);
        int games = App.group(list, "Games");
        activity.onContextItemSelected(App.contextItem(R.id.menu_edit, new ExpandableListView.ExpandableListContextMenuInfo(null,
                ExpandableListView.getPackedPositionForGroup(games), 0)));
        // The rename dialog's custom view is the EditText itself, so its text becomes the new
        // name.
        android.app.AlertDialog rename = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(rename).getView()).setText("Board games");
        App.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(games, App.group(list, "Board games"));

        activity.onContextItemSelected(App.contextItem(R.id.menu_delete, new ExpandableListView.ExpandableListContextMenuInfo(null,
                ExpandableListView.getPackedPositionForGroup(games), 0)));
        Passerelle db = App.db();
        // Before the confirmation nothing has been deleted: category 3 is Games, stored under its
        // new name.
        assertEquals("Board games", db.selectCategorie(3).getNom());
        App.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // After the positive button, category 3 and subject 4 can no longer be found, and six
        // subjects remain.
        assertNull(db.selectCategorie(3));
        assertNull(db.selectSujet(4, false));
        assertEquals(6, db.selectAllSujet().size());
        db.close();
    }

    /**
     * Typing "WH" in the search keeps only subjects whose name contains it, whatever the case, as
     * "What" and "Which" show. Groups with no match, such as "Not classed", leave the list, while
     * Favourites and Games are still there.
     */
    @Test
    public void quickSearchKeepsOnlyMatchingSubjects() {
        SubjectListActivity activity = openList();
        EditText search = (EditText) App.menu(activity).findItem(R.id.action_search).getActionView().findViewById(R.id.et_search);
        search.setText("WH");
        App.idle();
        Map<String, List<String>> groups = App.groups(list(activity));
        assertEquals(Arrays.asList("Favourites", "Everyday life", "Food", "Games", "Leisure"), new java.util.ArrayList<String>(groups.keySet()));
        assertEquals(Arrays.asList("What to eat?", "Which dessert?"), groups.get("Food"));
        assertEquals(Arrays.asList("What do we watch?", "What to do tonight?"), groups.get("Leisure"));
        assertNotNull(groups.get("Games"));
    }

    /**
     * A LinkDialog is built directly from the divided category and subject lists. The group count
     * is read before the "nothing" option is checked and the dialog is cancelled, and it must be
     * the same afterwards, so no second "Not classed" group is added.
     */
    @Test
    public void linkDialogKeepsOneNotClassedGroupWhenNothingIsCancelled() {
        MainActivity main = App.startMain();
        Passerelle db = App.db();
        LinkDialog link = new LinkDialog(main, CategorieSujets.divideList(main, db.selectAllCategorie(), db.selectAllSujet(), true), true);
        db.close();
        link.show();
        ExpandableListView subjects = (ExpandableListView) link.findViewById(R.id.elv_list);
        int groups = subjects.getExpandableListAdapter().getGroupCount();
        ((RadioGroup) link.findViewById(R.id.rg_link)).check(R.id.rb_link_nothing);
        App.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(groups, subjects.getExpandableListAdapter().getGroupCount());
    }
}
