package app.puzzle.util;

import android.graphics.Color;

/**
 * One colour of a board, kept as red, green and blue from 0 to 255.
 */
public class BoardCell {
    private final int red;
    private final int green;
    private final int blue;

    /**
     * Takes any string Color.parseColor reads, such as "#RRGGBB". Alpha is dropped.
     */
    public BoardCell(String color) {
        int argb = Color.parseColor(color);
        this.red = Color.red(argb);
        this.green = Color.green(argb);
        this.blue = Color.blue(argb);
    }

    public BoardCell(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    /**
     * "#RRGGBB" in upper case, the form Cell and Color.parseColor take.
     */
    public String getHexColor() {
        return String.format("#%02X%02X%02X", red, green, blue);
    }
}
