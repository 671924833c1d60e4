// Stand-in for Play Games' InvitationsClient (com.google.android.gms.games), not served as a jar.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class InvitationsClient {
    private final Player player;
    private final List<InvitationCallback> callbacks = new ArrayList<>();

    InvitationsClient(Player player) {
        this.player = player;
    }

    public Task<Void> registerInvitationCallback(InvitationCallback callback) {
        // The callback is only kept and never called here; Play Games calls it when an invitation
        // arrives or is removed.
        callbacks.add(callback);
        return Games.call(player, null);
    }

    public Task<Intent> getInvitationInboxIntent() {
        return Games.screen(player, "INVITATION_INBOX");
    }
}
