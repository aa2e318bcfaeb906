/*
 * Shows the game-mode screen. A ViewPager of mode cards is built by ModeCardAdapter from a theme
 * color list and six best-score labels read from shared preferences, with a page indicator and
 * buttons for share, achievements, leaderboards and rating. onCreate takes the colors from the
 * launching intent and builds the pager once. onPause saves the current page, and every later
 * onResume rereads the theme from preferences, rebuilds the labels and adapter, and returns to the
 * saved page. The click sound player is created in onCreate and released in onDestroy.
 */
package ab.rapid70;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class GameModeActivity extends AppCompatActivity implements View.OnClickListener {
    private ViewPager viewPager;
    CardPageListener pageChangeListener;
    ModeCardAdapter adapter;
    /**
     * Theme color resource ids: index 0 colors the top bar and index 1 the background, and the
     * whole list also goes to the card adapter. It comes from the intent at first and from
     * loadThemeColors on later resumes.
     */
    ArrayList<Integer> colors;
    /**
     * True only until the first onResume, which follows onCreate straight away and would otherwise
     * rebuild the pager that onCreate has just built.
     */
    boolean skipResume = true;
    FadingIndicator indicator;
    /**
     * Card shown when the activity was last paused; onResume selects it again after installing a
     * new adapter.
     */
    int savedPage = 0;
    RelativeLayout rootLayout;
    SharedPreferences settings;
    MediaPlayer clickSound;
    GoogleApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_mode);
        rootLayout = findViewById(R.id.activity_game_mode);
        // getExtras() must be non-null and the list must hold at least two entries, since indices
        // 0 and 1 are read below.
        colors = getIntent().getExtras().getIntegerArrayList(getString(R.string.colorList));
        try {
            // A failure here leaves apiClient null and is ignored.
            apiClient = GameServiceHelper.getInstance(null).getApiClient();
        } catch (Exception e) {
        }
        settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        ((TextView) findViewById(R.id.tvGameModeTopBar)).setTypeface(
                Typeface.createFromAsset(getAssets(), "BroshK.ttf"));
        viewPager = findViewById(R.id.viewPager);

        // The adapter receives the labels as stored at this moment; they are refreshed only by the
        // rebuild in onResume.
        adapter = new ModeCardAdapter(this, colors, buildScoreLabels());
        pageChangeListener = new CardPageListener(viewPager, adapter);
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(false, pageChangeListener);
        // Keeps three pages on each side of the current one built, so from page 1 every page up to
        // 4 stays alive while swiping.
        viewPager.setOffscreenPageLimit(3);
        // Opens on the second card rather than the first.
        viewPager.setCurrentItem(1);
        // binding view pager and indicator
        indicator = findViewById(R.id.circleIndicator);
        indicator.setViewPager(viewPager);

        rootLayout.setBackgroundResource(colors.get(1));
        findViewById(R.id.tvGameModeTopBar).setBackgroundResource(colors.get(0));
        findViewById(R.id.fab_share).setOnClickListener(this);
        findViewById(R.id.fab_achievement).setOnClickListener(this);
        findViewById(R.id.fab_leaderboard).setOnClickListener(this);
        findViewById(R.id.fab_love).setOnClickListener(this);

        clickSound = MediaPlayer.create(this, R.raw.click);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player cannot be started after this, so no click may arrive once the activity is
        // destroyed.
        clickSound.release();
    }

    public void onClick(View view) {
        // Sound plays unless the "sound" preference is stored as false.
        if (settings.getBoolean("sound", true)) {
            clickSound.start();
        }
        switch (view.getId()) {
            case R.id.fab_achievement:
                try {
                    // Both game-service buttons need a signed-in account; without one a
                    // not-connected toast is shown and nothing is launched.
                    if (GoogleSignIn.getLastSignedInAccount(
                            getApplicationContext()) != null) {
                        Games.getAchievementsClient(getApplicationContext(),
                                GoogleSignIn
                                        .getLastSignedInAccount(getApplicationContext()))
                                .getAchievementsIntent()
                                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                    @Override
                                    public void onSuccess(Intent intent) {
                                        // The achievements screen starts asynchronously once the
                                        // intent arrives, with request code 9003.
                                        startActivityForResult(intent, 9003);
                                    }
                                });
                    } else
                        Toast.makeText(GameModeActivity.this, R.string.not_connected, Toast.LENGTH_SHORT)
                                .show();
                } catch (Exception e) {
                    // Any exception from the sign-in or client calls ends in a generic error
                    // toast.
                    Toast.makeText(GameModeActivity.this, "Error!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.fab_leaderboard:
                try {
                    if (GoogleSignIn.getLastSignedInAccount(
                            getApplicationContext()) != null) {
                        // Chooses by the card in view: pages 0 to 2 open the list of all
                        // leaderboards, page 3 the zen best-time board and page 4 the search
                        // best-time board; any other page does nothing.
                        switch (viewPager.getCurrentItem()) {
                            case 0:
                            case 1:
                            case 2:
                                Games.getLeaderboardsClient(getApplicationContext(),
                                        GoogleSignIn.getLastSignedInAccount(
                                                getApplicationContext()))
                                        .getAllLeaderboardsIntent()
                                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                            @Override
                                            public void onSuccess(Intent intent) {
                                                startActivityForResult(intent, 9004);
                                            }
                                        });
                                break;
                            case 3:
                                Games.getLeaderboardsClient(getApplicationContext(),
                                        GoogleSignIn.getLastSignedInAccount(
                                                getApplicationContext()))
                                        .getLeaderboardIntent(
                                                getString(R.string.leaderboard_best_time__zen_mode))
                                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                            @Override
                                            public void onSuccess(Intent intent) {
                                                startActivityForResult(intent, 9004);
                                            }
                                        });
                                break;
                            case 4:
                                Games.getLeaderboardsClient(getApplicationContext(),
                                        GoogleSignIn.getLastSignedInAccount(
                                                getApplicationContext()))
                                        .getLeaderboardIntent(
                                                getString(R.string.leaderboard_best_time__search_mode))
                                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                            @Override
                                            public void onSuccess(Intent intent) {
                                                startActivityForResult(intent, 9004);
                                            }
                                        });
                                break;
                        }
                    } else Toast.makeText(GameModeActivity.this, R.string.not_connected, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // Any exception in the leaderboard path is reported as no internet.
                    Toast.makeText(GameModeActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.fab_love:
                // rate game
                try {
                    // The store page opens only when online, but the analytics event below is
                    // logged either way.
                    if (GameDataUtils.isOnline(GameModeActivity.this))
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                getString(R.string.play_store_link))));
                    else
                        Toast.makeText(GameModeActivity.this, R.string.no_internet, Toast.LENGTH_SHORT)
                                .show();

                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(
                            getApplicationContext());
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Rate ModePage");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Rate Button");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

                } catch (Exception e) {
                    Toast.makeText(GameModeActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.fab_share:
                try {
                    // A plain-text share offered through a chooser; the share event is logged
                    // after the chooser has been started.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, "Rapid 70");
                    share.putExtra(Intent.EXTRA_TEXT, "Hey, I'm playing this amazing game!\n Can you beat my score?" + "\n" +
                            "Download from here:" + "\n" + "https://play.google.com/store/apps/details?id=ab.rapid70");
                    startActivity(Intent.createChooser(share, "Share with..."));

                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(
                            getApplicationContext());
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Share ModePage");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Share Button");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);

                } catch (Exception e) {
                    Toast.makeText(GameModeActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT)
                            .show();
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved here so onResume can return to the same card after rebuilding the adapter.
        savedPage = viewPager.getCurrentItem();

    }

    @Override
    protected void onResume() {

        // An exception anywhere in the rebuild, including from super.onResume, stops it at that
        // step with no message.
        try {
            super.onResume();
            if (!skipResume) {
                // Colors now come from preferences through loadThemeColors, not from the intent,
                // so a theme changed on another screen shows here on return.
                loadThemeColors();
                rootLayout.setBackgroundResource(colors.get(1));
                findViewById(R.id.tvGameModeTopBar).setBackgroundResource(colors.get(0));
                adapter = new ModeCardAdapter(this, colors, buildScoreLabels());
                // The new adapter is set before the saved page is selected and before the
                // transformer and indicator are bound, so all of them work on the new adapter.
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(savedPage);
                pageChangeListener = new CardPageListener(viewPager, adapter);
                viewPager.setPageTransformer(false, pageChangeListener);
                viewPager.setOffscreenPageLimit(3);
                indicator = findViewById(R.id.circleIndicator);
                indicator.setViewPager(viewPager);
                adapter.notifyDataSetChanged();
            } else
                skipResume = false;
        } catch (Exception e) { }
    }

    /**
     * Returns six labels in the order normal score, normal time, reverse score, reverse time, zen
     * time and search time. A time equal to its default counts as unset and shows "None".
     */
    private List<String> buildScoreLabels() {
        Date date;
        DateFormat formatter;
        List<String> labels = new ArrayList<String>();
        labels.add("" + settings.getInt(getString(R.string.normal_score), 0));
        // 60000 ms is the unset value; any other time prints as seconds with two decimals, so
        // 45230 ms gives "45.23".
        if (settings.getLong(getString(R.string.normal_time), 60000) == 60000)
            labels.add("None");
        else
            labels.add(String.format(Locale.US, "%.2f",
                    settings.getLong(getString(R.string.normal_time), 60000) / 1000.f));
        labels.add("" + settings.getInt(getString(R.string.reverse_score), 0));
        if (settings.getLong(getString(R.string.reverse_time), 60000) == 60000)
            labels.add("None");
        else
            labels.add(String.format(Locale.US, "%.2f",
                    settings.getLong(getString(R.string.reverse_time), 60000) / 1000.f));
        // The default is 1000000 ms. The stored milliseconds are formatted as a time of day
        // counted from the epoch, so 83450 ms becomes "1:23.450" and 83045 ms "1:23.045".
        if (settings.getLong(getString(R.string.zen_time), 1000000) == 1000000)
            labels.add("None");
        else {
            date = new Date(settings.getLong(getString(R.string.zen_time), 1000000));
            formatter = new SimpleDateFormat("m:ss.SSS", Locale.US);
            // GMT keeps the device's time-zone offset out of the minutes shown.
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            labels.add(formatter.format(date));
        }
        // Uses the same 1000000 ms unset value and m:ss.SSS format as the zen time above.
        if (settings.getLong(getString(R.string.search_time), 1000000) == 1000000)
            labels.add("None");
        else {
            date = new Date(settings.getLong(getString(R.string.search_time), 1000000));
            formatter = new SimpleDateFormat("m:ss.SSS", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            labels.add(formatter.format(date));
        }
        return labels;
    }

    /**
     * Picks the color list from the "theme" preference and stores it in colors; views must be
     * recolored afterwards, as onResume does. Each case yields three ids: a main color, its dark
     * variant and a third color.
     */
    public void loadThemeColors() {
        int theme = 1;
        ArrayList<Integer> list = new ArrayList<Integer>(2);
        try {
            theme = settings.getInt("theme", 10);
            // 10, the default, means no theme is saved, so a random one from 0 to 7 is used;
            // themes 8 and 9 come only from a stored value.
            if (theme == 10) {
                theme = new Random()
                        .nextInt(8);
            }
        } catch (Exception e) {
            // A failed read, such as a non-int stored under "theme", falls back to theme 1.
            theme = 1;
        }
        switch (theme) {
            case 1:
                list.add(R.color.red);
                list.add(R.color.red_dark);
                list.add(R.color.green_dark);
                break;
            case 2:
                list.add(R.color.skyblue);
                list.add(R.color.skyblue_dark);
                list.add(R.color.green_dark);
                break;
            case 3:
                list.add(R.color.green);
                list.add(R.color.green_dark);
                list.add(R.color.yellow_dark);
                break;
            case 4:
                list.add(R.color.yellow);
                list.add(R.color.yellow_dark);
                list.add(R.color.green_dark);
                break;
            case 5:
                list.add(R.color.orange);
                list.add(R.color.orange_dark);
                list.add(R.color.green_dark);
                break;
            case 6:
                list.add(R.color.maroon);
                list.add(R.color.maroon_dark);
                list.add(R.color.green_dark);
                break;
            case 7:
                list.add(R.color.pink);
                list.add(R.color.pink_dark);
                list.add(R.color.green_dark);
                break;
            case 8:
                list.add(R.color.indigo);
                list.add(R.color.indigo_dark);
                list.add(R.color.green_dark);
                break;
            case 9:
                list.add(R.color.teal);
                list.add(R.color.teal_dark);
                list.add(R.color.yellow_dark);
                break;
            case 0:
                list.add(R.color.purple);
                list.add(R.color.purple_dark);
                list.add(R.color.green_dark);
                break;
            // Any value outside 0 to 9 gets the same orange set as theme 5.
            default:
                list.add(R.color.orange);
                list.add(R.color.orange_dark);
                list.add(R.color.green_dark);
                break;
        }

        // Replaces the field with the new list; the previous list object is left unchanged.
        this.colors = list;
    }

}
