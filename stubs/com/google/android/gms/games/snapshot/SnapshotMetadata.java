// Stand-in for Play Games' SnapshotMetadata (com.google.android.gms.games.snapshot), not served as a jar:
// what a commit keeps beside the contents.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class SnapshotMetadata {
    private final String description;
    private final Bitmap coverImage;

    public SnapshotMetadata(String description, Bitmap coverImage) {
        this.description = description;
        this.coverImage = coverImage;
    }
}
