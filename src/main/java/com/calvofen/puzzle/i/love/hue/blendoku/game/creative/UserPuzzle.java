/*
 * Plain holder for one user-made puzzle: its id, author name, grid size, four colour strings and
 * fixed string. UserLevelAdapter reads these through the getters to draw a preview and start play.
 * The fields are public, so they can also be set directly.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game.creative;

public class UserPuzzle {
    public String color1;
    public String color2;
    public String color3;
    public String color4;
    public String fixed;
    public String id;
    public String username;
    public int height;
    public int width;
    public int worldavg;
    /**
     * The argument order differs from the field order: worldavg comes third and height comes
     * before width, so two int arguments can be swapped without a compile error.
     */
    public UserPuzzle(String id, String username, int worldavg, int height, int width,
                      String color1, String color2,
                      String color3, String color4,
                      String fixed) {
        this.id = id;
        this.username = username;
        this.worldavg = worldavg;
        this.height = height;
        this.width = width;
        this.color1 = color1;
        this.color2 = color2;
        this.color3 = color3;
        this.color4 = color4;
        this.fixed = fixed;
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

    public String getFixed() {
        return fixed;
    }

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public int getWidth() {
        return width;
    }

    public int getWorldavg() {
        return worldavg;
    }
}
