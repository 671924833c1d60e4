/*
 * Saves and loads one named Play Games snapshot through SnapshotsClient, each as a chain of
 * asynchronous tasks whose callbacks run on completion. Both open the snapshot by name, creating
 * it when missing, and use the caller's snapshot instead when one is given. Results reach the
 * caller only through the listener; failures are logged, and a failed save or a failed read never
 * calls the listener.
 */
package com.games.apps.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;

public class GameState {

    public void saveSnapshot(final SnapshotsClient snapshotsClient, final Snapshot snapshot, Activity activity, String name,
                             final byte[] data, final Bitmap cover, final String description, final GameSavedListener listener) {
        // The activity-scoped listener is removed when the activity stops, so an open finishing
        // after that runs no callback.
        snapshotsClient.open(name, true).addOnCompleteListener(activity, new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                if (!task.isSuccessful()) {
                    Utility.logEC("saveSnapshot open failed: " + task.getException());
                    return;
                }
                // A snapshot the caller passes in takes priority over the one just opened; getData
                // is null when DataOrConflict reports a conflict, which ends the save unwritten.
                Snapshot toWrite = (snapshot != null) ? snapshot : task.getResult().getData();
                if (toWrite == null) {
                    Utility.logEC("saveSnapshot open returned a conflict");
                    return;
                }
                // The whole contents are replaced by data, then the description and cover image go
                // into the metadata change committed with them.
                toWrite.getSnapshotContents().writeBytes(data);
                SnapshotMetadataChange change = new SnapshotMetadataChange.Builder()
                        .setDescription(description)
                        .setCoverImage(cover)
                        .build();
                // This listener is not tied to the activity; the save listener runs only if the
                // commit succeeded.
                snapshotsClient.commitAndClose(toWrite, change).addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                    @Override
                    public void onComplete(@NonNull Task<SnapshotMetadata> task) {
                        if (task.isSuccessful())
                            listener.onGameSavedListener();
                        else
                            Utility.logEC("saveSnapshot commit failed: " + task.getException());
                    }
                });
            }
        });
    }

    public void loadFromSnapshot(Activity activity, final Snapshot snapshot, final SnapshotsClient snapshotsClient, String name,
                                 final GameLoadListener listener) {
        snapshotsClient.open(name, true).addOnCompleteListener(activity, new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                try {
                    // Without a caller snapshot, a failed open makes getResult throw and a
                    // conflict leaves getData null; either lands in the catch before the listener
                    // runs.
                    Snapshot toRead = (snapshot != null) ? snapshot : task.getResult().getData();
                    listener.onGameLoadListener(new String(toRead.getSnapshotContents().readFully(), StandardCharsets.UTF_8));
                    // The opened snapshot is discarded, not committed, after reading, so loading
                    // leaves it unchanged.
                    snapshotsClient.discardAndClose(task.getResult().getData());
                } catch (Exception e) {
                    Utility.logEC("loadFromSnapshot failed: " + e.getLocalizedMessage());
                }
            }
        });
    }

    interface GameSavedListener {
        void onGameSavedListener();
    }

    interface GameLoadListener {
        void onGameLoadListener(String data);
    }
}
