// Stand-in for Play Games' real-time multiplayer (com.google.android.gms.games), not served as a jar. A room holds
// the player, the invited players and the auto-match minimum of other players, all joined; the other players are
// not on this device, so a sent message is only accepted (and logged under the tag "Games"), and their messages
// come through the room config's message listener, called by a run as the service would.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

public class RealTimeMultiplayerClient {
    private static int lastToken = 0;
    private final Player player;

    RealTimeMultiplayerClient(Player player) {
        this.player = player;
    }

    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    /**
     * minPlayers and maxPlayers are dropped and the Intent carries neither; Play Games' selection
     * screen uses them to bound how many opponents can be picked.
     */
    public Task<Intent> getSelectOpponentsIntent(int minPlayers, int maxPlayers) {
        return Games.screen(player, "SELECT_OPPONENTS");
    }

    public Task<Void> create(RoomConfig config) {
        ArrayList<Participant> participants = new ArrayList<>();
        Games.add(participants, player.getPlayerId(), player.getDisplayName());
        for (String playerId : config.getInvitedPlayerIds())
            Games.add(participants, playerId, playerId);
        Bundle autoMatch = config.getAutoMatchCriteria();
        int autoMatched = (autoMatch == null) ? 0 : autoMatch.getInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS);
        for (int i = 0; i < autoMatched; i++)
            Games.add(participants, "auto_" + UUID.randomUUID(), "Player " + (participants.size() + 1));
        return connect(config, new Room(UUID.randomUUID().toString(), participants), true);
    }

    public Task<Void> join(RoomConfig config) {
        Participant inviter = Invitation.find(config.getInvitationId()).getInviter();
        ArrayList<Participant> participants = new ArrayList<>();
        Games.add(participants, inviter.getPlayerId(), inviter.getDisplayName());
        Games.add(participants, player.getPlayerId(), player.getDisplayName());
        return connect(config, new Room(config.getInvitationId(), participants), false);
    }

    private Task<Void> connect(final RoomConfig config, final Room room, final boolean created) {
        Task.post(new Runnable() {
            public void run() {
                if (created)
                    config.getRoomUpdateCallback().onRoomCreated(GamesCallbackStatusCodes.OK, room);
                else
                    config.getRoomUpdateCallback().onJoinedRoom(GamesCallbackStatusCodes.OK, room);
                config.getRoomStatusUpdateCallback().onConnectedToRoom(room);
                config.getRoomUpdateCallback().onRoomConnected(GamesCallbackStatusCodes.OK, room);
            }
        });
        return Games.call(player, null);
    }

    public Task<Void> leave(final RoomConfig config, final String roomId) {
        Task.post(new Runnable() {
            public void run() {
                config.getRoomUpdateCallback().onLeftRoom(GamesCallbackStatusCodes.OK, roomId);
            }
        });
        return Games.call(player, null);
    }

    public Task<Integer> sendReliableMessage(byte[] messageData, String roomId, final String recipientParticipantId,
                                             final ReliableMessageSentCallback callback) {
        final int token = ++lastToken;
        log("reliable", messageData, roomId, recipientParticipantId);
        // The callback always reports OK because no delivery is attempted; Play Games reports
        // whether the recipient actually received the message.
        Task.post(new Runnable() {
            public void run() {
                callback.onRealTimeMessageSent(GamesCallbackStatusCodes.OK, token, recipientParticipantId);
            }
        });
        return Games.call(player, token);
    }

    public Task<Void> sendUnreliableMessage(byte[] messageData, String roomId, String recipientParticipantId) {
        log("unreliable", messageData, roomId, recipientParticipantId);
        return Games.call(player, null);
    }

    private static void log(String kind, byte[] messageData, String roomId, String recipientParticipantId) {
        Log.i("Games", kind + " message in room " + roomId + " to " + recipientParticipantId + ": "
                + new String(messageData, StandardCharsets.UTF_8));
    }
}
