/*
 * Robolectric tests of the two-player battle screen, where each player has their own label and
 * number grid. setUp launches the activity with a three-colour list extra. Each player taps their
 * label to get ready, a Ready, Steady, Go countdown follows, and then both grids appear. Players
 * tap their numbers 1 to 35 in order. The tests check the labels, the visibility of labels and
 * grids, the "battlePlayed" count and when the activity finishes.
 */
package ab.rapid70;

import static ab.rapid70.TestSupport.idle;
import static ab.rapid70.TestSupport.tap;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ModeBattleActivityTest {

    private ModeBattleActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModeBattleActivity.class)
                .putExtra("colorList", new ArrayList<>(Arrays.asList(R.color.red, R.color.red_dark, R.color.green_dark)));
        activity = Robolectric.buildActivity(ModeBattleActivity.class, intent).setup().get();
    }

    /**
     * Player 1 and player 2 map to the left and right view ids; any other number is treated as
     * player 2.
     */
    private TextView label(int player) {
        return activity.findViewById(player == 1 ? R.id.tvPlayer1 : R.id.tvPlayer2);
    }

    private String text(int player) {
        return label(player).getText().toString();
    }

    private GridView grid(int player) {
        return activity.findViewById(player == 1 ? R.id.gvPlayer1 : R.id.gvPlayer2);
    }

    /**
     * Reads the first 35 adapter items as that player's number layout, so the two players'
     * shuffles can be compared.
     */
    private ArrayList<Object> order(int player) {
        ArrayList<Object> order = new ArrayList<>();
        for (int i = 0; i < 35; i++) order.add(grid(player).getAdapter().getItem(i));
        return order;
    }

    private int battles() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt("battlePlayed", 0);
    }

    /**
     * With both ready, 2600 ms covers Ready at 0, Steady at 1000, Go at 2000 and the grids at
     * 2600, as readyThenCountdownThenGrids traces.
     */
    private void startGame() {
        label(1).performClick();
        label(2).performClick();
        idle(2600);
    }

    private void assertResult(int winner) {
        assertEquals("YOU WON !", text(winner));
        // 3 - winner gives the other player: 1 gives 2, and 2 gives 1.
        assertEquals("YOU LOSE !", text(3 - winner));
        shown(VISIBLE, label(1), label(2));
        shown(INVISIBLE, grid(1), grid(2));
    }

    private void shown(int visibility, View... views) {
        for (View view : views) assertEquals(visibility, view.getVisibility());
    }

    /** Both tap ready, then Ready, Steady, Go, then the grids. */
    @Test
    public void readyThenCountdownThenGrids() {
        String prompt = activity.getString(R.string.tap_when_you_ready);
        String waiting = activity.getString(R.string.waitingForPlayer);
        assertEquals(prompt, text(1));
        assertEquals(prompt, text(2));
        label(1).performClick();
        // A second tap by the same player changes nothing, and 3000 ms later no countdown has
        // begun without the other player.
        label(1).performClick();
        idle(3000);
        assertEquals(waiting, text(1));
        assertEquals(prompt, text(2));
        label(2).performClick();
        assertEquals(waiting, text(2));
        // Once both are ready, both labels are disabled, so further taps cannot restart the
        // countdown.
        assertFalse(label(1).isEnabled() || label(2).isEnabled());
        String[] words = {"Ready!", "Steady!", "Go!"};
        for (int i = 0; i < 3; i++) {
            idle(i == 0 ? 0 : 1000);
            assertEquals(words[i], text(1));
            assertEquals(words[i], text(2));
            shown(INVISIBLE, grid(1), grid(2));
        }
        idle(600);
        shown(VISIBLE, grid(1), grid(2));
        shown(INVISIBLE, label(1), label(2));
    }

    /** Each player has their own shuffle; first to 35 wins; counted; closes 2.5 s later. */
    @Test
    public void firstTo35Wins() {
        // Seeding 4 lets the test see the win counted as 5.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("battlePlayed", 4).commit();
        startGame();
        assertNotEquals(order(1), order(2));
        // Both players reach 34, so only player 1's tap on 35 decides the game.
        for (int n = 1; n <= 34; n++) {
            tap(grid(1), n);
            tap(grid(2), n);
            idle(0);
        }
        tap(grid(1), 35);
        assertResult(1);
        assertEquals(5, battles());
        // The activity finishes exactly 2500 ms after the result: not at 2499, but at 2500.
        idle(2499);
        assertFalse(activity.isFinishing());
        idle(1);
        assertTrue(activity.isFinishing());
    }

    /** A wrong higher tap loses 2 s later; a cleared number is ignored. */
    @Test
    public void wrongHigherTapLoses() {
        startGame();
        tap(grid(1), 1);
        // Tapping an already cleared 1 again is ignored, and the grid is still enabled 2500 ms
        // later.
        tap(grid(1), 1);
        idle(2500);
        assertTrue(grid(1).isEnabled());
        // 3 is tapped while 2 is next, so both grids are disabled at once and the loss shows 2000
        // ms later.
        tap(grid(1), 3);
        assertFalse(grid(1).isEnabled());
        assertFalse(grid(2).isEnabled());
        idle(1999);
        shown(VISIBLE, grid(1), grid(2));
        idle(1);
        assertResult(2);
        // A loss is also counted, taking battlePlayed from 0 to 1.
        assertEquals(1, battles());
    }

    /** Back asks End Game or Resume Game. */
    @Test
    public void backAsksEndOrResume() {
        startGame();
        activity.onBackPressed();
        shown(INVISIBLE, grid(1), grid(2));
        // The negative button resumes and shows the grids again; the positive button ends and
        // finishes the activity.
        assertEquals("Resume Game", press(AlertDialog.BUTTON_NEGATIVE));
        shown(VISIBLE, grid(1), grid(2));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertEquals("End Game", press(AlertDialog.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    /** A tap on a label while its click still plays restarts the click. */
    @Test
    public void tapDuringClickRestartsIt() {
        // ASSERT makes the shadow player fail on any call made in a state MediaPlayer does not
        // allow, so the second tap must restart the still-playing click in a valid order.
        shadowOf(activity.clickSound).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        label(1).performClick();
        label(2).performClick();
        assertTrue(activity.clickSound.isPlaying());
    }

    /**
     * Returns the pressed button's label so the caller can check which choice each button carries.
     */
    private String press(int which) {
        Button button = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
        button.performClick();
        idle(0);
        return button.getText().toString();
    }
}
