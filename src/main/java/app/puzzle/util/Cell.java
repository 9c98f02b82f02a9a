package app.puzzle.util;

/**
 * One tile of a rectangular board: the slot it sits in now (x, y), its colour as "#RRGGBB",
 * whether it is fixed, and the slot it belongs in (targetX, targetY). x and targetX run over the
 * board's first index, y and targetY over the second. A Cell never changes; a move replaces it
 * with a new one. The screens name the same values in their own words, so each value can also be
 * read under those names.
 */
public class Cell {
    public final int x;
    public final int y;
    public final String color;
    public final boolean fixed;
    public final boolean locked;
    public final int targetX;
    public final int targetY;
    public final int originalRow;
    public final int originalColumn;

    public Cell(int x, int y, String color, boolean fixed, int targetX, int targetY) {
        this.x = x;
        this.y = y;
        this.color = color;
        this.fixed = fixed;
        this.locked = fixed;
        this.targetX = targetX;
        this.targetY = targetY;
        this.originalRow = targetX;
        this.originalColumn = targetY;
    }

    public int getX() {
        return x;
    }

    public int getColumn() {
        return x;
    }

    public int getCol() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getRow() {
        return y;
    }

    public String getColor() {
        return color;
    }

    public String getColorHex() {
        return color;
    }

    public boolean isFixed() {
        return fixed;
    }

    public boolean isLocked() {
        return fixed;
    }

    public boolean isFilled() {
        return fixed;
    }

    public int getTargetX() {
        return targetX;
    }

    public int getTargetColumn() {
        return targetX;
    }

    public int getTargetCol() {
        return targetX;
    }

    public int getOriginalRow() {
        return targetX;
    }

    public int getRelX() {
        return targetX;
    }

    public int getTargetY() {
        return targetY;
    }

    public int getTargetRow() {
        return targetY;
    }

    public int getOriginalCol() {
        return targetY;
    }

    public int getRelY() {
        return targetY;
    }
}
