/*
 * Answers PlacementRules.Quota limits by reading the owned count for an asset type from DecorData,
 * so each limit equals how many of that type are owned.
 */
package app.category;

import java.util.Map;

public final class CountLookup implements PlacementRules.Quota {
    private final DecorData counts;

    public CountLookup(DecorData counts) {
        this.counts = counts;
    }

    /**
     * A null map or an absent id both give 0, so unknown types get a zero limit.
     */
    private static int countOf(Map<Integer, Integer> map, int id) {
        if (map == null) return 0;
        Integer v = map.get(id);
        return (v != null) ? v : 0;
    }

    @Override public int getBigLimit(int type)    { return countOf(counts.big,   type); }
    /**
     * Single limits read the floor map and side limits read the wall map.
     */
    @Override public int getSingleLimit(int type) { return countOf(counts.floor, type); }
    @Override public int getSideLimit(int type)   { return countOf(counts.wall,  type); }
    @Override public int getRugLimit(int type)    { return countOf(counts.rug,   type); }
    @Override public int getHangLimit(int type)   { return countOf(counts.hang,  type); }
    @Override public int getSmallLimit(int type)  { return countOf(counts.small, type); }
}
