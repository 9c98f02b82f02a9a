// Stand-in for Play Games' Snapshot: an open saved game whose contents are a working file.
package com.google.android.gms.games.snapshot;

import java.io.File;

public class Snapshot {
    public final File file;
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    public Snapshot(File file, SnapshotMetadata metadata) {
        this.file = file;
        this.metadata = metadata;
        this.contents = new SnapshotContents(file);
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
