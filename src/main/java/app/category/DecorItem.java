package app.category;

/**
 * One grid row: an owned decor item, how many are owned and how many of them the room holds.
 */
public final class DecorItem {
    public final int id;
    public final String label;
    public final String drawableName;
    public final int count;
    public final int placedCount;

    public DecorItem(int id, String label, String drawableName, int count, int placedCount) {
        this.id = id;
        this.label = label;
        this.drawableName = drawableName;
        this.count = count;
        this.placedCount = placedCount;
    }

    /** How many more can be placed; never below 0. */
    public int availableCount() {
        return Math.max(0, count - placedCount);
    }
}
