package app.presets;

/**
 * One daily or bonus level as GameUtils parses it from LevelRules: the board type (1 hexagons, 2
 * triangles), the side length and the four corner colours. order gives, for each position, the
 * piece it starts with, and mask marks the positions that start with their own piece, which stay
 * fixed.
 */
public class PuzzleSetup {
    private final int boardType;
    private final int sideLength;
    private final String color1;
    private final String color2;
    private final String color3;
    private final String color4;
    private int[] order;
    private final boolean[] mask;

    public PuzzleSetup(int boardType, int sideLength, String color1, String color2, String color3,
                       String color4, int[] order, boolean[] mask) {
        this.boardType = boardType;
        this.sideLength = sideLength;
        this.color1 = color1;
        this.color2 = color2;
        this.color3 = color3;
        this.color4 = color4;
        this.order = order;
        this.mask = mask;
    }

    public int getBoardType() {
        return boardType;
    }

    public int getSideLength() {
        return sideLength;
    }

    public String getColor1() {
        return color1;
    }

    public String getColor2() {
        return color2;
    }

    public String getColor3() {
        return color3;
    }

    public String getColor4() {
        return color4;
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
