/*
 * Runs the game's start screen. Its views are wired in onCreate, where a title slide-in leads to a
 * 0–70 counter. A delayed step then handles launch extras, shows the play controls and may prompt
 * for a rating. Button clicks in onClick open game modes, sharing, sound, theme, achievements and
 * leaderboards. Each onResume can sign in silently to Play Games; onSignedIn then hands the player
 * to syncScores, which merges local best scores, times and event counts with the cloud copies
 * through the shared preferences.
 */
package ab.rapid70;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import color.picker.dialog.ColorPickerDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own click listener for every start-screen button, so onClick tells them apart by
 * view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Three colour resource ids built by loadTheme: the theme colour, its dark shade and a
     * contrasting dark colour. Index 1 is used as the screen background, and the whole list is
     * passed to game-mode activities as an extra.
     */
    ArrayList<Integer> themeColors;

    /**
     * Default shared preferences that hold sound, theme, sign-in, rating counters, the stored
     * player id and the local records. The editor below is created once and reused by every write
     * in this class.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Created in onCreate and released in onDestroy; onClick starts it on each click while the
     * sound preference is on.
     */
    MediaPlayer clickSound;
    ImageView soundButton;

    /**
     * The title text and the number that counts up to 70 beside it; both use the font loaded from
     * assets.
     */
    TextView rapidText, counterText;

    /**
     * True for 3000 ms after a first back press, so that a second press in that window finishes
     * the activity.
     */
    boolean exitPending = false;

    /**
     * Set only in onSignedIn, so every leaderboard call in syncScores depends on sign-in having
     * finished first.
     */
    LeaderboardsClient leaderboardsClient;
    /**
     * onCreate already applies the theme, so the first onResume skips reloading it; every later
     * resume reloads it.
     */
    boolean firstResume = true;

    GoogleSignInClient signInClient;

    /**
     * The account from the latest successful sign-in; the events callback in syncScores reads it
     * to raise cloud counters.
     */
    GoogleSignInAccount account;
    private FirebaseAnalytics analytics;

    /**
     * The whole body is wrapped in one try, so a failure at any step is printed and the rest of
     * setup is skipped. Note that the intro sequence is chained by callbacks: slide-in end, then
     * the counter timer, then the reveal 1250 ms later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.activity_main);

            // Must come before loadTheme, which reads the theme index from these preferences.
            prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            prefsEditor = prefs.edit();


            loadTheme();

            // Index 1 is the dark shade of whichever theme loadTheme picked; with the random
            // setting this differs between launches.
            findViewById(R.id.rlMain).setBackgroundResource(themeColors.get(1));

            soundButton = findViewById(R.id.ibSound);

            rapidText = findViewById(R.id.tv_rapid);
            counterText = findViewById(R.id.tv_70);

            findViewById(R.id.ibPlay).setOnClickListener(this);
            findViewById(R.id.ibShareapp).setOnClickListener(this);
            findViewById(R.id.ibSound).setOnClickListener(this);
            findViewById(R.id.ibAchievement).setOnClickListener(this);
            findViewById(R.id.ibLeaderboard).setOnClickListener(this);
            findViewById(R.id.ibTheme).setOnClickListener(this);
            findViewById(R.id.iblove).setOnClickListener(this);

            // Throws if the font asset is missing; the outer catch would then skip the animation
            // and the sound setup below.
            Typeface tf = Typeface.createFromAsset(getAssets(), "BroshK.ttf");

            rapidText.setTypeface(tf);
            counterText.setTypeface(tf);

            // Service setup failures are ignored here so that the intro animation still runs on
            // devices without these services.
            try {
                signInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
                analytics = FirebaseAnalytics.getInstance(this);
                // Builds a client without any APIs added and passes it to the helper; onSignedIn
                // later calls the helper with null and connects whatever client it holds.
                GameServiceHelper.getInstance(new GoogleApiClient.Builder(getApplicationContext()).build());
                InterstitialLoader.getInterstitial(getApplicationContext());
            } catch (Exception ignored) {
            }

            // Both animations are final so the anonymous listeners below can use them; fadeIn is
            // shared by the play button and the bottom row.
            final Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in);
            final Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

            rapidText.startAnimation(slideIn);

            // The listener is set after startAnimation, which still works because the animation
            // only starts on the next frame.
            slideIn.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // The counter is revealed only once the title has finished sliding in.
                    counterText.setVisibility(View.VISIBLE);

                    final Timer timer = new Timer();

                    // Ticks every 22 ms on a background thread, but the counter is only read and
                    // changed inside runOnUiThread. Values 0 through 70 take 71 ticks, about 1562
                    // ms, so they finish before the 2000 ms cancel. Any later ticks do nothing
                    // because the guard fails.
                    timer.scheduleAtFixedRate(new TimerTask() {
                        //Our method for count, will count from 0 until 70
                        int count = 0;

                        public void run() {
                            //runOnUiThread change on TextView in real time
                            runOnUiThread(new Runnable() {

                                public void run() {
                                    // Stops at 70, so if the UI thread is slow and ticks pile up,
                                    // none of them go past 70.
                                    if (count <= 70) {
                                        counterText.setText(count + "");
                                        count++;
                                    }
                                }
                            });

                        }
                    }, 0, 22);

                    //Handler to cancel timer in time 2 seconds
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            timer.cancel();
                        }
                    }, 2000);

                    // Fires 1250 ms after the slide-in ends, while the counter is still running,
                    // and reveals the play controls.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {

                                // Launch extras are scanned by key, ignoring case. A 'link' opens
                                // a URL only when online, 'share' opens the share chooser, and
                                // 'gamemode' asks whether to open a named mode. The catch around
                                // this loop means a bad extra cannot stop the reveal below.
                                if (getIntent().getExtras() != null) {
                                    for (String key : getIntent().getExtras().keySet()) {
                                        final Object extra = getIntent().getExtras().get(key);

                                        // extra.toString() throws on a null value; the inner catch
                                        // prints it and the loop carries on with the other keys.
                                        if (key.toLowerCase().equals("link")) {

                                            try {

                                                if (GameDataUtils.isOnline(MainActivity.this)) {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(extra.toString()));
                                                    startActivity(intent);
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        if (key.toLowerCase().equals("share")) {
                                            shareApp();
                                        }

                                        // The value is shown as given in the message, but it is
                                        // lowercased only for the match below.
                                        if (key.toLowerCase().equals("gamemode")) {

                                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                                            builder.setMessage("Play " + extra.toString() + " Mode?");


                                            builder.setPositiveButton("Play Game", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    Intent intent;

                                                    // For example, a value of "Zen" opens
                                                    // ModeZenActivity, while any unknown value falls
                                                    // back to the mode picker.
                                                    if (extra.toString().toLowerCase().equals("normal")) {
                                                        intent = new Intent(MainActivity.this, ModeNormalActivity.class);
                                                    } else if (extra.toString().toLowerCase().equals("reverse")) {
                                                        intent = new Intent(MainActivity.this, ModeReverseActivity.class);
                                                    } else if (extra.toString().toLowerCase().equals("zen")) {
                                                        intent = new Intent(MainActivity.this, ModeZenActivity.class);
                                                    } else if (extra.toString().toLowerCase().equals("search")) {
                                                        intent = new Intent(MainActivity.this, ModeSearchActivity.class);
                                                    } else if (extra.toString().toLowerCase().equals("battle")) {
                                                        intent = new Intent(MainActivity.this, ModeMultiplayerActivity.class);
                                                    } else {
                                                        intent = new Intent(MainActivity.this, GameModeActivity.class);
                                                    }

                                                    // Each mode screen gets the current theme colours
                                                    // under the same extra key that ibPlay uses.
                                                    intent.putExtra(getString(R.string.colorList), themeColors);


                                                    startActivity(intent);

                                                    dialog.dismiss();
                                                }
                                            });


                                            builder.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create().show();

                                        }
                                    }
                                }

                            } catch (Exception ignored) {
                            }

                            // The fade and the visibility change come after the extras step, so a
                            // dialog opened above appears over a screen that is still fading in.
                            findViewById(R.id.ibPlay).startAnimation(fadeIn);
                            findViewById(R.id.llBottomLine).startAnimation(fadeIn);

                            // Make the whole screen appear
                            findViewById(R.id.ibPlay).setVisibility(View.VISIBLE);
                            findViewById(R.id.llBottomLine).setVisibility(View.VISIBLE);

                            //count app openings and ask for a rating
                            if (9 != prefs.getInt(getString(R.string.AppVersionCode), 0)) {
                                // A stored version value other than 9 marks the first launch of
                                // this build. That launch only records 9 and does not count toward
                                // the rating prompt, and the launches after it take the else
                                // branch.
                                try {
                                    prefsEditor.putInt(getString(R.string.AppVersionCode), 9).commit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {

                                // Counts only while below 6. Once the rating dialog stores 7, the
                                // counter stops there and the prompt never comes back.
                                if (prefs.getInt(getString(R.string.rateApplication), 0) < 6) {
                                    prefsEditor.putInt(getString(R.string.rateApplication), (prefs.getInt(getString(R.string.rateApplication), 0) + 1)).apply();
                                }

                                // For example, with a counter of 4 this launch raises it to 5. The
                                // counter is then reset to 0 and the dialog shown, so "Not now"
                                // leads to another five counted launches before the next prompt.
                                if (prefs.getInt(getString(R.string.rateApplication), 0) == 5) {
                                    //reset below count
                                    prefsEditor.putInt(getString(R.string.rateApplication), 0).commit();
                                    showRateDialog();
                                }

                            }

                        }
                    }, 1250);

                }
            });


            // The sound setting defaults to on when it has never been saved, here and in onClick.
            if (prefs.getBoolean(getString(R.string.sound), true)) {
                soundButton.setImageResource(R.drawable.sound_on);
            } else {
                soundButton.setImageResource(R.drawable.sound_off);
            }

            // Created last, so if any step above throws, clickSound stays null and every click
            // hits onClick's catch.
            clickSound = MediaPlayer.create(MainActivity.this, R.raw.click);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate failed before the player was created.
        if (clickSound != null) clickSound.release();
    }

    /**
     * The click sound plays first for every button, including the sound toggle itself, which reads
     * the setting before it changes it.
     */
    @Override
    public void onClick(View v) {
        try {

            if (prefs.getBoolean(getString(R.string.sound), true)) {
                clickSound.start();
            }

            switch (v.getId()) {

                case R.id.ibPlay: {

                    // Opens the mode picker with the same theme colour list that the launch-extra
                    // path passes.
                    Intent intent = new Intent(MainActivity.this, GameModeActivity.class);

                    intent.putExtra(getString(R.string.colorList), themeColors);

                    startActivity(intent);

                    break;
                }

                case R.id.ibShareapp:
                    shareApp();

                    break;

                case R.id.ibSound:

                    // Each branch saves with commit, so the new setting is stored before the icon
                    // changes.
                    if (prefs.getBoolean(getString(R.string.sound), true)) {

                        prefsEditor.putBoolean(getString(R.string.sound), false);
                        prefsEditor.commit();
                        soundButton.setImageResource(R.drawable.sound_off);

                    } else {
                        prefsEditor.putBoolean(getString(R.string.sound), true);
                        prefsEditor.commit();
                        soundButton.setImageResource(R.drawable.sound_on);
                    }

                    break;


                case R.id.ibAchievement:
                    try {
                        // Uses the last signed-in account, not the account field. Without one, it
                        // tries silent sign-in, which can fall back to the interactive sign-in
                        // screen.
                        if (GoogleSignIn.getLastSignedInAccount(getApplicationContext()) != null) {


                            Games.getAchievementsClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext())).getAchievementsIntent()
                                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                        @Override
                                        public void onSuccess(Intent intent) {
                                            startIntent(intent);
                                        }

                                        public void startIntent(Intent intent) {
                                            // Request code 9003 is not handled in
                                            // onActivityResult, so returning from the achievements
                                            // screen has no effect here.
                                            startActivityForResult(intent, 9003);
                                        }
                                    });
                        } else {
                            signInSilently();
                        }
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this, "Error!", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.ibLeaderboard:
                    try {
                        if (GoogleSignIn.getLastSignedInAccount(getApplicationContext()) != null) {
                            Games.getLeaderboardsClient(getApplicationContext(), GoogleSignIn.getLastSignedInAccount(getApplicationContext()))
                                    .getAllLeaderboardsIntent()
                                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                        @Override
                                        public void onSuccess(Intent intent) {
                                            startIntent(intent);
                                        }

                                        public void startIntent(Intent intent) {

                                            // Request code 9004 is also ignored by
                                            // onActivityResult.
                                            startActivityForResult(intent, 9004);
                                        }
                                    });
                        } else {
                            signInSilently();
                        }
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this, "Error!", Toast.LENGTH_SHORT).show();
                    }
                    break;


                case R.id.ibTheme:

                    showThemeDialog();

                    break;

                case R.id.iblove:

                    // The analytics event is logged and the store page opened only when online;
                    // offline, a message is shown instead.
                    if (GameDataUtils.isOnline(this)) {

                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, "Rate MainPage");
                        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Rate Button");
                        // Runs only when analytics was set up in onCreate. A null instance throws
                        // here, and the outer catch prints it before the page opens.
                        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_link))));

                    } else {
                        Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }

                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the share button and the 'share' launch extra. The analytics event is logged after
     * the chooser opens, so if the chooser fails, nothing is logged and the error message is
     * shown.
     */
    final void shareApp() {
        try {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Rapid 70");

            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hey, I'm playing this amazing game!\n Can you beat my scores?\nDownload from here:" + "\n" + "https://play.google.com/store/apps/details?id=ab.rapid70");

            startActivity(Intent.createChooser(shareIntent, "Share with..."));

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "Share MainPage");
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Share Button");
            analytics.logEvent(FirebaseAnalytics.Event.SHARE, params);

        } catch (Exception e) {
            Toast.makeText(MainActivity.this, "Error in sharing", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A first press shows a hint and arms exitPending; a second press within 3000 ms finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (exitPending) {
            finish();
        } else {
            Toast.makeText(this, "Press back again to Exit.", Toast.LENGTH_SHORT).show();
            exitPending = true;
            // Clears the flag after 3 seconds, so a press after that counts as a first press
            // again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 3000);

        }
    }

    /**
     * Turns the saved theme index into three colour resource ids and replaces themeColors. Indexes
     * 0–9 match the ten swatches in showThemeDialog. The random setting only picks from 0–7, so
     * indigo (8) and teal (9) are used only when picked in the dialog directly. Any index outside
     * 0–10 falls to the default orange set, the same as 5.
     */
    public void loadTheme() {
        ArrayList<Integer> colorList = new ArrayList<>(2);

        // A missing setting gives 10, so a fresh install starts with a random theme.
        int themeIndex = prefs.getInt("theme", 10);

        // when random is selected, pick a theme from 0 to 7
        if (themeIndex == 10) {
            themeIndex = new Random().nextInt(8);
        }

        switch (themeIndex) {
            case 0:
                colorList.add(R.color.purple);
                colorList.add(R.color.purple_dark);
                colorList.add(R.color.green_dark);
                break;
            case 1:
                colorList.add(R.color.red);
                colorList.add(R.color.red_dark);
                colorList.add(R.color.green_dark);
                break;
            case 2:
                colorList.add(R.color.skyblue);
                colorList.add(R.color.skyblue_dark);
                colorList.add(R.color.green_dark);
                break;
            case 3:
                colorList.add(R.color.green);
                colorList.add(R.color.green_dark);
                colorList.add(R.color.yellow_dark);
                break;
            case 4:
                colorList.add(R.color.yellow);
                colorList.add(R.color.yellow_dark);
                colorList.add(R.color.green_dark);
                break;
            case 5:
                colorList.add(R.color.orange);
                colorList.add(R.color.orange_dark);
                colorList.add(R.color.green_dark);
                break;
            case 6:
                colorList.add(R.color.maroon);
                colorList.add(R.color.maroon_dark);
                colorList.add(R.color.green_dark);
                break;
            case 7:
                colorList.add(R.color.pink);
                colorList.add(R.color.pink_dark);
                colorList.add(R.color.green_dark);
                break;
            case 8:
                colorList.add(R.color.indigo);
                colorList.add(R.color.indigo_dark);
                colorList.add(R.color.green_dark);
                break;
            case 9:
                colorList.add(R.color.teal);
                colorList.add(R.color.teal_dark);
                colorList.add(R.color.yellow_dark);
                break;

            // Same colours as case 5.
            default:
                colorList.add(R.color.orange);
                colorList.add(R.color.orange_dark);
                colorList.add(R.color.green_dark);
        }

        // Replaces the list rather than changing it, so a list already passed to a started
        // activity keeps its old colours.
        themeColors = colorList;

    }

    /**
     * The swatches are passed in the same order as loadTheme's cases, so a chosen position maps to
     * that case's colours. Choosing a swatch or RANDOM saves the index at once and repaints the
     * background.
     */
    private void showThemeDialog() {

        final ColorPickerDialog dialog = new ColorPickerDialog(this);

        // Ten swatches in five columns give two rows, matching theme indexes 0–9.
        int[] colors = {Color.rgb(165, 105, 189), Color.rgb(236, 112, 99), Color.rgb(93, 173, 226), Color.rgb(88, 214, 141), Color.rgb(244, 208, 63), Color.rgb(235, 152, 78), Color.rgb(201, 82, 69), Color.rgb(244, 143, 177), Color.rgb(121, 134, 203), Color.rgb(38, 166, 154)};

        dialog.setColors(colors[0], colors[1], colors[2], colors[3],
                colors[4], colors[5], colors[6], colors[7], colors[8], colors[9]);

        dialog.setTitle("Choose theme")
                .setRoundButtons(true);


        dialog.setOnColorChosenListener(new ColorPickerDialog.OnColorChosenListener() {
                     @Override
                     public void onColorChosen(int which, int color) {


                         // The picker's position is saved as the theme index; loadTheme then reads
                         // it back to rebuild the colours.
                         prefsEditor.putInt("theme", which);
                         prefsEditor.commit();

                         // Reloading right after commit makes the background change while the
                         // dialog is still closing.
                         loadTheme();
                         findViewById(R.id.rlMain).setBackgroundResource(themeColors.get(1));


                     }

                     @Override
                     public void onCancel() {

                     }
                 }
        ).addButton("RANDOM", new ColorPickerDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(View view, int colorCode, int index) {
                // 10 means a random theme

                prefsEditor.putInt("theme", 10);
                // Saving 10 means each later loadTheme call, including each onResume after the
                // first, picks a new random theme.
                prefsEditor.commit();

                // Applies one random pick now, before the dialog is dismissed.
                loadTheme();
                findViewById(R.id.rlMain).setBackgroundResource(themeColors.get(1));


                dialog.dismiss();
            }
        }).setColumns(5).show();

    }

    /**
     * Cannot be dismissed by tapping outside or pressing back, so the user must choose a button.
     * "rate now" and "Rated" both store 7, which stops the launch counter in onCreate for good.
     * "Not now" leaves it at 0.
     */
    final void showRateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("Rate this app");
        builder.setMessage("Do you wish to rate this app with 5 Stars?");

        builder.setPositiveButton("rate now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ab.rapid70"));
                    startActivity(i);
                } catch (ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                }

                // Stored even when no activity can open the store page, so the prompt ends either
                // way.
                prefsEditor.putInt(getString(R.string.rateApplication), 7).commit();
                dialog.dismiss();

            }
        });


        builder.setNegativeButton("Rated", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                prefsEditor.putInt(getString(R.string.rateApplication), 7).commit();

            }
        });


        // Changes no setting, so the counter reset in onCreate decides when the prompt comes back.
        builder.setNeutralButton("Not now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);
        try {
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * super.onResume is inside the try, so an error there is also ignored.
     */
    @Override
    protected void onResume() {

        try {
            super.onResume();
            // Auto sign-in defaults to on. A failed interactive sign-in in onActivityResult turns
            // it off, which stops this call from opening the sign-in screen on every resume.
            if (prefs.getBoolean(getString(R.string.autoSignIn), true)) {
                signInSilently();
            }

            // Later resumes rebuild the theme, so a random theme changes each time the user comes
            // back from another screen.
            if (!firstResume) {
                loadTheme();
                findViewById(R.id.rlMain).setBackgroundResource(themeColors.get(1));
            } else {
                firstResume = false;
            }
        } catch (Exception ignored) {

        }
    }


    /**
     * Signed in here means an account is cached on the device; it does not check the connection.
     */
    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }


    /**
     * Does nothing when Play services are missing; isPlayServicesAvailable may then show its own
     * resolution dialog. On silent failure it opens the interactive sign-in. The callback is bound
     * to this activity, so it is dropped if the activity stops first.
     */
    public void signInSilently() {
        try {
            if (isPlayServicesAvailable()) {


                // Replaces the client built in onCreate with one for the default games options.
                signInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
                signInClient.silentSignIn().addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            onSignedIn(task.getResult());
                        } else {
                            // Any silent failure opens the sign-in screen, including one started
                            // from the achievements or leaderboard buttons.
                            startSignIn();
                        }
                    }
                });

            }
        } catch (Exception ignored) {
        }
    }

    private void startSignIn() {
        try {

            // Request code 1001 links this screen to the result branch in onActivityResult.
            startActivityForResult(GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent(), 1001);


        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the sign-in result is handled; codes 9003, 9004 and 9000 fall through.
        if (requestCode == 1001) {
            try {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

                if (result.isSuccess()) {

                    // A successful result takes the same path as a silent sign-in.
                    onSignedIn(result.getSignInAccount());

                } else {
                    Toast.makeText(this, getString(R.string.signin_other_error), Toast.LENGTH_SHORT).show();
                    // Turning auto sign-in off stops onResume's silent attempt. The buttons can
                    // still start one.
                    prefsEditor.putBoolean(getString(R.string.autoSignIn), false).apply();
                }

            } catch (Exception ignored) {
            }

        }
    }

    /**
     * Stores the account and creates the leaderboards client, which syncScores relies on. It then
     * connects the helper's API client and loads the current player. Only a successful player load
     * starts syncScores; any failure here is ignored.
     */
    private void onSignedIn(GoogleSignInAccount account) {

        try {
            this.account = account;

            this.leaderboardsClient = Games.getLeaderboardsClient(this, this.account);
            // Calls getInstance with null and connects the client it returns; onCreate made the
            // first call with a built client.
            GameServiceHelper.getInstance(null).getApiClient().connect();

            Games.getPlayersClient(this, this.account).getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                @Override
                public void onComplete(@NonNull Task<Player> task) {

                    if (task.isSuccessful()) {
                        syncScores(task);
                    }

                }
            });

        } catch (Exception ignored) {
        }
    }

    //sync leaderboard scores
    private void syncScores(Task<Player> task) {

        // The player id stored in preferences decides whose records are local. A different id with
        // a stored one already present resets every local record to its default. An empty stored
        // id keeps them. Either way the new id is saved before any merging.
        try {
            //previous played game was in different account
            if (!prefs.getString(getString(R.string.userID), "").equals(task.getResult().getPlayerId())) {

                // No stored ID means a first sign-in, whose records were played offline and are kept.
                if (!prefs.getString(getString(R.string.userID), "").isEmpty()) {
                    // The defaults match the fallbacks used when reading these settings: 0 for
                    // scores and counts, 60000 for the normal and reverse times, and 1000000 for
                    // zen and search.
                    prefsEditor.putInt(getString(R.string.normal_score), 0);
                    prefsEditor.putInt(getString(R.string.reverse_score), 0);
                    prefsEditor.putLong(getString(R.string.normal_time), 60000);
                    prefsEditor.putLong(getString(R.string.reverse_time), 60000);
                    prefsEditor.putLong(getString(R.string.zen_time), 1000000);
                    prefsEditor.putLong(getString(R.string.search_time), 1000000);
                    prefsEditor.putInt(getString(R.string.battlePlayed), 0);
                    prefsEditor.putInt(getString(R.string.gamesPlayed), 0);
                }

                // Committed synchronously, so the reset and the new id are stored before the
                // leaderboard callbacks read them.
                prefsEditor.putString(getString(R.string.userID), task.getResult().getPlayerId());
                prefsEditor.commit();

            }


            // Each leaderboard is merged both ways. The better local value is submitted, and the
            // better cloud value is copied down. An equal value changes nothing. The two
            // normal-mode score boards and the normal-mode time board load now; the other three
            // time boards load 60 seconds later.
            if (isSignedIn()) {


                //Load top scores and improve score if possible
                leaderboardsClient.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_best_score__normal_mode), 2, 0)
                        .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardScore>>() {
                            @Override
                            public void onComplete(@NonNull Task<AnnotatedData<LeaderboardScore>> task) {

                                if (task.isSuccessful()) {

                                    try {

                                        // A player with no entry on this board reads as 0. For
                                        // example, cloud 38 with saved 45 submits 45, while cloud
                                        // 52 with saved 45 stores 52.
                                        int cloudScore = task.getResult().get() == null ? 0 : (int) task.getResult().get().getRawScore();

                                        int savedScore = prefs.getInt(getString(R.string.normal_score), 0);

                                        if (cloudScore > savedScore) {
                                            prefsEditor.putInt(getString(R.string.normal_score), cloudScore).apply();
                                        } else {
                                            if (cloudScore < savedScore) {
                                                leaderboardsClient.submitScore(getString(R.string.leaderboard_best_score__normal_mode), savedScore);
                                            }
                                        }

                                    } catch (Exception ignored) {
                                    }

                                }
                            }
                        });


                //Load top scores and improve score if possible
                leaderboardsClient.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_best_score__reverse_mode), 2, 0)
                        .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardScore>>() {
                            @Override
                            public void onComplete(@NonNull Task<AnnotatedData<LeaderboardScore>> task) {

                                if (task.isSuccessful()) {

                                    try {

                                        // Same merge as the normal score, on the reverse-mode
                                        // board and setting.
                                        int cloudScore = task.getResult().get() == null ? 0 : (int) task.getResult().get().getRawScore();

                                        int savedScore = prefs.getInt(getString(R.string.reverse_score), 0);

                                        if (cloudScore > savedScore) {
                                            prefsEditor.putInt(getString(R.string.reverse_score), cloudScore).apply();
                                        } else {
                                            if (cloudScore < savedScore) {
                                                leaderboardsClient.submitScore(getString(R.string.leaderboard_best_score__reverse_mode), savedScore);
                                            }
                                        }

                                    } catch (Exception ignored) {
                                    }

                                }
                            }
                        });


                //Load top scores and improve score if possible
                leaderboardsClient.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_best_time__normal_mode), 2, 0)
                        .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardScore>>() {
                            @Override
                            public void onComplete(@NonNull Task<AnnotatedData<LeaderboardScore>> task) {

                                if (task.isSuccessful()) {

                                    try {

                                        // Lower times are better here, and no entry reads as
                                        // 60000, the same default as the local setting. The raw
                                        // score is cast to int before being widened to long.
                                        long cloudScore = task.getResult().get() == null ? 60000 : (int) task.getResult().get().getRawScore();

                                        long savedScore = prefs.getLong(getString(R.string.normal_time), 60000);

                                        // Only cloud times above 10000 are copied down. For
                                        // example, cloud 42000 with saved 50000 stores 42000, but
                                        // cloud 9000 is ignored.
                                        if (cloudScore < savedScore && cloudScore > 10000) {
                                            prefsEditor.putLong(getString(R.string.normal_time), cloudScore).apply();
                                        } else {
                                            // Submits only a local time above 10000 that beats the
                                            // cloud, such as saved 42000 against cloud 50000. With
                                            // no cloud entry, 60000 stands in, so any saved time
                                            // between 10000 and 60000 is uploaded.
                                            if (cloudScore > savedScore && savedScore > 10000) {
                                                leaderboardsClient.submitScore(getString(R.string.leaderboard_best_time__normal_mode), savedScore);
                                            }
                                        }

                                    } catch (Exception ignored) {
                                    }

                                }
                            }
                        });

                // The remaining three time boards run 60000 ms later and only use the leaderboards
                // client, so they still run even if the account has changed since.
                new Handler().postDelayed(new Runnable() {
                    public void run() {


                        //Load top scores and improve score if possible
                        leaderboardsClient.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_best_time__reverse_mode), 2, 0)
                                .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardScore>>() {
                                    @Override
                                    public void onComplete(@NonNull Task<AnnotatedData<LeaderboardScore>> task) {

                                        if (task.isSuccessful()) {

                                            try {

                                                // Same rule as the normal time board: no entry reads
                                                // as 60000 and only values above 10000 are stored or
                                                // submitted.
                                                long cloudScore = task.getResult().get() == null ? 60000 : (int) task.getResult().get().getRawScore();


                                                long savedScore = prefs.getLong(getString(R.string.reverse_time), 60000);

                                                if (cloudScore < savedScore && cloudScore > 10000) {
                                                    prefsEditor.putLong(getString(R.string.reverse_time), cloudScore).apply();
                                                } else {
                                                    if (cloudScore > savedScore && savedScore > 10000) {
                                                        leaderboardsClient.submitScore(getString(R.string.leaderboard_best_time__reverse_mode), savedScore);
                                                    }
                                                }
                                            } catch (Exception ignored) {
                                            }

                                        }
                                    }
                                });


                        //Load top scores and improve score if possible
                        leaderboardsClient.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_best_time__zen_mode), 2, 0)
                                .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardScore>>() {
                                    @Override
                                    public void onComplete(@NonNull Task<AnnotatedData<LeaderboardScore>> task) {

                                        if (task.isSuccessful()) {

                                            try {

                                                long cloudScore = task.getResult().get() == null ? 1000000 : (int) task.getResult().get().getRawScore();

                                                long savedScore = prefs.getLong(getString(R.string.zen_time), 1000000);

                                                // Zen uses 1000000 as the no-entry default and the
                                                // same 10000 floor, so a saved time equal to the
                                                // default is never submitted.
                                                if (cloudScore < savedScore && cloudScore > 10000) {
                                                    prefsEditor.putLong(getString(R.string.zen_time), cloudScore).apply();
                                                } else {
                                                    if (cloudScore > savedScore && savedScore > 10000) {
                                                        leaderboardsClient.submitScore(getString(R.string.leaderboard_best_time__zen_mode), savedScore);
                                                    }
                                                }

                                            } catch (Exception ignored) {
                                            }

                                        }
                                    }
                                });

                        //Search Mode Score
                        leaderboardsClient.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_best_time__search_mode), 2, 0)
                                .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardScore>>() {
                                    @Override
                                    public void onComplete(@NonNull Task<AnnotatedData<LeaderboardScore>> task) {

                                        if (task.isSuccessful()) {

                                            try {

                                                long cloudScore = task.getResult().get() == null ? 1000000 : (int) task.getResult().get().getRawScore();

                                                long savedScore = prefs.getLong(getString(R.string.search_time), 1000000);

                                                // Search mode uses a lower floor of 5000. For
                                                // example, cloud 7000 with saved 12000 stores 7000.
                                                if (cloudScore < savedScore && cloudScore > 5000) {
                                                    prefsEditor.putLong(getString(R.string.search_time), cloudScore).apply();
                                                } else {
                                                    if (cloudScore > savedScore && savedScore > 5000) {
                                                        leaderboardsClient.submitScore(getString(R.string.leaderboard_best_time__search_mode), savedScore);
                                                    }
                                                }

                                            } catch (Exception ignored) {
                                            }

                                        }
                                    }
                                });


                    }
                }, 60000);


                // Passing true asks for fresh values rather than cached ones. Only the two
                // counters, battles played and games played, are merged, both through the account
                // field.
                Games.getEventsClient(this, account).load(true)
                        .addOnCompleteListener(new OnCompleteListener<AnnotatedData<EventBuffer>>() {
                            @Override
                            public void onComplete(@NonNull Task<AnnotatedData<EventBuffer>> task) {
                                if (task.isSuccessful()) {

                                    // Both counters follow one rule: a higher cloud value is
                                    // copied down, and otherwise the cloud is raised by the
                                    // difference. For example, cloud 12 with saved 15 adds 3, and
                                    // equal values add 0.
                                    for (Event event : task.getResult().get()) {

                                        if (event.getEventId().equalsIgnoreCase(getString(R.string.event_battles_played))) {

                                            // The event value is a long narrowed to int before it
                                            // is compared with the int setting.
                                            int cloudValue = (int) event.getValue();

                                            int savedValue = prefs.getInt(getString(R.string.battlePlayed), 0);

                                            if (cloudValue > savedValue) {
                                                prefsEditor.putInt(getString(R.string.battlePlayed), cloudValue).apply();
                                            } else {
                                                // raise the cloud count to the local one
                                                Games.getEventsClient(MainActivity.this, account).increment(getString(R.string.event_battles_played), (savedValue - cloudValue));
                                            }

                                        } else if (event.getEventId().equalsIgnoreCase(getString(R.string.event_games_played))) {

                                            int cloudValue = (int) event.getValue();

                                            int savedValue = prefs.getInt(getString(R.string.gamesPlayed), 0);

                                            if (cloudValue > savedValue) {
                                                prefsEditor.putInt(getString(R.string.gamesPlayed), cloudValue).apply();
                                            } else {
                                                // raise the cloud count to the local one
                                                Games.getEventsClient(MainActivity.this, account).increment(getString(R.string.event_games_played), (savedValue - cloudValue));
                                            }
                                        }
                                    }
                                    // The event buffer is released only after the loop; an
                                    // exception inside the loop skips it and is caught by nothing
                                    // in this callback.
                                    task.getResult().get().release();
                                } else {
                                    //handle failure

                                    Exception e = task.getException();

                                    // 10 is shown when the failure is not an ApiException, so only
                                    // a status code, with no other text, reaches the user.
                                    int statusCode = 10;

                                    if (e instanceof ApiException) {
                                        ApiException apiException = (ApiException) e;
                                        statusCode = apiException.getStatusCode();
                                    }

                                    Toast.makeText(MainActivity.this, String.valueOf(statusCode), Toast.LENGTH_SHORT).show();

                                }
                            }
                        });


            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Returns true only on a success result. For a user-resolvable problem it also shows the
     * platform's resolution dialog with request code 9000, which onActivityResult does not handle.
     */
    private boolean isPlayServicesAvailable() {
        try {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
            if (resultCode != ConnectionResult.SUCCESS) {
                if (apiAvailability.isUserResolvableError(resultCode)) {
                    apiAvailability.getErrorDialog(this, resultCode, 9000).show();
                }
                // Unresolvable problems return false silently, so sign-in is skipped with no
                // message.
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
