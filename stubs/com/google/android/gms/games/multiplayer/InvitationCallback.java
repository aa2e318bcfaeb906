// Stand-in for Google Play Games' InvitationCallback: told about invitations (none arrive here).
package com.google.android.gms.games.multiplayer;

import android.support.annotation.NonNull;

public abstract class InvitationCallback {
    public abstract void onInvitationReceived(@NonNull Invitation invitation);

    public abstract void onInvitationRemoved(@NonNull String invitationId);
}
