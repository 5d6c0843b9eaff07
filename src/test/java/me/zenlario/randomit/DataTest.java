/*
 * Checks the Passerelle database layer: the data stored on first start, an import whose subjects
 * file has blank lines, history pruning, disabled choices and members kept per subject, and which
 * deletes cascade and which only clear a link. Most tests take a Passerelle from App.db(), act on
 * it and close it; one builds its own over a context serving an altered subjects file. Each test
 * runs after the main screen has been started once, and the group helper is shared with GroupTest.
 */
package me.zenlario.randomit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Resources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import me.zenlario.randomit.business.Categorie;
import me.zenlario.randomit.business.Choix;
import me.zenlario.randomit.business.Groupe;
import me.zenlario.randomit.business.Historique;
import me.zenlario.randomit.business.Membre;
import me.zenlario.randomit.business.Sujet;
import me.zenlario.randomit.db.Passerelle;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    /** Every test begins behind the licence, accepted on the first start. */
    @Before
    public void acceptLicence() {
        App.startMain();
    }

    @Test
    public void firstStartImportsTheShippedData() {
        Passerelle db = App.db();

        List<String> categories = new ArrayList<String>();
        // Each category is flattened to its id and name so both are checked at once; the expected
        // order follows the names, not the ids 4, 1, 3, 2.
        for (Categorie c : db.selectAllCategorie()) categories.add(c.getId() + " " + c.getNom());
        assertEquals(Arrays.asList("4 Everyday life", "1 Food", "3 Games", "2 Leisure"), categories);
        assertEquals(8, db.selectAllSujet().size());

        // Passing true loads the choices read through getChoix; the calls with false below read
        // only the subject's own fields.
        Sujet eat = db.selectSujet(1, true);
        assertEquals("What to eat?", eat.getNom());
        assertEquals(1, eat.getIdCategorie());
        assertTrue(eat.isFavori());
        assertFalse(eat.isAvecGroupe());
        Choix sweet = eat.getChoix().get(2);
        assertEquals("Something sweet", sweet.getNom());
        assertEquals("Then pick a dessert.", sweet.getMore());
        // A choice leads on to a subject or to a category, with 0 in the other field: this one
        // leads to subject 2, and the game choice below leads to category 3.
        assertEquals(2, sweet.getIdSujetSuivant());
        assertEquals(0, sweet.getIdCategorieSuivante());

        Choix game = db.selectSujet(3, true).getChoix().get(1);
        assertEquals("Play a game", game.getNom());
        assertEquals(3, game.getIdCategorieSuivante());
        assertEquals(0, game.getIdSujetSuivant());
        assertEquals(0, db.selectSujet(5, false).getIdCategorie());
        assertFalse(db.selectSujet(2, false).isFavori());
        db.close();

        SharedPreferences prefs = App.prefs();
        // The setup list is stored as a count plus one indexed key per entry, here subjects 7 and
        // 8, which SettingsTest walks through.
        assertEquals(2, prefs.getInt("setup_size", 0));
        assertEquals(7, prefs.getInt("setup_id_0", 0));
        assertEquals(8, prefs.getInt("setup_id_1", 0));
    }

    @Test
    public void blankLinesInTheSubjectsFileAreSkipped() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // A start-of-input delimiter makes next() return the whole file, and ISO-8859-1 maps each
        // byte to one char and back, so the bytes come out unchanged.
        String shipped = new Scanner(app.getResources().openRawResource(R.raw.subjects), "ISO-8859-1").useDelimiter("\\A").next();
        // Puts an empty line before every line that starts with 0;5; and adds one more line end at
        // the close.
        final byte[] blank = (shipped.replace("\n0;5;", "\n\n0;5;") + "\n").getBytes("ISO-8859-1");
        final Resources res = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return id == R.raw.subjects ? new ByteArrayInputStream(blank) : app.getResources().openRawResource(id);
            }
        };
        // Removing the database left by @Before makes the open below build it again from the
        // altered file.
        app.deleteDatabase("RandomIt.db");
        Passerelle db = new Passerelle(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return res;
            }
        });
        db.open();
        assertEquals(8, db.selectAllSujet().size());
        db.close();
    }

    @Test
    public void historyPruningKeepsTheOldestAndZeroDeletesAll() {
        Passerelle db = App.db();
        // dates whose text would sort wrongly if the fields were not fixed width, year first
        Date[] dates = {date(2025, 11, 31, 9), date(2026, 0, 5, 9), date(2026, 0, 5, 10), date(2026, 9, 1, 8), date(2026, 10, 2, 23)};
        // Rows go in newest first, so the oldest-first order read back comes from the dates, not
        // from the insertion order.
        for (int i = dates.length - 1; i >= 0; i--) db.insertHistorique(3, dates[i], "r" + i);
        List<Historique> all = db.selectAllHistorique(3);
        assertEquals(5, all.size());
        assertEquals("r0", all.get(0).getNom());
        assertEquals(dates[0], all.get(0).getDate());
        assertEquals("r4", all.get(4).getNom());

        // the cut-off is the n-th oldest, so n - 1 stay: with the next result, n
        db.deleteHistorique(3, 3);
        List<Historique> kept = db.selectAllHistorique(3);
        // Five rows and n = 3 leave 3 - 1 = 2; r1 in second place means the two oldest, r0 and r1,
        // remain.
        assertEquals(2, kept.size());
        assertEquals("r1", kept.get(1).getNom());
        // keeping more than there are deletes nothing
        assertEquals(0, db.deleteHistorique(3, 5));
        assertEquals(2, db.selectNumberOfHistory(3));

        db.insertHistorique(4, dates[0], "other");
        db.deleteHistorique(3, 0);
        assertEquals(0, db.selectNumberOfHistory(3));
        assertEquals(1, db.selectNumberOfHistory(4));
        db.close();
    }

    @Test
    public void disabledChoicesAndMembersCountPerSubject() {
        Passerelle db = App.db();
        ArrayList<Choix> choix = db.selectAllChoix(2);
        db.insertDisabledChoice(2, choix.get(1).getId());
        // Subject 2 has four choices, as the count after deleteAllDisabledChoices shows, so one
        // disabled leaves 3; subject 4 still counts 4 because disabled rows are keyed by subject.
        assertEquals(3, db.selectNumberOfEnabledChoice(2));
        assertEquals(4, db.selectNumberOfEnabledChoice(4));
        // Sets the enabled flag of each choice in the passed list from the stored rows.
        db.selectAndModifyListEnable(2, choix);
        assertTrue(choix.get(0).isEnabled());
        assertFalse(choix.get(1).isEnabled());
        db.deleteAllDisabledChoices(2);
        assertEquals(4, db.selectNumberOfEnabledChoice(2));

        Groupe team = group(db, "Team", "Ann", "Bob", "Cid");
        ArrayList<Membre> members = team.getMembres();
        db.insertDisabledMember(1, team.getId(), members.get(0).getId());
        assertEquals(2, db.selectNumberOfEnabledChoice(1, team.getId()));
        // the same member stays enabled for another subject
        assertEquals(3, db.selectNumberOfEnabledChoice(2, team.getId()));
        db.selectAndModifyListEnable(1, team.getId(), members);
        assertFalse(members.get(0).isEnabled());
        assertTrue(members.get(1).isEnabled());
        db.close();
    }

    @Test
    public void deletesCascadeOrClearTheLinkAsDeclared() {
        Passerelle db = App.db();
        Groupe team = group(db, "Team", "Ann", "Bob");
        Sujet who = new Sujet(0, "Who?", true, "me", 2);
        who.setIdGroupe(team.getId());
        db.insertSujet(who, false, false);
        db.insertDisabledMember(who.getId(), team.getId(), team.getMembres().get(0).getId());

        // The members go with the group, but the subject stays, with its group set back to 0.
        db.deleteGroupe(team.getId());
        assertTrue(db.selectAllMembreGroupe(team.getId()).isEmpty());
        assertEquals(0, db.selectSujet(who.getId(), false).getIdGroupe());

        db.deleteCategorie(db.selectCategorie(1));
        assertNull(db.selectCategorie(1));
        assertEquals(0, db.selectSujet(1, false).getIdCategorie());

        // a subject takes its choices with it, and links to it are cleared
        db.deleteSujet(2);
        assertTrue(db.selectAllChoix(2).isEmpty());
        assertEquals(0, db.selectSujet(1, true).getChoix().get(2).getIdSujetSuivant());
        db.close();
    }

    /**
     * Members go in with id 0, and the group is re-read by the id that insertGroupe assigned, so
     * the result carries the stored member ids that the disable calls need.
     */
    static Groupe group(Passerelle db, String name, String... members) {
        Groupe g = new Groupe(0, name);
        for (String m : members) g.getMembres().add(new Membre(0, m));
        db.insertGroupe(g, false);
        return db.selectGroupe(g.getId());
    }

    private static Date date(int year, int month, int day, int hour) {
        // clear() zeroes every field, seconds and milliseconds too, so equal arguments give equal
        // Dates, as the exact compare of dates[0] needs.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, 0);
        return c.getTime();
    }
}
