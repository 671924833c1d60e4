// Stand-in for Play Games' Participant (com.google.android.gms.games.multiplayer), not served as a jar.
package com.google.android.gms.games.multiplayer;

public class Participant {
    public static final int STATUS_JOINED = 2;
    public static final int STATUS_DISCONNECTED = 4;
    private final String participantId;
    private final String playerId;
    private final String displayName;
    private final int status;

    public Participant(String participantId, String playerId, String displayName, int status) {
        this.participantId = participantId;
        this.playerId = playerId;
        this.displayName = displayName;
        this.status = status;
    }

    public String getParticipantId() {
        return participantId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getStatus() {
        return status;
    }
}
