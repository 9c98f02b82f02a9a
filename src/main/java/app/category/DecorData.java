/*
 * Holds the six decor sections' owned counts together, one map per section keyed by decor id. The
 * constructor keeps each map reference exactly as passed and checks none of them, so a null map
 * stays null.
 */
package app.category;

import java.util.Map;

/**
 * The owned decor counts of each section, id to count, as DecorStore keeps them.
 */
public final class DecorData {
    public final Map<Integer, Integer> small;
    public final Map<Integer, Integer> big;
    public final Map<Integer, Integer> hang;
    public final Map<Integer, Integer> rug;
    public final Map<Integer, Integer> wall;
    public final Map<Integer, Integer> floor;

    public DecorData(Map<Integer, Integer> small, Map<Integer, Integer> big, Map<Integer, Integer> hang,
                     Map<Integer, Integer> rug, Map<Integer, Integer> wall, Map<Integer, Integer> floor) {
        this.small = small;
        this.big = big;
        this.hang = hang;
        this.rug = rug;
        this.wall = wall;
        this.floor = floor;
    }
}
