/*
 * Shows the results screen after a round and keeps the per-mode records. onCreate reads the mode,
 * score, time and theme colors from the launching Intent. It compares them with the bests held in
 * the default SharedPreferences, saves and submits any new best through GameServiceHelper, and
 * fills the views. It also counts games played and shows an interstitial ad on every second
 * eligible visit. onClick handles replay, rating, sharing a screenshot, Play Games achievements
 * and leaderboards, the theme picker and the sound toggle. Sharing first passes through
 * checkStoragePermission; when it has to ask, onRequestPermissionsResult resumes the share.
 */
package ab.rapid70;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import color.picker.dialog.ColorPickerDialog;

/**
 * Handles all clicks itself through View.OnClickListener. It relies on preferences, context,
 * colors and clickSound, which are set in onCreate before any listener is attached.
 */
public class GameEndActivity extends AppCompatActivity implements View.OnClickListener {

    // global declarations
    int bestScore;
    /**
     * Score of the round just finished, read from the Intent in Normal and Reverse only; it stays
     * 0 in Zen and Search.
     */
    int score;
    /**
     * Round duration in milliseconds. When the extra is absent it falls back to a sentinel: 60000
     * in Normal and Reverse, 1 in Zen and Search. The display prints None for that sentinel.
     */
    long time;
    long bestTime;
    /**
     * Sentinel best time for Zen and Search meaning no record yet. Any real time below 1000000 ms
     * replaces it.
     */
    long defaultTime= 1000000;
    /**
     * Set after the first successful share so incrementShare runs at most once per instance of
     * this screen.
     */
    boolean shared = false;
    /**
     * Taken from the Intent; when true the interstitial block in onCreate is skipped entirely.
     */
    boolean adShown = false;
    String mode;
    Context context;
    ImageView soundButton;
    SharedPreferences preferences;
    CardView challengeCard;
    MediaPlayer clickSound;
    GoogleApiClient googleApiClient;
    GameServiceHelper scoreStore;
    /**
     * Color resource IDs: index 0 is the accent for the challenge strip and mode title, index 1 is
     * the main background. loadThemeColors replaces the whole list.
     */
    ArrayList<Integer> colors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_end);

        // getting the Play Games client
        try {
            // Any failure here, including a client that is not available, is swallowed, so the
            // screen still opens without Play Games. The popup view is attached only when the
            // client is already connected.
            scoreStore = GameServiceHelper.getInstance(null);
            googleApiClient = scoreStore.getApiClient();
            if(googleApiClient.isConnected()){
                Games.setViewForPopups(googleApiClient, findViewById(R.id.go_main));
            }
        } catch (Exception ignored) {}

        // Kept as the activity itself, because checkStoragePermission casts it to Activity and the
        // dialogs need an activity context.
        context = GameEndActivity.this;

        // initializing variables
        final TextView scoreView = findViewById(R.id.go_score);
        final TextView timeView = findViewById(R.id.go_time);
        final TextView scoreNewView = findViewById(R.id.go_score_new);
        final TextView timeNewView = findViewById(R.id.go_time_new);
        challengeCard = findViewById(R.id.cardView_challange);
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        //setting theme colors
        Intent i = getIntent();
        // The Intent must carry extras holding this list with at least two entries, or the lookups
        // below throw and the screen fails to open.
        colors = i.getExtras().getIntegerArrayList(getString(R.string.colorList));
        findViewById(R.id.go_main).setBackgroundResource(colors.get(1));
        findViewById(R.id.ll_challenge).setBackgroundResource(colors.get(0));
        findViewById(R.id.go_modeName).setBackgroundResource(colors.get(0));

        // The custom font is loaded from assets and used only for the mode title.
        Typeface tf=Typeface.createFromAsset(getAssets(),"BroshK.ttf");

        // taking mode from previous activity
        mode = i.getStringExtra(getString(R.string.send_mode));

        try{
            adShown = i.getBooleanExtra(getString(R.string.adShown),false);
        }catch (Exception e){}

        ((TextView) findViewById(R.id.go_modeName)).setText(mode + " Mode");
        ((TextView) findViewById(R.id.go_modeName)).setTypeface(tf);

        // showing and storing scores mode wise
        switch (mode){
            case "Normal":
                score = i.getExtras().getInt(getString(R.string.send_score), 0);
                bestScore = preferences.getInt(getString(R.string.normal_score), 0);
                time = i.getExtras().getLong(getString(R.string.send_time), 60000);
                bestTime = preferences.getLong(getString(R.string.normal_time), 60000);

                //to check for achievement

                if (score == 25){
                    scoreStore.unlockQuarterCentury(GameEndActivity.this,score);
                }

                // new score insertion check
                if (score > bestScore){
                    bestScore = score;
                    scoreNewView.setVisibility(View.VISIBLE);
                    scoreNewView.startAnimation(AnimationUtils.loadAnimation(context,R.anim.pump_new));
                    preferences.edit().putInt(getString(R.string.normal_score), score).apply();
                    scoreStore.submitBestScoreNormal(context, score);
                }
                // new time insertion check
                if(time < bestTime){
                    bestTime = time;
                    timeNewView.setVisibility(View.VISIBLE);
                    timeNewView.startAnimation(AnimationUtils.loadAnimation(context,R.anim.pump_new));
                    preferences.edit().putLong(getString(R.string.normal_time), time).apply();
                    scoreStore.submitBestTimeNormal(context, time);
                }
                // time display
                if(60000 == time && 60000 == bestTime){
                    timeView.setText(" None " + "\n" + " None");
                }
                else if(time == 60000 && bestTime < 60000){
                    timeView.setText(" None" + "\n " + String.format(Locale.US,"%.2f",(bestTime / 1000.0f)));
                }
                else timeView.setText(String.format(Locale.US,
                        " %.2f",(time / 1000.0f)) + "\n " + String.format(Locale.US,"%.2f",
                        (bestTime / 1000.0f)));
                break;
            // Same logic as Normal, but it uses the reverse_* preference keys and the Reverse
            // submit methods, so the two modes keep separate records.
            case "Reverse":
                score = i.getExtras().getInt(getString(R.string.send_score), 0);
                bestScore = preferences.getInt(getString(R.string.reverse_score), 0);
                time = i.getExtras().getLong(getString(R.string.send_time), 60000);
                bestTime = preferences.getLong(getString(R.string.reverse_time), 60000);

                //to check for achievement

                if (score == 25){
                    scoreStore.unlockQuarterCentury(GameEndActivity.this,score);
                }

                // new score insertion check
                if (score > bestScore){
                    bestScore = score;
                    scoreNewView.setVisibility(View.VISIBLE);
                    scoreNewView.startAnimation(AnimationUtils.loadAnimation(context,R.anim.pump_new));
                    preferences.edit().putInt(getString(R.string.reverse_score), score).apply();
                    scoreStore.submitBestScoreReverse(context, score);
                }
                // new time insertion check
                if(time < bestTime){
                    bestTime = time;
                    timeNewView.setVisibility(View.VISIBLE);
                    timeNewView.startAnimation(AnimationUtils.loadAnimation(context,R.anim.pump_new));
                    preferences.edit().putLong(getString(R.string.reverse_time), time).apply();
                    scoreStore.submitBestTimeReverse(context, time);
                }
                // time display
                if(60000 == time && 60000 == bestTime){
                    timeView.setText(" None " + "\n" + " None");
                }
                else if(time == 60000 && bestTime < 60000){
                    timeView.setText(" None" + "\n " + String.format(Locale.US,"%.2f",(bestTime / 1000.0f)));
                }
                else timeView.setText(String.format(Locale.US,
                        " %.2f",(time / 1000.0f)) + "\n " + String.format(Locale.US,"%.2f",
                        (bestTime / 1000.0f)));
                break;
            case "Zen":
                try{
                    // Zen has no score, so the score panel is hidden and score and bestScore keep
                    // their initial 0.
                    findViewById(R.id.rl_gameScore).setVisibility(View.GONE);

                    // Here 1 marks a missing time. The time != 1 check below keeps that sentinel
                    // from ever being stored as a best.
                    time = i.getExtras().getLong(getString(R.string.send_time), 1);
                    bestTime = preferences.getLong(getString(R.string.zen_time),defaultTime);

                    if(time < bestTime && time!=1){
                        bestTime = time;
                        timeNewView.setVisibility(View.VISIBLE);
                        timeNewView.startAnimation(AnimationUtils.loadAnimation(context,R.anim.pump_new));
                        preferences.edit().putLong(getString(R.string.zen_time), time).apply();
                        scoreStore.submitBestTimeZen(context, time);
                    }

                    // Example: no time for this round and a stored best of 83456 ms. The formatter
                    // below prints that best as 1:23.456 under None.
                    if(1 == time && defaultTime == bestTime){
                        timeView.setText(" None " + "\n" + " None");
                    }
                    else if(time == 1 && bestTime < defaultTime){
                        Date date = new Date(bestTime);
                        // m:ss.SSS formats a millisecond duration through Date. GMT keeps the local
                        // zone offset out of the fields. m is minute-of-hour, so durations of an
                        // hour or more lose the hour part.
                        DateFormat formatter = new SimpleDateFormat("m:ss.SSS",Locale.US);
                        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                        timeView.setText(" None" + "\n " + formatter.format(date));
                    }
                    else {
                        // Both times are shown in the same m:ss.SSS format, the current one on the
                        // first line and the best on the second.
                        Date dateB = new Date(bestTime);
                        Date dateT = new Date(time);
                        DateFormat formatter = new SimpleDateFormat("m:ss.SSS",Locale.US);
                        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                        timeView.setText(" " + formatter.format(dateT) + "\n " + formatter.format(dateB));
                    } }
                catch (Exception e){}
                break;
            // Mirrors Zen with the search_* preference key and the Search submit method.
            case "Search":
                try {
                    findViewById(R.id.rl_gameScore).setVisibility(View.GONE);

                    time = i.getExtras().getLong(getString(R.string.send_time), 1);
                    bestTime = preferences.getLong(getString(R.string.search_time),defaultTime);

                    if(time < bestTime && time!=1){
                        bestTime = time;
                        timeNewView.setVisibility(View.VISIBLE);
                        timeNewView.startAnimation(AnimationUtils.loadAnimation(context,R.anim.pump_new));
                        preferences.edit().putLong(getString(R.string.search_time), time).apply();
                        scoreStore.submitBestTimeSearch(context, time);
                    }

                    if(1 == time && defaultTime == bestTime){
                        timeView.setText(" None " + "\n" + " None");
                    }
                    else if(time == 1 && bestTime < defaultTime){
                        Date date = new Date(bestTime);
                        DateFormat formatter = new SimpleDateFormat("m:ss.SSS",Locale.US);
                        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                        timeView.setText(" None" + "\n " + formatter.format(date));
                    }
                    else {
                        Date dateB = new Date(bestTime);
                        Date dateT = new Date(time);
                        DateFormat formatter = new SimpleDateFormat("m:ss.SSS",Locale.US);
                        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                        timeView.setText(" " + formatter.format(dateT) + "\n " + formatter.format(dateB));
                    } }
                catch (Exception e){}
                break;
        }

        // Every button, plus the challenge card, routes to onClick, which branches on the view id.
        findViewById(R.id.go_ivPlay).setOnClickListener(this);
        findViewById(R.id.iblove).setOnClickListener(this);
        findViewById(R.id.ibShareapp).setOnClickListener(this);
        findViewById(R.id.ibAchievement).setOnClickListener(this);
        findViewById(R.id.ibLeaderboard).setOnClickListener(this);
        findViewById(R.id.ibTheme).setOnClickListener(this);
        challengeCard.setOnClickListener(this);
        soundButton = findViewById(R.id.ibSound);
        soundButton.setOnClickListener(this);

        // displaying and animating scores
        scoreView.setText(" " + score + "\n" + " " + bestScore);
        challengeCard.startAnimation(AnimationUtils.loadAnimation(context,R.anim.pump));

        // incrementing achievements
        try{
            // Both counters advance by one per finished game. Failures, such as a missing helper,
            // are ignored.
            scoreStore.incrementAchievements(GameEndActivity.this,1);
            scoreStore.incrementGamesPlayed(GameEndActivity.this,1);
        }catch (Exception ignored){}

        //for storing no of games played
        preferences.edit().putInt(getString(R.string.gamesPlayed), (preferences.getInt(getString(
                R.string.gamesPlayed), 0) + 1)).apply();

        // for playing click sound on button click and setting save preferences
        clickSound = MediaPlayer.create(context, R.raw.click);
        if(preferences.getBoolean(getString(R.string.sound),true)) soundButton.setImageResource(R.drawable.sound_on);
        else soundButton.setImageResource(R.drawable.sound_off);

        // interstitial ad
        if (GameDataUtils.isOnline(GameEndActivity.this) && !adShown){
            try{
                final InterstitialAd ad = InterstitialLoader.getInterstitial(getApplicationContext());
                // adCount alternates through (n + 1) % 2. With a stored 0 nothing is shown and 1
                // is saved. On the next visit, 1 schedules the ad after 750 ms and 0 is saved, so
                // an ad appears on every second eligible visit.
                if(preferences.getInt(getString(R.string.adCount),0) == 1){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The ad shows only if it finished loading within the delay; otherwise
                            // this visit passes without one. After showing, getInterstitial is
                            // called again.
                            if(ad.isLoaded()){
                                ad.show();
                                InterstitialLoader.getInterstitial(getApplicationContext());
                            }
                        }
                    },750);

                }
                preferences.edit().putInt(getString(R.string.adCount),
                        ((preferences.getInt(getString(R.string.adCount),0)+1)%2)).apply();
            } catch (Exception ex){ }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player created in onCreate; clickSound must not be used after this.
        clickSound.release();
    }

    @Override
    public void onClick(View view) {

        try{
            // Plays the click before acting on the button, whenever sound is on or the key has
            // never been set.
            if (preferences.getBoolean("sound",true)) clickSound.start();
            switch (view.getId()) {

                case R.id.go_ivPlay:
                    // Closes this screen and returns to whatever activity lies beneath it in the
                    // back stack.
                    finish();
                    break;

                case R.id.iblove:
                try{
                    // The store page opens only when online; otherwise a toast explains why. The
                    // analytics event below is logged either way.
                    if (GameDataUtils.isOnline(context)){
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.play_store_link))));
                    }else  Toast.makeText(context,R.string.no_internet, Toast.LENGTH_SHORT).show();

                    /* Log event by Firebase */
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Rate EndPage");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Rate Button");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                    }catch (Exception e){
                        // Any error while opening the page or logging shows a generic toast
                        // instead of crashing.
                        Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.cardView_challange:
                case R.id.ibShareapp:
                    // When permission is not yet granted, checkStoragePermission asks for it and
                    // returns false. The share then resumes from onRequestPermissionsResult once
                    // the user allows it.
                    if(checkStoragePermission()) shareScreenshot();
                    break;

                case R.id.ibAchievement:
                    // gets achievements from google play games
                    try{
                        // When not connected, a toast is shown and a connection is started. The
                        // user has to tap again after it completes.
                        if (googleApiClient.isConnected()){
                            startActivityForResult(Games.Achievements.getAchievementsIntent(googleApiClient),1);
                        } else {
                            Toast.makeText(context, R.string.not_connected, Toast.LENGTH_SHORT).show();
                            googleApiClient.connect();
                        }} catch (Exception e){
                        Toast.makeText(context, R.string.not_connected, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.ibLeaderboard:
                    try{
                        if (googleApiClient.isConnected()){
                            // Normal and Reverse show the list of all leaderboards, while Zen and
                            // Search open their own best-time board directly. Any other mode does
                            // nothing.
                            switch (mode) {
                                case "Normal":
                                case "Reverse":
                                    startActivityForResult(Games.Leaderboards.
                                            getAllLeaderboardsIntent(googleApiClient),1);
                                    break;
                                case "Zen":
                                    startActivityForResult(Games.Leaderboards.
                                                    getLeaderboardIntent(googleApiClient,
                                                            getString(R.string.leaderboard_best_time__zen_mode)),
                                            1);
                                    break;
                                case "Search":
                                    startActivityForResult(Games.Leaderboards.
                                                    getLeaderboardIntent(googleApiClient,
                                                            getString(R.string.leaderboard_best_time__search_mode)),
                                            1);
                                    break;
                            } } else {
                    Toast.makeText(context,R.string.not_connected, Toast.LENGTH_SHORT).show();
                    googleApiClient.connect();
                }} catch (Exception e){
                    Toast.makeText(context, R.string.not_connected, Toast.LENGTH_SHORT).show();
                }
                    break;

                case R.id.ibTheme:
                    showThemePicker();
                    break;

                case R.id.ibSound:
                    // Flips the stored flag and the icon together. commit writes synchronously
                    // before the next click can read the value.
                    if(preferences.getBoolean(getString(R.string.sound),true)){
                        preferences.edit().putBoolean(getString(R.string.sound),false).commit();
                        soundButton.setImageResource(R.drawable.sound_off);
                    } else {
                        preferences.edit().putBoolean(getString(R.string.sound),true).commit();
                        soundButton.setImageResource(R.drawable.sound_on);
                    }
                    break;
            }} catch(Exception e){
            e.printStackTrace();
        }

    }

    public void shareScreenshot(){

        // Share score with screenshot option
        try{
            // Renders the whole window through the drawing cache, which is turned off again once
            // the bitmap has been created.
            View root = getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
            root.setDrawingCacheEnabled(true);
            Bitmap screenshot = Bitmap.createBitmap(root.getDrawingCache());
            root.setDrawingCacheEnabled(false);

            // The image goes to a cache folder under the app's external storage path, created on
            // first use. Each share overwrites the same challenge.png.
            String storage = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/Android/data/" + getApplicationInfo().packageName + "/cache/";

            File file = new File(storage);
            if (!file.exists()) file.mkdirs();

            File fileImage = new File(storage,"challenge.png");
            // try-with-resources closes the stream. PNG is lossless, so the quality value 85 has
            // no effect. Errors are rethrown so the outer catch shows the toast.
            try (OutputStream fOut = new FileOutputStream(fileImage)) {
                screenshot.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                fOut.flush();
            } catch (Exception e) {e.printStackTrace(); throw e; }

            // The authority is the package name plus .provider, so a FileProvider must be declared
            // with exactly that authority for this call to succeed.
            Uri uriToImage = FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() +".provider",fileImage);

            // Sends the image as EXTRA_STREAM together with a challenge text, and lets the user
            // pick the target app.
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Can you beat my score? \n\n"
                    + "https://play.google.com/store/apps/details?id=ab.rapid70");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
            startActivity(Intent.createChooser(shareIntent, "Share Screenshot"));

            /* Log event by Firebase */
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Challenge");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Challenge");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);

            // Counts only the first share on this screen toward the share achievement, however
            // many times the user shares.
            if(!shared){
                shared = true;
                scoreStore.incrementShare(context,1);
            }} catch (Exception e){
            e.printStackTrace();
            Toast.makeText(context,"Error in sharing score.", Toast.LENGTH_SHORT).show();
        }
    }

    // load theme colors
    public void loadThemeColors(){
        // Theme 10 means random, and nextInt(8) gives 0 to 7, so themes 8 and 9 appear only when
        // chosen explicitly. Each case adds three IDs: base, dark and a contrasting dark. Example:
        // theme 3 gives green, green_dark and yellow_dark, so the callers paint the background
        // green_dark and the accents green.
        ArrayList<Integer> themeColors = new ArrayList<>(2);
        int theme = preferences.getInt(getString(R.string.theme),10);
        if(theme == 10) theme = (new Random()).nextInt(8);
        switch (theme){
            case 0: themeColors.add(R.color.purple);
                themeColors.add(R.color.purple_dark);
                themeColors.add(R.color.green_dark);
                break;
            case 1: themeColors.add(R.color.red) ;
                themeColors.add(R.color.red_dark);
                themeColors.add(R.color.green_dark);
                break;
            case 2: themeColors.add(R.color.skyblue);
                themeColors.add(R.color.skyblue_dark);
                themeColors.add(R.color.green_dark);
                break;
            case 3: themeColors.add(R.color.green);
                themeColors.add(R.color.green_dark);
                themeColors.add(R.color.yellow_dark);
                break;
            case 4: themeColors.add(R.color.yellow);
                themeColors.add(R.color.yellow_dark);
                themeColors.add(R.color.green_dark);
                break;
            case 5: themeColors.add(R.color.orange);
                themeColors.add(R.color.orange_dark);
                themeColors.add(R.color.green_dark);
                break;
            case 6: themeColors.add(R.color.maroon);
                themeColors.add(R.color.maroon_dark);
                themeColors.add(R.color.green_dark);
                break;
            case 7: themeColors.add(R.color.pink);
                themeColors.add(R.color.pink_dark);
                themeColors.add(R.color.green_dark);
                break;
            case 8: themeColors.add(R.color.indigo);
                themeColors.add(R.color.indigo_dark);
                themeColors.add(R.color.green_dark);
                break;
            case 9: themeColors.add(R.color.teal);
                themeColors.add(R.color.teal_dark);
                themeColors.add(R.color.yellow_dark);
                break;
            // Any stored value outside 0 to 9 that is not 10 falls back to orange.
            default:themeColors.add(R.color.orange);
                themeColors.add(R.color.orange_dark);
                themeColors.add(R.color.green_dark);
                break;
        }
        colors = themeColors;
    }

    // show theme picker
    private void showThemePicker(){
        // The position of each swatch here is saved as the theme number and read by the cases of
        // loadThemeColors. Reordering either list changes which theme a swatch gives.
        final ColorPickerDialog picker = new ColorPickerDialog(context);
        picker.setColors(Color.rgb(165,105,189),Color.rgb(236, 112,  99),Color.rgb(93,173,226),Color.rgb(88,214,141),
                Color.rgb(244,208, 63),Color.rgb(235,152, 78),Color.rgb(201, 82, 69),Color.rgb(244,143,177)
                ,Color.rgb(121,134,203),Color.rgb(38,166,154));
        picker.setTitle("Choose theme").setCancelable(true);
        picker.setOnColorChosenListener(new ColorPickerDialog.OnColorChosenListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onColorChosen(int position, int color) {
                // Saves the position and recolors the same three views onCreate painted, without
                // restarting the screen.
                preferences.edit().putInt(getString(R.string.theme),position).apply();
                loadThemeColors();
                findViewById(R.id.go_main).setBackgroundResource(colors.get(1));
                findViewById(R.id.ll_challenge).setBackgroundResource(colors.get(0));
                findViewById(R.id.go_modeName).setBackgroundResource(colors.get(0));
            }
        }).addButton("RANDOM", new ColorPickerDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(View view, int position, int color) {
                // Stores 10, so each later loadThemeColors call, including the one just below,
                // rolls a new random theme.
                preferences.edit().putInt(getString(R.string.theme),10).apply();
                loadThemeColors();
                findViewById(R.id.go_main).setBackgroundResource(colors.get(1));
                findViewById(R.id.ll_challenge).setBackgroundResource(colors.get(0));
                findViewById(R.id.go_modeName).setBackgroundResource(colors.get(0));
                picker.dismiss();
            }
        }).setColumns(5).show();
    }

    // check storage permission
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean checkStoragePermission() {

        // From API 23 storage needs a runtime grant; below that it was granted at install, so the
        // method returns true. It returns true only when the grant already exists. Otherwise it
        // asks and returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // When the system indicates the user declined before, an explanation dialog is
                // shown first, and its positive button makes the request. Cancelling the dialog
                // asks for nothing.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(true);
                    builder.setTitle("Permission Required");
                    builder.setMessage("Rapid 70 requires read & write external storage permission in order" +
                            " to share screenshot!!!");
                    builder.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ActivityCompat.
                                    requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE}, 123);

                        }
                    });
                    builder.create().show();
                } else
                    ActivityCompat.
                            requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
                return false;
            } else { return true;}
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // 123 matches the request code used in checkStoragePermission; other codes are ignored.
        switch (requestCode){
            case 123:
                // The array is empty when the request was interrupted. Only the first result,
                // write access (listed first in the request), decides whether the share goes
                // ahead.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareScreenshot();
                } else {
                    Toast.makeText(this,"Unable to share screenshot..\n Storage permission required!",
                            Toast.LENGTH_SHORT).show();
                } break; } } }
