// Stand-in for Play Games' SnapshotMetadata.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
    public final String name;
    private final long lastModified;
    private final long progressValue;

    public SnapshotMetadata(String name, long lastModified, long progressValue) {
        this.name = name;
        this.lastModified = lastModified;
        this.progressValue = progressValue;
    }

    public long getLastModifiedTimestamp() {
        return lastModified;
    }

    public long getProgressValue() {
        return progressValue;
    }
}
