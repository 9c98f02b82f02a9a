package com.calvofen.puzzle.i.love.hue.blendoku.game;

import android.app.Activity;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import java.nio.charset.StandardCharsets;

/** The saved games the Play Games stand-in keeps on this device, as another device or a check sees them. */
public final class CloudTestSupport {
    private CloudTestSupport() {}

    /** The saved game of the levels' progress. */
    public static final String PROGRESS = "colorpuzzlecloudsave";

    /** Another device saved data under name, with this progress value. */
    public static void save(Activity activity, String name, String data, long progress) throws Exception {
        SnapshotsClient client = PlayGames.getSnapshotsClient(activity);
        Snapshot snapshot = client.open(name, true, 3).getResult().getData();
        snapshot.getSnapshotContents().writeBytes(data.getBytes(StandardCharsets.UTF_8));
        client.commitAndClose(snapshot, new SnapshotMetadataChange.Builder().setProgressValue(progress).build());
    }

    /** The data saved under name, or null when none was saved. */
    public static String read(Activity activity, String name) {
        try {
            SnapshotsClient client = PlayGames.getSnapshotsClient(activity);
            Snapshot snapshot = client.open(name, false, 3).getResult().getData();
            if (snapshot == null) return null;
            byte[] data = snapshot.getSnapshotContents().readFully();
            client.discardAndClose(snapshot);
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The progress value saved with the levels' progress. */
    public static long progress(Activity activity) {
        SnapshotsClient client = PlayGames.getSnapshotsClient(activity);
        Snapshot snapshot = client.open(PROGRESS, true, 4).getResult().getData();
        client.discardAndClose(snapshot);
        return snapshot.getMetadata().getProgressValue();
    }
}
