// Stand-in for Play Games' TurnBasedMatch (com.google.android.gms.games.multiplayer.turnbased), not served as a jar.
// The match as the service keeps it, seen by the player on this device; it travels in Bundles and Intents by its id.
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TurnBasedMatch implements Parcelable {
    public static final int MATCH_STATUS_AUTO_MATCHING = 0;
    public static final int MATCH_STATUS_ACTIVE = 1;
    public static final int MATCH_STATUS_COMPLETE = 2;
    public static final int MATCH_STATUS_EXPIRED = 3;
    public static final int MATCH_STATUS_CANCELED = 4;
    public static final int MATCH_TURN_STATUS_INVITED = 0;
    public static final int MATCH_TURN_STATUS_MY_TURN = 1;
    public static final int MATCH_TURN_STATUS_THEIR_TURN = 2;
    public static final int MATCH_TURN_STATUS_COMPLETE = 3;
    private static final Map<String, TurnBasedMatch> MATCHES = new HashMap<>();

    private final String matchId = UUID.randomUUID().toString();
    private final ArrayList<Participant> participants;
    public int availableAutoMatchSlots;
    public int status = MATCH_STATUS_ACTIVE;
    public int turnStatus = MATCH_TURN_STATUS_MY_TURN;
    public byte[] data;
    public boolean rematched;

    public TurnBasedMatch(ArrayList<Participant> participants, int availableAutoMatchSlots) {
        this.participants = participants;
        this.availableAutoMatchSlots = availableAutoMatchSlots;
        MATCHES.put(matchId, this);
    }

    public static TurnBasedMatch find(String matchId) {
        return MATCHES.get(matchId);
    }

    public String getMatchId() {
        return matchId;
    }

    public int getStatus() {
        return status;
    }

    public int getTurnStatus() {
        return turnStatus;
    }

    public byte[] getData() {
        return data;
    }

    public ArrayList<Participant> getParticipants() {
        return participants;
    }

    public ArrayList<String> getParticipantIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Participant p : participants)
            ids.add(p.getParticipantId());
        return ids;
    }

    public String getParticipantId(String playerId) {
        for (Participant p : participants) {
            if (p.getPlayerId().equals(playerId))
                return p.getParticipantId();
        }
        return null;
    }

    public int getAvailableAutoMatchSlots() {
        return availableAutoMatchSlots;
    }

    public boolean canRematch() {
        return status == MATCH_STATUS_COMPLETE && !rematched;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the id is written here, and createFromParcel looks it up in this process's map, so an
     * id not in that map gives null, while Play Games parcels the match's data itself.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(matchId);
    }

    public static final Creator<TurnBasedMatch> CREATOR = new Creator<TurnBasedMatch>() {
        public TurnBasedMatch createFromParcel(Parcel in) {
            return find(in.readString());
        }

        public TurnBasedMatch[] newArray(int size) {
            return new TurnBasedMatch[size];
        }
    };
}
