// Stand-in for Google Play Games' GamesClient: the game is never launched from an invitation here.
package com.google.android.gms.games;

import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {
    public Task<Bundle> getActivationHint() {
        return Tasks.forResult(null);
    }
}
