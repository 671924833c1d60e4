// Stand-in for Play Games' SnapshotMetadataChange (com.google.android.gms.games.snapshot), not served as a jar.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class SnapshotMetadataChange {
    private String description;
    private Bitmap coverImage;

    public String getDescription() {
        return description;
    }

    public Bitmap getCoverImage() {
        return coverImage;
    }

    public static class Builder {
        private final SnapshotMetadataChange change = new SnapshotMetadataChange();

        public Builder setDescription(String description) {
            change.description = description;
            return this;
        }

        public Builder setCoverImage(Bitmap coverImage) {
            change.coverImage = coverImage;
            return this;
        }

        public SnapshotMetadataChange build() {
            return change;
        }
    }
}
