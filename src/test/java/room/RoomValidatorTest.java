/*
 * Tests RoomValidator.validateRoom on scenes parsed by LayoutParser. The first test furnishes the
 * first room of the shipped rooms.json through PlacementRules, under a quota of two for each asset
 * id, and expects validation to pass. The rest build a one-room scene of size 6 through scene().
 * assertRejected then expects an IllegalArgumentException with an exact message. The catalogue
 * from PlacementRulesTest supplies the asset data that both placement and validation read.
 */
package room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.category.CountLookup;
import app.category.DecorData;
import app.category.PlacementRules;
import app.category.PlacementRulesTest;
import app.decor.LayoutParser;
import asset.AssetIndex;

@RunWith(RobolectricTestRunner.class)
public class RoomValidatorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AssetIndex catalogue = PlacementRulesTest.catalogue(context);

    @Test
    public void theShippedRoomFurnishedByThePlacementRulesIsValid() throws Exception {
        SceneData scene = LayoutParser.parseRooms(new InputStreamReader(context.getAssets().open("rooms.json"), StandardCharsets.UTF_8));
        SceneData.SceneNode room = scene.rooms.get(0);
        // Six asset ids, each mapped to 2. The same map goes into all six DecorData arguments.
        Map<Integer, Integer> two = Map.of(0, 2, 1, 2, 10000, 2, 20000, 2, 30000, 2, 40001, 2);
        PlacementRules.Quota quota = new CountLookup(new DecorData(two, two, two, two, two, two));
        // Ids 10000, 30000 and 20000 are each placed twice, and the four small calls alternate 0,
        // 1, 0, 1. Every id is used exactly its quota of 2.
        PlacementRules.placeBig(context, room, catalogue, quota, 10000);
        PlacementRules.placeBig(context, room, catalogue, quota, 10000);
        for (int i = 0; i < 4; i++) PlacementRules.placeSmall(context, room, catalogue, quota, i % 2, null);
        PlacementRules.placeRug(context, room, catalogue, quota, 30000);
        PlacementRules.placeRug(context, room, catalogue, quota, 30000);
        PlacementRules.placeHang(context, room, catalogue, quota, 20000);
        PlacementRules.placeHang(context, room, catalogue, quota, 20000);
        PlacementRules.placeSide(context, room, catalogue, quota, 40001, PlacementRules.Side.RIGHT);
        // Exactly 4 smalls shows that each placeSmall call added one.
        assertEquals(4, room.groups.smalls.size());
        // Passes when this returns without throwing.
        RoomValidator.validateRoom(scene, catalogue);
    }

    @Test
    public void rejectsItemsThatCollideLeaveTheRoomOrMissTheHalfGrid() {
        // The coordinates go in through %s, so fractional values such as "3.5" appear in the JSON
        // as written.
        String big = "{\"id\": \"big-%d\", \"assetId\": 10000, \"pos\": {\"x\": %s, \"y\": %s, \"z\": 0}}";
        // Bigs at x 3 and 3.5 collide, and the message names their list indices, not their ids.
        // The big at 0.5 lies out of bounds. The one at 3.25 breaks the half-grid.
        assertRejected("\"big\": [" + String.format(big, 1, "3", "3") + ", " + String.format(big, 2, "3.5", "3") + "]",
                "solid collision between 0 & 1");
        assertRejected("\"big\": [" + String.format(big, 1, "0.5", "3") + "]", "big big-1 footprint out of room bounds");
        assertRejected("\"big\": [" + String.format(big, 1, "3.25", "3") + "]", "big pos.x big-1 must be multiple of 0.5");
        String rug = "{\"id\": \"rug-%d\", \"assetId\": 30000, \"pos\": {\"x\": %s, \"y\": 0}}";
        // Rugs at x 0 and 1.5 overlap.
        assertRejected("\"rug\": [" + String.format(rug, 1, "0") + ", " + String.format(rug, 2, "1.5") + "]",
                "rugs overlap at indices 0 & 1");
        // A hang on the back wall is rejected, and so is v 3.75, which is not a multiple of 0.5.
        assertRejected("\"hang\": [{\"id\": \"hang-1\", \"assetId\": 20000, \"wall\": \"back\", \"uv\": {\"u\": 1, \"v\": 1}}]",
                "hang hang-1 wall must be left|right");
        assertRejected("\"hang\": [{\"id\": \"hang-1\", \"assetId\": 20000, \"wall\": \"left\", \"uv\": {\"u\": 1, \"v\": 3.75}}]",
                "hang uv.v hang-1 must be multiple of 0.5");
    }

    @Test
    public void aQuarterTurnedBigTakesItsTurnedFootprint() {
        // big 10000 is 2 wide and 1 deep; a quarter turn makes it 1 wide and 2 deep
        String big = "{\"id\": \"big-%d\", \"assetId\": 10000, \"pos\": {\"x\": %s, \"y\": %s, \"z\": 0}, \"rot\": 1}";
        // Turned, the big is 1 wide, so at x 0.5 it stays inside the room, while the unturned one
        // at 0.5 was rejected above. Two turned bigs at y 4 and 2.5 are 1.5 apart, less than their
        // depth of 2, so they collide.
        RoomValidator.validateRoom(scene("\"floor\": {\"assetId\": 50000}, \"leftWall\": {\"assetId\": 40000}, \"rightWall\": {\"assetId\": 40000}",
                "\"big\": [" + String.format(big, 1, "0.5", "3") + "]"), catalogue);
        assertRejected("\"big\": [" + String.format(big, 1, "3", "4") + ", " + String.format(big, 2, "3", "2.5") + "]",
                "solid collision between 0 & 1");
    }

    @Test
    public void rejectsIdsAndAssetsOfTheWrongKind() {
        // The message names the kind the asset actually belongs to. An id is rejected when it does
        // not start with the prefix of the list that holds it.
        assertRejected("\"big\": [{\"id\": \"big-1\", \"assetId\": 0, \"pos\": {\"x\": 3, \"y\": 3, \"z\": 0}}]",
                "big-1 uses wrong category asset: 0 (small)");
        assertRejected("\"rug\": [{\"id\": \"big-1\", \"assetId\": 30000, \"pos\": {\"x\": 0, \"y\": 0}}]",
                "id must start with 'rug-': big-1");
        assertRejected("\"rug\": [{\"id\": \"rug-1\", \"assetId\": 30000, \"pos\": {\"x\": 0, \"y\": 0}}],"
                        + " \"hang\": [{\"id\": \"rug-1\", \"assetId\": 20000, \"wall\": \"left\", \"uv\": {\"u\": 1, \"v\": 1}}]",
                "id must start with 'hang-': rug-1");
        // Written out in full rather than through assertRejected, because it needs different
        // styles.
        try {
            RoomValidator.validateRoom(scene("\"floor\": {\"assetId\": 50000}, \"leftWall\": {\"assetId\": 50001}, \"rightWall\": {\"assetId\": 40000}", ""), catalogue);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("wall style not wall: 50001", e.getMessage());
        }
    }

    /**
     * fail throws AssertionError, which this catch does not take, so an accepted scene fails the
     * test and shows its instances.
     */
    private void assertRejected(String instances, String message) {
        try {
            RoomValidator.validateRoom(scene("\"floor\": {\"assetId\": 50000}, \"leftWall\": {\"assetId\": 40000}, \"rightWall\": {\"assetId\": 40000}", instances), catalogue);
            fail("accepted: " + instances);
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }

    /**
     * Wraps the parts into one room of size 6. An empty instances string gives an empty object.
     */
    private static SceneData scene(String styles, String instances) {
        return LayoutParser.parseRooms(new StringReader("{\"rooms\": [{\"sizeN\": 6, \"styles\": {" + styles + "}, \"instances\": {" + instances + "}}]}"));
    }
}
