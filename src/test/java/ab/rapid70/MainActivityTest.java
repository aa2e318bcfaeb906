/*
 * Robolectric tests of MainActivity, the home screen, covering the intro, the settings buttons,
 * share and rate, launch extras, the rate prompt and double back to exit. Each test seeds the
 * default shared preferences, then launches the activity through its full lifecycle. It then
 * clicks views or dialog buttons and checks started intents, stored preferences, toasts and view
 * state. The "Link", "share" and "gamemode" extras and the "rateApplication" counter only show
 * their effect after the tests idle 2500 ms following launch.
 */
package ab.rapid70;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set again in setUp for each test; used to resolve strings, colours and system services.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        // Past the first launch, which only stores the version, and with no sign-in screen.
        prefs().edit().putInt("AppVersionCode", 9).putBoolean("autoSignIn", false).commit();
    }

    /**
     * Reads the same default preference store whose "theme", "sound" and "rateApplication" keys
     * the tests seed before launch and check after actions.
     */
    private android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so views exist and
     * launch-time work has been posted before the test acts.
     */
    private MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private MainActivity launch() {
        return launch(new Intent(context, MainActivity.class));
    }

    /**
     * Expects the root layout's background to be a plain ColorDrawable; any other drawable makes
     * the cast throw.
     */
    private int background(Activity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.rlMain).getBackground()).getColor();
    }

    /**
     * Resolves a colour resource to its ARGB int so it can be compared with background().
     */
    private int color(int res) {
        return context.getColor(res);
    }

    /**
     * The rate and game-mode prompts are support-library dialogs; the theme picker is a framework
     * AlertDialog and is cast separately.
     */
    private android.support.v7.app.AlertDialog latestAppDialog() {
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog; its listener runs on the main looper. */
    private void press(int which) {
        latestAppDialog().getButton(which).performClick();
        TestSupport.idle(0);
    }

    /** The home screen: theme background, the title and counter intro, then Play opens the mode picker. */
    @Test
    public void introThenPlayOpensModePicker() throws Exception {
        // Theme 3 is expected to give a green_dark background and the colour list green,
        // green_dark, yellow_dark that is checked at the end.
        prefs().edit().putInt("theme", 3).commit();
        MainActivity activity = launch();
        assertEquals(color(R.color.green_dark), background(activity));
        // Play stays hidden until the counter intro has finished.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ibPlay).getVisibility());

        // The counter ticks on a timer thread: real time runs ahead of the looper's clock here.
        for (int i = 0; i < 150; i++) {
            // 150 rounds of a 30 ms sleep and a 20 ms idle give about 4.5 s of real time and 3 s
            // of looper time for the counter to reach 70.
            Thread.sleep(30);
            TestSupport.idle(20);
        }
        assertEquals("70", ((TextView) activity.findViewById(R.id.tv_70)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibPlay).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llBottomLine).getVisibility());

        activity.findViewById(R.id.ibPlay).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameModeActivity.class.getName(), started.getComponent().getClassName());
        // The mode picker receives the theme's three colour ids under the key from the colorList
        // string resource.
        assertEquals(Arrays.asList(R.color.green, R.color.green_dark, R.color.yellow_dark),
                started.getIntegerArrayListExtra(context.getString(R.string.colorList)));
    }

    /** The sound button toggles the stored setting and its icon, and the click sound follows it. */
    @Test
    public void soundButtonTogglesSettingIconAndClickSound() {
        MainActivity activity = launch();
        ImageView sound = activity.findViewById(R.id.ibSound);
        // The shadow records which drawable resource the icon was created from, which identifies
        // the on or off image.
        assertEquals(R.drawable.sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());

        // The tap that turns sound off still plays its click, while the stored "sound" flag
        // becomes false.
        sound.performClick();
        assertTrue(activity.clickSound.isPlaying());
        assertFalse(prefs().getBoolean("sound", true));
        assertEquals(R.drawable.sound_off, shadowOf(sound.getDrawable()).getCreatedFromResId());

        // After 500 ms of idling, the tap that turns sound back on is expected to leave the click
        // sound not playing.
        TestSupport.idle(500);
        sound.performClick();
        assertFalse(activity.clickSound.isPlaying());
        assertTrue(prefs().getBoolean("sound", false));
        assertEquals(R.drawable.sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
    }

    /** The theme button: ten colours and RANDOM; a choice recolours the screen and is stored. */
    @Test
    public void themePickerStoresChoiceAndRandom() {
        MainActivity activity = launch();
        activity.findViewById(R.id.ibTheme).performClick();
        // The theme picker is a framework AlertDialog, unlike the dialogs latestAppDialog()
        // returns.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ArrayList<View> colours = new ArrayList<>();
        Button random = null;
        // The RANDOM button is found by its text inside the dialog content; its parent is the
        // grid, whose LinearLayout children are rows of colour views.
        ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.custom).getParent();
        ArrayList<View> all = new ArrayList<>();
        content.findViewsWithText(all, "RANDOM", View.FIND_VIEWS_WITH_TEXT);
        random = (Button) all.get(0);
        LinearLayout grid = (LinearLayout) random.getParent();
        for (int row = 0; row < grid.getChildCount(); row++) {
            // Only LinearLayout children are rows, so the RANDOM button itself is not counted
            // among the colours.
            if (grid.getChildAt(row) instanceof LinearLayout) {
                LinearLayout line = (LinearLayout) grid.getChildAt(row);
                for (int i = 0; i < line.getChildCount(); i++) colours.add(line.getChildAt(i));
            }
        }
        assertEquals(10, colours.size());

        // The tenth colour (index 9) stores theme 9, gives a teal_dark background and dismisses
        // the picker.
        colours.get(9).performClick();
        assertEquals(9, prefs().getInt("theme", 10));
        assertEquals(color(R.color.teal_dark), background(activity));
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.ibTheme).performClick();
        ArrayList<View> again = new ArrayList<>();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView()
                .findViewsWithText(again, "RANDOM", View.FIND_VIEWS_WITH_TEXT);
        again.get(0).performClick();
        // RANDOM stores 10, and the background then must be one of the eight dark colours listed
        // below.
        assertEquals(10, prefs().getInt("theme", 0));
        ArrayList<Integer> firstEight = new ArrayList<>();
        for (int res : new int[]{R.color.purple_dark, R.color.red_dark, R.color.skyblue_dark, R.color.green_dark,
                R.color.yellow_dark, R.color.orange_dark, R.color.maroon_dark, R.color.pink_dark}) {
            firstEight.add(color(res));
        }
        assertTrue(firstEight.contains(background(activity)));
    }

    /** Share opens a chooser with the share text; rate opens the store when online, else a toast. */
    @Test
    public void shareAndRate() {
        MainActivity activity = launch();
        activity.findViewById(R.id.ibShareapp).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser that wraps the actual share intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Can you beat my scores?"));

        activity.findViewById(R.id.iblove).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(context.getString(R.string.play_store_link), store.getDataString());

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so rate starts nothing and shows
        // the no_internet toast.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.findViewById(R.id.iblove).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(context.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    /** Launch extras: a link is opened, share opens the chooser, and each game mode asks before opening its screen. */
    @Test
    public void launchExtras() {
        // 7 is the value that, as rateDialogCountsLaunches shows, stops the rate prompt, so no
        // rate dialog mixes with the extras being checked.
        prefs().edit().putInt("rateApplication", 7).commit();
        Intent intent = new Intent(context, MainActivity.class)
                .putExtra("Link", "https://example.org/news").putExtra("share", "1");
        MainActivity activity = launch(intent);
        TestSupport.idle(2500);
        ArrayList<String> opened = new ArrayList<>();
        // Drains every started intent, because the link and the share chooser are both started
        // after the 2500 ms idle.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            opened.add(next.getAction() + " " + next.getDataString());
        }
        assertEquals(2, opened.size());
        assertTrue(opened.contains(Intent.ACTION_VIEW + " https://example.org/news"));
        // The chooser has no data URI, so its data string joins as "null".
        assertTrue(opened.contains(Intent.ACTION_CHOOSER + " null"));

        // Each row pairs a "gamemode" extra value with the activity expected after confirming;
        // "arcade" leads to the mode picker.
        Object[][] modes = {{"Normal", ModeNormalActivity.class}, {"reverse", ModeReverseActivity.class},
                {"ZEN", ModeZenActivity.class}, {"search", ModeSearchActivity.class},
                {"battle", ModeMultiplayerActivity.class}, {"arcade", GameModeActivity.class}};
        for (Object[] mode : modes) {
            // A fresh activity is launched per mode; with rateApplication still 7, the latest
            // dialog is the mode question.
            activity = launch(new Intent(context, MainActivity.class).putExtra("gamemode", (String) mode[0]));
            TestSupport.idle(2500);
            android.support.v7.app.AlertDialog dialog = latestAppDialog();
            // The question quotes the extra value exactly as given, case included.
            assertEquals("Play " + mode[0] + " Mode?",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            press(DialogInterface.BUTTON_POSITIVE);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) mode[1]).getName(), started.getComponent().getClassName());
            assertNotNull(started.getIntegerArrayListExtra(context.getString(R.string.colorList)));
        }
    }

    /** The fifth counted launch asks for a rating; "Not now" starts the count again, "rate now" and "Rated" end it. */
    @Test
    public void rateDialogCountsLaunches() {
        // Starting at 3, this launch counts up to 4 and shows no prompt.
        prefs().edit().putInt("rateApplication", 3).commit();
        launch();
        TestSupport.idle(2500);
        assertEquals(4, prefs().getInt("rateApplication", 0));
        assertNull(ShadowDialog.getLatestDialog());

        // The next launch reaches the fifth count and shows the prompt; the neutral button sets
        // the counter back to 0.
        launch();
        TestSupport.idle(2500);
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, prefs().getInt("rateApplication", -1));

        // Starting at 4 again, the positive button opens the store link and stores 7.
        prefs().edit().putInt("rateApplication", 4).commit();
        MainActivity activity = launch();
        TestSupport.idle(2500);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.play_store_link), shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(7, prefs().getInt("rateApplication", 0));

        // Clears the recorded dialogs so the null check below sees only dialogs from the next
        // launch.
        ShadowDialog.reset();
        launch();
        TestSupport.idle(2500);
        assertNull(ShadowDialog.getLatestDialog());
        // At 7 the launch neither prompts nor changes the count.
        assertEquals(7, prefs().getInt("rateApplication", 0));

        prefs().edit().putInt("rateApplication", 4).commit();
        launch();
        TestSupport.idle(2500);
        // The negative button also stores 7.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(7, prefs().getInt("rateApplication", 0));
    }

    /** Back twice within 3 s closes the app; a press after that window starts over. */
    @Test
    public void backTwiceWithinThreeSecondsCloses() {
        MainActivity activity = launch();
        activity.onBackPressed();
        assertEquals("Press back again to Exit.", ShadowToast.getTextOfLatestToast());
        // 3100 ms is past the 3 s window, so the next press counts as a first press again.
        TestSupport.idle(3100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // This press comes inside the window of the previous one and finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
