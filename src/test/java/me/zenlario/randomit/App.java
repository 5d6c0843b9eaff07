package me.zenlario.randomit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;
import me.zenlario.randomit.business.CategorieSujets;
import me.zenlario.randomit.business.Sujet;
import me.zenlario.randomit.db.Passerelle;
import me.zenlario.randomit.ui.MainActivity;

/**
 * What the tests share: the app's start behind its licence, and what its screens show.
 */
final class App {

    /**
     * Starts MainActivity as the launcher does and, the first time, accepts the licence in its
     * dialog, as the user does; returns the main screen, started again after the acceptance.
     */
    static MainActivity startMain() {
        // Read before setup, to know whether the licence dialog will appear.
        boolean accepted = prefs().getBoolean("eula_accepted", false);
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without an earlier acceptance, this first instance shows the licence dialog and is not
        // the screen to use.
        if (accepted) return first;
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Accepting starts MainActivity again; that started intent is built here.
        return start(first, MainActivity.class);
    }

    /** Builds the next activity that the given one started, skipping the guide's overlays. */
    static <T extends Activity> T start(Activity from, Class<T> type) {
        Intent intent;
        // Takes started intents in order until one matches, so the guide's overlays are passed
        // over; it throws once none is left.
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished activity's result back to the one that started it. */
    static void returnResult(Activity from, Activity to) {
        // The finished activity's own intent serves as the request, with its result code and data.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    static void clickDialog(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // The click's effects are posted to the main looper, so it is run until empty.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main thread, running what falls due, animations included. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * MainActivity times a spin by the wall clock, which Robolectric does not move: a result is
     * shown only for a spin that really lasted over 450 ms.
     */
    static void waitRealTime() {
        try {
            // 500 ms of real time, just over the 450 ms that a spin must last.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static Passerelle db() {
        // Returned open; the caller closes it.
        Passerelle passerelle = new Passerelle(RuntimeEnvironment.getApplication());
        passerelle.open();
        return passerelle;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The options menu, as the activity makes it. */
    static RoboMenu menu(Activity activity) {
        RoboMenu menu = new RoboMenu(activity);
        // Both calls, as the framework makes them, so items changed in onPrepareOptionsMenu are as
        // the user sees them.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** A context menu's item on the given list position. */
    static MenuItem contextItem(int id, final ContextMenu.ContextMenuInfo info) {
        // RoboMenuItem carries no menu info of its own, so the list position is supplied here.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    /** Taps a subject (a child) in an expandable list. */
    static void clickChild(ExpandableListView list, int group, int child) {
        // Expanded first, since a collapsed group's children have no flat position.
        list.expandGroup(group);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    /** The position of the named group in an expandable list. */
    static int group(ExpandableListView list, String name) {
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            if (((CategorieSujets) list.getExpandableListAdapter().getGroup(i)).getCategorie().getNom().equals(name)) return i;
        }
        // -1 when no group has that name.
        return -1;
    }

    /** The subjects' names in each group of an expandable list. */
    static Map<String, List<String>> groups(ExpandableListView list) {
        // Linked, so the groups keep the list's order.
        Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            List<String> names = new ArrayList<String>();
            for (Sujet s : ((CategorieSujets) list.getExpandableListAdapter().getGroup(i)).getListeSujet()) names.add(s.getNom());
            groups.put(((CategorieSujets) list.getExpandableListAdapter().getGroup(i)).getCategorie().getNom(), names);
        }
        return groups;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The items on the main screen's wheel. */
    static List<String> wheel(MainActivity main) {
        WheelView wheel = (WheelView) main.findViewById(R.id.wv_wheel);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < wheel.getViewAdapter().getItemsCount(); i++) {
            // Trimmed, as the wheel's item views may pad the text.
            items.add(((TextView) wheel.getViewAdapter().getItem(i, null, null)).getText().toString().trim());
        }
        return items;
    }
}
