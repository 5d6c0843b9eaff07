package me.zenlario.randomit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
