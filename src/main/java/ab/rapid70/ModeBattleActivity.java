/*
 * Runs a two-player race on one device: each player gets a grid of the numbers 1 to 35 in shuffled
 * order and must tap them in ascending order. Each player first taps their own label to get ready,
 * and once both are ready startCountdown shows Ready, Steady, Go and then reveals the grids. The
 * first to tap all 35 wins, while tapping a number above the one expected hands the win to the
 * other player after 2 seconds. showResult records the battle count, shows the outcome on both
 * labels and, after 2.5 seconds, shows a loaded interstitial ad and closes the activity.
 */
package ab.rapid70;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;

public class ModeBattleActivity extends AppCompatActivity implements View.OnClickListener {
    GridView player1Grid, player2Grid;
    TextView player1Label, player2Label;
    /**
     * Next number each player must tap; it reaches 36 once all 35 have been tapped.
     */
    int player1Next = 1, player2Next = 1;
    ArrayAdapter<Integer> player1Adapter, player2Adapter;
    SharedPreferences prefs;
    InterstitialAd interstitialAd = null;
    ArrayList<Integer> colors;
    /**
     * Set by tapping one's own label while it still shows the ready prompt.
     */
    boolean player1Ready = false, player2Ready = false;
    MediaPlayer clickSound;
    boolean soundOn = false;
    /**
     * Set when the countdown starts, so a later label tap cannot start a second one.
     */
    boolean gameStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_battle);
        player1Grid = findViewById(R.id.gvPlayer1);
        player2Grid = findViewById(R.id.gvPlayer2);
        player1Label = findViewById(R.id.tvPlayer1);
        player2Label = findViewById(R.id.tvPlayer2);
        player1Label.setOnClickListener(this);
        player2Label.setOnClickListener(this);
        // Player 1's half is turned upside down so the two players can face each other across the
        // device.
        findViewById(R.id.llPlayer1).setRotation(180);

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Battle Mode");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Battle Mode");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            // set pop up position of achievement toast
            GameServiceHelper gameServiceHelper = GameServiceHelper.getInstance(null);
            // Popups are attached to this layout only when the client is connected; any failure in
            // the analytics or helper calls is ignored.
            if (gameServiceHelper.getApiClient().isConnected()) {
                Games.setViewForPopups(gameServiceHelper.getApiClient(), findViewById(R.id.activity_mode_battle));
            }
        } catch (Exception e) {
        }
        try {
            colors = getIntent().getExtras().getIntegerArrayList(getString(R.string.colorList));
        } catch (Exception e) {
            // Without the intent's list this falls back to the orange set, because indices 0 and 1
            // are read next.
            colors = new ArrayList<Integer>();
            colors.add(R.color.orange);
            colors.add(R.color.orange_dark);
            colors.add(R.color.green_dark);
        }
        findViewById(R.id.activity_mode_battle).setBackgroundResource(colors.get(1));
        player1Grid.setBackgroundResource(colors.get(0));
        player2Grid.setBackgroundResource(colors.get(0));

        clickSound = MediaPlayer.create(this, R.raw.click);
        soundOn = prefs.getBoolean(getString(R.string.sound), true);

        ArrayList<Integer> numbers = new ArrayList<Integer>();
        for (int i = 1; i <= 35; i++) {
            numbers.add(i);
        }
        Collections.shuffle(numbers);
        // Player 1 gets a copy because numbers is shuffled again for player 2 and ArrayAdapter
        // reads the list it is given; sharing one list would give both grids the second order.
        player1Adapter = new ArrayAdapter<Integer>(this, R.layout.grid_item,
                R.id.tvSingleItem, new ArrayList<Integer>(numbers));
        player1Grid.setAdapter(player1Adapter);
        Collections.shuffle(numbers);
        player2Adapter = new ArrayAdapter<Integer>(this, R.layout.grid_item,
                R.id.tvSingleItem, numbers);
        player2Grid.setAdapter(player2Adapter);

        try {
            if (GameDataUtils.isOnline(ModeBattleActivity.this))
                interstitialAd = InterstitialLoader.getInterstitial(getApplicationContext());
        } catch (Exception e) {
        }

        player1Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view, int position,
                                    long id) {
                if (soundOn)
                    clickSound.start();
                view.setEnabled(false);
                // A match advances the counter, flips the cell and greys it out, so with 4
                // expected, tapping 4 makes 5 the next number.
                if (player1Adapter.getItem(position) == player1Next) {
                    player1Next++;
                    player1Adapter.notifyDataSetChanged();
                    ObjectAnimator rotationYPlayer1 = ObjectAnimator.ofFloat(view, "rotationY", 0f, 180f);
                    rotationYPlayer1.setDuration(300);
                    rotationYPlayer1.start();
                    view.setBackgroundResource(R.color.greyCell);
                    view.findViewById(R.id.tvSingleItem).setVisibility(View.INVISIBLE);
                    // 36 means 1 to 35 have all been tapped, so this player wins.
                    if (player1Next == 36) {
                        showResult(1);
                    }
                } else if (player1Adapter.getItem(position) > player1Next) {
                    player1Grid.setEnabled(false);
                    player2Grid.setEnabled(false);
                    player2Label.setEnabled(false);
                    player1Label.setEnabled(false);
                    view.setBackgroundResource(R.color.redColor);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            showResult(2);
                        }
                    }, 2000);
                }
            }
        });

        player2Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view, int position,
                                    long id) {
                if (soundOn)
                    clickSound.start();
                view.setEnabled(false);
                // Same rules as player 1's grid, with the winner reversed on a mistake.
                if (player2Next == player2Adapter.getItem(position)) {
                    player2Next++;
                    player2Adapter.notifyDataSetChanged();
                    ObjectAnimator rotationYPlayer2 = ObjectAnimator.ofFloat(view, "rotationY", 0f, 180f);
                    rotationYPlayer2.setDuration(300);
                    rotationYPlayer2.start();
                    view.setBackgroundResource(R.color.greyCell);
                    view.findViewById(R.id.tvSingleItem).setVisibility(View.INVISIBLE);
                    if (player2Next == 36) {
                        showResult(2);
                    }
                } else if (player2Adapter.getItem(position) > player2Next) {
                    player1Grid.setEnabled(false);
                    player2Grid.setEnabled(false);
                    player1Label.setEnabled(false);
                    player2Label.setEnabled(false);
                    view.setBackgroundResource(R.color.redColor);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            showResult(1);
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * winner is 1 or 2; any other value falls into the else branch and is treated as 2.
     */
    private void showResult(int winner) {
        player1Grid.setVisibility(View.INVISIBLE);
        player2Grid.setVisibility(View.INVISIBLE);
        // The local battle count rises by one for every result, whoever wins, and the game-service
        // count by 1; a service failure is ignored.
        int battles = prefs.getInt(getString(R.string.battlePlayed), 0);
        battles++;
        prefs.edit().putInt(getString(R.string.battlePlayed), battles).apply();
        try {
            GameServiceHelper.getInstance(null).incrementBattles(ModeBattleActivity.this, 1);
        } catch (Exception e) {
        }
        if (winner == 1) {
            player1Label.setText("YOU WON !");
            player1Label.setTextColor(Color.GREEN);
            player2Label.setText("YOU LOSE !");
            player2Label.setTextColor(Color.RED);
        } else {
            player2Label.setText("YOU WON !");
            player2Label.setTextColor(Color.GREEN);
            player1Label.setText("YOU LOSE !");
            player1Label.setTextColor(Color.RED);
        }
        player1Label.setVisibility(View.VISIBLE);
        player2Label.setVisibility(View.VISIBLE);


        // After 2500 ms the interstitial is shown only if one was fetched in onCreate and has
        // loaded; the activity finishes either way.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    new InterstitialLoader();
                }
                finish();
            }
        }, 2500);
    }

    public void onClick(View v) {
        // Rewinds a sound that is still playing, so each tap is heard from the start.
        if (soundOn) {
            if (clickSound.isPlaying())
                clickSound.seekTo(0);
            clickSound.start();
        }
        switch (v.getId()) {
            case R.id.tvPlayer1:
                // Readiness is set only while the label shows the ready prompt, so further taps
                // during waiting, the countdown or the result change nothing.
                if (!player1Ready && player1Label.getText().equals(getString(R.string.tap_when_you_ready))) {
                    player1Ready = true;
                    player1Label.setText(R.string.waitingForPlayer);
                }
                // Whichever player gets ready second starts the countdown.
                if (player1Ready && player2Ready && !gameStarted)
                    startCountdown();
                break;
            case R.id.tvPlayer2:
                if (!player2Ready && player2Label.getText().equals(getString(R.string.tap_when_you_ready))) {
                    player2Ready = true;
                    player2Label.setText(R.string.waitingForPlayer);
                }
                if (player1Ready && player2Ready && !gameStarted)
                    startCountdown();
                break;

        }
    }

    private void startCountdown() {
        // The labels are disabled at once, so no tap reaches onClick during the countdown or after
        // it.
        player1Label.setEnabled(false);
        player2Label.setEnabled(false);
        gameStarted = true;
        // Runs for 2600 ms with a tick every 800 ms, at 2600, 1800, 1000 and 200 ms left.
        CountDownTimer countDownTimer = new CountDownTimer(2600, 800) {

            @Override
            public void onTick(final long millisUntilFinished) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Divides the time left by 800 to pick the word: 2600 gives 3 (Ready),
                        // 1800 gives 2 (Steady) and 1000 gives 1 (Go). The last tick at 200 gives
                        // 0, matches no case, and Go stays on screen.
                        switch ((((int) millisUntilFinished) / 800)) {
                            case 3:
                                player1Label.setText("Ready!");
                                player2Label.setText("Ready!");
                                break;
                            case 2:
                                player1Label.setText("Steady!");
                                player2Label.setText("Steady!");
                                break;
                            case 1:
                                player1Label.setText("Go!");
                                player2Label.setText("Go!");
                                break;
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
                // Hiding the labels also marks the game as in play for the back dialog.
                player1Label.setVisibility(View.INVISIBLE);
                player2Label.setVisibility(View.INVISIBLE);
                player1Grid.setVisibility(View.VISIBLE);
                player2Grid.setVisibility(View.VISIBLE);

            }
        };
        countDownTimer.start();
    }

    /**
     * Asks before leaving. The grids are hidden while the dialog is open, and the dialog cannot be
     * cancelled, so a button must be chosen. Resume shows the grids again only while a game is
     * in play, that is, after the countdown and before the result.
     */
    @Override
    public void onBackPressed() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(ModeBattleActivity.this);
        dialog.setTitle("End Game ?");
        dialog.setMessage("Your current progress will be lost");
        dialog.setPositiveButton("End Game", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setNegativeButton("Resume Game", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Invisible labels mean the countdown has finished and no result is showing yet.
                // Before the countdown and after the result the labels are visible, so the grids
                // stay hidden.
                if (player1Label.getVisibility() == View.INVISIBLE) {
                    player1Grid.setVisibility(View.VISIBLE);
                    player2Grid.setVisibility(View.VISIBLE);
                }
                dialog.dismiss();

            }
        });
        player1Grid.setVisibility(View.INVISIBLE);
        player2Grid.setVisibility(View.INVISIBLE);
        dialog.setCancelable(false);
        dialog.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player created in onCreate; no click sound can play after this.
        clickSound.release();
    }

}
