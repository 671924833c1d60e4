// Stand-in for Google Play Games services (com.google.android.gms.games), not served as a jar: the game's server
// is not rebuilt. Its clients keep the game's data in memory per player, for the process.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Games {
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games_lite");
    public static final String EXTRA_PLAYER_IDS = "players";
    static final int SIGN_IN_REQUIRED = 4;
    private static int lastParticipant = 0;

    static Player player(GoogleSignInAccount account) {
        if (account == null)
            return null;
        // Here the player id is a name-based UUID of the email, so the same email always gives the
        // same id. Play services ids come from its server.
        String id = UUID.nameUUIDFromBytes(account.getEmail().getBytes(StandardCharsets.UTF_8)).toString();
        return new Player(id, account.getDisplayName());
    }

    // This player's part of a store that the service keeps per player.
    static <V> Map<String, V> playerData(Map<String, Map<String, V>> store, Player player) {
        if (!store.containsKey(player.getPlayerId()))
            store.put(player.getPlayerId(), new HashMap<String, V>());
        return store.get(player.getPlayerId());
    }

    // Each room or match gives its participants ids of their own.
    static void add(ArrayList<Participant> participants, String playerId, String displayName) {
        participants.add(new Participant("p_" + (++lastParticipant), playerId, displayName, Participant.STATUS_JOINED));
    }

    // The answer of a signed-in player's call, or the failure of a call made signed out.
    static <T> Task<T> call(Player player, T result) {
        boolean signedIn = player != null && GoogleSignIn.getLastSignedInAccount(null) != null;
        return signedIn ? new Task<>(result, null) : new Task<T>(null, new ApiException(SIGN_IN_REQUIRED));
    }

    // Play Games' own screens are not rebuilt: the Intent names the screen, and a run answers it.
    static Task<Intent> screen(Player player, String name) {
        return call(player, new Intent("com.google.android.gms.games.SHOW_" + name));
    }

    public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
        return new AchievementsClient(context, player(account));
    }

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        return new LeaderboardsClient(player(account));
    }

    /**
     * The account is ignored, and the client does nothing.
     */
    public static EventsClient getEventsClient(Context context, GoogleSignInAccount account) {
        return new EventsClient();
    }

    public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
        return new PlayersClient(player(account));
    }

    public static InvitationsClient getInvitationsClient(Context context, GoogleSignInAccount account) {
        return new InvitationsClient(player(account));
    }

    public static TurnBasedMultiplayerClient getTurnBasedMultiplayerClient(Context context, GoogleSignInAccount account) {
        return new TurnBasedMultiplayerClient(player(account));
    }

    public static RealTimeMultiplayerClient getRealTimeMultiplayerClient(Context context, GoogleSignInAccount account) {
        return new RealTimeMultiplayerClient(player(account));
    }

    public static GamesClient getGamesClient(Context context, GoogleSignInAccount account) {
        return new GamesClient(context, player(account));
    }

    public static SnapshotsClient getSnapshotsClient(Context context, GoogleSignInAccount account) {
        return new SnapshotsClient(player(account));
    }
}
