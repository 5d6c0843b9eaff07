/*
 * Drives the group screens: creating, editing and deleting a group, refusing one without members,
 * filtering the list by name, and spinning a subject bound to a group or to a deleted one. Helpers
 * open the group list through the main screen's menu, type a name and members into the record
 * screen, and render a list row from the adapter. Any set-up a test needs up front is written
 * through Passerelle and preferences before the main screen starts; after a record screen saves,
 * App.returnResult hands back its result and App.start yields the list screen it leads to.
 */
package me.zenlario.randomit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.zenlario.randomit.business.Groupe;
import me.zenlario.randomit.business.Membre;
import me.zenlario.randomit.business.Sujet;
import me.zenlario.randomit.db.Passerelle;
import me.zenlario.randomit.ui.MainActivity;
import me.zenlario.randomit.ui.ResultActivity;
import me.zenlario.randomit.ui.adapter.GroupAdapter;
import me.zenlario.randomit.ui.group.GroupListActivity;
import me.zenlario.randomit.ui.group.GroupRecordActivity;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    /** Every test begins behind the licence, accepted on the first start. */
    @Before
    public void acceptLicence() {
        App.startMain();
    }

    static GroupListActivity openGroups() {
        MainActivity main = App.startMain();
        // The menu click starts the list screen from main, and App.start then returns it.
        shadowOf(main).clickMenuItem(R.id.action_groups);
        return App.start(main, GroupListActivity.class);
    }

    static LinearLayout rows(GroupRecordActivity record) {
        return (LinearLayout) record.findViewById(R.id.ll_content_value);
    }

    /** Types the members one row at a time, adding a row after each. */
    static void type(GroupRecordActivity record, String name, String... members) {
        ((EditText) record.findViewById(R.id.et_name)).setText(name);
        for (String m : members) {
            // Each member goes into the last row, whose add button appends a fresh one, so n
            // members leave n + 1 rows with the last one empty; with no members only the name is
            // typed.
            View row = rows(record).getChildAt(rows(record).getChildCount() - 1);
            ((EditText) row.findViewById(R.id.et_choice)).setText(m);
            row.findViewById(R.id.ibtn_content_add).performClick();
        }
    }

    static View row(GroupListActivity list, int position) {
        ListView groups = (ListView) list.findViewById(R.id.lv_list);
        // The row is built outside the ListView with no recycled view; the same View is later
        // passed to performItemClick, so the changes the click makes are read from it.
        return groups.getAdapter().getView(position, null, groups);
    }

    @Test
    public void groupIsMadeThenEditedThenDeleted() {
        GroupListActivity list = openGroups();
        shadowOf(list).clickMenuItem(R.id.action_add);
        GroupRecordActivity record = App.start(list, GroupRecordActivity.class);
        type(record, "Family", "Ann", "Bob", "Cid");
        shadowOf(record).clickMenuItem(R.id.action_save);
        App.returnResult(record, list);

        list = App.start(list, GroupListActivity.class);
        View row = row(list, 0);
        assertEquals("Family", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // The short form joins the names with a comma and a space.
        assertEquals("Ann, Bob, Cid", ((TextView) row.findViewById(R.id.tv_members_short)).getText().toString());
        // a tap shows the long form
        ListView groups = (ListView) list.findViewById(R.id.lv_list);
        groups.performItemClick(row, 0, 0);
        assertEquals(View.GONE, row.findViewById(R.id.tv_members_short).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_members_long).getVisibility());
        // With three members the left column holds the first and the third, each as a bullet line
        // ending in a newline.
        assertEquals("\u2022 Ann\n\u2022 Cid\n", ((TextView) row.findViewById(R.id.tv_members_left)).getText().toString());

        // edit: Bob's row is deleted
        list.onContextItemSelected(App.contextItem(R.id.menu_edit, new AdapterView.AdapterContextMenuInfo(row, 0, 0)));
        // The edit item was given the row at position 0, so the record opens on Family.
        record = App.start(list, GroupRecordActivity.class);
        assertEquals("Family", App.text(record, R.id.et_name));
        // Three members plus the empty row kept for the next entry.
        assertEquals(4, rows(record).getChildCount());
        // Row 1 is Bob's.
        rows(record).getChildAt(1).findViewById(R.id.ibtn_content_delete).performClick();
        shadowOf(record).clickMenuItem(R.id.action_save);
        App.returnResult(record, list);
        list = App.start(list, GroupListActivity.class);
        assertEquals("Ann, Cid", ((TextView) row(list, 0).findViewById(R.id.tv_members_short)).getText().toString());

        Passerelle db = App.db();
        int id = db.selectAllGroupe().get(0).getId();
        assertEquals(2, db.selectAllMembreGroupe(id).size());
        // The asserts follow at once, so the delete takes effect with no further click, and the
        // members go with it.
        list.onContextItemSelected(App.contextItem(R.id.menu_delete, new AdapterView.AdapterContextMenuInfo(row, 0, 0)));
        assertTrue(db.selectAllGroupe().isEmpty());
        assertTrue(db.selectAllMembreGroupe(id).isEmpty());
        db.close();
    }

    @Test
    public void groupWithoutMembersIsNotSaved() {
        GroupListActivity list = openGroups();
        shadowOf(list).clickMenuItem(R.id.action_add);
        GroupRecordActivity record = App.start(list, GroupRecordActivity.class);
        type(record, "Nobody");
        shadowOf(record).clickMenuItem(R.id.action_save);
        // With only the empty row, save is refused: the screen stays open and shows the
        // info_save_content toast.
        assertFalse(record.isFinishing());
        assertEquals(record.getString(R.string.info_save_content), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quickSearchFiltersGroupsByName() {
        Passerelle db = App.db();
        DataTest.group(db, "Family", "Ann");
        DataTest.group(db, "Team", "Bob");
        db.close();
        GroupListActivity list = openGroups();
        EditText search = (EditText) App.menu(list).findItem(R.id.action_search).getActionView().findViewById(R.id.et_search);
        // "te" matches Team but not Family, so the match ignores case; App.idle lets the filter
        // run before the count is read.
        search.setText("te");
        App.idle();
        ListView groups = (ListView) list.findViewById(R.id.lv_list);
        assertEquals(1, groups.getAdapter().getCount());
        assertEquals("Team", ((Groupe) groups.getAdapter().getItem(0)).getNom());
    }

    @Test
    public void subjectOnAGroupSpinsAmongItsEnabledMembers() {
        Passerelle db = App.db();
        Groupe team = DataTest.group(db, "Team", "Ann", "Bob", "Cid");
        Sujet who = new Sujet(0, "Who starts?", true, "me", 0);
        who.setIdGroupe(team.getId());
        // Disabling is switched on, and Bob, member 1, is disabled for this subject, so the wheel
        // holds Ann and Cid.
        who.setAvecDesactivation(true);
        db.insertSujet(who, false, false);
        db.insertDisabledMember(who.getId(), team.getId(), team.getMembres().get(1).getId());
        db.close();
        // The main screen opens on the subject stored here.
        App.prefs().edit().putInt("selected_subject", who.getId()).commit();

        MainActivity main = App.startMain();
        assertEquals("Who starts?", App.text(main, R.id.tv_subject));
        assertEquals(Arrays.asList("Ann", "Cid"), App.wheel(main));
        ResultActivity result = MainTest.spin(main);
        String drawn = App.text(result, R.id.tv_result);
        assertTrue(drawn, Arrays.asList("Ann", "Cid").contains(drawn));

        // the member drawn is switched off; the last one left resets them all
        db = App.db();
        List<String> enabled = new ArrayList<String>();
        ArrayList<Membre> members = db.selectAllMembreGroupe(team.getId());
        // Marks each member enabled or not from the rows stored for this subject and group.
        db.selectAndModifyListEnable(who.getId(), team.getId(), members);
        for (Membre m : members) if (m.isEnabled()) enabled.add(m.getNom());
        assertEquals(1, enabled.size());
        assertFalse(enabled.contains(drawn));
        MainTest.leaveResult(main, result, R.id.btn_default);
        // Back on main, the wheel reloads and shows only the one member still enabled.
        assertEquals(enabled, App.wheel(main));

        result = MainTest.spin(main);
        assertEquals(enabled.get(0), App.text(result, R.id.tv_result));
        // That draw took the last enabled member, so all three are enabled again: 3 members, Bob
        // off at the start, one more off after the first draw, then the reset.
        assertEquals(3, db.selectNumberOfEnabledChoice(who.getId(), team.getId()));
        db.close();
    }

    @Test
    public void subjectOnADeletedGroupSpinsThePlaceholder() {
        Passerelle db = App.db();
        Groupe team = DataTest.group(db, "Team", "Ann");
        Sujet who = new Sujet(0, "Who starts?", true, "me", 0);
        who.setIdGroupe(team.getId());
        db.insertSujet(who, false, false);
        // Deleting the group leaves the subject with group 0, and its spin draws the
        // choice_default placeholder.
        db.deleteGroupe(team.getId());
        db.close();
        App.prefs().edit().putInt("selected_subject", who.getId()).commit();

        MainActivity main = App.startMain();
        ResultActivity result = MainTest.spin(main);
        assertEquals(main.getString(R.string.choice_default), App.text(result, R.id.tv_result));
    }

    @Test
    public void longFormRowsShowTheMembersBothWays() {
        Passerelle db = App.db();
        DataTest.group(db, "Family", "Ann", "Bob");
        DataTest.group(db, "Team", "Cid");
        // With false as the third argument, rows start in long form, as the next assert shows.
        GroupAdapter adapter = new GroupAdapter(App.startMain(), db.selectAllGroupe(), false);
        db.close();
        View row = adapter.getView(0, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_members_long).getVisibility());
        TextView tvShort = (TextView) row.findViewById(R.id.tv_members_short);
        // Toggling switches the row to the short form, filled with Ann and Bob.
        adapter.toggleMembers(tvShort, (LinearLayout) row.findViewById(R.id.ll_members_long));
        assertEquals("Ann, Bob", tvShort.getText().toString());

        // the toggled row, reused for the next group, takes the long form again
        adapter.getView(1, row, null);
        // getView reapplies the long form to the recycled row rather than keeping its toggled
        // state.
        assertEquals(View.GONE, tvShort.getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_members_long).getVisibility());
    }
}
