package ab.rapid70;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.unity3d.ads.UnityAds;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up for the tests: the host's part for media, and a fresh state of the app's
 * singletons and of the Play services stand-ins for each test.
 */
final class TestSupport {

    private TestSupport() {
    }

    static void reset() throws Exception {
        // A device would play the sounds; Robolectric is told the media is there.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        setStatic(GoogleSignIn.class, "lastSignedInAccount", null);
        for (String name : new String[]{"leaderboardScores", "achievementSteps", "unlockedAchievements", "eventValues"}) {
            ((Map<?, ?>) getStatic(Games.class, name)).clear();
        }
        setStatic(UnityAds.class, "listener", null);
        setStatic(UnityAds.class, "initialized", false);
        setStatic(GameServiceHelper.class, "instance", null);
        setStatic(GameServiceHelper.class, "apiClient", null);
        setStatic(InterstitialLoader.class, "interstitial", null);
    }

    /** Completes a sign-in as the sign-in screen would, through the stand-in's own path. */
    static void signIn(String playerId) {
        Auth.GoogleSignInApi.getSignInResultFromIntent(new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, playerId));
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets real time pass with the looper's clock, for work done on timer threads. */
    static void realTime(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 20) {
            Thread.sleep(20);
            idle(20);
        }
    }

    /** Waits for work that the app does on a background thread. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        idle(0);
    }

    /** Taps the cell of that number, as a player would. */
    static void tap(GridView grid, int number) {
        for (int position = 0; position < grid.getAdapter().getCount(); position++) {
            if ((Integer) grid.getAdapter().getItem(position) == number) {
                grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
                return;
            }
        }
        throw new AssertionError("no cell " + number);
    }

    static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
