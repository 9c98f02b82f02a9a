// Stand-in for Play Games' SnapshotsClient (the name the code calls): saved games are files on this device.
package y1;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class k_2 {
    private final File dir;
    private final SharedPreferences progress;

    k_2(Context context) {
        dir = new File(context.getFilesDir(), "play_games_snapshots");
        dir.mkdirs();
        progress = context.getSharedPreferences("play_games_snapshots", Context.MODE_PRIVATE);
    }

    /** open(name, createIfNotFound, conflictPolicy); its contents are a working copy until committed */
    public Task<a_2<Snapshot>> c(String name, boolean createIfNotFound, int conflictPolicy) {
        File saved = new File(dir, name);
        if (!saved.exists() && !createIfNotFound) return Tasks.forResult(new a_2<>(null));
        try {
            File working = new File(dir, name + ".open");
            copy(saved, working);
            return Tasks.forResult(new a_2<>(new Snapshot(working, metadata(name))));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** commitAndClose */
    public Task<SnapshotMetadata> a(Snapshot snapshot, com.google.android.gms.games.snapshot.a_2 change) {
        String name = snapshot.h0().name;
        try {
            Files.move(snapshot.file.toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        if (change.progressValue != null) progress.edit().putLong(name, change.progressValue).apply();
        return Tasks.forResult(metadata(name));
    }

    /** discardAndClose */
    public Task<Void> b(Snapshot snapshot) {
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

    /** Stand-in for SnapshotsClient.DataOrConflict; a conflict never happens here, so it is the data alone. */
    public static class a_2<T> extends y1.a_2<T> {
        a_2(T data) {
            super(data);
        }
    }
}
