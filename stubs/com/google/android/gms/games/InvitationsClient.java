// Stand-in for Google Play Games' InvitationsClient: no invitation ever arrives here (no server).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class InvitationsClient {
    /**
     * The callback is not stored, unlike the real client, which keeps it.
     */
    public Task<Void> registerInvitationCallback(InvitationCallback callback) {
        return Tasks.forResult(null);
    }

    public Task<Void> unregisterInvitationCallback(InvitationCallback callback) {
        return Tasks.forResult(null);
    }

    public Task<Intent> getInvitationInboxIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_INVITATIONS"));
    }
}
