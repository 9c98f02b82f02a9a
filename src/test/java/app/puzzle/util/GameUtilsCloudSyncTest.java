package app.puzzle.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import androidx.room.Room;

import com.calvofen.puzzle.i.love.hue.blendoku.game.MainActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.ScreenTestSupport;
import com.calvofen.puzzle.i.love.hue.blendoku.game.database.AppDatabase;
import com.google.android.gms.games.snapshot.Snapshot;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.levels.db.AppMigrations;
import app.levels.db.Challenge;
import app.levels.db.Level;

/** How syncProgressWithCloud merges the cloud save with the progress on this device. */
@RunWith(RobolectricTestRunner.class)
public class GameUtilsCloudSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDatabase db;

    @After
    public void close() {
        if (db != null) db.close();
    }

    @Test
    public void onATieTheNewerDailyChallengeInTheCloudIsTakenAtSignIn() throws Exception {
        db().levelDao().insertAll(Arrays.asList(new Level(0, 10), new Level(1, 11)));
        SettingsStore.setLastFinishDailyChallengeId(app, 100);
        MainActivity home = ScreenTestSupport.startMain();
        cloudHolds(home, 2, "{\"levels\":[5,0,7],\"challenges\":[0,6],\"dailyChallengeId\":200,\"dailyChallengeTime\":1234}");

        home.launchCloudSignIn();
        ScreenTestSupport.waitUntil(() -> home.heartCount == 3);
        assertEquals(5, db().levelDao().findByIndex(0).getMoveCount());
        assertEquals(11, db().levelDao().findByIndex(1).getMoveCount());
        assertEquals(7, db().levelDao().findByIndex(2).getMoveCount());
        assertEquals(6, ((Challenge) db().challengeDao().getAll().get(0)).getMoveCount());
        assertEquals(200, SettingsStore.getLastFinishDailyChallengeId(app));
        assertEquals(1234L, SettingsStore.getLastFinishDailyChallengeTime(app));
    }

    @Test
    public void onATieTheNewerDailyChallengeOnThisDeviceIsUploaded() throws Exception {
        db().levelDao().insertAll(Arrays.asList(new Level(0, 10), new Level(1, 11)));
        db().challengeDao().insert(new Challenge(0, 4));
        SettingsStore.setLastFinishDailyChallengeId(app, 300);
        MainActivity home = ScreenTestSupport.startMain();
        cloudHolds(home, 2, "{\"levels\":[5,0,7],\"dailyChallengeId\":200}");

        home.launchCloudSignIn();
        ScreenTestSupport.waitUntil(() -> cloud(home).optInt("dailyChallengeId") == 300);
        JSONObject cloud = cloud(home);
        assertEquals(10, cloud.getJSONArray("levels").getInt(0));
        assertEquals(11, cloud.getJSONArray("levels").getInt(1));
        assertEquals(0, cloud.getJSONArray("levels").getInt(2));
        assertEquals(4, cloud.getJSONArray("challenges").getInt(0));
        assertEquals(2, home.heartCount);
        assertEquals(10, db().levelDao().findByIndex(0).getMoveCount());
    }

    @Test
    public void aReturnToTheHomeScreenNeverOverwritesLocalProgress() throws Exception {
        db().levelDao().insertAll(Arrays.asList(new Level(0, 10), new Level(1, 11)));
        MainActivity home = ScreenTestSupport.startMain();
        home.launchCloudSignIn();
        ScreenTestSupport.waitUntil(() -> cloudProgress(home) == 2);

        // another device got further
        cloudHolds(home, 5, "{\"levels\":[1,1,1,1,1]}");
        GameUtils.syncProgressWithCloud(home, true);
        ScreenTestSupport.settle(500);
        assertEquals(2, home.heartCount);
        assertEquals(10, db().levelDao().findByIndex(0).getMoveCount());
        assertEquals(5, cloudProgress(home));
    }

    private AppDatabase db() {
        if (db == null) {
            db = Room.databaseBuilder(app, AppDatabase.class, "color-puzzle-database")
                    .addMigrations(AppMigrations.MIGRATION_1_2, AppMigrations.MIGRATION_2_3, AppMigrations.MIGRATION_1_3, AppMigrations.MIGRATION_3_4)
                    .allowMainThreadQueries()
                    .build();
        }
        return db;
    }

    /** Another device saved this progress to the cloud. */
    private static void cloudHolds(Activity activity, long passedLevels, String json) throws Exception {
        y1.k_2 client = y1.i_2.c(activity);
        Snapshot snapshot = client.c("colorpuzzlecloudsave", true, 4).n().a();
        snapshot.V1().u0(json.getBytes());
        client.a(snapshot, new com.google.android.gms.games.snapshot.a_2.a_3().c(passedLevels).a());
    }

    private static Snapshot openCloud(Activity activity) {
        y1.k_2 client = y1.i_2.c(activity);
        Snapshot snapshot = client.c("colorpuzzlecloudsave", true, 4).n().a();
        client.b(snapshot);
        return snapshot;
    }

    private static long cloudProgress(Activity activity) {
        return openCloud(activity).h0().y0();
    }

    private static JSONObject cloud(Activity activity) {
        y1.k_2 client = y1.i_2.c(activity);
        Snapshot snapshot = client.c("colorpuzzlecloudsave", true, 4).n().a();
        try {
            return new JSONObject(new String(snapshot.V1().a0()));
        } catch (Exception e) {
            return new JSONObject();
        } finally {
            client.b(snapshot);
        }
    }
}
