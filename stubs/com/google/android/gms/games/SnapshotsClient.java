// Stand-in for Play Games' saved games (com.google.android.gms.games), not served as a jar: each player's
// committed snapshots are kept in memory by name, with their contents, description and cover.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {
    static final int SNAPSHOT_NOT_FOUND = 26570;
    private static final Map<String, Map<String, Snapshot>> SAVED = new HashMap<>();
    private final Player player;

    SnapshotsClient(Player player) {
        this.player = player;
    }

    private Map<String, Snapshot> saved() {
        return Games.playerData(SAVED, player);
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
        if (player == null)
            return Games.call(null, null);
        Snapshot committed = saved().get(fileName);
        if (committed == null && !createIfNotFound)
            return new Task<>(null, new ApiException(SNAPSHOT_NOT_FOUND));
        Snapshot opened = new Snapshot(fileName, null);
        opened.getSnapshotContents().writeBytes((committed == null) ? new byte[0] : committed.getSnapshotContents().readFully());
        return Games.call(player, new DataOrConflict<>(opened));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        SnapshotMetadata metadata = new SnapshotMetadata(change.getDescription(), change.getCoverImage());
        Snapshot committed = new Snapshot(snapshot.getUniqueName(), metadata);
        committed.getSnapshotContents().writeBytes(snapshot.getSnapshotContents().readFully());
        saved().put(snapshot.getUniqueName(), committed);
        return Games.call(player, metadata);
    }

    // An opened snapshot that is not committed is let go, leaving what was committed.
    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Games.call(player, null);
    }

    /**
     * Always holds data, since this stub never reports a conflict; Play Games returns a conflict
     * when another device committed the same snapshot since it was opened.
     */
    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }
}
