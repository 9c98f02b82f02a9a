/*
 * Lets the user build a color puzzle: four chosen corner colors are blended across a grid of width
 * by height cells, each from 3 to 13, and tapping a cell toggles whether it is marked. onCreate
 * either loads an existing puzzle from intent extras or starts a blank 7 by 7 grid, then wires the
 * color, size, back and check controls. Every color or size change calls regenerateGrid, which
 * recomputes gridColors, rebuilds the cells array and redraws the views. The 13 by 13 filled and
 * gridColors arrays are shared state that outlives resizes, and filled is what SavePuzzleTask
 * encodes when saveGrid runs.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game;

import app.dialog.ExitDialog;
import app.dialog.NameInputDialog;

import app.levels.db.CreativeDao;

import app.puzzle.util.Cell;
import app.puzzle.util.GameUtils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.room.Room;

import com.calvofen.puzzle.i.love.hue.blendoku.game.database.AppDatabase;
import com.google.firebase.analytics.FirebaseAnalytics;

import colorpicker.ColorPickerDialog;

public class CreativeActivity extends AppCompatActivity {

    Typeface typeface;

    RelativeLayout gridLayout;
    View colorButton1;
    View colorButton2;
    View colorButton3;
    View colorButton4;
    TextView widthLabel;
    TextView heightLabel;

    /**
     * Current grid size in cells, kept between 3 and 13 by the arrow handlers; the arrays below
     * are sized 13 so any allowed size fits without reallocation.
     */
    int width;
    int height;

    /**
     * Corner colors as ARGB ints: color1 sits at column 0 row 0, color2 at column 0 last row,
     * color3 at last column row 0, and color4 at last column last row.
     */
    int color1;
    int color2;
    int color3;
    int color4;

    /**
     * Id of the stored puzzle; it is read from the intent when editing and set from the insert
     * result when a new puzzle is saved.
     */
    int creativeId;
    String puzzleName;
    String uploadId;

    /**
     * Carried into the saved record as is, unless an edited puzzle's size, colors or marks differ
     * from what was loaded, in which case SavePuzzleTask saves 0.
     */
    int passed;

    /**
     * True when onCreate found a width extra, meaning an existing puzzle is being edited;
     * SavePuzzleTask uses it to choose between saving under the existing creativeId and inserting
     * a row that yields a new id.
     */
    boolean fromIntent;

    // if passed from intent (edit)
    int originalHeight;
    /**
     * Snapshot taken in onCreate so that SavePuzzleTask can tell whether the edit changed
     * anything.
     */
    int originalWidth;
    String originalFixedCells;
    int originalColor1;
    int originalColor2;
    int originalColor3;
    int originalColor4;

    /**
     * Marks encoded one character per cell, column by column, with '0' for unmarked; its length is
     * width * height.
     */
    String fixedCells;

    CreativeDao puzzleDao;
    private AppDatabase database;

    // cell width and height
    int cellWidth;
    /**
     * Pixel size of one cell, set by computeCellSize; integer division means a few pixels of the
     * grid may stay unused.
     */
    int cellHeight;

    /**
     * Rebuilt by regenerateGrid at the current width and height, indexed [column][row].
     */
    Cell[][] cells;

    /**
     * Marked state per cell, always 13 by 13 and indexed [column][row]; entries outside the
     * current size are cleared on every regenerate, so shrinking and then growing the grid does
     * not bring old marks back.
     */
    boolean[][] filled;

    /**
     * Blended color per cell; only the width by height region is meaningful after regenerateGrid.
     */
    int[][] gridColors;

    private FirebaseAnalytics analytics;

    // dynamically fill the grid with cells from [0,0] to [width-1,height-1]
    private void populateGrid() {
        // Outer index x becomes the cell's col, which sets its horizontal offset (col *
        // cellWidth); y becomes row and sets the vertical offset (row * cellHeight).
        for (int x=0; x < cells.length; x++) {
            // Rows run from last to first within each column, so views are added to gridLayout in
            // that order; where each one appears comes from the explicit offsets, not from the add
            // order.
            for (int y= cells[0].length -1; y >=0; y--) {
                View cellView = createCellView(cells[x][y]);
                gridLayout.addView(cellView);
                // Positions are set directly rather than animated; with cellWidth 154 and
                // cellHeight 120, the cell at column 2 row 1 lands at x 308, y 120.
                moveCell(cellView, 0, cells[x][y].getCol()*cellWidth, 0, cells[x][y].getRow()*cellHeight, false);
            }
        }
    }

    /**
     * Drops the alpha byte and prints the remaining 24 bits as six upper-case hex digits, e.g.
     * 0xFF12AB34 becomes "#12AB34"; Cell stores colors in this form.
     */
    private String formatHexColor(int rgb) {
        return String.format("#%06X", (0xFFFFFF & rgb));
    }

    /**
     * Packs the channels into an opaque ARGB int, masking each to its low 8 bits; the interpolated
     * channels stay within 0..255 because each lies between two valid end values.
     */
    private int toArgb(int red, int green, int blue) {
        return (0xFF << 24) | ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF);
    }

    /**
     * With animate, translationX and translationY run from the from values to the new ones;
     * otherwise the from values are ignored and x and y are set at once. The call in populateGrid
     * passes false.
     */
    private void moveCell(View view, int fromX, int newX, int fromY, int newY, boolean animate) {
        if (animate) {
            AnimatorSet move = new AnimatorSet();
            move.playTogether(
                    ObjectAnimator.ofFloat(view, "translationX", fromX, newX),
                    ObjectAnimator.ofFloat(view, "translationY", fromY, newY)
            );
            move.start();
        }
        else {
            view.setX(newX);
            view.setY(newY);
        }
    }

    private View createCellView(Cell cell) {
        // If any corner is the default light gray, a separate white-cell layout is used and the
        // color goes on its inner color_view rather than on the cell itself; one such corner
        // switches every cell in the grid.
        int layoutRes = (color1 == Color.parseColor("#f3f3f3") ||
                color2 == Color.parseColor("#f3f3f3") ||
                color3 == Color.parseColor("#f3f3f3") ||
                color4 == Color.parseColor("#f3f3f3"))
                ? R.layout.widget_cell_white
                : R.layout.widget_cell;

        // Inflated with no parent; populateGrid adds it to gridLayout, and the layout params are
        // set explicitly below.
        final View cellView = getLayoutInflater().inflate(layoutRes, null);

        if (layoutRes == R.layout.widget_cell_white) {
            View innerCell = cellView.findViewById(R.id.color_view);
            innerCell.setBackgroundColor(Color.parseColor(cell.getColorHex()));
        } else {
            cellView.setBackgroundColor(Color.parseColor(cell.getColorHex()));
        }

        RelativeLayout.LayoutParams params;

        // set layout params
        params = new RelativeLayout.LayoutParams(cellWidth,cellHeight);
        cellView.setLayoutParams(params);

        final ImageView checkmarkView = cellView.findViewById(R.id.checkmark_view);
        // The checkmark is drawn half-transparent and is shown only for marked cells.
        checkmarkView.setAlpha(0.45f);

            if (cell.isFilled()) {
                checkmarkView.setVisibility(View.VISIBLE);
            } else {
                checkmarkView.setVisibility(View.GONE);
            }

        // Tapping flips the mark: the tag is replaced by a new Cell with the opposite filled
        // state, the checkmark follows, and filled is updated so that regenerating or saving sees
        // the change.
        cellView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setTag at the end of this method stores the Cell before any click can arrive, so
                // the tag is always present here.
                Cell cell = (Cell) v.getTag();
                boolean status = !cell.isFilled();
                v.setTag(new Cell(cell.getCol(), cell.getRow(), cell.getColorHex(), status, cell.getOriginalRow(), cell.getOriginalCol()));

                // set the checkmark icon

                final ImageView checkmarkView = v.findViewById(R.id.checkmark_view);
                if (status) {
                    checkmarkView.setVisibility(View.VISIBLE);
                }
                else {
                    checkmarkView.setVisibility(View.GONE);
                }
                // The tapped cell's column and row match its place in the cells array, so the same
                // pair indexes filled.
                filled[cell.getCol()][cell.getRow()] = status;
            }
        });
        cellView.setTag(cell);

        return cellView;
    }

    private void computeCellSize() {

        android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The grid gets the full screen width and 90% of the screen height left after reserving
        // 125 dp; e.g. a 1080 by 2340 screen where 125 dp is 375 px gives a 1080 by 1768 grid.
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        int extraSpace = GameUtils.dpToPx(this, 125);

        int gridWidth = (int) (width*1.0);
        int gridHeight = (int) ((height-extraSpace)*0.90);

        // fix grid size
        gridLayout.getLayoutParams().height = gridHeight;
        gridLayout.getLayoutParams().width = gridWidth;

        // Depends on cells already having the new dimensions, so regenerateGrid must rebuild cells
        // before calling this; with width 7, 1080 / 7 gives 154 px per cell.
        cellWidth = gridWidth/cells.length;
        cellHeight = gridHeight/cells[0].length;
    }



    // dynamically create "cell [][] cells" (with arrayindeces)
    private void regenerateGrid() {

        widthLabel.setText(width+"");
        heightLabel.setText(height+"");

        // Clears marks outside the current width and height across the whole 13 by 13 array and
        // keeps those inside.
        for (int x= 0; x<13; x++) {
            for (int y= 0; y<13; y++) {
                if (!(x>=width || y>=height)) {
                    // already checked
                }
                else {
                    filled[x][y] = false;
                }
            }
        }
        // Corners are placed first because every edge and interior color below is interpolated
        // from them.
        gridColors[0][0] = color1;
        gridColors[0][height-1] = color2;
        gridColors[width-1][0] = color3;
        gridColors[width-1][height-1] = color4;

        // top edge
        double dRed = (Color.red(gridColors[width-1][0])-Color.red(gridColors[0][0]))/((double)width-1);
        double dGreen = (Color.green(gridColors[width-1][0])-Color.green(gridColors[0][0]))/((double) width-1);
        double dBlue = (Color.blue(gridColors[width-1][0])-Color.blue(gridColors[0][0]))/((double) width-1);
        for (int i=1; i<width-1; i++) {
            gridColors[i][0] = toArgb(
                    (int) (Color.red(gridColors[0][0])+i*dRed),
                    (int) (Color.green(gridColors[0][0])+i*dGreen),
                    (int) (Color.blue(gridColors[0][0])+i*dBlue)
            );
        }
        // bottom edge
        dRed = (Color.red(gridColors[width-1][height-1])-Color.red(gridColors[0][height-1]))/((double)width-1);
        dGreen = (Color.green(gridColors[width-1][height-1])-Color.green(gridColors[0][height-1]))/((double) width-1);
        dBlue = (Color.blue(gridColors[width-1][height-1])-Color.blue(gridColors[0][height-1]))/((double) width-1);
        for (int i=1; i<width-1; i++) {
            gridColors[i][height-1] = toArgb(
                    (int) (Color.red(gridColors[0][height-1])+i*dRed),
                    (int) (Color.green(gridColors[0][height-1])+i*dGreen),
                    (int) (Color.blue(gridColors[0][height-1])+i*dBlue)
            );
        }
        // left edge
        dRed = (Color.red(gridColors[0][height-1])-Color.red(gridColors[0][0]))/((double)height-1);
        dGreen = (Color.green(gridColors[0][height-1])-Color.green(gridColors[0][0]))/((double) height-1);
        dBlue = (Color.blue(gridColors[0][height-1])-Color.blue(gridColors[0][0]))/((double) height-1);
        for (int i=1; i<height-1; i++) {
            gridColors[0][i] = toArgb(
                    (int) (Color.red(gridColors[0][0])+i*dRed),
                    (int) (Color.green(gridColors[0][0])+i*dGreen),
                    (int) (Color.blue(gridColors[0][0])+i*dBlue)
            );
        }
        // right edge
        dRed = (Color.red(gridColors[width-1][height-1])-Color.red(gridColors[width-1][0]))/((double)height-1);
        dGreen = (Color.green(gridColors[width-1][height-1])-Color.green(gridColors[width-1][0]))/((double) height-1);
        dBlue = (Color.blue(gridColors[width-1][height-1])-Color.blue(gridColors[width-1][0]))/((double) height-1);
        for (int i=1; i<height-1; i++) {
            gridColors[width-1][i] = toArgb(
                    (int) (Color.red(gridColors[width-1][0])+i*dRed),
                    (int) (Color.green(gridColors[width-1][0])+i*dGreen),
                    (int) (Color.blue(gridColors[width-1][0])+i*dBlue)
            );
        }
        // interior
        for (int a=1; a<width-1; a++) {
            dRed = (Color.red(gridColors[a][height-1])-Color.red(gridColors[a][0]))/((double)height-1);
            dGreen = (Color.green(gridColors[a][height-1])-Color.green(gridColors[a][0]))/((double) height-1);
            dBlue = (Color.blue(gridColors[a][height-1])-Color.blue(gridColors[a][0]))/((double) height-1);
            for (int i=1; i<height-1; i++) {
                gridColors[a][i] = toArgb(
                        (int) (Color.red(gridColors[a][0])+i*dRed),
                        (int) (Color.green(gridColors[a][0])+i*dGreen),
                        (int) (Color.blue(gridColors[a][0])+i*dBlue)
                );
            }
        }

        // Each cell gets the hex form of its blended color and its current mark, and the last two
        // arguments are also set to its grid position.
        cells = new Cell[width][height];
        for (int x=0; x<width; x++) {
            for (int y=0; y<height; y++) {
                cells[x][y] = new Cell(x, y, formatHexColor(gridColors[x][y]), filled[x][y], x, y);
            }
        }

        // reset the grid
        gridLayout.removeAllViews();
        // Old views are removed first, then the cell size is recomputed for the new dimensions
        // before the views are created with it.
        computeCellSize();
        populateGrid();
    }

    /**
     * Runs SavePuzzleTask on a new thread, since Room by default rejects database queries on the
     * main thread; the task posts the follow-up dialog back to the UI thread.
     */
    public void saveGrid(String name) {

        Thread t = new Thread(new SavePuzzleTask(this, name));
        t.start();

    }

    @Override
    public void onBackPressed() {
        // Back shows an exit dialog instead of finishing directly; the header's back arrow routes
        // here too.
        ExitDialog exitDialog = new ExitDialog(this, false);
        exitDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Errors on close are ignored, so super.onDestroy still runs.
        try {
            database.close();
        } catch (Exception e) {}
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creative);

        typeface = GameUtils.loadTypeface(this);

        // On API 35 and up, system bars are hidden and can be revealed by a swipe, and the root
        // view is padded by the top system-bar or cutout inset; a failure in either step is
        // ignored.
        if(Build.VERSION.SDK_INT >= 35){
            try {
                WindowInsetsControllerCompat controllerCompat = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
                controllerCompat.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                controllerCompat.hide(WindowInsetsCompat.Type.systemBars());
            }catch (Exception ignored){}
            try {
                LinearLayout mainView = findViewById(R.id.root);
                ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, windowInsets) -> {
                    int topInset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()).top;
                    if (topInset > 0) mainView.setPadding(0, topInset, 0, 0);
                    return WindowInsetsCompat.CONSUMED;
                });
            }catch (Exception ignored){ }
        }

        gridLayout = findViewById(R.id.grid_layout);
        colorButton1 = findViewById(R.id.color_button_1);
        colorButton2 = findViewById(R.id.color_button_2);
        colorButton3 = findViewById(R.id.color_button_3);
        colorButton4 = findViewById(R.id.color_button_4);

        ImageView checkmark = findViewById(R.id.checkmark_img);
        TextView titleView = findViewById(R.id.txt_title);

        checkmark.setColorFilter(GameUtils.getColorCompat(this, R.color.gray));

        titleView.setTypeface(typeface);

        puzzleName = "";

        // Sized for the 13 by 13 maximum; gridColors starts at -1 in every entry.
        filled = new boolean[13][13];
        gridColors = new int[13][13];
        for (int x=0; x<13; x++) {
            for (int y=0; y<13; y++) {
                filled[x][y] = false;
                gridColors[x][y] = -1;
            }
        }

        // A width extra marks edit mode; the other extras are then read with 0 or null defaults.
        if (getIntent()!=null && getIntent().hasExtra("width")) {
            fromIntent = true;

            titleView.setText(getResources().getString(R.string.edit_title));

            creativeId = getIntent().getIntExtra("cid", 0);

            width = getIntent().getIntExtra("width", 0);
            height = getIntent().getIntExtra("height", 0);

            color1 = getIntent().getIntExtra("color1", 0);
            color2 = getIntent().getIntExtra("color2", 0);
            color3 = getIntent().getIntExtra("color3", 0);
            color4 = getIntent().getIntExtra("color4", 0);

            fixedCells = getIntent().getStringExtra("fixed");
            puzzleName = getIntent().getStringExtra("name");
            passed = getIntent().getIntExtra("passed",0);
            uploadId = getIntent().getStringExtra("uploadid");

            originalHeight = height;
            originalWidth = width;

            originalColor1 = color1;
            originalColor2 = color2;
            originalColor3 = color3;
            originalColor4 = color4;

            originalFixedCells = fixedCells;

            // Decodes fixedCells column by column at index x * height + y, the same order
            // SavePuzzleTask writes; e.g. with height 4, column 1 row 2 is character 6. Any
            // character other than '0' counts as marked, and the string must hold at least width *
            // height characters.
            for (int x=0; x<width; x++) {
                for (int y=0; y<height; y++) {
                    if (fixedCells.charAt(x * height + y) == '0') {
                        filled[x][y] = false;
                    }
                    else {
                        filled[x][y] = true;
                    }
                }
            }

            // set colors
            colorButton1.setBackgroundColor(color1);
            colorButton2.setBackgroundColor(color2);
            colorButton3.setBackgroundColor(color3);
            colorButton4.setBackgroundColor(color4);
        }
        else {
            fromIntent = false;

            titleView.setText(getResources().getString(R.string.new_title));

            // New puzzles start at 7 by 7 with all four corners light gray, which also selects the
            // white cell layout.
            width = 7;
            height = 7;

            color1 = Color.parseColor("#f3f3f3");
            color2 = Color.parseColor("#f3f3f3");
            color3 = Color.parseColor("#f3f3f3");
            color4 = Color.parseColor("#f3f3f3");

            uploadId = "";
            passed = 0;
        }

        // Each color button opens a picker seeded with its current corner color; picking updates
        // the button, the field and the whole grid.
        colorButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(CreativeActivity.this, color1, new ColorPickerDialog.OnColorPickedListener() {
                    @Override
                    public void onColorPicked(int color) {
                        colorButton1.setBackgroundColor(color);
                        color1 = color;
                        regenerateGrid();
                    }
                });
                colorPickerDialog.show();
            }
        });

        colorButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(CreativeActivity.this, color2, new ColorPickerDialog.OnColorPickedListener() {
                    @Override
                    public void onColorPicked(int color) {
                        colorButton2.setBackgroundColor(color);
                        color2 = color;
                        regenerateGrid();
                    }
                });
                colorPickerDialog.show();
            }
        });

        colorButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(CreativeActivity.this, color3, new ColorPickerDialog.OnColorPickedListener() {
                    @Override
                    public void onColorPicked(int color) {
                        colorButton3.setBackgroundColor(color);
                        color3 = color;
                        regenerateGrid();
                    }
                });
                colorPickerDialog.show();
            }
        });

        colorButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(CreativeActivity.this, color4, new ColorPickerDialog.OnColorPickedListener() {
                    @Override
                    public void onColorPicked(int color) {
                        colorButton4.setBackgroundColor(color);
                        color4 = color;
                        regenerateGrid();
                    }
                });
                colorPickerDialog.show();
            }
        });

        ImageView widthUp = findViewById(R.id.width_up);
        ImageView widthDown = findViewById(R.id.width_down);
        ImageView heightUp = findViewById(R.id.height_up);
        ImageView heightDown = findViewById(R.id.height_down);

        widthDown.setColorFilter(GameUtils.getColorCompat(this, R.color.blue_gray));
        widthUp.setColorFilter(GameUtils.getColorCompat(this, R.color.blue_gray));
        heightDown.setColorFilter(GameUtils.getColorCompat(this, R.color.blue_gray));
        heightUp.setColorFilter(GameUtils.getColorCompat(this, R.color.blue_gray));

        widthLabel = findViewById(R.id.width_label);
        heightLabel = findViewById(R.id.height_label);

        widthLabel.setTypeface(typeface);
        heightLabel.setTypeface(typeface);

        widthDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Width steps down to a minimum of 3; reaching it grays the down arrow, and any
                // decrease re-enables the up arrow.
                if (width<=3) {
                    return;
                }
                width--;
                if (width<=3) {
                    widthDown.setColorFilter(GameUtils.getColorCompat(CreativeActivity.this, R.color.gray_disabled));
                }
                else {
                    widthDown.setColorFilter(GameUtils.getColorCompat(CreativeActivity.this, R.color.blue_gray));
                }
                widthUp.setColorFilter(GameUtils.getColorCompat(CreativeActivity.this, R.color.blue_gray));
                regenerateGrid();
            }
        });
        heightDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (height<=3) {
                    return;
                }
                height--;
                if (height<=3) {
                    heightDown.setColorFilter(GameUtils.getColorCompat(CreativeActivity.this, R.color.gray_disabled));
                }
                else {
                    heightDown.setColorFilter(GameUtils.getColorCompat(CreativeActivity.this, R.color.blue_gray));
                }
                heightUp.setColorFilter(GameUtils.getColorCompat(CreativeActivity.this, R.color.blue_gray));
                regenerateGrid();
            }
        });
        // Width steps up to a maximum of 13, which matches the size of filled and gridColors; the
        // height arrows follow the same rules.
        widthUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (width>=13) {
                    return;
                }
                width++;
                if (width>=13) {
                    widthUp.setColorFilter(GameUtils.getColorCompat(CreativeActivity.this, R.color.gray_disabled));
                }
                else {
                    widthUp.setColorFilter(GameUtils.getColorCompat(CreativeActivity.this, R.color.blue_gray));
                }
                widthDown.setColorFilter(GameUtils.getColorCompat(CreativeActivity.this, R.color.blue_gray));
                regenerateGrid();
            }
        });
        heightUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (height>=13) {
                    return;
                }
                height++;
                if (height>=13) {
                    heightUp.setColorFilter(GameUtils.getColorCompat(CreativeActivity.this, R.color.gray_disabled));
                }
                else {
                    heightUp.setColorFilter(GameUtils.getColorCompat(CreativeActivity.this, R.color.blue_gray));
                }
                heightDown.setColorFilter(GameUtils.getColorCompat(CreativeActivity.this, R.color.blue_gray));
                regenerateGrid();
            }
        });

        // The first grid is built only after the size labels are bound, because regenerateGrid
        // writes to them.
        regenerateGrid();

        // The database is opened after the grid is drawn and closed in onDestroy; in this code
        // puzzleDao is used only from SavePuzzleTask's thread.
        database = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "color-puzzle-database").build();
        puzzleDao = database.creativeDao();

        ImageView imgBack = findViewById(R.id.img_back);
        imgBack.setColorFilter(GameUtils.getColorCompat(CreativeActivity.this, R.color.white));
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        LinearLayout checkmarkLayout = findViewById(R.id.check_layout);
        // The check control opens the name dialog filled in with puzzleName, which is empty for a
        // new puzzle.
        checkmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NameInputDialog dialog = new NameInputDialog(CreativeActivity.this, puzzleName);
                dialog.show();
            }
        });
        analytics = FirebaseAnalytics.getInstance(this);
    }
}
