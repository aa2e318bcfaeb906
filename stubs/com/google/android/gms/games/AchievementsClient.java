// Stand-in for Google Play Games' AchievementsClient: hands out the achievements screen's intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(Games.ACTION_SHOW_ACHIEVEMENTS));
    }
}
