/*
 * Drives syncProgressWithCloud, both through MainActivity's cloud sign-in and through direct
 * calls, against the cloud save in CloudTestSupport. Each test seeds this device with levels 0 and
 * 1 solved in 10 and 11 moves. It then writes a cloud progress document whose levels array holds a
 * move count per level index. Afterwards it checks the database, heartCount, the settings and the
 * cloud copy. When the cloud's progress number equals the local one, the newer daily challenge id
 * decides which side wins.
 */
package app.puzzle.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;

import com.calvofen.puzzle.i.love.hue.blendoku.game.CloudTestSupport;
import com.calvofen.puzzle.i.love.hue.blendoku.game.MainActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.ScreenTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import app.levels.db.Challenge;
import app.levels.db.Level;

/** How syncProgressWithCloud merges the cloud save with the progress on this device. */
@RunWith(RobolectricTestRunner.class)
public class GameUtilsCloudSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void onATieTheNewerDailyChallengeInTheCloudIsTakenAtSignIn() throws Exception {
        seedLevels(null);
        SettingsStore.setLastFinishDailyChallengeId(app, 100);
        MainActivity home = ScreenTestSupport.startMain();
        // Cloud progress 2 ties with the two solved local levels, and the cloud's daily id 200 is
        // newer than the local 100.
        CloudTestSupport.save(home, CloudTestSupport.PROGRESS, "{\"levels\":[5,0,7],\"challenges\":[0,6],\"dailyChallengeId\":200,\"dailyChallengeTime\":1234}", 2);

        home.launchCloudSignIn();
        ScreenTestSupport.waitUntil(() -> home.heartCount == 3);
        // Taking the cloud replaces level 0's 10 with 5 and adds level 2 at 7. Level 1, which the
        // cloud lists as 0, keeps its local 11.
        assertEquals(5, moveCount(0));
        assertEquals(11, moveCount(1));
        assertEquals(7, moveCount(2));
        // Of the cloud's challenges only the entry with 6 moves ends up stored, so the 0 entry
        // adds no row.
        assertEquals(6, (int) ScreenTestSupport.inDatabase(db -> ((Challenge) db.challengeDao().getAll().get(0)).getMoveCount()));
        assertEquals(200, SettingsStore.getLastFinishDailyChallengeId(app));
        assertEquals(1234L, SettingsStore.getLastFinishDailyChallengeTime(app));
    }

    @Test
    public void onATieTheNewerDailyChallengeOnThisDeviceIsUploaded() throws Exception {
        seedLevels(new Challenge(0, 4));
        SettingsStore.setLastFinishDailyChallengeId(app, 300);
        MainActivity home = ScreenTestSupport.startMain();
        CloudTestSupport.save(home, CloudTestSupport.PROGRESS, "{\"levels\":[5,0,7],\"dailyChallengeId\":200}", 2);

        home.launchCloudSignIn();
        // An upload shows as the cloud's dailyChallengeId turning 300; until then cloud() may read
        // 0.
        ScreenTestSupport.waitUntil(() -> cloud(home).optInt("dailyChallengeId") == 300);
        JSONObject cloud = cloud(home);
        assertEquals(10, cloud.getJSONArray("levels").getInt(0));
        assertEquals(11, cloud.getJSONArray("levels").getInt(1));
        // The local side is written whole, so level 2, which only the cloud had, goes up as 0.
        assertEquals(0, cloud.getJSONArray("levels").getInt(2));
        assertEquals(4, cloud.getJSONArray("challenges").getInt(0));
        // No cloud level was taken, so heartCount stays at 2 and level 0 keeps its 10 moves.
        assertEquals(2, home.heartCount);
        assertEquals(10, moveCount(0));
    }

    @Test
    public void aReturnToTheHomeScreenNeverOverwritesLocalProgress() throws Exception {
        seedLevels(null);
        MainActivity home = ScreenTestSupport.startMain();
        home.launchCloudSignIn();
        // Sign-in uploads the two local levels first, so the cloud starts at progress 2.
        ScreenTestSupport.waitUntil(() -> CloudTestSupport.progress(home) == 2);

        // another device got further
        CloudTestSupport.save(home, CloudTestSupport.PROGRESS, "{\"levels\":[1,1,1,1,1]}", 5);
        // Re-syncing with true leaves the database and heartCount as they were, and the cloud
        // keeps its progress of 5.
        GameUtils.syncProgressWithCloud(home, true);
        ScreenTestSupport.settle(500);
        assertEquals(2, home.heartCount);
        assertEquals(10, moveCount(0));
        assertEquals(5, CloudTestSupport.progress(home));
    }

    @Test
    public void aSyncThatWritesNothingToTheCloudClosesTheCloudSave() throws Exception {
        seedLevels(null);
        MainActivity home = ScreenTestSupport.startMain();
        CloudTestSupport.save(home, CloudTestSupport.PROGRESS, "{\"levels\":[5,0,7]}", 3);

        // the cloud is ahead
        home.launchCloudSignIn();
        ScreenTestSupport.waitUntil(() -> home.heartCount == 3);
        // Pulling a cloud that is ahead writes nothing back, and the save's working copy must be
        // gone afterwards.
        assertFalse(openCloudSave().exists());

        // both are tied
        GameUtils.syncProgressWithCloud(home, true);
        ScreenTestSupport.settle(500);
        // After the pull both sides are tied, and this second sync also leaves no open copy.
        assertFalse(openCloudSave().exists());
    }

    /** The working copy the Play Games stand-in keeps while the levels' save is open. */
    private File openCloudSave() {
        return new File(app.getFilesDir(), "play_games_snapshots/" + CloudTestSupport.PROGRESS + ".open");
    }

    /** This device solved levels 0 and 1 in 10 and 11 moves, and the colour challenge, if any. */
    private static void seedLevels(Challenge challenge) {
        ScreenTestSupport.inDatabase(db -> {
            db.levelDao().insertAll(Arrays.asList(new Level(0, 10), new Level(1, 11)));
            if (challenge != null) db.challengeDao().insert(challenge);
            // inDatabase takes a function with a result, so the inserts return null.
            return null;
        });
    }

    private static int moveCount(int level) {
        return ScreenTestSupport.inDatabase(db -> db.levelDao().findByIndex(level).getMoveCount());
    }

    private static JSONObject cloud(Activity activity) {
        try {
            return new JSONObject(CloudTestSupport.read(activity, CloudTestSupport.PROGRESS));
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
