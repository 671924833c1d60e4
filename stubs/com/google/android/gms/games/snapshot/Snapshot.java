// Stand-in for Play Games' Snapshot (com.google.android.gms.games.snapshot), not served as a jar.
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final String uniqueName;
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents = new SnapshotContents();

    public Snapshot(String uniqueName, SnapshotMetadata metadata) {
        this.uniqueName = uniqueName;
        this.metadata = metadata;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
