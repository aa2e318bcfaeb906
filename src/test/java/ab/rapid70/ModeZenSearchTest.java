/*
 * Robolectric tests for Zen and Search modes, both run as ModeZenActivity because Search's class
 * is a subclass of it. fromCard() opens the mode picker with the TEAL colours, presses play on a
 * card (page 3 is Zen, page 4 is Search), stops the picker and returns the intent it started.
 * start() then builds whatever class that intent names. target() picks the number to tap in either
 * mode, and end() reads the time text of a GameEndActivity built from the game's next started
 * intent. picker keeps the last picker, which one test brings back to check its record text.
 */
package ab.rapid70;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ModeZenSearchTest {
    /**
     * Colour resource ids passed as "colorList"; the gamemode test expects the same list on the
     * started game.
     */
    private static final ArrayList<Integer> TEAL =
            new ArrayList<>(Arrays.asList(R.color.teal, R.color.teal_dark, R.color.yellow_dark));

    /**
     * Rebuilt by every fromCard() call.
     */
    private ActivityController<GameModeActivity> picker;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Three tutorials seen for both modes, so no tutorial dialog appears unless a test lowers
        // the count.
        prefs().edit().putInt("tut_mode_zen", 3).putInt("tut_mode_search", 3).commit();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private Intent fromCard(int page) {
        picker = Robolectric.buildActivity(GameModeActivity.class, new Intent().putExtra("colorList", TEAL)).setup();
        picker.get().adapter.getCard(page).findViewById(R.id.btnModePlay).performClick();
        // getNextStartedActivity removes and returns the intent the card's play button started.
        picker.pause().stop();
        return shadowOf(picker.get()).getNextStartedActivity();
    }

    private static ModeZenActivity start(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the intent names a class that is not
        // ModeZenActivity or a subclass of it.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(ModeZenActivity.class), intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(ModeZenActivity game, int number) {
        TestSupport.tap((GridView) game.findViewById(R.id.gvMain), number);
    }

    /** The number to tap: the lowest left in Zen, the one shown in Search. */
    private static int target(ModeZenActivity game, int lowest) {
        // Search shows the number to find in its score view, so the lowest argument is ignored
        // there.
        return game instanceof ModeSearchActivity ? Integer.parseInt(text(game, R.id.tvScore)) : lowest;
    }

    private static String end(ModeZenActivity game) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        return text(Robolectric.buildActivity(GameEndActivity.class, intent).setup().get(), R.id.go_time);
    }

    /** Job: the gamemode extra starts Zen/Search as cards 3/4 do. */
    @Test
    public void modesStartFromGamemodeExtra() throws Exception {
        // With this theme stored, the started game must still receive TEAL as its colour list.
        prefs().edit().putInt("theme", 9).commit();
        // The names are passed exactly as sent in the extra, and the confirm dialog is expected to
        // show them unchanged.
        String[] names = {"Zen", "search"};
        for (int i = 0; i < 2; i++) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    new Intent().putExtra("gamemode", names[i])).setup().get();
            TestSupport.realTime(2400);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Play " + names[i] + " Mode?", ((TextView) dialog.findViewById(android.R.id.message)).getText());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestSupport.idle(0);
            Intent intent = shadowOf(main).getNextStartedActivity();
            // The extra must start the same activity as pressing play on card 3 or card 4.
            assertEquals(fromCard(3 + i).getComponent(), intent.getComponent());
            assertEquals(TEAL, intent.getIntegerArrayListExtra("colorList"));
        }
    }

    /** Job: a full game's time shows, is stored as best and shows on its card. */
    @Test
    public void fullGameTimeBecomesBestOnCard() throws Exception {
        for (int i = 0; i < 2; i++) {
            Intent intent = fromCard(3 + i);
            // begin is taken before start(), so taken includes setup as well as the 70 waits of
            // 100 ms.
            long begin = SystemClock.elapsedRealtime();
            ModeZenActivity game = start(intent);
            for (int number = 1; number <= 70; number++) {
                TestSupport.idle(100);
                tap(game, target(game, number));
            }
            long taken = SystemClock.elapsedRealtime() - begin;
            // Example: 7000 ms formats as "0:07.000" (0 minutes, 07 seconds, 000 milliseconds).
            String time = String.format("%d:%02d.%03d", taken / 60000, taken / 1000 % 60, taken % 1000);
            // Both lines show the same time, because with no earlier record this game's time is
            // also the best.
            assertEquals(" " + time + "\n " + time, end(game));
            assertEquals(taken, prefs().getLong(i == 0 ? "zen_time" : "search_time", 0));
            // Bringing the picker back to the front is what refreshes its cards' record text.
            picker.restart().start().resume();
            TestSupport.idle(100);
            TextView records = picker.get().adapter.getCard(3 + i).findViewById(R.id.tvModeRecords);
            assertEquals("Best Time: " + time, records.getText().toString());
        }
    }

    /** Job: a wrong tap stops the clock and ends with no time 2 s later; re-taps do nothing but restart the click. */
    @Test
    public void wrongTapEndsWithNoTime() throws Exception {
        prefs().edit().putLong("search_time", 65000).commit();
        // Zen has no stored best. Search has 65000 ms stored, which shows as "1:05.000" on the
        // second line.
        String[] ends = {" None \n None", " None\n 1:05.000"};
        for (int i = 0; i < 2; i++) {
            ModeZenActivity game = start(fromCard(3 + i));
            int first = target(game, 1);
            // ASSERT fails the test on any call that is invalid in the player's state, so the
            // re-tap must leave the click player usable.
            shadowOf(game.clickSound).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            tap(game, first);
            // A second tap on an already cleared number must not count as wrong.
            tap(game, first);
            TestSupport.idle(1500);
            String shown = text(game, R.id.tvTimer);
            int wrong = 1;
            // Finds the lowest number that is neither the first target nor the next one; in Zen
            // this is 3.
            while (wrong == first || wrong == target(game, 2)) {
                wrong++;
            }
            tap(game, wrong);
            // After 1900 ms the clock text is unchanged and no end screen has started; the last
            // 100 ms completes the 2 s.
            TestSupport.idle(1900);
            assertEquals(shown, text(game, R.id.tvTimer));
            assertNull(shadowOf(game).getNextStartedActivity());
            TestSupport.idle(100);
            assertEquals(ends[i], end(game));
        }
        // A failed Zen game stores no time, and Search keeps its earlier best.
        assertTrue(!prefs().contains("zen_time"));
        assertEquals(65000, prefs().getLong("search_time", 0));
    }

    /** Rule: the tutorial shows in the first three games; the clock waits for it. */
    @Test
    public void tutorialShowsForFirstThreeGames() throws Exception {
        // Two tutorials seen, so this game still shows one.
        prefs().edit().putInt("tut_mode_zen", 2).commit();
        ModeZenActivity game = start(fromCard(3));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TestSupport.idle(1000);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(500);
        // The pattern only matches 00 seconds and 10–99 hundredths, so after 500 ms of play the
        // 1000 ms spent behind the dialog was not counted.
        assertTrue(text(game, R.id.tvTimer).matches("00:[1-9]\\d "));
        tap(game, 1);
        // The count has now reached three, so the next game opens no new dialog.
        start(fromCard(3));
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
