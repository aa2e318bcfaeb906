/*
 * Robolectric tests of the mode picker. GameModeActivity is opened with the red theme list, and
 * its pager, its ModeCardAdapter (through getCard) and its CardPageListener are then inspected.
 * The tests cover the starting page and indicator, card texts, card scale and elevation while
 * scrolling, the play and share, rate and Play Games buttons, and refreshing on resume. They also
 * cover releasing the click sound and the indicator's stroke colour. Legacy graphics mode lets
 * ShadowCanvas record the circles the indicator draws.
 */
package ab.rapid70;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class GameModeActivityTest {
    /**
     * Light, dark and button colours, in the order ModeCardAdapter reads them.
     */
    private static final ArrayList<Integer> RED =
            new ArrayList<>(Arrays.asList(R.color.red, R.color.red_dark, R.color.green_dark));
    /**
     * The prefix of the Play Games intent actions checked below.
     */
    private static final String GAMES = "com.google.android.gms.games.";
    /**
     * The page order of the adapter. It is used to build expected card names, activity class names
     * and leaderboard ids.
     */
    private static final String[] MODES = {"Normal", "Reverse", "Multiplayer", "Zen", "Search"};

    private ActivityController<GameModeActivity> controller;
    private GameModeActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    private void open() {
        controller = Robolectric.buildActivity(GameModeActivity.class, new Intent().putExtra("colorList", RED)).setup();
        activity = controller.get();
        TestSupport.idle(500);
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.viewPager);
    }

    /**
     * Reads through the adapter's slot list, so it returns null for any page the pager has not
     * built.
     */
    private CardView card(int page) {
        return activity.adapter.getCard(page);
    }

    private String records(int page) {
        return ((TextView) card(page).findViewById(R.id.tvModeRecords)).getText().toString();
    }

    /**
     * The dark colour goes on the root background, the light colour on the top bar and on the card
     * of the given page.
     */
    private void assertTheme(int light, int dark, int page) {
        assertEquals(activity.getColor(dark), bg(R.id.activity_game_mode));
        assertEquals(activity.getColor(light), bg(R.id.tvGameModeTopBar));
        assertEquals(activity.getColor(light), card(page).getCardBackgroundColor().getDefaultColor());
    }

    private int bg(int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    private void assertCard(int page, float scale, float elevations) {
        assertEquals(scale, card(page).getScaleX(), 1e-4);
        // Elevation is compared as a multiple of the base elevation the adapter recorded from the
        // layout.
        assertEquals(elevations * activity.adapter.getCardElevation(), card(page).getCardElevation(), 1e-3);
    }

    /**
     * Returns null when the click starts no activity for a result.
     */
    private IntentForResult click(int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle(0);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The page of the big dot, as the indicator draws it. */
    private int indicatorPage() {
        Canvas canvas = new Canvas();
        activity.findViewById(R.id.circleIndicator).draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        int page = 0;
        // Compares only even-indexed circles, two per dot, and keeps the page whose circle is
        // largest. With ten circles drawn, a biggest circle at index 6 gives page 3.
        for (int i = 2; i < drawn.getCirclePaintHistoryCount(); i += 2) {
            if (drawn.getDrawnCircle(i).radius > drawn.getDrawnCircle(2 * page).radius) page = i / 2;
        }
        return page;
    }

    /** Job: opens on card 1, indicator (16x4 radii) on it, intent's theme. */
    @Test
    public void opensOnSecondCardInIntentColours() {
        // A stored theme of 5 is set, yet the checks below expect the intent's red colours on
        // first open.
        prefs().putInt("theme", 5).commit();
        open();
        assertEquals(1, pager().getCurrentItem());
        assertEquals(1, indicatorPage());
        assertTheme(R.color.red, R.color.red_dark, 1);
        // A radius of 6 dp scaled by density. At density 1 the indicator must measure 96x24.
        float radius = 6 * activity.getResources().getDisplayMetrics().density;
        View indicator = activity.findViewById(R.id.circleIndicator);
        assertEquals((int) (16 * radius) + "x" + (int) (4 * radius), indicator.getWidth() + "x" + indicator.getHeight());
    }

    /** Job: cards show mode and records; stored defaults read "None". */
    @Test
    public void cardsShowModesAndRecords() {
        // 59990 ms shows as 59.99 and 83450 as 1:23.450. The unseeded reverse score reads 0, and
        // the stored 60000 and 1000000 are expected to read None.
        prefs().putInt("normal_score", 12).putLong("normal_time", 59990).putLong("reverse_time", 60000)
                .putLong("zen_time", 83450).putLong("search_time", 1000000).commit();
        open();
        for (int page = 0; page < 5; page++) {
            assertEquals(MODES[page] + " Mode", ((TextView) card(page).findViewById(R.id.tvModeName)).getText().toString());
        }
        assertEquals("Best Score: 12\nBest Time: 59.99", records(0));
        assertEquals("Best Score: 0\nBest Time: None", records(1));
        // The multiplayer card has no records line.
        assertEquals("", records(2));
        assertEquals("Best Time: 1:23.450", records(3));
        assertEquals("Best Time: None", records(4));
    }

    /** Job: a page change moves the indicator and scales the cards. */
    @Test
    public void pageChangeMovesIndicatorAndScalesCards() {
        open();
        pager().setCurrentItem(3, false);
        TestSupport.idle(500);
        assertEquals(3, indicatorPage());
        // The current card sits at 1.1 scale and 8 base elevations, while its neighbour stays at 1
        // and 1.
        assertCard(3, 1.1f, 8);
        assertCard(4, 1f, 1);
    }

    /** Rule: scale/elevation by offset, both directions; a call past the last card is skipped. */
    @Test
    public void cardScaleForOffsetsAndLastCard() {
        open();
        CardPageListener listener = activity.pageChangeListener;
        // At offset 0.25 the current card goes to 1.1 - 0.1*0.25 = 1.075 and 8 - 7*0.25 = 6.25
        // elevations. The next card goes to 1.025 and 2.75.
        listener.onPageScrolled(1, 0.25f, 0);
        assertCard(1, 1.075f, 6.25f);
        assertCard(2, 1.025f, 2.75f);
        listener.onPageScrolled(1, 0.1f, 0);
        assertCard(1, 1.09f, 7.3f);
        assertCard(2, 1.01f, 1.7f);
        listener.onPageScrolled(3, 0.5f, 0);
        // Page 4 has no next card, so this call must change nothing. Both cards keep the 1.05 and
        // 4.5 from offset 0.5.
        listener.onPageScrolled(4, 0f, 0);
        assertCard(3, 1.05f, 4.5f);
        assertCard(4, 1.05f, 4.5f);
    }

    /** Job: each card's play button starts its mode. */
    @Test
    public void eachCardStartsItsMode() {
        open();
        for (int page = 0; page < 5; page++) {
            card(page).findViewById(R.id.btnModePlay).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals("ab.rapid70.Mode" + MODES[page] + "Activity", intent.getComponent().getClassName());
            // The started intent carries the same colour list the picker was opened with.
            assertEquals(RED, intent.getIntegerArrayListExtra("colorList"));
        }
    }

    /** Job: share opens a chooser; rate opens the store when online, else a toast. */
    @Test
    public void shareAndRate() {
        open();
        // The share button starts a chooser for a result. The plain-text send intent sits inside
        // it as EXTRA_INTENT.
        Intent share = click(R.id.fab_share).intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain", share.getAction() + " " + share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hey, I'm playing this amazing game!"));
        Intent store = click(R.id.fab_love).intent;
        assertEquals(Intent.ACTION_VIEW + " " + activity.getString(R.string.play_store_link),
                store.getAction() + " " + store.getDataString());
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Offline, the rate button starts nothing and shows a toast.
        assertNull(click(R.id.fab_love));
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    /** Job: awards and ranks (board by card) need a sign-in. */
    @Test
    public void playGamesButtonsNeedSignIn() {
        open();
        for (int id : new int[]{R.id.fab_achievement, R.id.fab_leaderboard}) {
            // Before sign-in, both buttons start nothing and show the not-connected toast.
            assertNull(click(id));
            assertEquals(activity.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        }
        TestSupport.signIn("p1");
        IntentForResult result = click(R.id.fab_achievement);
        assertEquals(GAMES + "SHOW_ACHIEVEMENTS 9003", result.intent.getAction() + " " + result.requestCode);
        for (int page = 0; page < 5; page++) {
            pager().setCurrentItem(page, false);
            // Pages 0 to 2 open the list of all leaderboards with no id. Pages 3 and 4 open their
            // own board, e.g. leaderboard_best_time__zen_mode, each with request code 9004.
            result = click(R.id.fab_leaderboard);
            assertEquals(GAMES + (page < 3 ? "SHOW_LEADERBOARDS" : "SHOW_LEADERBOARD") + " 9004",
                    result.intent.getAction() + " " + result.requestCode);
            assertEquals(page < 3 ? null : "leaderboard_best_time__" + MODES[page].toLowerCase() + "_mode",
                    result.intent.getStringExtra("leaderboardId"));
        }
    }

    /** Job: on resume, new records and theme on the same raised card. */
    @Test
    public void resumeShowsNewRecordsAndTheme() {
        open();
        pager().setCurrentItem(4, false);
        controller.pause().stop();
        // The records and the theme change while the activity is stopped. Resume must show them on
        // the still-current page 4, with theme 3 giving the green colours.
        prefs().putLong("search_time", 61020).putLong("zen_time", 83045).putInt("theme", 3).commit();
        controller.restart().start().resume();
        TestSupport.idle(500);
        assertEquals(4, indicatorPage());
        // Milliseconds keep three digits: 61020 shows as 1:01.020 and 83045 as 1:23.045.
        assertEquals("Best Time: 1:01.020", records(4));
        assertEquals("Best Time: 1:23.045", records(3));
        assertTheme(R.color.green, R.color.green_dark, 4);
    }

    /** Job: closing the picker releases its click sound. */
    @Test
    public void destroyReleasesClickSound() {
        open();
        MediaPlayer click = activity.clickSound;
        controller.pause().stop().destroy();
        // END is the MediaPlayer state after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(click).getState());
    }

    /** Rule: an indicator without a stroke colour outlines its dots in the fill colour. */
    @Test
    public void indicatorStrokeDefaultsToFill() {
        open();
        // The attribute set has only a white fill colour. Circle 1, the first dot's outline, must
        // therefore be drawn white.
        FadingIndicator dots = new FadingIndicator(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.fillColor, "#ffffff").build());
        dots.setViewPager(pager());
        Canvas canvas = new Canvas();
        dots.draw(canvas);
        assertEquals(Color.WHITE, shadowOf(canvas).getDrawnCircle(1).paint.getColor());
    }
}
