// Stand-in for Play Games' RoomConfig (com.google.android.gms.games.multiplayer.realtime), not served as a jar.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;

public class RoomConfig {
    private RoomUpdateCallback roomUpdateCallback;
    private OnRealTimeMessageReceivedListener messageReceivedListener;
    private RoomStatusUpdateCallback roomStatusUpdateCallback;
    private int variant = -1;
    private Bundle autoMatchCriteria;
    private String invitationId;
    private final ArrayList<String> invitedPlayerIds = new ArrayList<>();

    /**
     * This stub drops exclusiveBitMask, while Play Games also stores it in the criteria Bundle
     * beside the two player counts.
     */
    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
        criteria.putInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
        return criteria;
    }

    public static Builder builder(RoomUpdateCallback roomUpdateCallback) {
        return new Builder(roomUpdateCallback);
    }

    public RoomUpdateCallback getRoomUpdateCallback() {
        return roomUpdateCallback;
    }

    public OnRealTimeMessageReceivedListener getOnMessageReceivedListener() {
        return messageReceivedListener;
    }

    public RoomStatusUpdateCallback getRoomStatusUpdateCallback() {
        return roomStatusUpdateCallback;
    }

    public int getVariant() {
        return variant;
    }

    public Bundle getAutoMatchCriteria() {
        return autoMatchCriteria;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public ArrayList<String> getInvitedPlayerIds() {
        return invitedPlayerIds;
    }

    public static class Builder {
        private final RoomConfig config = new RoomConfig();

        Builder(RoomUpdateCallback roomUpdateCallback) {
            config.roomUpdateCallback = roomUpdateCallback;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            config.invitedPlayerIds.addAll(playerIds);
            return this;
        }

        public Builder setOnMessageReceivedListener(OnRealTimeMessageReceivedListener listener) {
            config.messageReceivedListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateCallback(RoomStatusUpdateCallback callback) {
            config.roomStatusUpdateCallback = callback;
            return this;
        }

        public Builder setVariant(int variant) {
            config.variant = variant;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
            config.autoMatchCriteria = autoMatchCriteria;
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            config.invitationId = invitationId;
            return this;
        }

        /**
         * This stub hands back the one config the builder keeps filling, so later builder calls
         * still change it, while Play Games builds a separate config.
         */
        public RoomConfig build() {
            return config;
        }
    }
}
