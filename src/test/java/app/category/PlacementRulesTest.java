/*
 * Robolectric tests of PlacementRules against the shipped decor catalogue. Each test builds an
 * empty room from a JSON layout and wraps owned counts, as a CountLookup over DecorData, to serve
 * as the Quota. It then places items and checks the room's groups, anchors, keyframes and the
 * latest toast. room(size) gives every test a fresh room, and a new catalogue is read for each
 * test instance.
 */
package app.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvofen.puzzle.i.love.hue.blendoku.game.ScreenTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.decor.LayoutParser;
import asset.Asset;
import asset.AssetIndex;
import room.SceneData;

@RunWith(RobolectricTestRunner.class)
public class PlacementRulesTest {
    /**
     * The Robolectric application, used both to open the catalogue assets and to show refusal
     * toasts.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Must stay below context: field initializers run in order, so moving this line up would pass
     * a null Context.
     */
    private final AssetIndex catalogue = catalogue(context);

    @Test
    public void bigIsRefusedPastItsOwnedCountAndWhereNoPlaceIsFree() {
        // With one big (id 10000) owned, only one placement succeeds; that placement's value is
        // big-1. The second is refused with the out-of-count toast even though a size-6 room still
        // has space.
        SceneData.SceneNode room = room(6);
        PlacementRules.Quota one = owned(Map.of(10000, 1));
        assertEquals("big-1", PlacementRules.placeBig(context, room, catalogue, one, 10000).value);
        assertFalse(PlacementRules.placeBig(context, room, catalogue, one, 10000).success);
        assertEquals("沒有可用數量", ScreenTestSupport.latestToast());

        // In a size-2 room the three owned bigs are not the limit: only two fit, and the third is
        // refused with the no-free-place toast.
        SceneData.SceneNode small = room(2);
        PlacementRules.Quota three = owned(Map.of(10000, 3));
        assertTrue(PlacementRules.placeBig(context, small, catalogue, three, 10000).success);
        assertTrue(PlacementRules.placeBig(context, small, catalogue, three, 10000).success);
        assertFalse(PlacementRules.placeBig(context, small, catalogue, three, 10000).success);
        assertEquals("沒有有效位置", ScreenTestSupport.latestToast());
        // The refused placement leaves nothing behind: only the two successful bigs are in the
        // room.
        assertEquals(2, small.groups.bigs.size());
    }

    @Test
    public void smallTakesAFreeSlotOfAPlacedBigBeforeTheFloor() {
        SceneData.SceneNode room = room(6);
        // Map.of takes key, value pairs: big 10000 and smalls 0, 1 and 2, one of each.
        PlacementRules.Quota quota = owned(Map.of(10000, 1, 0, 1, 1, 1, 2, 1));
        PlacementRules.placeBig(context, room, catalogue, quota, 10000);
        // The assertions below read smalls in the order they were placed here.
        for (int id = 0; id < 3; id++) {
            assertTrue(PlacementRules.placeSmall(context, room, catalogue, quota, id, null).success);
        }
        List<SceneData.ImageLayer> smalls = room.groups.smalls;
        // the big stands at x 4..6, y 5..6: its top slot takes two smalls side by side
        assertEquals("slot big-1 top 0.5", attach(smalls.get(0)) + " " + smalls.get(0).source.anchor.posX);
        // attach() joins url, label and checksum, which read here as slot, big-1 and top; the two
        // smalls in that slot sit at +0.5 and -0.5 from its centre.
        assertEquals("slot big-1 top -0.5", attach(smalls.get(1)) + " " + smalls.get(1).source.anchor.posX);
        // The third small finds the slot full and goes to the floor with no label or checksum; it
        // lands at x 3.5, y 6.0, just left of the big's x 4..6 span.
        assertEquals("floor null null", attach(smalls.get(2)));
        assertEquals(3.5, smalls.get(2).position.posX, 1e-9);
        assertEquals(6.0, smalls.get(2).position.posY, 1e-9);
    }

    @Test
    public void hangFillsTheLeftWallBeforeTheRight() {
        SceneData.SceneNode room = room(1);
        PlacementRules.Quota quota = owned(Map.of(20000, 5));
        for (int i = 0; i < 5; i++) {
            assertTrue(PlacementRules.placeHang(context, room, catalogue, quota, 20000).success);
        }
        // The hang's text records its wall: in a size-1 room the left wall takes four hangs before
        // the fifth goes right.
        for (int i = 0; i < 4; i++) assertEquals("left", room.groups.hangs.get(i).text);
        assertEquals("right", room.groups.hangs.get(4).text);
    }

