// Stand-in for Google Play Games' Room: a room id and its participants, keyed by player id.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Map;

/**
 * Has no status, creator or variant, unlike the real room.
 */
public class Room {
    private final String roomId;
    private final Map<String, Participant> participantsByPlayerId;

    public Room(String roomId, Map<String, Participant> participantsByPlayerId) {
        this.roomId = roomId;
        this.participantsByPlayerId = participantsByPlayerId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getParticipantId(String playerId) {
        Participant participant = participantsByPlayerId.get(playerId);
        return participant != null ? participant.getParticipantId() : null;
    }

    public ArrayList<String> getParticipantIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Participant participant : participantsByPlayerId.values()) {
            ids.add(participant.getParticipantId());
        }
        return ids;
    }

    public ArrayList<Participant> getParticipants() {
        return new ArrayList<>(participantsByPlayerId.values());
    }
}
