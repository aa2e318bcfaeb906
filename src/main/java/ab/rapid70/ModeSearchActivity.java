package ab.rapid70;

import java.util.Random;

/**
 * Search mode: the 70 numbers are cleared one target at a time, each picked at random among those
 * left and shown where the score stands. Tapping any other number left ends the game with no
 * time.
 */
public class ModeSearchActivity extends ModeZenActivity {

	Random random = new Random();

	@Override
	void nextTarget(){
		target = remaining.get(random.nextInt(remaining.size()));
		scoreView.setText("" + target);
	}

	@Override
	int modeName(){
		return R.string.Mode_Search;
	}

	@Override
	int tutorialKey(){
		return R.string.tut_mode_search;
	}

	@Override
	String tutorialMessage(){
		return "Find and click the number shown at the top, then the next one, until all 70 are gone.\nThere is no time limit, but the clock counts how long you take.";
	}
}
