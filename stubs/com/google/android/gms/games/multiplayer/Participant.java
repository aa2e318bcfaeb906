// Stand-in for Google Play Games' Participant: one player in a room.
package com.google.android.gms.games.multiplayer;

public class Participant {
    private final String participantId;
    private final String displayName;
    private final boolean connectedToRoom;

    /**
     * Holds no status or Player, unlike the real participant.
     */
    public Participant(String participantId, String displayName, boolean connectedToRoom) {
        this.participantId = participantId;
        this.displayName = displayName;
        this.connectedToRoom = connectedToRoom;
    }

    public String getParticipantId() {
        return participantId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isConnectedToRoom() {
        return connectedToRoom;
    }
}
