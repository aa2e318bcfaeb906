// Stand-in for Google Play Games' LeaderboardsClient: keeps scores in memory (no server here).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    private final String playerId;

    LeaderboardsClient(GoogleSignInAccount account) {
        playerId = account.getId();
    }

    public void submitScore(String leaderboardId, long score) {
        Games.forPlayer(Games.leaderboardScores, playerId).put(leaderboardId, score);
    }

    // Span and collection make no difference: there is only this player's last submitted score.
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int leaderboardCollection) {
        Long score = Games.forPlayer(Games.leaderboardScores, playerId).get(leaderboardId);
        return Tasks.forResult(new AnnotatedData<>(score == null ? null : new LeaderboardScore(score)));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent(Games.ACTION_SHOW_LEADERBOARDS));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent(Games.ACTION_SHOW_LEADERBOARD).putExtra(Games.EXTRA_LEADERBOARD_ID, leaderboardId));
    }
}
