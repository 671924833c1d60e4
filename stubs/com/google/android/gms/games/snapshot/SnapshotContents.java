// Stand-in for Play Games' SnapshotContents (com.google.android.gms.games.snapshot), not served as a jar.
package com.google.android.gms.games.snapshot;

public class SnapshotContents {
    private byte[] bytes = new byte[0];

    public boolean writeBytes(byte[] content) {
        bytes = content.clone();
        return true;
    }

    public byte[] readFully() {
        return bytes.clone();
    }
}
