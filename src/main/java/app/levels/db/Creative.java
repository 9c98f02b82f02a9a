/*
 * Stores one creative puzzle as a Room table row: each field maps to the column named in its
 * annotation, and the getters hand those values back under shorter names such as getWidth and
 * getFixed.
 */
package app.levels.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A puzzle the player made in the creative editor: four corner colours, the board size, the fixed
 * cells and a name. passed is 1 once its maker has solved it; uploadId is the shared copy's id.
 */
@Entity
public class Creative {
    /**
     * Room treats 0 as unset and assigns the next id on insert; any other value is kept as given.
     */
    @PrimaryKey(autoGenerate = true)
    public int cid;

    @ColumnInfo(name = "color_1")
    public int color1;

    @ColumnInfo(name = "color_2")
    public int color2;

    @ColumnInfo(name = "color_3")
    public int color3;

    @ColumnInfo(name = "color_4")
    public int color4;

    @ColumnInfo(name = "creative_width")
    public int creativeWidth;

    @ColumnInfo(name = "creative_height")
    public int creativeHeight;

    @ColumnInfo(name = "creative_fixed")
    public String creativeFixed;

    @ColumnInfo(name = "creative_name")
    public String creativeName;

    /**
     * The column default covers rows written without this column; an object built with the empty
     * constructor also starts at 0, the int default.
     */
    @ColumnInfo(name = "creative_passed", defaultValue = "0")
    public int creativePassed;

    @ColumnInfo(name = "creative_uploadid")
    public String creativeUploadid;

    /**
     * Fields keep Java defaults here: the ints are 0 and the strings null.
     */
    public Creative(){}

    /**
     * A cid of 0 makes the insert assign a new id.
     */
    public Creative(int color1, int color2, int color3, int color4, int width, int height, String fixed, String name, int passed, String uploadId) {
        this(0, color1, color2, color3, color4, width, height, fixed, name, passed, uploadId);
    }

    /**
     * Keeps cid as given, so an object built with an existing cid addresses that row on a Room
     * update or delete by primary key.
     */
    public Creative(int cid, int color1, int color2, int color3, int color4, int width, int height, String fixed, String name, int passed, String uploadId) {
        this.cid = cid;
        this.color1 = color1;
        this.color2 = color2;
        this.color3 = color3;
        this.color4 = color4;
        this.creativeWidth = width;
        this.creativeHeight = height;
        this.creativeFixed = fixed;
        this.creativeName = name;
        this.creativePassed = passed;
        this.creativeUploadid = uploadId;
    }

    public int getCid() {
        return this.cid;
    }
    public int getColor1() {
        return this.color1;
    }
    public int getColor2() {
        return this.color2;
    }
    public int getColor3() {
        return this.color3;
    }
    public int getColor4() {
        return this.color4;
    }
    /**
     * Width and height are read from the creative_width and creative_height columns.
     */
    public int getWidth() {
        return this.creativeWidth;
    }
    public int getHeight() {
        return this.creativeHeight;
    }
    public String getFixed() {
        return this.creativeFixed;
    }
    public String getName() {
        return this.creativeName;
    }
    public int getPassed() {
        return this.creativePassed;
    }
    public String getUploadId() {
        return this.creativeUploadid;
    }
}
