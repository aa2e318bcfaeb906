/*
 * Robolectric tests for Play Games sign-in, for record sync between the default shared preferences
 * and the leaderboards and events, and for the game-service buttons on MainActivity,
 * GameModeActivity and GameEndActivity. Preference keys and leaderboard, event and achievement ids
 * all come from string resources through s(). Tests seed local records and cloud scores for
 * account P1, sign in, build the home screen and then compare both sides. end() builds an end
 * screen from mode, score and time extras, and its effects are read back the same way. started()
 * removes the next activity started for a result and checks its action and request code.
 */
package ab.rapid70;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SignInSyncTest {

    /**
     * Account with id "p1". TestSupport.signIn("p1") signs in the same player whose leaderboard
     * and event data these helpers read and write.
     */
    private static final GoogleSignInAccount P1 = new GoogleSignInAccount("p1");
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    private String s(int id) {
        return ctx.getString(id);
    }

    /**
     * Returns -1 when the key is absent, which tests use to show that a record was never written.
     */
    private long time(int key) {
        return prefs().getLong(s(key), -1);
    }

    private int count(int key) {
        return prefs().getInt(s(key), -1);
    }

    private ActivityController<MainActivity> home() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle(0);
        return home;
    }

    private GameEndActivity end(String mode, int score, long time) {
        // Extras keyed by the app's string resources, carrying a finished game's colour list,
        // mode, score and time.
        Intent i = new Intent(ctx, GameEndActivity.class).putExtra(s(R.string.colorList), colors())
                .putExtra(s(R.string.send_mode), mode).putExtra(s(R.string.send_score), score)
                .putExtra(s(R.string.send_time), time);
        GameEndActivity end = Robolectric.buildActivity(GameEndActivity.class, i).setup().get();
        TestSupport.idle(0);
        return end;
    }

    private GameModeActivity picker() {
        return Robolectric.buildActivity(GameModeActivity.class,
                new Intent(ctx, GameModeActivity.class).putExtra(s(R.string.colorList), colors())).setup().get();
    }

    private ArrayList<Integer> colors() {
        return new ArrayList<>(Arrays.asList(R.color.red, R.color.red_dark, R.color.green_dark));
    }

    private void submit(int board, long value) {
        Games.getLeaderboardsClient(ctx, P1).submitScore(s(board), value);
    }

    private Long cloud(int board) {
        LeaderboardScore score = Games.getLeaderboardsClient(ctx, P1)
                .loadCurrentPlayerLeaderboardScore(s(board), 2, 0).getResult().get();
        // Returns null when the player has no score on that board.
        return score == null ? null : score.getRawScore();
    }

    private long event(int id) {
        for (Event e : Games.getEventsClient(ctx, P1).load(true).getResult().get())
            if (e.getEventId().equals(s(id))) return e.getValue();
        // Returns -1 when no loaded event has that id.
        return -1;
    }

    private Achievement achievement(int id) {
        // A one-element array lets the lambda set the result. It is only filled if the callback
        // runs before load returns.
        Achievement[] found = new Achievement[1];
        Games.Achievements.load(GameServiceHelper.getInstance(null).getApiClient(), false).setResultCallback(r -> {
            for (Achievement a : r.getAchievements()) if (a.getAchievementId().equals(s(id))) found[0] = a;
        });
        return found[0];
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle(0);
    }

    private IntentForResult started(Activity activity, String action, int requestCode) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /**
     * Prefix of the show actions; tests append ACHIEVEMENTS, LEADERBOARDS or LEADERBOARD.
     */
    private static final String SHOW = "com.google.android.gms.games.SHOW_";
    private static final String SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /** Sign-in on resume: a failed silent sign-in opens the sign-in screen, whose result signs in. */
    @Test
    public void failedSilentSignInOpensSignInScreenWhoseResultSignsIn() {
        MainActivity home = home().get();
        // A failed silent sign-in asks for the sign-in screen with request code 1001.
        IntentForResult signIn = started(home, SIGN_IN, 1001);
        shadowOf(home).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "p1"));
        TestSupport.idle(0);
        assertEquals("p1", GoogleSignIn.getLastSignedInAccount(ctx).getId());
        assertTrue(GameServiceHelper.getInstance(null).getApiClient().isConnected());
    }

    /** Sign-in on resume: a cancelled sign-in shows the error and stops automatic sign-in. */
    @Test
    public void cancelledSignInShowsErrorAndStopsAutoSignIn() {
        ActivityController<MainActivity> controller = home();
        MainActivity home = controller.get();
        IntentForResult signIn = started(home, SIGN_IN, 1001);
        shadowOf(home).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        TestSupport.idle(0);
        assertEquals(s(R.string.signin_other_error), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean(s(R.string.autoSignIn), true));

        // After the cancel, resuming again must not request sign-in.
        controller.pause().resume();
        TestSupport.idle(0);
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    /** Score sync: the better side wins each record, both ways; the play counts follow the events. */
    @Test
    public void signInSyncsRecordsBothWays() {
        prefs().edit().putString(s(R.string.userID), "p1")
                .putInt(s(R.string.normal_score), 40).putInt(s(R.string.reverse_score), 5)
                .putLong(s(R.string.normal_time), 30000).putLong(s(R.string.search_time), 20000)
                .putInt(s(R.string.gamesPlayed), 3).putInt(s(R.string.battlePlayed), 5).commit();
        // Against the local 40, 5 and 30000 set above: the normal score 40 beats 20 and is sent
        // up, the reverse score 33 beats 5 and comes down, and the normal time 30000 beats 45000
        // and is sent up.
        submit(R.string.leaderboard_best_score__normal_mode, 20);
        submit(R.string.leaderboard_best_score__reverse_mode, 33);
        submit(R.string.leaderboard_best_time__normal_mode, 45000);
        submit(R.string.leaderboard_best_time__reverse_mode, 35000);
        submit(R.string.leaderboard_best_time__zen_mode, 200000);
        submit(R.string.leaderboard_best_time__search_mode, 50000);
        EventsClient events = Games.getEventsClient(ctx, P1);
        // Events at 7 and 2 against local counts of 3 and 5: the larger value wins on each side,
        // so gamesPlayed becomes 7 and the battles event rises to 5.
        events.increment(s(R.string.event_games_played), 7);
        events.increment(s(R.string.event_battles_played), 2);
        TestSupport.signIn("p1");

        home();
        assertEquals(40L, (long) cloud(R.string.leaderboard_best_score__normal_mode));
        assertEquals(33, count(R.string.reverse_score));
        assertEquals(30000L, (long) cloud(R.string.leaderboard_best_time__normal_mode));
        assertEquals(7, count(R.string.gamesPlayed));
        assertEquals(5L, event(R.string.event_battles_played));
        // Right after the home screen starts, reverse_time is still unset; these times arrive only
        // after the wait below.
        assertEquals(-1L, time(R.string.reverse_time));

        // After 61 s, reverse and zen take the cloud times 35000 and 200000 because none are
        // stored locally. Search's local 20000 beats 50000 and is sent up.
        TestSupport.idle(61000);
        assertEquals(35000L, time(R.string.reverse_time));
        assertEquals(200000L, time(R.string.zen_time));
        assertEquals(20000L, (long) cloud(R.string.leaderboard_best_time__search_mode));
    }

    /** Score sync: another player's sign-in resets the local records, times as longs. */
    @Test
    public void otherPlayersSignInResetsLocalRecords() {
        // Records of user "old". Signing in as p1 replaces them with the defaults checked below:
        // scores 0, normal and reverse times 60000, zen and search times 1000000, and games played
        // 0.
        prefs().edit().putString(s(R.string.userID), "old")
                .putInt(s(R.string.normal_score), 50)
                .putLong(s(R.string.normal_time), 20000).putLong(s(R.string.reverse_time), 25000)
                .putLong(s(R.string.zen_time), 90000).putLong(s(R.string.search_time), 30000)
                .putInt(s(R.string.gamesPlayed), 9).commit();
        TestSupport.signIn("p1");

        home();
        TestSupport.idle(61000);
        assertEquals("p1", prefs().getString(s(R.string.userID), ""));
        assertEquals(0, count(R.string.normal_score));
        assertEquals(60000L, time(R.string.normal_time));
        assertEquals(60000L, time(R.string.reverse_time));
        assertEquals(1000000L, time(R.string.zen_time));
        assertEquals(1000000L, time(R.string.search_time));
        assertEquals(0, count(R.string.gamesPlayed));
        // None of the old user's records reach p1's leaderboard.
        assertNull(cloud(R.string.leaderboard_best_score__normal_mode));
    }

    /** Score sync: a first sign-in keeps the records played offline. */
    @Test
    public void firstSignInKeepsOfflineRecords() {
        // No userID is stored, so the records played before any sign-in are kept and the player's
        // id is written.
        prefs().edit().putInt(s(R.string.normal_score), 50).putLong(s(R.string.zen_time), 90000).commit();
        TestSupport.signIn("p1");

        home();
        assertEquals("p1", prefs().getString(s(R.string.userID), ""));
        assertEquals(50, count(R.string.normal_score));
        assertEquals(90000L, time(R.string.zen_time));
    }

    /** Sync floors: times at or below 10000 (search: 5000) are neither taken nor submitted. */
    @Test
    public void syncIgnoresTimesAtOrBelowFloor() {
        // The local zen time 9000 is under the 10000 floor: it is kept locally but not sent, so
        // the cloud keeps 20000.
        prefs().edit().putString(s(R.string.userID), "p1").putLong(s(R.string.zen_time), 9000).commit();
        // Normal's 10000 sits on its floor and is not taken; reverse's 10001 and search's 5001 are
        // just above their floors and are taken.
        submit(R.string.leaderboard_best_time__normal_mode, 10000);
        submit(R.string.leaderboard_best_time__reverse_mode, 10001);
        submit(R.string.leaderboard_best_time__zen_mode, 20000);
        submit(R.string.leaderboard_best_time__search_mode, 5001);
        TestSupport.signIn("p1");

        home();
        TestSupport.idle(61000);
        assertEquals(-1L, time(R.string.normal_time));
        assertEquals(10001L, time(R.string.reverse_time));
        assertEquals(5001L, time(R.string.search_time));
        assertEquals(9000L, time(R.string.zen_time));
        assertEquals(20000L, (long) cloud(R.string.leaderboard_best_time__zen_mode));
    }

    /** Achievements/leaderboard buttons of home, mode picker and end screen open their screens when signed in. */
    @Test
    public void buttonsOpenScreensWhenSignedIn() {
        TestSupport.signIn("p1");
        MainActivity home = home().get();
        click(home, R.id.ibAchievement);
        // Home and the picker use request code 9003 for achievements and 9004 for leaderboards;
        // the end screen uses 1.
        started(home, SHOW + "ACHIEVEMENTS", 9003);
        click(home, R.id.ibLeaderboard);
        started(home, SHOW + "LEADERBOARDS", 9004);

        GameModeActivity picker = picker();
        click(picker, R.id.fab_achievement);
        started(picker, SHOW + "ACHIEVEMENTS", 9003);
        click(picker, R.id.fab_leaderboard);
        started(picker, SHOW + "LEADERBOARDS", 9004);

        GameEndActivity end = end("Search", 0, 1);
        click(end, R.id.ibAchievement);
        started(end, SHOW + "ACHIEVEMENTS", 1);
        click(end, R.id.ibLeaderboard);
        // The end screen opens the single leaderboard for the game's mode, here Search's best-time
        // board.
        assertEquals(s(R.string.leaderboard_best_time__search_mode),
                started(end, SHOW + "LEADERBOARD", 1).intent.getStringExtra("leaderboardId"));
    }

    /** The same buttons when not signed in: a sign-in, a "not connected" toast, or a toast and a connect. */
    @Test
    public void buttonsWhenNotSignedIn() {
        // Auto sign-in is off, so home requests sign-in only when a button is pressed.
        prefs().edit().putBoolean(s(R.string.autoSignIn), false).commit();
        MainActivity home = home().get();
        click(home, R.id.ibLeaderboard);
        started(home, SIGN_IN, 1001);

        GameModeActivity picker = picker();
        // The picker neither signs in nor opens a screen; it only shows the toast.
        click(picker, R.id.fab_achievement);
        assertEquals(s(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivityForResult());

        GameEndActivity end = end("Normal", 3, 50000);
        // Sign-in happens after the end screen was built: its first press only shows the toast,
        // and the second press finds the player connected.
        TestSupport.signIn("p1");
        click(end, R.id.ibAchievement);
        assertEquals(s(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(end).getNextStartedActivityForResult());
        click(end, R.id.ibAchievement);
        started(end, SHOW + "ACHIEVEMENTS", 1);
    }

    /** End screen: new bests are submitted, achievements and games played go up, 25 unlocks quarter century. */
    @Test
    public void endScreenSubmitsRecordsAndIncrements() {
        TestSupport.signIn("p1");
        home();
        // First Normal game: score 25 and time 40000 become the bests on both sides, and 25
        // unlocks quarter century.
        end("Normal", 25, 40000);
        assertEquals(25L, (long) cloud(R.string.leaderboard_best_score__normal_mode));
        assertEquals(40000L, (long) cloud(R.string.leaderboard_best_time__normal_mode));
        assertEquals(25, count(R.string.normal_score));
        assertEquals(40000L, time(R.string.normal_time));
        assertEquals(1, achievement(R.string.achievement_i_got_this).getCurrentSteps());
        assertEquals(1L, event(R.string.event_games_played));
        assertEquals(Achievement.STATE_UNLOCKED, achievement(R.string.achievement_quarter_century).getState());

        // A slower 45000 leaves the best time at 40000, while the achievement step, the event and
        // the games-played count each still go up by one.
        end("Normal", 25, 45000);
        assertEquals(40000L, (long) cloud(R.string.leaderboard_best_time__normal_mode));
        assertEquals(2, achievement(R.string.achievement_i_got_this).getCurrentSteps());
        assertEquals(2L, event(R.string.event_games_played));
        assertEquals(Achievement.STATE_UNLOCKED, achievement(R.string.achievement_quarter_century).getState());
        assertEquals(2, count(R.string.gamesPlayed));
    }

    /** End screen thresholds: only times inside each mode's bounds are submitted; 26 unlocks nothing. */
    @Test
    public void endScreenSubmitThresholds() {
        TestSupport.signIn("p1");
        home();
        // 59999 lies inside Reverse's bounds and is submitted along with the score 26.
        end("Reverse", 26, 59999);
        assertEquals(26L, (long) cloud(R.string.leaderboard_best_score__reverse_mode));
        assertEquals(59999L, (long) cloud(R.string.leaderboard_best_time__reverse_mode));
        end("Zen", 0, 10001);
        // 10000 beats 10001 locally but is not above Zen's floor, so the cloud keeps 10001; Search
        // behaves the same way at 5000.
        end("Zen", 0, 10000);
        assertEquals(10000L, time(R.string.zen_time));
        assertEquals(10001L, (long) cloud(R.string.leaderboard_best_time__zen_mode));
        end("Search", 0, 5001);
        end("Search", 0, 5000);
        assertEquals(5000L, time(R.string.search_time));
        assertEquals(5001L, (long) cloud(R.string.leaderboard_best_time__search_mode));
        // A score of 26 leaves quarter century only revealed.
        assertEquals(Achievement.STATE_REVEALED, achievement(R.string.achievement_quarter_century).getState());
    }
}
