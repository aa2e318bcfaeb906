// Stand-in for Google Play Games' RoomStatusUpdateCallback: told about peers (none ever come here).
package com.google.android.gms.games.multiplayer.realtime;

import android.support.annotation.NonNull;

import java.util.List;

public abstract class RoomStatusUpdateCallback {
    public abstract void onRoomConnecting(@NonNull Room room);

    public abstract void onRoomAutoMatching(@NonNull Room room);

    public abstract void onPeerInvitedToRoom(@NonNull Room room, @NonNull List<String> participantIds);

    public abstract void onPeerDeclined(@NonNull Room room, @NonNull List<String> participantIds);

    public abstract void onPeerLeft(@NonNull Room room, @NonNull List<String> participantIds);

    public abstract void onConnectedToRoom(@NonNull Room room);

    public abstract void onDisconnectedFromRoom(@NonNull Room room);

    public abstract void onPeersConnected(@NonNull Room room, @NonNull List<String> participantIds);

    public abstract void onPeersDisconnected(@NonNull Room room, @NonNull List<String> participantIds);

    public abstract void onP2PConnected(@NonNull String participantId);

    public abstract void onP2PDisconnected(@NonNull String participantId);
}
