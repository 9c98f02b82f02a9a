package app.decor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.google.android.gms.games.snapshot.Snapshot;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** When this device and the cloud hold different decor, the later change wins. */
@RunWith(RobolectricTestRunner.class)
public class DecorSyncTest {
    @Test
    public void theNewerSideWinsForEachDecorType() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        y1.k_2 client = y1.i_2.c(activity);
        cloudHolds(client, "decor_small", "{\"1\":1}");
        cloudHolds(client, "decor_big", "{\"2\":1}");
        DecorStore.markSmallOwned(activity, 3);
        DecorStore.markBigOwned(activity, 4);
        long now = System.currentTimeMillis();
        decorFile(activity, "my_decor_small.json").setLastModified(now + 3600_000);
        decorFile(activity, "my_decor_big.json").setLastModified(now - 3600_000);

        DecorSync.syncAll(activity, client);

        assertEquals(1, new JSONObject(cloud(client, "decor_small")).getInt("3"));
        assertEquals(Integer.valueOf(1), DecorStore.getSmallCounts(activity).get(3));
        assertEquals(Integer.valueOf(1), DecorStore.getBigCounts(activity).get(2));
        assertNull(DecorStore.getBigCounts(activity).get(4));
        assertEquals(1, new JSONObject(cloud(client, "decor_big")).getInt("2"));
    }

    private static File decorFile(Activity activity, String name) {
        return new File(new File(activity.getFilesDir(), "room-decor"), name);
    }

    private static void cloudHolds(y1.k_2 client, String name, String json) throws Exception {
        Snapshot snapshot = client.c(name, true, 3).n().a();
        snapshot.V1().u0(json.getBytes());
        client.a(snapshot, new com.google.android.gms.games.snapshot.a_2.a_3().a());
    }

    private static String cloud(y1.k_2 client, String name) throws Exception {
        Snapshot snapshot = client.c(name, true, 3).n().a();
        String json = new String(snapshot.V1().a0());
        client.b(snapshot);
        return json;
    }
}