    @Test
    public void wallAndFloorStylesNeedAnOwnedItemButTheRoomsOwnStyleIsFree() {
        SceneData.SceneNode room = room(6);
        // Only wall style 40001 has a count; every other section is empty, the floor included.
        PlacementRules.Quota quota = new CountLookup(new DecorData(none(), none(), none(), none(), Map.of(40001, 1), none()));
        // Side.BOTH sets both walls from the one owned item.
        assertTrue(PlacementRules.placeSide(context, room, catalogue, quota, 40001, PlacementRules.Side.BOTH).success);
        assertEquals(40001, room.keyframes.leftWall.assetId);
        assertEquals(40001, room.keyframes.rightWall.assetId);
        // 50000 is the floor style room() already set, so it is accepted with no count.
        assertTrue(PlacementRules.placeSingle(context, room, catalogue, quota, 50000).success);
        // 50001 is neither owned nor the room's style, so it is refused and the floor keeps 50000.
        assertFalse(PlacementRules.placeSingle(context, room, catalogue, quota, 50001).success);
        assertEquals("沒有可用數量", ScreenTestSupport.latestToast());
        assertEquals(50000, room.keyframes.floor.assetId);
    }

    @Test
    public void eachPlacedItemCountsInItsOwnSection() {
        SceneData.SceneNode room = room(6);
        // One item of each kind: big 10000, small 1, rug 30001 and hang 20002.
        PlacementRules.Quota quota = owned(Map.of(10000, 1, 1, 1, 30001, 1, 20002, 1));
        PlacementRules.placeBig(context, room, catalogue, quota, 10000);
        PlacementRules.placeSmall(context, room, catalogue, quota, 1, null);
        PlacementRules.placeRug(context, room, catalogue, quota, 30001);
        PlacementRules.placeHang(context, room, catalogue, quota, 20002);
        // countItems returns an id-to-count map for each section; the BIG map holds only the big,
        // even though the small may sit in its slot.
        assertEquals("{10000=1}", ItemCounts.countItems(room, ItemCounts.Section.BIG).toString());
        assertEquals("{1=1}", ItemCounts.countItems(room, ItemCounts.Section.SMALL).toString());
        assertEquals("{30001=1}", ItemCounts.countItems(room, ItemCounts.Section.RUG).toString());
        assertEquals("{20002=1}", ItemCounts.countItems(room, ItemCounts.Section.HANG).toString());
        // WALL also counts the room's own style: 40000 on both walls gives 2, though nothing was
        // placed there.
        assertEquals("{40000=2}", ItemCounts.countItems(room, ItemCounts.Section.WALL).toString());
    }

    /**
     * Joins the source fields in which a small records where it is attached.
     */
    private static String attach(SceneData.ImageLayer small) {
        return small.source.url + " " + small.source.label + " " + small.source.checksum;
    }

    private static Map<Integer, Integer> none() {
        return Collections.emptyMap();
    }

    /**
     * The same map serves all six DecorData sections, so an id is owned in whichever section looks
     * it up.
     */
    private static PlacementRules.Quota owned(Map<Integer, Integer> counts) {
        return new CountLookup(new DecorData(counts, counts, counts, counts, counts, counts));
    }

    /** An empty room of the given size with the shipped styles. */
    static SceneData.SceneNode room(int size) {
        // Builds a one-room layout with sizeN set to size, floor 50000, both walls 40000 and no
        // instances, then takes the first parsed room.
        return LayoutParser.parseRooms(new StringReader("{\"rooms\": [{\"sizeN\": " + size + ", \"styles\": {"
                + "\"floor\": {\"assetId\": 50000}, \"leftWall\": {\"assetId\": 40000}, \"rightWall\": {\"assetId\": 40000}},"
                + " \"instances\": {}}]}")).rooms.get(0);
    }

    /** The shipped decor catalogue, read as the editor reads it. */
    public static AssetIndex catalogue(Context context) {
        List<Asset> all = new ArrayList<>();
        // Each section has its own asset file, config/config_decor_<cat>.json; all are merged into
        // one index.
        for (String cat : new String[]{"floor", "wall", "rug", "big", "small", "hang"}) {
            try {
                all.addAll(LayoutParser.parseAssets(new InputStreamReader(
                        context.getAssets().open("config/config_decor_" + cat + ".json"), StandardCharsets.UTF_8)));
            } catch (java.io.IOException e) {
                // A missing or unreadable asset file fails the test when the instance is built,
                // rather than leaving the catalogue short.
                throw new RuntimeException(e);
            }
        }
        return new AssetIndex(all);
    }
}
