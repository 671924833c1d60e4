// Stand-in for Play Games' turn-based multiplayer (com.google.android.gms.games), not served as a jar. A match holds
// the player as first participant, then the invited players; auto-match criteria leave that many open slots.
// The other players are not on this device: a turn given to them stays with them.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchUpdateCallback;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class TurnBasedMultiplayerClient {
    private final Player player;
    private final List<TurnBasedMatchUpdateCallback> callbacks = new ArrayList<>();

    TurnBasedMultiplayerClient(Player player) {
        this.player = player;
    }

    public Task<TurnBasedMatch> createMatch(TurnBasedMatchConfig config) {
        ArrayList<Participant> participants = new ArrayList<>();
        Games.add(participants, player.getPlayerId(), player.getDisplayName());
        for (String playerId : config.getInvitedPlayerIds())
            Games.add(participants, playerId, playerId);
        Bundle autoMatch = config.getAutoMatchCriteria();
        int slots = (autoMatch == null) ? 0 : autoMatch.getInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS);
        return Games.call(player, new TurnBasedMatch(participants, slots));
    }

    public Task<TurnBasedMatch> takeTurn(String matchId, byte[] matchData, String pendingParticipantId) {
        TurnBasedMatch match = TurnBasedMatch.find(matchId);
        match.data = matchData;
        boolean mine = pendingParticipantId != null && pendingParticipantId.equals(match.getParticipantId(player.getPlayerId()));
        match.turnStatus = mine ? TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN : TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN;
        return Games.call(player, match);
    }

    public Task<TurnBasedMatch> finishMatch(String matchId) {
        TurnBasedMatch match = TurnBasedMatch.find(matchId);
        match.status = TurnBasedMatch.MATCH_STATUS_COMPLETE;
        match.turnStatus = TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE;
        return Games.call(player, match);
    }

    public Task<String> cancelMatch(String matchId) {
        TurnBasedMatch.find(matchId).status = TurnBasedMatch.MATCH_STATUS_CANCELED;
        return Games.call(player, matchId);
    }

    /**
     * In this stub, pendingParticipantId is ignored and only the turn status changes, while Play
     * Games takes the player out of the match and hands the turn to that participant.
     */
    public Task<Void> leaveMatchDuringTurn(String matchId, String pendingParticipantId) {
        TurnBasedMatch match = TurnBasedMatch.find(matchId);
        match.turnStatus = TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE;
        return Games.call(player, null);
    }

    public Task<TurnBasedMatch> rematch(String matchId) {
        TurnBasedMatch match = TurnBasedMatch.find(matchId);
        match.rematched = true;
        return Games.call(player, new TurnBasedMatch(match.getParticipants(), match.getAvailableAutoMatchSlots()));
    }

    /**
     * Callbacks are only stored in this stub and never called, while Play Games calls them when a
     * match arrives or is removed.
     */
    public Task<Void> registerTurnBasedMatchUpdateCallback(TurnBasedMatchUpdateCallback callback) {
        callbacks.add(callback);
        return Games.call(player, null);
    }

    public Task<Intent> getInboxIntent() {
        return Games.screen(player, "MATCH_INBOX");
    }

    /**
     * The player counts and the auto-match flag are ignored here, while Play Games passes them on
     * to its opponent picker screen.
     */
    public Task<Intent> getSelectOpponentsIntent(int minPlayers, int maxPlayers, boolean allowAutomatch) {
        return Games.screen(player, "SELECT_OPPONENTS");
    }
}
