/*
 * Keeps each room-decor JSON file in app storage in step with a Play Games saved-game snapshot of
 * the same type. syncAll visits every DecorType in turn. syncDecor opens the snapshot, reads both
 * copies, then uploads, downloads or leaves them, depending on which side has data, whether the
 * bytes match and which timestamp is newer. Every Play Games call is awaited for up to 30 seconds,
 * so these methods block and cannot run on the main thread. Local writes go through a temp file
 * and a rename.
 */
package app.decor;

import app.puzzle.util.GameUtils;

import android.content.Context;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class DecorSync {

    /**
     * Same-reference or both-null arrays count as equal, and exactly one null does not. Otherwise
     * the lengths and every byte must match.
     */
    private static boolean bytesEqual(byte[] a, byte[] b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        if (a.length != b.length) return false;
        for (int i = 0; i < a.length; i++) if (a[i] != b[i]) return false;
        return true;
    }

    public static void syncAll(Context context,
                               SnapshotsClient snapshotsClient
    ) throws IOException, InterruptedException, ExecutionException, TimeoutException {
        // Types are synced one after another. An exception from one type ends the loop, so the
        // later types are skipped in that call.
        for (DecorType decorType : DecorType.values()) {
            syncDecor(context, snapshotsClient, decorType);
        }
    }

    public static void syncDecor(Context context,
                                 SnapshotsClient snapshotsClient,
                                 DecorType decorType
    ) throws IOException, InterruptedException, ExecutionException, TimeoutException {
        // The store's lock of this type is held throughout, so a mark made meanwhile on another
        // thread waits for the sync instead of being overwritten or sharing the temp file.
        synchronized (DecorStore.lockFor(decorType.fileName)) {
            final File file = getDecorFile(context.getApplicationContext(), decorType.fileName);
            final boolean fileExists = file.exists();
            // File.lastModified gives 0 on error, and negative times are clamped to 0. Both
            // therefore compare like a missing file.
            final long localLastModified = fileExists ? Math.max(0, file.lastModified()) : 0;
            // true lets the service create a missing snapshot. The third argument is the conflict
            // resolution policy.
            final Task task =
                    snapshotsClient.open(decorType.folderName, true, 3);
            final SnapshotsClient.DataOrConflict result =
                    (SnapshotsClient.DataOrConflict) Tasks.await(task, 30, TimeUnit.SECONDS);
            // getData is null when the open reports a conflict instead of data. The local file, if
            // there is one, is then pushed by pushSnapshot through a second open.
            final Snapshot snapshot = (Snapshot) result.getData();
            if (snapshot == null) {
                if (fileExists) pushSnapshot(snapshotsClient, null, decorType, file);
                return;
            }
            // Every branch ends in exactly one of two calls: commitAndClose after new bytes are
            // written, or discardAndClose when nothing is written.
            try {
                GameUtils.logDebug("DecorPGS:" + decorType.folderName);
                // Clamped like the local time, so a missing remote timestamp ties with a missing
                // local file.
                final long remoteLastModified = Math.max(0, snapshot.getMetadata().getLastModifiedTimestamp());
                final byte[] remoteBytes = readSnapshot(snapshot);
                // An empty snapshot or file counts as absent. Zero bytes on one side therefore
                // never overwrite data on the other.
                final boolean remoteExists = remoteBytes != null && remoteBytes.length > 0;
                final byte[] localBytes = fileExists ? readFile(file) : null;
                final boolean localExists = localBytes != null && localBytes.length > 0;
                if (!localExists && !remoteExists) {
                    GameUtils.logDebug("DecorPGS:no sync 1");
                    Tasks.await(snapshotsClient.discardAndClose(snapshot), 30, TimeUnit.SECONDS);
                } else if (localExists && !remoteExists) {
                    // Only logging: the bytes are decoded with the platform default charset.
                    GameUtils.logDebug("DecorPGS:upload 1 " + new String(localBytes));
                    writeSnapshot(snapshot, localBytes);
                    Tasks.await(snapshotsClient.commitAndClose(snapshot,
                            new SnapshotMetadataChange.Builder()
                                    .setDescription("push " + decorType.folderName + " @ " + System.currentTimeMillis())
                                    .build()
                    ), 30, TimeUnit.SECONDS);
                } else if (!localExists && remoteExists) {
                    GameUtils.logDebug("DecorPGS:download 1 " + new String(remoteBytes));
                    writeFile(file, remoteBytes);
                    // The local time is set to the remote one, so the next sync does not treat the
                    // downloaded copy as a newer local edit.
                    file.setLastModified(Math.max(0, snapshot.getMetadata().getLastModifiedTimestamp()));
                    Tasks.await(snapshotsClient.discardAndClose(snapshot), 30, TimeUnit.SECONDS);
                } else if (bytesEqual(localBytes, remoteBytes)) {
                    GameUtils.logDebug("DecorPGS:no sync 2");
                    Tasks.await(snapshotsClient.discardAndClose(snapshot), 30, TimeUnit.SECONDS);
                } else if (localLastModified > remoteLastModified) {
                    GameUtils.logDebug("DecorPGS:upload 2 " + new String(localBytes));
                    writeSnapshot(snapshot, localBytes);
                    Tasks.await(snapshotsClient.commitAndClose(snapshot,
                            new SnapshotMetadataChange.Builder()
                                    .setDescription("push " + decorType.folderName + " @ " + System.currentTimeMillis())
                                    .build()
                    ), 30, TimeUnit.SECONDS);
                } else if (remoteLastModified > localLastModified) {
                    GameUtils.logDebug("DecorPGS:download 2 " + new String(remoteBytes));
                    writeFile(file, remoteBytes);
                    file.setLastModified(remoteLastModified);
                    Tasks.await(snapshotsClient.discardAndClose(snapshot), 30, TimeUnit.SECONDS);
                } else {
                    // Equal timestamps with differing bytes, for example both 0: the local copy
                    // wins and is uploaded.
                    GameUtils.logDebug("DecorPGS:upload 3 " + new String(localBytes));
                    writeSnapshot(snapshot, localBytes);
                    Tasks.await(snapshotsClient.commitAndClose(snapshot,
                            new SnapshotMetadataChange.Builder()
                                    .setDescription("push " + decorType.folderName + " @ " + System.currentTimeMillis())
                                    .build()
                    ), 30, TimeUnit.SECONDS);
                }
            } catch (Exception e) {
                // Best effort: the snapshot is still passed to discardAndClose. A failure there is
                // swallowed so the caller sees the original exception.
                try {
                    Tasks.await(snapshotsClient.discardAndClose(snapshot), 30, TimeUnit.SECONDS);
                } catch (Exception ignored) {
                }
                // The try block only throws the declared checked exceptions or unchecked ones, so
                // the precise rethrow needs no wrapping.
                throw e;
            }
        }
    }

    /**
     * Writes the whole local file into a snapshot and commits it. Given null, it opens the
     * snapshot itself and returns quietly if that open still yields no data.
     */
    private static void pushSnapshot(SnapshotsClient snapshotsClient,
                                     Snapshot snapshot,
                                     DecorType decorType,
                                     File file
    ) throws IOException, InterruptedException, ExecutionException, TimeoutException {
        if (snapshot == null) {
            final Task task;
            task = snapshotsClient.open(decorType.folderName, true, 3);
            final Snapshot snapshot2 = (Snapshot) ((SnapshotsClient.DataOrConflict) Tasks.await(task, 30, TimeUnit.SECONDS)).getData();
            // A second conflict leaves the remote copy untouched, and the local file waits for a
            // later sync.
            if (snapshot2 == null) return;
            else snapshot = snapshot2;
        }
        final byte[] snapshotBytes = readFile(file);
        writeSnapshot(snapshot, snapshotBytes);
        Tasks.await(snapshotsClient.commitAndClose(snapshot,
                new SnapshotMetadataChange.Builder()
                        .setDescription("push " + decorType.folderName + " @ " + System.currentTimeMillis())
                        .build()
        ), 30, TimeUnit.SECONDS);
    }

    // --------------------------------------------------------
    // helpers
    // --------------------------------------------------------

    private static File getDecorFile(Context context, String filename) {
        // Files live in a room-decor folder under internal storage. DecorType.fileName supplies
        // the name inside it.
        final File directory = new File(context.getFilesDir(), "room-decor");
        // An existing directory is accepted as is. Failing to create it throws an unchecked
        // exception.
        if (!directory.exists() && !directory.mkdirs()) {
            throw new RuntimeException("Cannot create dir: " + directory);
        }
        return new File(directory, filename);
    }

    private static void writeFile(File file, byte[] bytes) throws IOException {
        // Data goes to a sibling .tmp file and then replaces the target by rename, so a failed
        // write leaves the old contents in place.
        final File tmpFile = new File(file.getParentFile(), file.getName() + ".tmp");
        try (final FileOutputStream fos = new FileOutputStream(tmpFile);
             final BufferedOutputStream out = new BufferedOutputStream(fos, 65536)) {
            out.write(bytes);
            out.flush();
            // sync forces the bytes to disk before the rename makes them visible under the real
            // name.
            fos.getFD().sync();
        } catch (Exception e) {
            // The partial temp file is removed and the original error rethrown.
            tmpFile.delete();
            throw e;
        }

        if (!tmpFile.renameTo(file)) {
            tmpFile.delete();
            throw new RuntimeException("Rename failed: " + tmpFile + " -> " + file);
        }
    }

    /**
     * Reads the whole file into memory. read returns -1 only at end of stream, and shorter reads
     * just loop.
     */
    private static byte[] readFile(File file) throws IOException {
        try (final FileInputStream fis = new FileInputStream(file);
             final BufferedInputStream in = new BufferedInputStream(fis, 65536);
             final ByteArrayOutputStream out = new ByteArrayOutputStream(65536)
        ) {
            final byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) >= 0) out.write(buf, 0, len);
            return out.toByteArray();
        }
    }

    /**
     * writeBytes replaces the snapshot contents locally. Nothing reaches the service until
     * commitAndClose.
     */
    private static void writeSnapshot(Snapshot snapshot, byte[] bytes) {
        snapshot.getSnapshotContents().writeBytes(bytes);
    }

    private static byte[] readSnapshot(Snapshot snapshot) throws IOException {
        // Same read loop as readFile, applied to the file descriptor behind the snapshot contents.
        try (final FileInputStream fis = new FileInputStream(snapshot.getSnapshotContents().getParcelFileDescriptor().getFileDescriptor());
             final BufferedInputStream in = new BufferedInputStream(fis, 65536);
             final ByteArrayOutputStream out = new ByteArrayOutputStream(65536)
        ) {
            final byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) >= 0) out.write(buf, 0, len);
            return out.toByteArray();
        }
    }

    // --------------------------------------------------------
    // Decor types
    // --------------------------------------------------------

    public enum DecorType {
        /**
         * fileName is both the local file name and the key for DecorStore.lockFor. folderName is
         * the snapshot name passed to open.
         */
        DECOR_SMALL("my_decor_small.json", "decor_small"),
        DECOR_BIG("my_decor_big.json", "decor_big"),
        DECOR_HANG("my_decor_hang.json", "decor_hang"),
        DECOR_RUG("my_decor_rug.json", "decor_rug"),
        DECOR_WALL("my_decor_wall.json", "decor_wall"),
        DECOR_FLOOR("my_decor_floor.json", "decor_floor");

        public final String fileName;
        public final String folderName;

        DecorType(String fileName, String folderName) {
            this.fileName = fileName;
            this.folderName = folderName;
        }
    }

}
