/*
 * Runs a 70-number tapping game on a shuffled grid, times it with a counting-up clock and hands
 * the result to GameEndActivity. onCreate builds the numbers and picks the first target with
 * nextTarget, then starts the clock at once or after the tutorial dialog. Each correct tap greys
 * its cell, drops the number from remaining and asks nextTarget for the next one. Subclasses
 * change the rule and the labels by overriding nextTarget, modeName, tutorialKey and
 * tutorialMessage, as ModeSearchActivity does. The handler's tick and the pair elapsed/startTime
 * are shared by startTimer, stopTimer and the back dialog, which pause and resume the count.
 */
package ab.rapid70;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Zen mode: the numbers 1 to 70 tapped in ascending order with no countdown. The timer counts up
 * and the time taken is the result; a wrong tap ends the game with no time.
 */
public class ModeZenActivity extends AppCompatActivity {

	SharedPreferences prefs;

	MediaPlayer clickSound;
	GridView grid;
	ArrayAdapter<Integer> numberAdapter;
	List<Integer> numbers;
	// The numbers not cleared yet, in ascending order
	List<Integer> remaining;
	int target;
	boolean soundOn = false;
	// The ms counted so far, and the clock time they are counted from
	long elapsed = 0;
	long startTime;
	// 1 tells the end screen that the game gave no time
	long timeTaken = 1;
	ArrayList<Integer> colors;
	Handler handler = new Handler();

	TextView timerView;
	TextView scoreView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);

		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		grid = findViewById(R.id.gvMain);
		timerView = findViewById(R.id.tvTimer);
		scoreView = findViewById(R.id.tvScore);

		try {
			// With no extras on the intent this call throws, and the three default colours are
			// used instead; index 0 colours the grid and index 1 the screen, so the list needs at
			// least two entries.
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

		clickSound = MediaPlayer.create(this, R.raw.click);
		soundOn = prefs.getBoolean(getString(R.string.sound), true);

		numbers = new ArrayList<>();
		for(int i=1; i<=70; i++)
			numbers.add(i);
		// The copy is taken before the shuffle, so remaining stays in ascending order while the
		// grid shows the shuffled list.
		remaining = new ArrayList<>(numbers);
		Collections.shuffle(numbers);
		numberAdapter = new ArrayAdapter<>(this, R.layout.grid_item, R.id.tvSingleItem, numbers);
		// nextTarget reads remaining and writes to scoreView, so it must run after both are set;
		// in this mode the first target is 1 and the score shows 0.
		nextTarget();

		// The tutorial shows for the first three games of each mode, counted under that mode's
		// key; the grid gets its adapter and the clock starts only after "Got it", so reading time
		// is not counted.
		int tutorialCount = prefs.getInt(getString(tutorialKey()), 0);
		if(tutorialCount < 3){
			prefs.edit().putInt(getString(tutorialKey()), tutorialCount + 1).apply();

			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle("How to play?");
			adb.setMessage(tutorialMessage());
			adb.setPositiveButton("Got it", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
					grid.setAdapter(numberAdapter);
					startTimer();
				}
			});
			adb.setCancelable(false);
			adb.create().show();
		}
		else {
			grid.setAdapter(numberAdapter);
			startTimer();
		}

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(soundOn){
					if(clickSound.isPlaying())
						clickSound.seekTo(0);
					clickSound.start();
				}
				// The position is in the shuffled list, so the adapter maps it back to the number
				// on that cell.
				int number = numberAdapter.getItem(position);
				if(number == target){
					view.setEnabled(false);
					ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotationY", 0.0f, 180f);
					anim.setDuration(300);
					anim.start();
					view.setBackgroundResource(R.color.greyCell);
					view.findViewById(R.id.tvSingleItem).setVisibility(View.INVISIBLE);
					remaining.remove(Integer.valueOf(number));
					if(remaining.isEmpty()){
						stopTimer();
						// stopTimer has just brought elapsed up to date, so the result includes
						// the time since the last tick.
						timeTaken = elapsed;
						openGameEnd();
					}
					else
						nextTarget();
				}
				// A cleared number is not in remaining any more, so tapping it again does nothing.
				else if(remaining.contains(number)){
					view.setBackgroundResource(R.color.redColor);
					stopTimer();
					timerView.setTextColor(getResources().getColor(R.color.redColor));
					// Disabling the grid stops further taps during the two-second wait before the
					// end screen.
					grid.setEnabled(false);
					// The wrong cell stays red for 2 s before the end screen.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							openGameEnd();
						}
					}, 2000);
				}
			}
		});
	}

	// The next number to tap is the lowest one left; the score shows how many are cleared.
	void nextTarget(){
		target = remaining.get(0);
		// After 1 to 5 are cleared, remaining holds 65 numbers, so the target is 6 and the score
		// reads 5.
		scoreView.setText("" + (70 - remaining.size()));
	}

	int modeName(){
		return R.string.Mode_Zen;
	}

	int tutorialKey(){
		return R.string.tut_mode_zen;
	}

	String tutorialMessage(){
		return "Click on The numbers in ascending order starting from 1 till 70.\nThere is no time limit, but the clock counts how long you take.";
	}

	// Shows the time counted so far in seconds and hundredths, as the other modes do.
	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			elapsed = SystemClock.elapsedRealtime() - startTime;
			// Seconds are not wrapped at 60: for 12345 ms this shows "12:34 ", and for 75000 ms
			// "75:00 ".
			timerView.setText(String.format(Locale.US, "%02d:%02d ", elapsed/1000, (elapsed/10)%100));
			handler.postDelayed(this, 100);
		}
	};

	void startTimer(){
		// Subtracting elapsed lets a resume carry on from the paused count: paused at 5000 ms,
		// startTime is set 5000 ms before now, so the next tick shows 5 s and rises from there.
		startTime = SystemClock.elapsedRealtime() - elapsed;
		handler.post(tick);
	}

	void stopTimer(){
		// Removing the callback ends the self-posting tick loop; elapsed is then recomputed so
		// that up to 100 ms since the last tick is not lost.
		handler.removeCallbacks(tick);
		elapsed = SystemClock.elapsedRealtime() - startTime;
	}

	private void openGameEnd(){
		// Any failure while logging the analytics event is swallowed, so the end screen still
		// opens.
		try {
			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getString(modeName()) + " Mode");
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getString(modeName()) + " Mode");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		}
		catch (Exception e){}
		Intent i = new Intent(this, GameEndActivity.class);
		i.putExtra(getString(R.string.send_time), timeTaken);
		i.putExtra(getString(R.string.send_mode), getString(modeName()));
		i.putExtra(getString(R.string.colorList), colors);
		startActivity(i);
		// Finishing here means that going back from the end screen does not return to a finished
		// game.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(clickSound != null)
			clickSound.release();
	}

	@Override
	public void onBackPressed(){
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle("End Game ?");
		adb.setMessage("Your current progress will be lost");

		adb.setPositiveButton("End Game", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				// Ends the game without the end screen, so no time is passed on.
				finish();
			}
		});
		adb.setNegativeButton("Resume Game", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				grid.setVisibility(View.VISIBLE);
				dialogInterface.dismiss();
				// The clock resumes from the elapsed value that stopTimer saved when the dialog
				// opened.
				startTimer();
			}
		});

		// The clock is stopped and the grid hidden while the dialog is open.
		stopTimer();
		grid.setVisibility(View.INVISIBLE);

		adb.setCancelable(false);
		adb.create().show();
	}
}
