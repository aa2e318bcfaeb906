// Stand-in for Google Play Games' old-style Achievements API; Games.Achievements implements it in memory.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.util.List;

public interface Achievements {
    void increment(GoogleApiClient client, String id, int numSteps);

    void unlock(GoogleApiClient client, String id);

    PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload);

    Intent getAchievementsIntent(GoogleApiClient client);

    interface LoadAchievementsResult extends Result {
        /**
         * Returns a plain list here, where the real API returns an AchievementBuffer.
         */
        List<Achievement> getAchievements();

        default void release() {
        }
    }
}
