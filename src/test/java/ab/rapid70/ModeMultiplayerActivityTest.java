/*
 * Robolectric tests of the online multiplayer screen, built on the Games API classes and the
 * TestSupport helpers. The activity switches among the screen ids in SCREENS, and shown() reports
 * the first of them that is visible. Start-for-result requests are read with next() and answered
 * with result(). Private listener fields are reached by reflection to deliver opponent messages,
 * invitations and room callbacks. The tests follow sign-in, quick games with a bot after 15 s,
 * invitations, game end and lifecycle.
 */
package ab.rapid70;

import static ab.rapid70.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesCallbackStatusCodes;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.multiplayer.*;
import com.google.android.gms.games.multiplayer.realtime.*;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ModeMultiplayerActivityTest {

    /**
     * Field initialisers run for each test instance, so every test gets its own colour list.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final ArrayList<Integer> colors = new ArrayList<>(Arrays.asList(R.color.red, R.color.red_dark, R.color.green_dark));
    private ModeMultiplayerActivity a;
    /**
     * The controller is kept so a test can pause, resume and stop the activity after setup.
     */
    private ActivityController<ModeMultiplayerActivity> c;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private void launch(String player) {
        // Signing in before the build makes the activity start signed in; a null player launches
        // signed out, and a sign-in request (9001) follows.
        if (player != null) TestSupport.signIn(player);
        Intent i = new Intent(app, ModeMultiplayerActivity.class).putExtra(app.getString(R.string.colorList), colors);
        a = (c = Robolectric.buildActivity(ModeMultiplayerActivity.class, i).setup()).get();
        // Runs work posted during setup before the test looks at the screens.
        idle(0);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle(400);
    }

    /**
     * Returns 0 when no id in SCREENS is visible.
     */
    private int shown() {
        for (int id : ModeMultiplayerActivity.SCREENS) {
            if (a.findViewById(id).getVisibility() == View.VISIBLE) return id;
        }
        return 0;
    }

    private int visibility(int id) {
        return a.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void assertEnd(String title, String msg) {
        assertEquals(R.id.screen_gameEnd, shown());
        assertEquals(title, text(R.id.tv_game_end_title));
        assertEquals(msg, text(R.id.tv_game_end_msg));
    }

    private IntentForResult next() {
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /**
     * Delivers the result as if the started activity had returned with this code and data, then
     * runs what that posts.
     */
    private void result(IntentForResult r, int code, Intent data) {
        shadowOf(a).receiveResult(r.intent, code, data);
        idle(0);
    }

    /**
     * Field names must match the activity's declared fields, or getDeclaredField throws
     * NoSuchFieldException.
     */
    private Object field(String name) throws Exception {
        Field f = ModeMultiplayerActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(a);
    }

    private void set(String name, Object value) throws Exception {
        Field f = ModeMultiplayerActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(a, value);
    }

    /**
     * A room of two participants, alice (p_alice) and Bob (p_bob).
     */
    private Room room() {
        Map<String, Participant> people = new LinkedHashMap<>();
        people.put("alice", new Participant("p_alice", "alice", true));
        people.put("bob", new Participant("p_bob", "Bob", true));
        return new Room("r1", people);
    }

    /**
     * A message is two bytes, the type letter then the score, sent from p_bob; the score is cast
     * to a byte, so only values up to 127 keep their sign.
     */
    private void message(char type, int score) throws Exception {
        ((OnRealTimeMessageReceivedListener) field("mMessageListener"))
                .onRealTimeMessageReceived(new RealTimeMessage("p_bob", new byte[]{(byte) type, (byte) score}));
    }

    private void invited(String id) throws Exception {
        ((InvitationCallback) field("invitationCallback")).onInvitationReceived(new Invitation(id, new Participant("p_bob", "Bob", false)));
    }

    private void tap(int from, int to) {
        for (int n = from; n <= to; n++) TestSupport.tap((GridView) a.findViewById(R.id.gvMain), n);
    }

    /**
     * Back goes through onKeyDown, and the tests check its return value: false while the screen
     * stays, true when back leaves the game.
     */
    private boolean back() {
        return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private void invite() {
        click(R.id.button_invite_players);
        IntentForResult r = next();
        // The player picker is answered with a single player id, "bob".
        assertEquals(9006, r.requestCode);
        result(r, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(Arrays.asList("bob"))));
    }

    private void startRoomGame() {
        invite();
        // The next request, the waiting room (9007), is answered OK, which starts the room game;
        // 100 ms lets it settle.
        result(next(), Activity.RESULT_OK, null);
        idle(100);
    }

    /** Main screen and sign in: a failed silent sign-in opens the sign-in screen, whose result signs in. */
    @Test
    public void mainScreenSignsInThroughSignInScreen() {
        launch(null);
        assertEquals(R.id.screen_main, shown());
        for (int id : new int[]{R.id.button_sign_in, R.id.button_quick_game, R.id.button_invite_players, R.id.button_see_invitations, R.id.button_offline_game}) {
            assertEquals(View.VISIBLE, visibility(id));
        }
        assertEquals(View.GONE, visibility(R.id.invitation_popup));
        // A signed-out launch immediately requests the sign-in screen with 9001.
        IntentForResult r = next();
        assertEquals(9001, r.requestCode);
        // Cancelling that request shows the signin_other_error toast.
        result(r, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.signin_other_error), ShadowToast.getTextOfLatestToast());
        click(R.id.button_sign_in);
        r = next();
        assertEquals(9001, r.requestCode);
        // Answering the button's request with an account name signs in and hides the sign-in
        // button.
        result(r, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "alice"));
        assertEquals(View.INVISIBLE, visibility(R.id.button_sign_in));
    }

    /** Quick game: wait screen, bot game after 15 s, the player finishing first wins; the battle is counted and the ad turn taken. */
    @Test
    public void quickGameFallsBackToBotAndPlayerWins() throws Exception {
        TestSupport.signIn("alice");
        // A connected client is handed to GameServiceHelper before launch, and adCount is seeded
        // to 1 so the test can see the ad turn taken.
        GoogleApiClient client = new GoogleApiClient.Builder(app).build();
        client.connect();
        GameServiceHelper.getInstance(client);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(app.getString(R.string.adCount), 1).commit();
        launch("alice");
        click(R.id.button_quick_game);
        assertEquals(R.id.screen_wait, shown());
        assertEquals(9007, next().requestCode);
        // At 14500 ms the wait screen remains; the bot game begins at 15000 ms.
        idle(14500);
        assertEquals(R.id.screen_wait, shown());
        idle(500);
        assertEquals(R.id.screen_game, shown());
        // The bot scores in real time, so 1600 ms must pass before the opponent's score rises
        // above 0.
        TestSupport.realTime(1600);
        assertTrue(Integer.parseInt(text(R.id.tvOpScore)) > 0);
        // The ad reference is taken before the game so its loaded state can be checked after
        // returning to the main screen.
        InterstitialAd ad = (InterstitialAd) TestSupport.getStatic(InterstitialLoader.class, "interstitial");
        tap(1, 70);
        assertEnd("YOU WIN!", "You Scored 70 first.");
        idle(2500);
        assertEquals(R.id.screen_main, shown());
        idle(1100);
        // The events recorded for "alice" show one battle played.
        Map<?, ?> events = (Map<?, ?>) ((Map<?, ?>) TestSupport.getStatic(Games.class, "eventValues")).get("alice");
        assertEquals(1L, events.get(app.getString(R.string.event_battles_played)));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt(app.getString(R.string.adCount), -1));
        assertFalse(ad.isLoaded());
    }

    /** Quick game and invite players refuse without sign-in (toast, sign-in screen) or network (toast). */
    @Test
    public void quickGameAndInviteNeedSignInAndNetwork() {
        launch(null);
        // Consumes the launch-time sign-in request so that each later next() sees only the request
        // caused by the click.
        next();
        for (int id : new int[]{R.id.button_quick_game, R.id.button_invite_players}) {
            click(id);
            assertEquals(app.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
            assertEquals(9001, next().requestCode);
            assertEquals(R.id.screen_main, shown());
        }
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int id : new int[]{R.id.button_quick_game, R.id.button_invite_players}) {
            // Resets the toasts so a toast from the previous loop cannot satisfy the check;
            // offline, no request is started at all.
            ShadowToast.reset();
            click(id);
            assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
            assertNull(next());
        }
    }

    /** Player's taps: a taken number again is ignored, one out of order loses after 1.5 s. */
    @Test
    public void wrongTapLosesAndRetapIsIgnored() {
        launch("alice");
        click(R.id.button_quick_game);
        idle(15100);
        // Taps 1 and 2, then 1 again; the repeated 1 is ignored, so the score stays 2 and the grid
        // stays enabled.
        tap(1, 2);
        tap(1, 1);
        assertEquals("2", text(R.id.tvScore));
        assertTrue(a.findViewById(R.id.gvMain).isEnabled());
        // Skipping 3 disables the grid, and the loss screen appears 1500 ms later: not at 1400,
        // but at 1500.
        tap(4, 4);
        assertFalse(a.findViewById(R.id.gvMain).isEnabled());
        idle(1400);
        assertEquals(R.id.screen_game, shown());
        idle(100);
        assertEnd("YOU LOSE!", "You Clicked Wrong number.");
        idle(2500);
        assertEquals(R.id.screen_main, shown());
    }

    /** The bot's plan: numbers 1 to 70 at rising times, in some games one wrong tap (under 100) at 10..69. */
    @Test
    public void botPlanRisesWithAtMostOneWrongTap() throws Exception {
        int wrongTaps = 0;
        // 200 random plans: each has 70 entries keyed "1" to "70", holding times in ms.
        for (int game = 0; game < 200; game++) {
            JSONObject plan = GameDataUtils.randomGamePlay(app);
            assertEquals(70, plan.length());
            long last = 0;
            int wrong = 0;
            for (int n = 1; n <= 70; n++) {
                long ms = plan.getLong("" + n);
                // A time under 100 marks a wrong tap, which is only allowed at numbers 10 to 69.
                if (ms < 100) {
                    wrong++;
                    assertTrue(n >= 10 && n <= 69);
                } else {
                    // Every other time must exceed the last correct one and lie within 300n to
                    // 1199n ms; for n = 10 that is 3000 to 11990.
                    assertTrue(ms > last && ms >= 300L * n && ms <= 1199L * n);
                    last = ms;
                }
            }
            assertTrue(wrong <= 1);
            wrongTaps += wrong;
        }
        // Since each game has at most one wrong tap, this total shows at least one game with a
        // wrong tap and at least one game without.
        assertTrue(wrongTaps > 0 && wrongTaps < 200);
    }

    /** Invite players, see invitations and Accept on a received invitation's popup each lead to the waiting room. */
    @Test
    public void invitationsLeadToWaitingRoom() throws Exception {
        launch("alice");
        invite();
        // Inviting leads to the waiting room request, 9007.
        assertEquals(9007, next().requestCode);
        click(R.id.button_see_invitations);
        assertEquals(R.id.screen_wait, shown());
        IntentForResult r = next();
        // See invitations shows the wait screen and requests 9008; choosing an invitation leads to
        // the waiting room request.
        assertEquals(9008, r.requestCode);
        result(r, Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, new Invitation("inv1", null)));
        assertEquals(9007, next().requestCode);
        // The same 9008 request is then answered as cancelled, which returns to the main screen.
        result(r, Activity.RESULT_CANCELED, null);
        assertEquals(R.id.screen_main, shown());
        invited("inv2");
        InvitationCallback callback = (InvitationCallback) field("invitationCallback");
        // Removing an unknown id keeps the popup; only removing the shown invitation hides it.
        callback.onInvitationRemoved("inv9");
        assertEquals(View.VISIBLE, visibility(R.id.invitation_popup));
        callback.onInvitationRemoved("inv2");
        assertEquals(View.GONE, visibility(R.id.invitation_popup));
        invited("inv2");
        // The popup text is the inviter's display name followed by the is_inviting_you string.
        assertEquals("Bob " + app.getString(R.string.is_inviting_you), text(R.id.incoming_invitation_text));
        click(R.id.button_accept_popup_invitation);
        assertEquals(R.id.screen_wait, shown());
        assertEquals(9007, next().requestCode);
    }

    /** A cancelled waiting room leaves for the main screen and no bot game follows. */
    @Test
    public void cancelledWaitingRoomStartsNoBot() {
        launch("alice");
        click(R.id.button_quick_game);
        // Cancelling the waiting room (9007) returns to the main screen.
        result(next(), Activity.RESULT_CANCELED, null);
        assertEquals(R.id.screen_main, shown());
        // No bot game starts after the full 15 s.
        idle(15000);
        assertEquals(R.id.screen_main, shown());
    }

    /** Opponent messages: U raises the opponent's score, F with 70 loses, F below 70 and E win, each back to the main screen. */
    @Test
    public void opponentMessagesUpdateScoreAndEndGame() throws Exception {
        launch("alice");
        // A U message before any game leaves the opponent score at 0.
        message('U', 4);
        assertEquals("0", text(R.id.tvOpScore));
        startRoomGame();
        assertEquals(R.id.screen_game, shown());
        message('U', 5);
        // A lower U after a higher one leaves the shown score at 5.
        message('U', 3);
        assertEquals("5", text(R.id.tvOpScore));
        message('F', 70);
        // The E that arrives after the F with 70 does not replace the loss.
        message('E', 0);
        assertEnd("YOU LOSE!", "Opponent Scored 70 first.");
        idle(2500);
        assertEquals(R.id.screen_main, shown());
        startRoomGame();
        // An F with a score below 70 means the opponent tapped a wrong number, so the player wins.
        message('F', 12);
        assertEnd("YOU WIN!", "Opponent Clicked wrong number.");
        idle(2500);
        startRoomGame();
        message('E', 0);
        assertEnd("YOU WIN!", "Opponent has left Game.");
        // After the opponent leaves, the end screen stays past 3400 ms and gives way to the main
        // screen at 3500 ms, longer than the 2500 ms after other endings.
        idle(3400);
        assertEquals(R.id.screen_gameEnd, shown());
        idle(100);
        assertEquals(R.id.screen_main, shown());
    }

    /** Offline game opens battle mode with the colours; back twice within 3 s leaves the game. */
    @Test
    public void offlineGameAndBackTwiceLeavesGame() {
        launch("alice");
        click(R.id.button_offline_game);
        Intent battle = shadowOf(a).getNextStartedActivity();
        assertEquals(ModeBattleActivity.class.getName(), battle.getComponent().getClassName());
        // Offline play starts battle mode with the same colour list the screen received.
        assertEquals(colors, battle.getIntegerArrayListExtra(app.getString(R.string.colorList)));
        startRoomGame();
        assertFalse(back());
        assertEquals("Press back again to Exit.", ShadowToast.getTextOfLatestToast());
        // 3000 ms ends the window, so the next back counts as a first press and the game screen
        // remains.
        idle(3000);
        assertFalse(back());
        assertEquals(R.id.screen_game, shown());
        // This press comes inside the new window, returns true and leaves the game for the main
        // screen.
        assertTrue(back());
        assertEquals(R.id.screen_main, shown());
    }

    /** The player's win stays won: a later E from the opponent does not replace it. */
    @Test
    public void playerWinIsNotOverwrittenByLateMessage() throws Exception {
        launch("alice");
        startRoomGame();
        tap(1, 70);
        // An E after the player's own win leaves the win message in place.
        message('E', 0);
        assertEnd("YOU WIN!", "You Scored 70 first.");
    }

    /** A room game goes on through taps during the click, an invitation, and the room becoming connected. */
    @Test
    public void roomGameGoesOnThroughClicksInvitationAndRoomConnected() throws Exception {
        launch("alice");
        // ASSERT makes the shadow click player fail on calls made in a state MediaPlayer does not
        // allow, so fast taps must restart the click validly.
        shadowOf((MediaPlayer) field("clickSound")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        startRoomGame();
        tap(1, 3);
        invited("inv3");
        ((RoomUpdateCallback) field("roomUpdateCallback")).onRoomConnected(GamesCallbackStatusCodes.OK, room());
        idle(0);
        // Neither the invitation nor the room callback starts any activity, and the next tap still
        // scores 4.
        assertNull(next());
        tap(4, 4);
        assertEquals(R.id.screen_game, shown());
        assertEquals("4", text(R.id.tvScore));
    }

    /** The bot game ignores a late peer and ends with the app; invitations are heard again after a pause. */
    @Test
    public void botGameIgnoresLatePeerAndStopsWithApp() throws Exception {
        launch("alice");
        click(R.id.button_quick_game);
        idle(15000);
        tap(1, 2);
        ((RoomStatusUpdateCallback) field("roomStatusCallback")).onPeersConnected(room(), new ArrayList<>());
        assertEquals(R.id.screen_game, shown());
        assertEquals("2", text(R.id.tvScore));
        final boolean[] listening = {true};
        set("mInvitationsClient", new InvitationsClient() {
            @Override
            public Task<Void> registerInvitationCallback(InvitationCallback callback) {
                listening[0] = true;
                return null;
            }

            @Override
            public Task<Void> unregisterInvitationCallback(InvitationCallback callback) {
                listening[0] = false;
                return null;
            }
        });
        c.pause().resume();
        // Passes when the latest call recorded across pause and resume, if any, was a register.
        assertTrue(listening[0]);
        c.pause().stop();
        // After stopping, 1600 ms of real time passes; the main screen shows and the opponent
        // score stays 0, so the bot made no more moves.
        TestSupport.realTime(1600);
        assertEquals(R.id.screen_main, shown());
        assertEquals("0", text(R.id.tvOpScore));
    }
}
