/*
 * Robolectric tests of DecorSync between DecorStore's local files and Play Games snapshots written
 * through CloudTestSupport. One test gives the two sides different decor and dates the local files
 * on either side of now, then checks which side wins for each type. The other runs syncs on a
 * second thread while items are marked owned, and checks that none is lost.
 */
package app.decor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.calvofen.puzzle.i.love.hue.blendoku.game.CloudTestSupport;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** When this device and the cloud hold different decor, the later change wins. */
@RunWith(RobolectricTestRunner.class)
public class DecorSyncTest {
    @Test
    public void theNewerSideWinsForEachDecorType() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The cloud holds small id 1 and big id 2.
        CloudTestSupport.save(activity, "decor_small", "{\"1\":1}", 0);
        CloudTestSupport.save(activity, "decor_big", "{\"2\":1}", 0);
        // Locally, small 3 and big 4 are marked owned; this writes the files whose times are set
        // next.
        DecorStore.markSmallOwned(activity, 3);
        DecorStore.markBigOwned(activity, 4);
        long now = System.currentTimeMillis();
        // The local small file is dated an hour ahead, so local wins and is uploaded; the big file
        // is an hour behind, so the cloud's big wins.
        decorFile(activity, "my_decor_small.json").setLastModified(now + 3600_000);
        decorFile(activity, "my_decor_big.json").setLastModified(now - 3600_000);

        DecorSync.syncAll(activity, PlayGames.getSnapshotsClient(activity));

        assertEquals(1, new JSONObject(CloudTestSupport.read(activity, "decor_small")).getInt("3"));
        assertEquals(Integer.valueOf(1), DecorStore.getSmallCounts(activity).get(3));
        assertEquals(Integer.valueOf(1), DecorStore.getBigCounts(activity).get(2));
        // The older local big 4 is dropped, not merged with the cloud's.
        assertNull(DecorStore.getBigCounts(activity).get(4));
        assertEquals(1, new JSONObject(CloudTestSupport.read(activity, "decor_big")).getInt("2"));
    }

    @Test
    public void itemsGainedWhileASyncRunsAreKept() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SnapshotsClient client = PlayGames.getSnapshotsClient(activity);
        // The sync thread loops until marking ends, so syncs overlap all 100 markings.
        AtomicBoolean marking = new AtomicBoolean(true);
        AtomicReference<Exception> failure = new AtomicReference<>();
        Thread sync = new Thread(() -> {
            try {
                while (marking.get()) DecorSync.syncDecor(activity, client, DecorSync.DecorType.DECOR_SMALL);
            } catch (Exception e) {
                failure.set(e);
            }
        });
        sync.start();
        try {
            for (int id = 0; id < 100; id++) DecorStore.markSmallOwned(activity, id);
        } finally {
            marking.set(false);
            // The flag is cleared before join so the loop ends, and the last sync is done before
            // counts are read; the finally does this even if marking throws.
            sync.join();
        }

        // An exception on the sync thread does not fail the test by itself, so it is carried out
        // here.
        assertNull(failure.get());
        // All ids 0..99 must survive; a sync that wrote back a state read before a marking would
        // drop that id.
        assertEquals(100, DecorStore.getSmallCounts(activity).size());
    }

    private static File decorFile(Activity activity, String name) {
        return new File(new File(activity.getFilesDir(), "room-decor"), name);
    }
}
