// Stand-in for Play Games' TurnBasedMatchConfig (com.google.android.gms.games.multiplayer.turnbased), not served as a jar.
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Bundle;

import java.util.ArrayList;

public class TurnBasedMatchConfig {
    private final ArrayList<String> invitedPlayerIds = new ArrayList<>();
    private Bundle autoMatchCriteria;

    public static Builder builder() {
        return new Builder();
    }

    public ArrayList<String> getInvitedPlayerIds() {
        return invitedPlayerIds;
    }

    public Bundle getAutoMatchCriteria() {
        return autoMatchCriteria;
    }

    public static class Builder {
        private final TurnBasedMatchConfig config = new TurnBasedMatchConfig();

        public Builder addInvitedPlayers(ArrayList<String> playerIds) {
            config.invitedPlayerIds.addAll(playerIds);
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
            config.autoMatchCriteria = autoMatchCriteria;
            return this;
        }

        /**
         * This stub returns the builder's single config, so later builder calls still change it.
         */
        public TurnBasedMatchConfig build() {
            return config;
        }
    }
}
