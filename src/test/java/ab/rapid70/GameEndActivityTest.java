/*
 * Robolectric tests of the game-end screen. Each test launches GameEndActivity with a mode name,
 * an optional score and time, and a red theme list, then checks its views and the default
 * preferences it reads and writes. The checks cover best scores and times per mode, the "None"
 * cases, the games-played counter, the play, theme, sound, rate and share buttons, and how often
 * the interstitial appears. setUp calls TestSupport.reset before each test.
 */
package ab.rapid70;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameEndActivityTest {

    /**
     * This is the same default preferences file the activity uses. Tests seed it before a launch
     * and read the stored bests back afterwards.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private GameEndActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * A null score or time leaves that extra out of the intent entirely. Each call replaces the
     * activity field, so the helpers below always read the latest launch.
     */
    private GameEndActivity launch(String mode, Integer score, Long time) {
        Intent intent = new Intent(context, GameEndActivity.class).putExtra("send_mode", mode)
                .putExtra("colorList", new ArrayList<>(Arrays.asList(R.color.red, R.color.red_dark, R.color.green_dark)));
        if (score != null) intent.putExtra("send_score", score);
        if (time != null) intent.putExtra("send_time", time);
        return activity = Robolectric.buildActivity(GameEndActivity.class, intent).setup().get();
    }

    private GameEndActivity launch() {
        return launch("Normal", 3, 60000L);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Checks the time text (current time, then best), whether the new-time mark is visible, and
     * the stored best time. That best reads 0 when nothing is stored.
     */
    private void assertTime(String text, boolean newMark, String key, long stored) {
        assertEquals(text, text(R.id.go_time));
        assertEquals(newMark, shown(R.id.go_time_new) == View.VISIBLE);
        assertEquals(stored, prefs.getLong(key, 0));
    }

    /** Scores and times with the bests, new marks and records, by mode. */
    @Test
    public void recordsByMode() {
        // The seeded bests are Normal 20 and 50 s, Reverse 30 and 40 s, and Search 30 s. Zen has
        // none.
        prefs.edit().putInt("normal_score", 20).putLong("normal_time", 50000).putInt("reverse_score", 30)
                .putLong("reverse_time", 40000).putLong("search_time", 30000).commit();
        // A score of 24 beats 20, and 41230 ms beats 50000, so both marks show. The stored bests
        // become 24 and 41230, displayed as seconds with two decimals.
        launch("Normal", 24, 41230L);
        assertEquals(" 24\n 24", text(R.id.go_score));
        assertEquals(View.VISIBLE, shown(R.id.go_score_new));
        assertEquals(24, prefs.getInt("normal_score", 0));
        assertTime(" 41.23\n 41.23", true, "normal_time", 41230);

        // A score of 30 only equals the stored 30, so the score mark is invisible. 45500 ms is
        // slower than 40000, so the best stays at 40.00.
        launch("Reverse", 30, 45500L);
        assertEquals(" 30\n 30", text(R.id.go_score));
        assertEquals(View.INVISIBLE, shown(R.id.go_score_new));
        assertTime(" 45.50\n 40.00", false, "reverse_time", 40000);

        // Zen has no score row. 75000 ms shows as 1:15.000, and with no stored best it becomes the
        // new one.
        launch("Zen", null, 75000L);
        assertEquals(View.GONE, shown(R.id.rl_gameScore));
        assertTime(" 1:15.000\n 1:15.000", true, "zen_time", 75000);

        // 62000 ms is slower than the stored 30000, so that best is kept and shown as 0:30.000.
        launch("Search", null, 62000L);
        assertEquals(View.GONE, shown(R.id.rl_gameScore));
        assertTime(" 1:02.000\n 0:30.000", false, "search_time", 30000);
    }

    /** The "None" rules of each mode. */
    @Test
    public void noneRules() {
        launch();
        // With no best stored, the expected text has a space after the first None. Where a best
        // exists, as with Reverse below, it does not.
        assertTime(" None \n None", false, "normal_time", 0);
        prefs.edit().putLong("reverse_time", 45000).putLong("search_time", 65000).commit();
        launch("Reverse", 5, null);
        assertTime(" None\n 45.00", false, "reverse_time", 45000);
        launch("Zen", null, null);
        assertTime(" None \n None", false, "zen_time", 0);
        // A time of 1 is the value ModeZenActivity sends when a game gave no time. So Search shows
        // None and keeps its stored 65000.
        launch("Search", null, 1L);
        assertTime(" None\n 1:05.000", false, "search_time", 65000);
    }

    /** Each visit counts a game played. */
    @Test
    public void countsGamesPlayed() {
        // Seeded with 7, so one visit must leave 8.
        prefs.edit().putInt("gamesPlayed", 7).commit();
        launch();
        assertEquals(8, prefs.getInt("gamesPlayed", 0));
    }

    /** Play again closes the screen. */
    @Test
    public void playAgainFinishes() {
        launch().findViewById(R.id.go_ivPlay).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Theme picker: a choice is stored and recolours the screen. */
    @Test
    public void themePicker() {
        launch().findViewById(R.id.ibTheme).performClick();
        // The dialog content holds two rows of swatches, ten in all, then a RANDOM text view as
        // its third child.
        ViewGroup content = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ViewGroup row = (ViewGroup) content.getChildAt(0);
        assertEquals(10, row.getChildCount() + ((ViewGroup) content.getChildAt(1)).getChildCount());
        // The third swatch stores theme 2 and turns the root background skyblue_dark.
        row.getChildAt(2).performClick();
        assertEquals(2, prefs.getInt("theme", -1));
        assertEquals(context.getColor(R.color.skyblue_dark),
                ((ColorDrawable) activity.findViewById(R.id.go_main).getBackground()).getColor());
        TextView random = (TextView) content.getChildAt(2);
        assertEquals("RANDOM", random.getText().toString());
        // RANDOM stores 10, one past the last swatch index.
        random.performClick();
        assertEquals(10, prefs.getInt("theme", -1));
    }

    /** Sound button toggles the setting and icon. */
    @Test
    public void soundToggles() {
        ImageView sound = launch().findViewById(R.id.ibSound);
        // The icon and the setting go on, off, on. Each step checks them before the click that
        // flips them, with the sound setting defaulting to true.
        for (int icon : new int[]{R.drawable.sound_on, R.drawable.sound_off, R.drawable.sound_on}) {
            assertEquals(icon, shadowOf(sound.getDrawable()).getCreatedFromResId());
            assertEquals(icon == R.drawable.sound_on, prefs.getBoolean("sound", true));
            sound.performClick();
        }
    }

    /** Rate: store page online, toast offline. */
    @Test
    public void rate() {
        launch().findViewById(R.id.iblove).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(context.getString(R.string.play_store_link), store.getDataString());
        // With no active network, the second click must start nothing and show the no-internet
        // toast instead.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.iblove).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(context.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    /** Share screenshot after the storage permission. */
    @Test
    public void shareScreenshot() {
        launch().findViewById(R.id.ibShareapp).performClick();
        var request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertEquals("[android.permission.WRITE_EXTERNAL_STORAGE, android.permission.READ_EXTERNAL_STORAGE]",
                Arrays.toString(request.requestedPermissions));
        // Drains anything started so far, so the null check after the denial sees only what the
        // denial itself starts.
        shadowOf(activity).getNextStartedActivity();
        // The values -1 and 0 are PackageManager's PERMISSION_DENIED and PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(123, request.requestedPermissions, new int[]{-1, -1});
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Unable to share screenshot..\n Storage permission required!", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(123, request.requestedPermissions, new int[]{0, 0});
        // Granting writes the screenshot file and opens a chooser. The chooser's send intent
        // carries a content URI from the app's provider.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/data/ab.rapid70/cache/challenge.png").length() > 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://ab.rapid70.provider/"));
    }

    /** Interstitial on every second online visit. */
    @Test
    public void interstitialEverySecondVisit() throws Exception {
        launch();
        // Gives the ad time to load. The loaded ad is then read from InterstitialLoader's static
        // field.
        TestSupport.idle(1000);
        InterstitialAd ad = (InterstitialAd) TestSupport.getStatic(InterstitialLoader.class, "interstitial");
        assertTrue(ad.isLoaded());
        assertEquals(1, prefs.getInt("adCount", -1));
        // The second visit reads the counter as 1 and shows the ad, so 200 ms later it is no
        // longer loaded and the counter is back at 0.
        launch();
        assertTrue(ad.isLoaded());
        TestSupport.idle(200);
        assertFalse(ad.isLoaded());
        assertEquals(0, prefs.getInt("adCount", -1));
    }
}
