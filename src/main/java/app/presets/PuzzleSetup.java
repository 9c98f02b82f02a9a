package app.presets;

/**
 * One daily or bonus level as GameUtils parses it from LevelRules. rows holds the board type (1
 * hexagons, 2 triangles) and cols the side length; the four specs are the corner colours. order
 * gives, for each position, the piece it starts with, and mask marks the positions that start
 * with their own piece, which stay fixed.
 */
public class PuzzleSetup {
    private final int rows;
    private final int cols;
    private final String layoutSpec;
    private final String colorSpec;
    private final String cellSpec;
    private final String shuffleSpec;
    private int[] order;
    private final boolean[] mask;

    public PuzzleSetup(int rows, int cols, String layoutSpec, String colorSpec, String cellSpec,
                       String shuffleSpec, int[] order, boolean[] mask) {
        this.rows = rows;
        this.cols = cols;
        this.layoutSpec = layoutSpec;
        this.colorSpec = colorSpec;
        this.cellSpec = cellSpec;
        this.shuffleSpec = shuffleSpec;
        this.order = order;
        this.mask = mask;
    }

    public int getRows() {
        return rows;
    }

    public int getCols() {
        return cols;
    }

    public String getLayoutSpec() {
        return layoutSpec;
    }

    public String getColorSpec() {
        return colorSpec;
    }

    public String getCellSpec() {
        return cellSpec;
    }

    public String getShuffleSpec() {
        return shuffleSpec;
    }

    /**
     * The live array: the screens swap its entries as the player moves pieces.
     */
    public int[] getOrder() {
        return order;
    }

    public void setOrder(int[] order) {
        this.order = order;
    }

    public boolean[] getMask() {
        return mask;
    }
}
