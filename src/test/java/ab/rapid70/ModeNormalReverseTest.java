/*
 * Robolectric tests that drive the Normal and Reverse mode activities through their 70-number
 * grid, using simulated time only. start() seeds the tutorial counters, launches the chosen
 * activity with the THEME colour list, waits until the continue card has a click listener and lets
 * 100 ms of play pass, and every timing in the tests counts from that point. Helpers tap cells by
 * number, read the score and the "ss:hh" clock as text, and compare background colours with
 * resolved colour resources. ended() checks the hand-off to GameEndActivity. ctl holds the
 * controller of the last started activity, which watchVideo() and the per-game teardown use.
 */
package ab.rapid70;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ModeNormalReverseTest {

    /**
     * Colour resource ids sent as the "colorList" extra; ended() expects the same list, in the
     * same order, on the end screen's intent.
     */
    private static final ArrayList<Integer> THEME = new ArrayList<>(Arrays.asList(R.color.green, R.color.green_dark, R.color.yellow_dark));
    /**
     * Every start() replaces this, so when a test starts two activities only the later one can be
     * paused, resumed or destroyed through it.
     */
    private ActivityController<? extends Activity> ctl;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The host's looping player doubles its events each loop: keep loops long.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Frames do not run on their own, so layout and frame callbacks wait until the test
        // advances the clock.
        ShadowChoreographer.setPaused(true);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private <T extends Activity> T start(Class<T> type, int tutorialsSeen) throws Exception {
        // A negative count leaves the stored counters alone, so the next start reads whatever the
        // activity stored itself. Both mode keys get the same value, so either activity class sees
        // it. commit() writes synchronously, before onCreate reads the counters.
        if (tutorialsSeen >= 0) {
            prefs().edit().putInt("tut_mode_normal", tutorialsSeen).putInt("tut_mode_reverse", tutorialsSeen).commit();
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("colorList", THEME);
        ActivityController<T> c = Robolectric.buildActivity(type, i).setup();
        ctl = c;
        T a = c.get();
        // The continue card receiving its listener marks the end of setup. run(100) then moves the
        // game 100 ms in, which is why later time checks allow about 100 ms of slack.
        TestSupport.await(() -> a.findViewById(R.id.cardView_continue).hasOnClickListeners());
        run(100);
        return a;
    }

    /** Lets time pass in steps: a pending layout holds timers back until the clock passes its frame. */
    private static void run(long ms) {
        // Each step is at most 10 ms: run(25) idles 10 ms, then 10 ms, then 5 ms.
        for (long t = 0; t < ms; t += 10) {
            TestSupport.idle(Math.min(10, ms - t));
        }
    }

    private GridView grid(Activity a) {
        return a.findViewById(R.id.gvMain);
    }

    /**
     * All the numbers are tapped before a single idle(0), so the taps in one call happen at the
     * same simulated instant; the tests build quick streaks this way.
     */
    private void tap(Activity a, int... numbers) {
        for (int n : numbers) {
            TestSupport.tap(grid(a), n);
        }
        TestSupport.idle(0);
    }

    private View cell(Activity a, int number) {
        GridView g = grid(a);
        // Searches by value rather than by position because rounds reshuffle the grid. The adapter
        // position is turned into a child index by subtracting the first visible position.
        for (int p = 0; p < g.getAdapter().getCount(); p++) {
            // Unboxing the Integer makes this a value comparison, not a reference comparison.
            if ((Integer) g.getAdapter().getItem(p) == number) {
                return g.getChildAt(p - g.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no cell " + number);
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private List<Object> items(Activity a) {
        List<Object> l = new ArrayList<>();
        // Snapshot of the adapter order. List.equals compares element by element, so two snapshots
        // differ once the items are reordered.
        for (int p = 0; p < grid(a).getAdapter().getCount(); p++) {
            l.add(grid(a).getAdapter().getItem(p));
        }
        return l;
    }

    /** The clock's "ss:hh " text in milliseconds. */
    private long clock(Activity a) {
        // Example: "58:90 " trims to "58:90" and splits into 58 and 90, giving 58*1000 + 90*10 =
        // 58900 ms; the second field is hundredths.
        String[] t = text(a, R.id.tvTimer).trim().split(":");
        return Long.parseLong(t[0]) * 1000 + Long.parseLong(t[1]) * 10;
    }

    private int color(View v) {
        // Throws ClassCastException if the background is not a ColorDrawable.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private int res(int color) {
        // Resolves a colour resource to the ARGB int that color() and getCurrentTextColor()
        // return, so the values can be compared directly.
        return RuntimeEnvironment.getApplication().getColor(color);
    }

    private Intent ended(Activity a) {
        // idle(0) first lets a queued start of the end screen happen. getNextStartedActivity
        // removes the intent it returns, so later calls see only newer starts.
        TestSupport.idle(0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(GameEndActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals(THEME, i.getIntegerArrayListExtra("colorList"));
        return i;
    }

    private void watchVideo(Activity a) {
        // Continue is clicked, followed by the pause and resume cycle that leaving the screen and
        // coming back would cause. The 100 ms that run() then lets pass is why resumed clocks are
        // checked with slack.
        a.findViewById(R.id.cardView_continue).performClick();
        ctl.pause().resume();
        run(100);
    }

    /** Normal: correct taps flip their cells grey, hide the number and count; a cleared cell tapped again does nothing. */
    @Test
    public void normalCorrectTapsFlipCellsAndCount() throws Exception {
        // Three tutorials already seen, so no tutorial dialog blocks play.
        ModeNormalActivity a = start(ModeNormalActivity.class, 3);
        tap(a, 1, 2);
        for (int n : new int[]{1, 2}) {
            assertEquals(res(R.color.greyCell), color(cell(a, n)));
            assertEquals(View.INVISIBLE, cell(a, n).findViewById(R.id.tvSingleItem).getVisibility());
        }
        assertEquals("2", text(a, R.id.tvScore));
        // 1 is already cleared. Re-tapping it and waiting past any freeze must leave the score at
        // 2 and the grid enabled, so the tap does not count as wrong.
        tap(a, 1);
        run(3000);
        assertEquals("2", text(a, R.id.tvScore));
        assertTrue(grid(a).isEnabled());
        tap(a, 3);
        assertEquals("3", text(a, R.id.tvScore));
    }

    /** Normal: three quick correct taps freeze the clock for 3 s, then it goes on from where it stopped. */
    @Test
    public void normalThreeQuickTapsFreezeClock() throws Exception {
        ModeNormalActivity a = start(ModeNormalActivity.class, 3);
        // Moving 1 s in makes the clock differ from its starting value, so a stopped clock can be
        // seen.
        run(1000);
        tap(a, 1, 2, 3);
        long frozen = clock(a);
        TextView timer = a.findViewById(R.id.tvTimer);
        assertEquals(res(R.color.yellow_dark), timer.getCurrentTextColor());
        // 2950 ms stays inside the 3 s freeze. The further 500 ms ends at 3450 ms, so the clock
        // has run again by at most 450 ms, within the 1000 ms bound checked next.
        run(2950);
        assertEquals(frozen, clock(a));
        run(500);
        assertTrue(clock(a) < frozen && clock(a) > frozen - 1000);
        assertEquals(0xFF000000, timer.getCurrentTextColor());
    }

    /** Normal: 70 starts a new shuffled round, the score goes on (71 is round 2's 1) and the end screen gets the time of the round. */
    @Test
    public void normalSeventyStartsNewRound() throws Exception {
        ModeNormalActivity a = start(ModeNormalActivity.class, 3);
        // start() already used 100 ms, so the round runs about 5100 ms before the taps, which take
        // no simulated time; hence send_time is checked within 150 ms of 5000.
        run(5000);
        List<Object> order = items(a);
        for (int n = 1; n <= 70; n++) {
            tap(a, n);
        }
        assertEquals("70", text(a, R.id.tvScore));
        assertFalse(order.equals(items(a)));
        // The next round's numbers are expected to be visible 20 ms later.
        run(20);
        assertEquals(View.VISIBLE, cell(a, 1).findViewById(R.id.tvSingleItem).getVisibility());
        tap(a, 1);
        assertEquals("71", text(a, R.id.tvScore));
        // 3 is wrong here because round 2 expects 2 next; play ends after the 2.5 s wait.
        tap(a, 3);
        run(2500);
        Intent end = ended(a);
        assertEquals(71, end.getIntExtra("send_score", -1));
        assertEquals(5000, end.getLongExtra("send_time", -1), 150);
        assertEquals("Normal", end.getStringExtra("send_mode"));
    }

    /** Normal: a wrong higher tap ends play; the video continue resumes with the time that was left, once per game. */
    @Test
    public void normalWrongTapContinuesOnceAfterVideo() throws Exception {
        ModeNormalActivity a = start(ModeNormalActivity.class, 3);
        // 20 s in leaves about 39.9 s, inside the 10–50 s window where a continue is offered.
        run(20000);
        tap(a, 1, 5);
        // The time left is read straight after the wrong tap; the continue must resume from this
        // value.
        long left = clock(a);
        assertEquals(res(R.color.redColor), color(cell(a, 5)));
        assertFalse(grid(a).isEnabled());
        run(2500);
        assertEquals(View.VISIBLE, a.findViewById(R.id.screen_dialog_end).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.rlGameMain).getVisibility());
        assertEquals(a.getString(R.string.continuePlaying), text(a, R.id.tv_game_end_msg));
        // After the wait, the red cell shows THEME's first colour again.
        assertEquals(res(R.color.green), color(cell(a, 5)));
        // Exit appears only 2 s after the continue screen, and no activity is started before then.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.cardView_exit).getVisibility());
        run(2000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.cardView_exit).getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());
        watchVideo(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlGameMain).getVisibility());
        assertTrue(grid(a).isEnabled());
        assertTrue(cell(a, 5).isEnabled());
        // The 300 ms slack covers the 100 ms of play in watchVideo.
        assertTrue(clock(a) <= left && clock(a) > left - 300);
        // 5 was the wrong tap, and 2 is still the next number expected.
        tap(a, 2);
        assertEquals("2", text(a, R.id.tvScore));
        // A second wrong tap, with the continue already used, leads to the end screen with adShown
        // true.
        tap(a, 9);
        run(2500);
        Intent end = ended(a);
        assertEquals(2, end.getIntExtra("send_score", -1));
        assertTrue(end.getBooleanExtra("adShown", false));
    }

    /** Normal: time running out offers 15 s more by video; the next time-out goes to the end screen. */
    @Test
    public void normalTimeOutGivesFifteenSecondsAfterVideo() throws Exception {
        ModeNormalActivity a = start(ModeNormalActivity.class, 3);
        tap(a, 1);
        // 60 s plus the 100 ms from start() passes the full minute, so the clock reads zero and
        // the grid locks.
        run(60000);
        assertEquals("00:00", text(a, R.id.tvTimer));
        assertFalse(grid(a).isEnabled());
        run(2500);
        assertEquals(View.VISIBLE, a.findViewById(R.id.screen_dialog_end).getVisibility());
        assertEquals(a.getString(R.string.extraTime), text(a, R.id.tv_game_end_msg));
        watchVideo(a);
        // 15 s are added, less the 100 ms that watchVideo lets pass: 14900 ms, give or take 100.
        assertEquals(14900, clock(a), 100);
        tap(a, 2);
        assertEquals("2", text(a, R.id.tvScore));
        // The extra 15 s running out must not start the end screen at once; it comes after a
        // further 2.5 s.
        run(15000);
        assertNull(shadowOf(a).getNextStartedActivity());
        run(2500);
        Intent end = ended(a);
        assertEquals(2, end.getIntExtra("send_score", -1));
        assertEquals("Normal", end.getStringExtra("send_mode"));
    }

    /** Normal: the first three games show the "How to play?" tutorial, whose "Got it" starts play. */
    @Test
    public void normalTutorialShowsInFirstThreeGames() throws Exception {
        for (int game = 0; game < 4; game++) {
            ShadowDialog.reset();
            // Only the first game seeds the counter, at 0. The others pass -1, so the activity's
            // own update carries over and the stored count reads 1, 2, 3, 3.
            ModeNormalActivity a = start(ModeNormalActivity.class, game == 0 ? 0 : -1);
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(game < 3, d != null);
            assertEquals(Math.min(game + 1, 3), prefs().getInt("tut_mode_normal", -1));
            // For games 0 to 3 this expects 1, 2, 0, 1.
            assertEquals((game + 1) % 3, prefs().getInt("unity_ads", -1));
            if (d != null) {
                assertTrue(d.isShowing());
                // Behind the tutorial the grid has no adapter yet and the clock reads zero.
                assertNull(grid(a).getAdapter());
                assertEquals(0, clock(a));
                assertEquals("Got it", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
                d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                run(1000);
            }
            assertEquals(70, grid(a).getAdapter().getCount());
            // After "Got it" and 1 s of play, the 60 s clock is counting down.
            assertTrue(clock(a) > 58000 && clock(a) < 60000);
            // Each game is destroyed, and ShadowDialog is reset at the top of the loop, so
            // getLatestDialog sees only this game's dialog.
            ctl.pause().stop().destroy();
        }
    }

    /** Normal: back stops the clock behind an End Game / Resume Game dialog. */
    @Test
    public void normalBackPausesWithEndAndResume() throws Exception {
        ModeNormalActivity a = start(ModeNormalActivity.class, 3);
        run(2000);
        a.onBackPressed();
        run(20);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(View.INVISIBLE, grid(a).getVisibility());
        long t = clock(a);
        // Three seconds under the dialog must leave the clock unchanged.
        run(3000);
        assertEquals(t, clock(a));
        assertEquals("Resume Game", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(500);
        assertEquals(View.VISIBLE, grid(a).getVisibility());
        // After Resume, 500 ms of play takes 500 ms off the clock, with 120 ms of slack.
        assertEquals(t - 500, clock(a), 120);
        a.onBackPressed();
        run(20);
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("End Game", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // End Game finishes the activity without opening the end screen.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(20);
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Reverse: numbers go from 70 down to 1, round after round; a lower tap ends the game with its score. */
    @Test
    public void reverseDescendingRoundsAndEnd() throws Exception {
        ModeReverseActivity a = start(ModeReverseActivity.class, 3);
        tap(a, 70, 69);
        assertEquals("2", text(a, R.id.tvScore));
        // 70 is already cleared, so re-tapping it changes nothing and the grid stays enabled.
        tap(a, 70);
        assertTrue(grid(a).isEnabled());
        List<Object> order = items(a);
        for (int n = 68; n >= 1; n--) {
            tap(a, n);
        }
        assertEquals("70", text(a, R.id.tvScore));
        assertFalse(order.equals(items(a)));
        run(20);
        // Round 2 starts again at 70, and the score carries on to 71.
        tap(a, 70);
        assertEquals("71", text(a, R.id.tvScore));
        // 1 is wrong because 69 is next; its cell turns red.
        tap(a, 1);
        assertEquals(res(R.color.redColor), color(cell(a, 1)));
        run(2500);
        Intent end = ended(a);
        assertEquals(71, end.getIntExtra("send_score", -1));
        assertEquals("Reverse", end.getStringExtra("send_mode"));
        // The finished round lasted about the 100 ms that start() let pass, hence 100 give or take
        // 100.
        assertEquals(100, end.getLongExtra("send_time", -1), 100);
    }

    /** Reverse: after a wrong lower tap the video continue resumes play with the time that was left. */
    @Test
    public void reverseWrongTapContinuesAfterVideo() throws Exception {
        ModeReverseActivity a = start(ModeReverseActivity.class, 3);
        run(30000);
        tap(a, 70, 5);
        long left = clock(a);
        run(2500);
        assertEquals(View.VISIBLE, a.findViewById(R.id.screen_dialog_end).getVisibility());
        assertEquals(a.getString(R.string.continuePlaying), text(a, R.id.tv_game_end_msg));
        watchVideo(a);
        assertTrue(grid(a).isEnabled());
        assertTrue(cell(a, 5).isEnabled());
        assertTrue(clock(a) <= left && clock(a) > left - 300);
        // 69 is still next after the wrong tap on 5.
        tap(a, 69);
        assertEquals("2", text(a, R.id.tvScore));
    }

    /** Taps while the click still plays restart it: a stopped player can't start again. */
    @Test
    public void quickTapsRestartClickSound() throws Exception {
        ModeNormalActivity n = start(ModeNormalActivity.class, 3);
        // ASSERT makes any call that is invalid in the player's current state fail the test. Two
        // quick taps must still leave the sound playing. The Reverse activity keeps its player in
        // clickPlayer.
        shadowOf(n.clickSound).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        tap(n, 1, 2);
        assertTrue(n.clickSound.isPlaying());
        ModeReverseActivity r = start(ModeReverseActivity.class, 3);
        shadowOf(r.clickPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        tap(r, 70, 69);
        assertTrue(r.clickPlayer.isPlaying());
    }

    /** Rule: a freeze's clock restart waits for play: none under the back dialog or after a wrong tap. */
    @Test
    public void freezeRestartsNoClockWhilePausedOrEnded() throws Exception {
        for (Class<? extends Activity> type : Arrays.asList(ModeNormalActivity.class, ModeReverseActivity.class)) {
            Activity a = start(type, 3);
            // The first three taps are correct and quick and start a freeze. The next three start
            // another, and the last number (9 or 5) is a wrong tap.
            int[] quick = type == ModeNormalActivity.class ? new int[]{1, 2, 3, 4, 5, 6, 9} : new int[]{70, 69, 68, 67, 66, 65, 5};
            tap(a, quick[0], quick[1], quick[2]);
            a.onBackPressed();
            long frozen = clock(a);
            // 3500 ms outlasts the 3 s freeze, yet under the back dialog the clock must not
            // restart.
            run(3500);
            assertEquals(frozen, clock(a));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            run(500);
            // After Resume a new freeze begins, then a wrong tap ends play before the freeze
            // expires; the clock must stay where it stopped.
            tap(a, quick[3], quick[4], quick[5], quick[6]);
            frozen = clock(a);
            run(3500);
            assertEquals(frozen, clock(a));
        }
    }

    /** Rule: the streak window closes 2.5 s after its first tap, so slow taps leave the clock running. */
    @Test
    public void slowTapsDoNotFreezeClock() throws Exception {
        ModeNormalActivity a = start(ModeNormalActivity.class, 3);
        tap(a, 1, 2);
        // 2600 ms passes the 2.5 s window opened by 1, so 3 opens a new window and the clock keeps
        // running.
        run(2600);
        tap(a, 3);
        long t = clock(a);
        run(500);
        assertTrue(clock(a) < t);
        // 4 and 5 come 500 ms after 3, inside its window, which makes three quick taps and freezes
        // the clock.
        tap(a, 4, 5);
        t = clock(a);
        run(500);
        assertEquals(t, clock(a));
    }

    /** Rule: a wrong tap with more than 50 s or less than 10 s left gets no continue offer (adShown true). */
    @Test
    public void noContinueOutsideTenToFiftySeconds() throws Exception {
        // Each pair is {ms waited, 1 if a continue is expected}. With start()'s 100 ms, the time
        // left is about 50.3 s, 49.5 s, 10.3 s and 9.5 s, so only the middle two fall inside the
        // window.
        long[][] cases = {{9600, 0}, {10400, 1}, {49600, 1}, {50400, 0}};
        for (long[] c : cases) {
            ModeNormalActivity a = start(ModeNormalActivity.class, 3);
            run(c[0]);
            // 2 is wrong because 1 is next.
            tap(a, 2);
            run(2500);
            boolean offered = a.findViewById(R.id.screen_dialog_end).getVisibility() == View.VISIBLE;
            assertEquals("after " + c[0] + " ms", c[1] == 1, offered);
            if (!offered) {
                // Without the offer, the game goes straight to the end screen and reports adShown
                // true.
                assertTrue(ended(a).getBooleanExtra("adShown", false));
            }
            ctl.pause().stop().destroy();
        }
    }

    /** Rule: the time used stays 60000, shown "None" on the end screen, until a round of 70 is finished. */
    @Test
    public void timeUsedIsNoneUntilRoundFinished() throws Exception {
        ModeNormalActivity a = start(ModeNormalActivity.class, 3);
        for (int n = 1; n <= 69; n++) {
            tap(a, n);
        }
        // 69 of 70 taps leave the round unfinished. 66 s covers the time-out and the wait before
        // the extra-time offer.
        run(66000);
        assertEquals(a.getString(R.string.extraTime), text(a, R.id.tv_game_end_msg));
        // Exit declines the offer.
        a.findViewById(R.id.cardView_exit).performClick();
        Intent end = ended(a);
        assertEquals(69, end.getIntExtra("send_score", -1));
        assertEquals(60000, end.getLongExtra("send_time", -1));
        assertFalse(end.getBooleanExtra("adShown", true));
        GameEndActivity g = Robolectric.buildActivity(GameEndActivity.class, end).setup().get();
        // Only the first word of the time text is checked.
        assertEquals("None", text(g, R.id.go_time).trim().split("\\s+")[0]);
    }
}
