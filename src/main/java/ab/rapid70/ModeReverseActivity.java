/*
 * Runs a 60-second round in which the player taps the numbers 70 down to 1 on a shuffled grid, and
 * each full pass reshuffles the grid and keeps the score climbing. onCreate builds the grid and
 * starts the countdown through startTimer. The grid's click listener moves nextNumber on, updates
 * the score, and freezes the clock for three seconds after three quick correct taps. A tap on a
 * lower number, or the clock running out, blinks the timer and calls onRoundEnd. That method
 * either offers a rewarded video to continue or calls openGameEnd, which passes the score to
 * GameEndActivity. When an ad is completed, onUnityAdsFinish stores a flag in shared preferences,
 * and onResume reads it and restarts the clock, using endReason to choose how much time to give.
 */
package ab.rapid70;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ModeReverseActivity extends AppCompatActivity implements IUnityAdsListener {

    TextView timerView, scoreView;
    MediaPlayer clickPlayer, tickPlayer;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Once adShown is true, onRoundEnd skips the continue offer and goes straight to openGameEnd,
     * so a round can be extended at most once. The flag is also forwarded to the end screen.
     */
    boolean soundEnabled, adShown;
    GridView gridView;
    CountDownTimer roundTimer;
    List<Integer> numberList;
    ArrayAdapter<Integer> gameAdapter;
    /**
     * nextNumber is the value the player must tap next and counts down from 70. cycleCount counts
     * completed passes. quickClickCount counts correct taps inside the current 2.5-second window.
     */
    int nextNumber, cycleCount, quickClickCount;
    /**
     * endReason is set to "click" or "time" just before onRoundEnd runs. onRoundEnd and onResume
     * read it to choose the end message and the resume time.
     */
    String endReason;
    RelativeLayout gameLayout, endLayout;
    ArrayList<Integer> colorList;
    /**
     * remainingTime is refreshed on every timer tick. elapsedTime keeps 60000 until a pass is
     * finished and then holds the time used so far, so finishing the first pass with 22000 ms left
     * stores 38000.
     */
    long remainingTime, elapsedTime;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        nextNumber = 70;
        cycleCount = 0;
        quickClickCount = 0;
        adShown = false;
        soundEnabled = false;
        remainingTime = elapsedTime = 60 * 1000;
        handler = new Handler();

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        gridView = findViewById(R.id.gvMain);
        timerView = findViewById(R.id.tvTimer);
        scoreView = findViewById(R.id.tvScore);
        gameLayout = findViewById(R.id.rlGameMain);
        endLayout = findViewById(R.id.screen_dialog_end);

        try {
            // Colors come from the launching screen. If reading the extras throws, three fallback
            // colors are used. Index 0 colors the grid and restored cells, index 1 the screen, and
            // index 2 the frozen timer.
            colorList = getIntent().getExtras().getIntegerArrayList(getString(R.string.colorList));
        } catch (Exception e) {
            colorList = new ArrayList<>();
            colorList.add(R.color.orange);
            colorList.add(R.color.orange_dark);
            colorList.add(R.color.green_dark);
        }

        findViewById(R.id.screen_game).setBackgroundResource(colorList.get(1));
        gridView.setBackgroundResource(colorList.get(0));

        Typeface typeface = Typeface.createFromAsset(getAssets(), "BroshK.ttf");
        ((TextView) findViewById(R.id.tv_rapid)).setTypeface(typeface);

        // The how-to dialog and the target highlighting appear only while this mode's counter is
        // below 3. The counter is raised on each launch in the background thread.
        boolean tutorial = prefs.getInt(getString(R.string.tut_mode_reverse), 0) < 3;

        numberList = new ArrayList<>();
        // The adapter is backed by this same list, so numberList.indexOf(nextNumber) gives the
        // grid position of the cell to tap next.
        for (int i = 1; i <= 70; i++) numberList.add(i);
        Collections.shuffle(numberList);
        gameAdapter = new ArrayAdapter<>(this, R.layout.grid_item, R.id.tvSingleItem, numberList);

        if (tutorial) {

            final AlertDialog.Builder tut = new AlertDialog.Builder(this);
            tut.setTitle("How to play?");
            tut.setMessage("Click on The numbers in descending order starting from 70 till 1.\nYou have only 60 seconds to complete this challenge.");
            tut.setPositiveButton("Got it", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The grid and the clock start only after the dialog is dismissed, so reading
                    // time is not taken from the 60 seconds.
                    gridView.setAdapter(gameAdapter);
                    startTimer(remainingTime);
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The 300 ms delay gives the grid time to lay out its children
                                // before the first target is outlined. Any failure to find the
                                // child is swallowed.
                                gridView.getChildAt(numberList.indexOf(nextNumber)).setBackgroundResource(R.drawable.border);
                            } catch (Exception e) {
                            }
                        }
                    }, 300);
                }
            });
            tut.setCancelable(false);
            tut.create().show();

        } else {

            gridView.setAdapter(gameAdapter);
            startTimer(remainingTime);

        }

        // Media players, ad setup, preference updates and the end-screen buttons are prepared off
        // the main thread. Until soundEnabled is read here it stays false, so taps made earlier
        // never touch clickPlayer before it exists.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    clickPlayer = MediaPlayer.create(ModeReverseActivity.this, R.raw.click);
                    tickPlayer = MediaPlayer.create(ModeReverseActivity.this, R.raw.tick);
                    tickPlayer.setLooping(true);

                    if (UnityAds.isSupported())
                        UnityAds.initialize(ModeReverseActivity.this, "YOUR_UNITY_GAME_ID", ModeReverseActivity.this);

                    prefsEditor = prefs.edit();
                    prefsEditor.putInt(getString(R.string.unity_ads), (prefs.getInt(getString(R.string.unity_ads), 0) + 1) % 3);
                    if (tutorial)
                        prefsEditor.putInt(getString(R.string.tut_mode_reverse), prefs.getInt(getString(R.string.tut_mode_reverse), 0) + 1);
                    // Clearing the ad flag at start stops a flag left over from an earlier game
                    // from making onResume resume this round.
                    prefsEditor.putBoolean(getString(R.string.ad_completed), false);
                    prefsEditor.apply();

                    soundEnabled = prefs.getBoolean(getString(R.string.sound), true);

                    CardView cardContinue = findViewById(R.id.cardView_continue);
                    CardView cardExit = findViewById(R.id.cardView_exit);

                    cardContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Showing the ad does not itself resume play. Play resumes in
                            // onResume, and only after onUnityAdsFinish has recorded a completed
                            // view.
                            UnityAds.show(ModeReverseActivity.this, "rewardedVideo");
                            adShown = true;
                            endLayout.setVisibility(View.INVISIBLE);
                            gameLayout.setVisibility(View.VISIBLE);
                        }
                    });

                    cardExit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openGameEnd();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                if (soundEnabled) {
                    // Rewinding a sound that is still playing lets rapid taps each give their own
                    // click.
                    if (clickPlayer.isPlaying()) clickPlayer.seekTo(0);
                    clickPlayer.start();
                }
                // Every tapped cell is disabled at once, correct or not. A wrong cell is enabled
                // again when the blink ends.
                view.setEnabled(false);

                if (nextNumber == gameAdapter.getItem(position)) {
                    nextNumber--;
                    // During the tutorial the next target is outlined only after the taps on 70
                    // and 69, that is, when nextNumber becomes 69 and then 68.
                    if (tutorial && nextNumber >= 68)
                        gridView.getChildAt(numberList.indexOf(nextNumber)).setBackgroundResource(R.drawable.border);
                    gameAdapter.notifyDataSetChanged();
                    ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotationY", 0.0f, 180.0f);
                    animator.setDuration(300);
                    animator.start();

                    view.setBackgroundResource(R.color.greyCell);
                    view.findViewById(R.id.tvSingleItem).setVisibility(View.INVISIBLE);

                    // The score is the number of full passes times 70 plus the taps in this pass.
                    // For example, cycleCount 1 with nextNumber 65 gives 70 + 5 = 75.
                    scoreView.setText(String.valueOf(cycleCount * 70 + (70 - nextNumber)));

                    // Three correct clicks within 2.5 seconds pause the timer for 3 seconds
                    if (quickClickCount == 0) handler.postDelayed(resetClicksTask, 2500);
                    quickClickCount++;

                    if (quickClickCount == 3) {
                        handler.removeCallbacks(resetClicksTask);
                        // Cancelling keeps remainingTime at its last tick value, and the delayed
                        // restart resumes from there.
                        roundTimer.cancel();
                        timerView.setTextColor(getResources().getColor(colorList.get(2)));
                        // The timer instance is captured so the delayed task can tell whether
                        // another startTimer call has replaced roundTimer in the meantime.
                        final CountDownTimer frozen = roundTimer;
                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // No restart once the round has ended, is paused or was resumed meanwhile.
                                if (roundTimer == frozen && gridView.isEnabled() && gridView.getVisibility() == View.VISIBLE)
                                    startTimer(remainingTime);
                                timerView.setTextColor(Color.BLACK);
                                quickClickCount = 0;
                            }
                        }, 3000);
                    }

                    // After the cell for 1 is tapped, the same list is reshuffled and given to a
                    // new adapter. The new adapter builds fresh cells, which clears the grey,
                    // hidden and disabled cells of the finished pass.
                    if (nextNumber == 0) {
                        Collections.shuffle(numberList);
                        gameAdapter = new ArrayAdapter<>(ModeReverseActivity.this, R.layout.grid_item, R.id.tvSingleItem, numberList);
                        gridView.setAdapter(gameAdapter);
                        elapsedTime = (60 * 1000) - remainingTime;
                        nextNumber = 70;
                        cycleCount++;
                    }

                } else if (gameAdapter.getItem(position) < nextNumber) {

                    // A lower number than expected ends play. The cell turns red, the clock and
                    // the tick sound stop, and the whole grid is disabled so no taps land during
                    // the blink.
                    view.setBackgroundResource(R.color.redColor);
                    roundTimer.cancel();
                    if (tickPlayer != null && tickPlayer.isPlaying()) tickPlayer.pause();
                    timerView.setTextColor(getResources().getColor(R.color.redColor));

                    gridView.setEnabled(false);

                    // This runs for 2.5 seconds with a tick every 500 ms and toggles the timer's
                    // visibility to make it blink. The visible branch cancels roundTimer again and
                    // keeps the text red.
                    new CountDownTimer(2500, 500) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (timerView.getVisibility() == View.VISIBLE)
                                timerView.setVisibility(View.INVISIBLE);
                            else {
                                roundTimer.cancel();
                                timerView.setTextColor(getResources().getColor(R.color.redColor));
                                timerView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFinish() {
                            endReason = "click";
                            // Restores the wrongly tapped cell, its look and its tap, in case play continues after
                            // an ad.
                            view.setBackgroundResource(colorList.get(0));
                            view.findViewById(R.id.tvSingleItem).setVisibility(View.VISIBLE);
                            view.setEnabled(true);
                            onRoundEnd();
                        }
                    }.start();

                }
            }
        });

    }

    private Runnable resetClicksTask = new Runnable() {
        @Override
        public void run() {
            quickClickCount = 0;
        }
    };

    /**
     * Each call builds a new 100 ms-tick countdown from timeLeft and stores it in roundTimer.
     * Freeze, resume and ad paths all cancel or compare against that field.
     */
    public void startTimer(long timeLeft) {
        roundTimer = new CountDownTimer(timeLeft, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingTime = millisUntilFinished;
                // The text shows whole seconds, then hundredths from (millis / 10) % 100. For
                // example, 12345 ms shows "12:34 ".
                timerView.setText(String.format(Locale.US, "%02d:%02d ", (millisUntilFinished / 1000), (millisUntilFinished / 10) % 100));
                // In the last five seconds the looping tick sound starts, if sound is on, and the
                // timer turns red.
                if (millisUntilFinished / 1000 <= 5) {
                    if (soundEnabled && !tickPlayer.isPlaying()) tickPlayer.start();
                    timerView.setTextColor(ContextCompat.getColor(ModeReverseActivity.this, R.color.redColor));
                }
            }

            @Override
            public void onFinish() {
                try {
                    timerView.setText("00:00");
                    if (tickPlayer.isPlaying()) tickPlayer.pause();
                    gridView.setEnabled(false);

                    // The same 2.5-second blink used after a wrong tap plays here, then the round
                    // ends with endReason "time". If anything in this block throws, the round ends
                    // without the blink.
                    new CountDownTimer(2500, 500) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (timerView.getVisibility() == View.VISIBLE)
                                timerView.setVisibility(View.INVISIBLE);
                            else {
                                roundTimer.cancel();
                                timerView.setTextColor(getResources().getColor(R.color.redColor));
                                timerView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFinish() {
                            endReason = "time";
                            onRoundEnd();
                        }
                    }.start();
                } catch (Exception e) {
                    endReason = "time";
                    onRoundEnd();
                }
            }
        }.start();
    }

    private void onRoundEnd() {
        try {
            if (tickPlayer.isPlaying()) tickPlayer.pause();
            if (!isFinishing()) {

                // A wrong tap with more than 50 s or less than 10 s left counts as if the ad had
                // been used. For example, a miss at 55000 ms goes straight to openGameEnd with no
                // continue offer.
                if (endReason.equals("click") && (remainingTime > 50000 || remainingTime < 10000))
                    adShown = true;

                // The continue screen appears only when no ad has been used yet and a rewarded
                // video is ready. Otherwise the result screen opens.
                if (!adShown && UnityAds.isReady("rewardedVideo")) {

                    if (endReason.contentEquals("time"))
                        ((TextView) findViewById(R.id.tv_game_end_msg)).setText(R.string.extraTime);
                    else
                        ((TextView) findViewById(R.id.tv_game_end_msg)).setText(R.string.continuePlaying);

                    gameLayout.setVisibility(View.INVISIBLE);
                    endLayout.setVisibility(View.VISIBLE);
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The exit card fades in 2 seconds after the continue screen, so the
                            // continue option shows alone at first.
                            Animation animation = AnimationUtils.loadAnimation(ModeReverseActivity.this, android.R.anim.fade_in);
                            findViewById(R.id.cardView_exit).setAnimation(animation);
                            findViewById(R.id.cardView_exit).setVisibility(View.VISIBLE);
                        }
                    }, 2000);

                    roundTimer.cancel();
                } else
                    openGameEnd();
            }
        } catch (Exception e) {
            // Any failure while deciding between the two screens falls back to the result screen.
            openGameEnd();
        }
    }

    private void openGameEnd() {

        try {
            // Analytics logging is wrapped on its own, so a logging failure cannot stop the result
            // screen from opening.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ModeReverseActivity.this.getApplicationContext());
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Reverse Mode");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Reverse Mode");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } catch (Exception e) {
        }

        try {
            Intent intent = new Intent(ModeReverseActivity.this, GameEndActivity.class);
            // The score is the same formula shown in scoreView. elapsedTime is sent as last set,
            // so it stays 60000 when no pass was finished.
            intent.putExtra(getString(R.string.send_score), cycleCount * 70 + (70 - nextNumber));
            intent.putExtra(getString(R.string.send_time), elapsedTime);
            intent.putExtra(getString(R.string.send_mode), getString(R.string.Mode_Reverse));
            intent.putExtra(getString(R.string.colorList), colorList);
            intent.putExtra(getString(R.string.adShown), adShown);
            startActivity(intent);
            // Finishing removes this screen, so going back from the result screen does not return
            // to a finished round.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.error_game_end, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // Play resumes here, rather than in the ad callback, because the ad shows over this
            // screen and onResume runs on return.
            if (prefs.getBoolean(getString(R.string.ad_completed), false)) {

                // The flag is cleared with commit before resuming, so a later onResume cannot
                // resume the same round a second time.
                prefsEditor.putBoolean(getString(R.string.ad_completed), false).commit();

                gridView.setEnabled(true);
                timerView.setVisibility(View.VISIBLE);
                timerView.setTextColor(getResources().getColor(android.R.color.black));
                // A timeout is extended by a fresh 15 seconds. A wrong tap resumes with the time
                // that was left when it happened.
                if (endReason.equals("time"))
                    startTimer(15000);
                else
                    startTimer(remainingTime);

                // The next target is outlined again because the grid may have been redrawn while
                // the ad was showing.
                gridView.getChildAt(numberList.indexOf(nextNumber)).setBackgroundResource(R.drawable.border);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The clock stops with the screen, so nothing uses the players after their release.
        if (roundTimer != null) roundTimer.cancel();
        if (clickPlayer != null) clickPlayer.release();
        if (tickPlayer != null) tickPlayer.release();
    }

    @Override
    public void onBackPressed() {
        try {
            // Back pauses the clock and the tick sound and hides the grid behind a dialog that
            // cannot be cancelled. "End Game" closes the screen without opening the result screen.
            // "Resume Game" shows the grid again and restarts from remainingTime.
            AlertDialog.Builder endGame = new AlertDialog.Builder(this);
            endGame.setTitle("End Game ?");
            endGame.setMessage("Your current progress will be lost");
            endGame.setPositiveButton("End Game", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    roundTimer.cancel();
                    finish();
                }
            });
            endGame.setNegativeButton("Resume Game", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    gridView.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                    startTimer(remainingTime);
                }
            });
            roundTimer.cancel();
            // Hiding the grid keeps the delayed freeze restart from restarting the clock while the
            // dialog is open, because that task checks the grid's visibility.
            gridView.setVisibility(View.INVISIBLE);
            endGame.setCancelable(false);
            if (tickPlayer.isPlaying()) tickPlayer.pause();
            endGame.create().show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onUnityAdsReady(String s) {
    }

    @Override
    public void onUnityAdsStart(String s) {
    }

    @Override
    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
        // A completed view only stores the flag, which onResume later picks up. A skipped or
        // failed view ends the game right away.
        if (finishState == UnityAds.FinishState.COMPLETED) {
            prefsEditor.putBoolean(getString(R.string.ad_completed), true);
            prefsEditor.apply();
        } else {
            Toast.makeText(this, "Ad not viewed properly.\n\nClosing Game now", Toast.LENGTH_SHORT).show();
            openGameEnd();
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
    }
}
