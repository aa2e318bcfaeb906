// Stand-in for Google Play Games' RealTimeMultiplayerClient: rooms hold only this player, since no opponent is ever matched (no server here).
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class RealTimeMultiplayerClient {
    private final String playerId;
    private int lastTokenId;

    RealTimeMultiplayerClient(GoogleSignInAccount account) {
        playerId = account.getId();
    }

    /**
     * Unlike Play services, onRoomConnected never follows, and the room id is a random UUID
     * instead of one from the server.
     */
    public Task<Void> create(RoomConfig config) {
        Room room = roomWithThisPlayer(UUID.randomUUID().toString());
        post(() -> config.getRoomUpdateCallback().onRoomCreated(GamesCallbackStatusCodes.OK, room));
        return Tasks.forResult(null);
    }

    public Task<Void> join(RoomConfig config) {
        // The invitation id is reused as the room id.
        Room room = roomWithThisPlayer(config.getInvitationId());
        post(() -> config.getRoomUpdateCallback().onJoinedRoom(GamesCallbackStatusCodes.OK, room));
        return Tasks.forResult(null);
    }

    public Task<Void> leave(RoomConfig config, String roomId) {
        if (config != null) {
            post(() -> config.getRoomUpdateCallback().onLeftRoom(GamesCallbackStatusCodes.OK, roomId));
        }
        return Tasks.forResult(null);
    }

    /**
     * Player counts and the automatch flag are ignored, unlike Play services, which builds the
     * picker from them.
     */
    public Task<Intent> getSelectOpponentsIntent(int minPlayers, int maxPlayers, boolean allowAutomatch) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SELECT_OPPONENTS"));
    }

    public Task<Intent> getWaitingRoomIntent(Room room, int minParticipantsToStart) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_WAITING_ROOM"));
    }

    // There is never a peer, so nothing is delivered and the callback is never told.
    public Task<Integer> sendReliableMessage(byte[] messageData, String roomId, String recipientParticipantId, ReliableMessageSentCallback callback) {
        return Tasks.forResult(++lastTokenId);
    }

    private Room roomWithThisPlayer(String roomId) {
        Map<String, Participant> participants = new LinkedHashMap<>();
        participants.put(playerId, new Participant("p_" + playerId, playerId, false));
        return new Room(roomId, participants);
    }

    // Room callbacks arrive later on the main thread, as they would from Play services.
    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }
}
