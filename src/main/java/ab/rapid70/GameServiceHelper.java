/*
 * Sends game progress to Google Play Games: achievement increments, event counters, leaderboard
 * scores and one conditional unlock. A single instance shares a static GoogleApiClient, which only
 * the first getInstance call captures. Every reporting method except unlockQuarterCentury first
 * checks that the client is connected. Each wraps its synchronous work in a try that discards any
 * exception, so a null or disconnected client makes those calls do nothing.
 */
package ab.rapid70;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;

/**
 * A singleton class that handles Google Play information, such as achievement data.
 */
class GameServiceHelper {

    private static GameServiceHelper instance;
    private static GoogleApiClient apiClient = null;

    private GameServiceHelper() {
    }

    /**
     * The client argument is stored only when the instance is first created. Later calls return
     * the same instance, still bound to the first client, whatever client they pass.
     */
    static GameServiceHelper getInstance(GoogleApiClient client) {
        if (instance == null) {
            instance = new GameServiceHelper();
            if (apiClient == null)
                apiClient = client;
        }
        return instance;
    }

    /**
     * Returns whatever client the first getInstance call supplied, which may be null.
     */
    GoogleApiClient getApiClient() {
        return apiClient;
    }

    /**
     * The same amount goes to seven incremental achievements. An exception partway through skips
     * the remaining increments but keeps the ones already sent.
     */
    void incrementAchievements(Context context, int amount) {
        try {
            if (apiClient.isConnected()) {
                Games.Achievements.increment(apiClient, context.getString(R.string.achievement_i_got_this), amount);
                Games.Achievements.increment(apiClient, context.getString(R.string.achievement_knowing_the_basics), amount);
                Games.Achievements.increment(apiClient, context.getString(R.string.achievement_lets_gear_up), amount);
                Games.Achievements.increment(apiClient, context.getString(R.string.achievement_endure__survive), amount);
                Games.Achievements.increment(apiClient, context.getString(R.string.achievement_master_of_unlocking), amount);
                Games.Achievements.increment(apiClient, context.getString(R.string.achievement_hero_of_the_game), amount);
                Games.Achievements.increment(apiClient, context.getString(R.string.achievement_best_number_73), amount);
            }

        } catch (Exception e) {
        }
    }

    void incrementGamesPlayed(Context context, int amount) {
        try {
            if (apiClient.isConnected()) {
                Games.Events.increment(apiClient, context.getString(R.string.event_games_played), amount);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Adds the amount both to the battles event and to one achievement.
     */
    void incrementBattles(Context context, int amount) {
        try {
            if (apiClient.isConnected()) {
                Games.Events.increment(apiClient, context.getString(R.string.event_battles_played), amount);
                Games.Achievements.increment(apiClient, context.getString(R.string.achievement_battle_lover), amount);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Adds the amount both to the share event and to one achievement.
     */
    void incrementShare(Context context, int amount) {
        try {
            if (apiClient.isConnected()) {
                Games.Events.increment(apiClient, context.getString(R.string.event_share_clicked), amount);
                Games.Achievements.increment(apiClient, context.getString(R.string.achievement_challenger), amount);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Only positive scores are submitted; zero or a negative value is dropped.
     */
    void submitBestScoreNormal(Context context, int newBestScore) {
        try {
            if (apiClient.isConnected()) {
                if (newBestScore > 0) {
                    Games.Leaderboards.submitScore(apiClient, context.getString(R.string.leaderboard_best_score__normal_mode), newBestScore);
                }
            }
        } catch (Exception e) {
            //fail
        }
    }

    /**
     * Only values below 60000 are submitted: 59999 goes through and 60000 does not. There is no
     * lower bound.
     */
    void submitBestTimeNormal(Context context, long newBestTime) {
        try {
            if (apiClient.isConnected()) {
                if (newBestTime < 60000) {
                    Games.Leaderboards.submitScore(apiClient, context.getString(R.string.leaderboard_best_time__normal_mode), newBestTime);
                }
            }
        } catch (Exception e) {
            //fail
        }
    }

    /**
     * Uses the same positive-only rule as the normal-mode score.
     */
    void submitBestScoreReverse(Context context, int newBestScore) {
        try {
            if (apiClient.isConnected()) {
                if (newBestScore > 0) {
                    Games.Leaderboards.submitScore(apiClient, context.getString(R.string.leaderboard_best_score__reverse_mode), newBestScore);
                }
            }
        } catch (Exception e) {
            //fail
        }
    }

    /**
     * Uses the same below-60000 rule as the normal-mode time.
     */
    void submitBestTimeReverse(Context context, long newBestTime) {
        try {
            if (apiClient.isConnected()) {
                if (newBestTime < 60000) {
                    Games.Leaderboards.submitScore(apiClient, context.getString(R.string.leaderboard_best_time__reverse_mode), newBestTime);
                }
            }
        } catch (Exception e) {
            //fail
        }
    }

    /**
     * Accepts values strictly between 10000 and 1000000: 10000 is rejected and 10001 is submitted.
     */
    void submitBestTimeZen(Context context, long newBestTime) {
        try {
            if (apiClient.isConnected()) {
                if (newBestTime < 1000000 && newBestTime > 10000) {
                    Games.Leaderboards.submitScore(apiClient, context.getString(R.string.leaderboard_best_time__zen_mode), newBestTime);
                }
            }
        } catch (Exception e) {
            //fail
        }
    }

    /**
     * Uses the same upper bound as zen mode but a lower bound of 5000, so 5001 is submitted and
     * 5000 is not.
     */
    void submitBestTimeSearch(Context context, long newBestTime) {
        try {
            if (apiClient.isConnected()) {
                if (newBestTime < 1000000 && newBestTime > 5000) {
                    Games.Leaderboards.submitScore(apiClient, context.getString(R.string.leaderboard_best_time__search_mode), newBestTime);
                }
            }
        } catch (Exception e) {
            //fail
        }
    }

    /**
     * Loads achievements asynchronously, passing false for forceReload, and does not check the
     * connection first. The try covers only setting up the load and callback, not the work the
     * callback does later. With any level other than exactly 25, the callback just walks the list
     * and releases it.
     */
    void unlockQuarterCentury(final Context context, final int level) {
        try {
            PendingResult<Achievements.LoadAchievementsResult> result = Games.Achievements.load(apiClient, false);

            result.setResultCallback(new ResultCallback() {
                @Override
                public void onResult(Result result) {
                    // The callback is a raw ResultCallback, so the generic Result has to be cast
                    // back to the load result.
                    unlockIfReached((Achievements.LoadAchievementsResult) result);
                }

                public void unlockIfReached(Achievements.LoadAchievementsResult result) {
                    for (Achievement achievement : result.getAchievements()) {
                        // The ids are compared case-insensitively. The unlock is sent only when
                        // the achievement is not already unlocked.
                        if (level == 25 && achievement.getAchievementId().equalsIgnoreCase(context.getString(R.string.achievement_quarter_century))) {
                            if (achievement.getState() != Achievement.STATE_UNLOCKED) {
                                Games.Achievements.unlock(apiClient, context.getString(R.string.achievement_quarter_century));
                            }
                        }
                    }
                    // Releasing frees the achievement data the loop reads, so this call has to
                    // stay after the loop.
                    result.release();
                }
            });
        } catch (Exception e) {
            //fail
        }
    }
}
