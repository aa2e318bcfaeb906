/*
 * Runs a timed game in which the player taps the numbers 1 to 70, shown shuffled in a grid, in
 * ascending order before a 60-second clock runs out. onCreate builds the grid, may show a
 * tutorial, starts the clock through startCountdown, and prepares sounds, ad buttons and
 * preference counters on a background thread. Each correct tap flips its cell and advances
 * nextNumber, three quick correct taps freeze the clock for 3 seconds, and finishing 70 reshuffles
 * the grid for another round. A tap on a higher number or the clock reaching zero leads to
 * showEndDialog, which either offers a rewarded video or calls openGameEnd. After a completed
 * video, onUnityAdsFinish and onResume together resume play.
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

public class ModeNormalActivity extends AppCompatActivity implements IUnityAdsListener {

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	//Game media player and vars
	MediaPlayer clickSound;
	MediaPlayer tickSound;
	CountDownTimer countDownTimer;
	GridView grid;
	ArrayAdapter<Integer> numberAdapter;
	List<Integer> numbers;
	/**
	 * The value the player must tap next. With roundCount it gives the score
	 * roundCount*70+nextNumber-1, so round 1 with nextNumber 5 scores 74.
	 */
	int nextNumber = 1;
	int roundCount = 0;
	/**
	 * When true, showEndDialog skips the video offer and goes straight to openGameEnd. The value
	 * is also passed on to GameEndActivity.
	 */
	boolean adShown = false;
	boolean soundOn = false;
	/**
	 * Milliseconds left, updated on every tick. Used to restart the clock after a freeze, a pause
	 * or a video.
	 */
	long timeLeft = 60000;
	/**
	 * Set only when a full round of 70 is completed, as 60000 minus the time left at that moment.
	 */
	long timeUsed = 60000;
	/**
	 * Color resource ids: index 0 for the grid and cells, 1 for the screen background, 2 for the
	 * timer while the clock is frozen.
	 */
	ArrayList<Integer> colors;
	String endReason;

	//for streak feature
	int streak = 0;
	/**
	 * Runs resetStreak on the main thread.
	 */
	Handler handler = new Handler();

	//score view
	TextView timerView;
	TextView scoreView;

	//video ad
	RelativeLayout gameLayout;
	RelativeLayout endLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);

		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		grid = findViewById(R.id.gvMain);
		timerView = findViewById(R.id.tvTimer);
		scoreView = findViewById(R.id.tvScore);

		gameLayout = findViewById(R.id.rlGameMain);
		endLayout = findViewById(R.id.screen_dialog_end);

		try {
			// If reading the extras throws, a default list of three colors is used instead.
			colors = getIntent().getExtras().getIntegerArrayList(getString(R.string.colorList));
		} catch (Exception e) {
			colors = new ArrayList<>();
			colors.add(R.color.orange);
			colors.add(R.color.orange_dark);
			colors.add(R.color.green_dark);
		}

		findViewById(R.id.screen_game).setBackgroundResource(colors.get(1));
		grid.setBackgroundResource(colors.get(0));

		Typeface tfFancy = Typeface.createFromAsset(getAssets(), "BroshK.ttf");
		((TextView)findViewById(R.id.tv_rapid)).setTypeface(tfFancy);

		// The tutorial appears on the first three plays of this mode, counted by the increment on
		// the background thread below.
		boolean showTutorial = prefs.getInt(getString(R.string.tut_mode_normal), 0) < 3;
		numbers = new ArrayList<>();
		for(int i=1; i<=70; i++)
			numbers.add(i);
		// The same list backs the adapter and locates values, so numbers.indexOf(n) is the grid
		// position of n.
		Collections.shuffle(numbers);
		numberAdapter = new ArrayAdapter<>(this, R.layout.grid_item,R.id.tvSingleItem, numbers);

		// With the tutorial, the grid and clock start only once the dialog is dismissed, so no
		// time runs while the player reads.
		if(showTutorial){
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle("How to play?");
			adb.setMessage("Click on The numbers in ascending order starting from 1 till 70.\nYou have only 60 seconds to complete this challenge.");

			adb.setPositiveButton("Got it", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
					grid.setAdapter(numberAdapter);
					startCountdown(timeLeft);
					// The 300 ms delay lets the grid create its child views before the cell
					// holding 1 is outlined. A failure there is ignored.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								grid.getChildAt(numbers.indexOf(nextNumber)).setBackgroundResource(R.drawable.border);
							} catch (Exception e){}
						}
					}, 300);
				}
			});
			adb.setCancelable(false);

			adb.create().show();
		}
		else {
			grid.setAdapter(numberAdapter);
			startCountdown(timeLeft);
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					clickSound = MediaPlayer.create(ModeNormalActivity.this, R.raw.click);
					tickSound = MediaPlayer.create(ModeNormalActivity.this, R.raw.tick);
					tickSound.setLooping(true);

					if (UnityAds.isSupported()) {
						UnityAds.initialize(ModeNormalActivity.this, "YOUR_UNITY_GAME_ID", ModeNormalActivity.this);
					}

					prefsEditor = prefs.edit();
					// This counter cycles through 0, 1 and 2: a stored 2 becomes 0.
					prefsEditor.putInt(getString(R.string.unity_ads), (prefs.getInt(getString(R.string.unity_ads), 0) + 1)%3);
					if(showTutorial)
						prefsEditor.putInt(getString(R.string.tut_mode_normal), prefs.getInt(getString(R.string.tut_mode_normal), 0) + 1);
					// Cleared at the start so that onResume does not resume play from an earlier
					// game's flag.
					prefsEditor.putBoolean(getString(R.string.ad_completed), false);
					prefsEditor.apply();

					soundOn = prefs.getBoolean(getString(R.string.sound), true);

					final CardView continueCard = findViewById(R.id.cardView_continue);
					final CardView exitCard = findViewById(R.id.cardView_exit);

					// Only starts the video. Play resumes later through onUnityAdsFinish setting
					// ad_completed and onResume reading it.
					continueCard.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							UnityAds.show(ModeNormalActivity.this,"rewardedVideo");
							adShown = true;
							endLayout.setVisibility(View.INVISIBLE);
							gameLayout.setVisibility(View.VISIBLE);
						}
					});

					exitCard.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							openGameEnd();
						}
					});
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}).start();

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// Rewinds the click if it is still playing from the previous tap, so every tap is
				// heard.
				if(soundOn){
					if(clickSound.isPlaying())
						clickSound.seekTo(0);
					clickSound.start();
				}
				// Correct cells stay disabled. A wrongly tapped cell is enabled again when its
				// flash ends.
				view.setEnabled(false);
				if(nextNumber == numberAdapter.getItem(position)){
					nextNumber++;

					// During the tutorial, the next target is outlined only for the first numbers:
					// after tapping 1 and after tapping 2.
					if(showTutorial && nextNumber <= 3) {
						grid.getChildAt(numbers.indexOf(nextNumber)).setBackgroundResource(R.drawable.border);
					}
					numberAdapter.notifyDataSetChanged();

					ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotationY", 0.0f, 180f);
					anim.setDuration(300);
					anim.start();
					view.setBackgroundResource(R.color.greyCell);
					view.findViewById(R.id.tvSingleItem).setVisibility(View.INVISIBLE);
					// Shows the score after this tap, for example 0*70+2-1 = 1 after tapping 1.
					scoreView.setText(""+(roundCount*70+nextNumber-1));

					// The first tap of a streak schedules a reset 2.5 seconds later. A third
					// correct tap before then cancels the reset and freezes the clock.
					if(streak==0)
						handler.postDelayed(resetStreak, 2500);

					streak++;
					if(streak==3){
						handler.removeCallbacks(resetStreak);
						countDownTimer.cancel();
						timerView.setTextColor(getResources().getColor(colors.get(2)));
						// Remembers the cancelled timer. If a resume starts another timer during
						// the freeze, countDownTimer no longer matches and no second clock is
						// started.
						final CountDownTimer frozen = countDownTimer;
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// No restart once the game has ended, is paused or was resumed meanwhile.
								if(countDownTimer == frozen && grid.isEnabled() && grid.getVisibility() == View.VISIBLE)
									startCountdown(timeLeft);
								timerView.setTextColor(Color.BLACK);
								streak = 0;
							}
						}, 3000);
					}

					// After 70, the shuffled list goes to a new adapter and nextNumber returns to
					// 1. The score continues from 70 because roundCount grows.
					if(nextNumber==71){
						Collections.shuffle(numbers);
						numberAdapter = new ArrayAdapter<>(ModeNormalActivity.this, R.layout.grid_item,R.id.tvSingleItem, numbers);
						grid.setAdapter(numberAdapter);
						timeUsed = 60000 - timeLeft;
						nextNumber = 1;
						roundCount++;
					}
				}
				else if(numberAdapter.getItem(position) > nextNumber){
					view.setBackgroundResource(R.color.redColor);
					countDownTimer.cancel();
					if(tickSound != null && tickSound.isPlaying())
						tickSound.pause();
					timerView.setTextColor(getResources().getColor(R.color.redColor));

					//Disable the grid
					grid.setEnabled(false);

					// Over 2.5 seconds with 500 ms ticks, the timer's visibility toggles. Each
					// time it is shown again the clock is cancelled again.
					new CountDownTimer(2500, 500) {
						@Override
						public void onTick(long millisUntilFinished) {
							if(timerView.getVisibility()==View.VISIBLE)
								timerView.setVisibility(View.INVISIBLE);
							else {
								countDownTimer.cancel();
								timerView.setTextColor(getResources().getColor(R.color.redColor));
								timerView.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onFinish() {
							endReason = "click";
							// Restores the wrong cell's look and state, so it can be played if the
							// game continues after a video.
							view.setBackgroundResource(colors.get(0));
							view.findViewById(R.id.tvSingleItem).setVisibility(View.VISIBLE);
							view.setEnabled(true);
							showEndDialog();
						}
					}.start();
				}
			}
		});
	}

	private Runnable resetStreak = new Runnable() {
		@Override
		public void run() {
			streak = 0;
		}
	};

	/**
	 * Replaces countDownTimer with a new timer ticking every 100 ms from initialTime. Callers
	 * cancel the previous timer first where one is running.
	 */
	public void startCountdown(long initialTime){
		countDownTimer = new CountDownTimer(initialTime, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				timeLeft = millisUntilFinished;
				// Shows whole seconds, then hundredths taken from the milliseconds: 12345 ms
				// gives "12:34 ".
				timerView.setText(String.format(Locale.US, "%02d:%02d ", millisUntilFinished/1000, (millisUntilFinished/10)%100));
				// Integer division makes this true from 5999 ms down, starting the looping tick
				// and turning the timer red.
				if(millisUntilFinished/1000<=5) {
					if (soundOn && !tickSound.isPlaying()) {
						tickSound.start();
					}
					timerView.setTextColor(android.support.v4.content.ContextCompat.getColor(ModeNormalActivity.this, R.color.redColor));
				}
			}

			@Override
			public void onFinish() {
				try {
					timerView.setText("00:00");

					if (tickSound.isPlaying())
						tickSound.pause();

					//Disable the grid
					grid.setEnabled(false);

					// The same 2.5-second flash as after a wrong tap, then the end screen with
					// reason "time".
					new CountDownTimer(2500, 500) {
						@Override
						public void onTick(long millisUntilFinished) {
							if (timerView.getVisibility() == View.VISIBLE)
								timerView.setVisibility(View.INVISIBLE);
							else {
								countDownTimer.cancel();
								timerView.setTextColor(getResources().getColor(R.color.redColor));
								timerView.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onFinish() {
							endReason = "time";
							showEndDialog();
						}
					}.start();
				} catch (Exception e){
					// If anything above throws, the end screen is shown directly.
					endReason = "time";
					showEndDialog();
				}
			}
		}.start();
	}

	private void showEndDialog() {
		try{
			if(tickSound.isPlaying())
				tickSound.pause();

			if(isFinishing())
				return;

			// A wrong tap with more than 50 s or less than 10 s left rules out the video offer.
			// For example, a wrong tap with 55000 ms left goes straight to openGameEnd.
			if(endReason.equals("click") && (timeLeft>50000 || timeLeft<10000)){
				adShown = true;
			}

			// The offer appears only if no video has been shown yet and one is ready. Its message
			// depends on whether time ran out or a tap was wrong.
			if(!adShown && UnityAds.isReady("rewardedVideo")){
				if(endReason.contentEquals("time"))
					((TextView)findViewById(R.id.tv_game_end_msg)).setText(R.string.extraTime);
				else
					((TextView)findViewById(R.id.tv_game_end_msg)).setText(R.string.continuePlaying);

				gameLayout.setVisibility(View.INVISIBLE);
				endLayout.setVisibility(View.VISIBLE);

				// The exit button fades in only after 2 seconds, leaving the continue button alone
				// at first.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Animation mybtnanim = AnimationUtils.loadAnimation(ModeNormalActivity.this, android.R.anim.fade_in);
						findViewById(R.id.cardView_exit).setAnimation(mybtnanim);
						findViewById(R.id.cardView_exit).setVisibility(View.VISIBLE);
					}
				},2000);

				countDownTimer.cancel();
			}
			else
				openGameEnd();
		} catch (Exception e){
			// Any failure while preparing the offer ends the game instead.
			openGameEnd();
		}
	}

	private void openGameEnd(){
		try {
			// Analytics failures are ignored so that they never block the move to the results
			// screen.
			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Normal Mode");
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Normal Mode");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		}
		catch (Exception e){}
		try {
			Intent i = new Intent(this, GameEndActivity.class);
			// The extras carry the score, time, mode, colors and whether a video was shown. finish
			// then removes this game from the back stack.
			i.putExtra(getString(R.string.send_score), roundCount * 70 + nextNumber - 1);
			i.putExtra(getString(R.string.send_time), timeUsed);
			i.putExtra(getString(R.string.send_mode), getString(R.string.Mode_Normal));
			i.putExtra(getString(R.string.colorList), colors);
			i.putExtra(getString(R.string.adShown), adShown);

			startActivity(i);
			finish();
		} catch (Exception e){
			e.printStackTrace();
			Toast.makeText(this, R.string.error_game_end, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if(prefs==null)
				prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			// after a completed rewarded ad the game goes on, with 15 seconds more if time ran out
			if(prefs.getBoolean(getString(R.string.ad_completed), false)){
				// The flag is cleared with commit before play resumes, so a later resume cannot
				// continue the game a second time.
				prefsEditor.putBoolean(getString(R.string.ad_completed), false);
				prefsEditor.commit();

				timerView.setVisibility(View.VISIBLE);
				timerView.setTextColor(getResources().getColor(android.R.color.black));
				grid.setEnabled(true);
				// A game that ran out of time gets 15 seconds. A game ended by a wrong tap resumes
				// from the time it had left.
				if(endReason.equals("time"))
					startCountdown(15000);
				else
					startCountdown(timeLeft);

				// Outlines the cell the player must tap next.
				grid.getChildAt(numbers.indexOf(nextNumber)).setBackgroundResource(R.drawable.border);
			}
		} catch (Exception e){};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The clock stops with the screen, so nothing uses the players after their release.
		if(countDownTimer != null)
			countDownTimer.cancel();
		if(clickSound != null)
			clickSound.release();
		if(tickSound != null)
			tickSound.release();
	}

	@Override
	public void onBackPressed(){
		try {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle("End Game ?");
			adb.setMessage("Your current progress will be lost");

			adb.setPositiveButton("End Game", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
					countDownTimer.cancel();
					finish();
				}
			});
			adb.setNegativeButton("Resume Game", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					grid.setVisibility(View.VISIBLE);
					dialogInterface.dismiss();
					startCountdown(timeLeft);
				}
			});

			countDownTimer.cancel();
			grid.setVisibility(View.INVISIBLE);

			adb.setCancelable(false);
			if(tickSound.isPlaying())
				tickSound.pause();
			adb.create().show();
		}catch (Exception e){}
	}

	@Override
	public void onUnityAdsReady(String s) {

	}

	@Override
	public void onUnityAdsStart(String s) {

	}

	@Override
	public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
		// A completed video only stores a flag, which onResume reads when this screen returns. Any
		// other outcome ends the game.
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
