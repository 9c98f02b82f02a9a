// Stand-in for Play Games' SnapshotsClient: saved games are files on this device.
package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SnapshotsClient {
    private final File dir;
    private final SharedPreferences progress;

    SnapshotsClient(Context context) {
        dir = new File(context.getFilesDir(), "play_games_snapshots");
        dir.mkdirs();
        progress = context.getSharedPreferences("play_games_snapshots", Context.MODE_PRIVATE);
    }

    /** Its contents are a working copy until committed. */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        // The conflictPolicy argument is ignored and a conflict is never returned, unlike Play
        // Games, which can report conflicting saves from different devices through DataOrConflict.
        File saved = new File(dir, name);
        if (!saved.exists() && !createIfNotFound) return Tasks.forResult(new DataOrConflict<>(null));
        try {
            File working = new File(dir, name + ".open");
            copy(saved, working);
            return Tasks.forResult(new DataOrConflict<>(new Snapshot(working, metadata(name))));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        String name = snapshot.getMetadata().name;
        try {
            Files.move(snapshot.file.toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        if (change.progressValue != null) progress.edit().putLong(name, change.progressValue).apply();
        return Tasks.forResult(metadata(name));
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        snapshot.file.delete();
        return Tasks.forResult(null);
    }

    /** Copies a saved file; a missing one gives an empty copy. */
    private static void copy(File from, File to) throws IOException {
        if (from.exists()) Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        else Files.write(to.toPath(), new byte[0]);
    }

    private SnapshotMetadata metadata(String name) {
        return new SnapshotMetadata(name, new File(dir, name).lastModified(), progress.getLong(name, 0));
    }

    /** A conflict never happens here, so it is the data alone. */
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
