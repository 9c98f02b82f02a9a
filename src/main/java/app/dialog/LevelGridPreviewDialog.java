/*
 * Shows a preview of one level's board before play, with its level number, move count and time
 * limit, plus buttons to play, share, close or set the board as wallpaper. The constructor does
 * all the building. initView inflates the layout, wires the buttons and loads the level's cells.
 * computeSizes then fixes the grid and cell dimensions from the screen, and fillCells places one
 * colored view per cell. show() later displays the prepared dialog. The wallpaper path redraws the
 * same cells at full screen size in a detached layout and hands the bitmap to WallpaperManager.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ui.picker.GridLevels;
import app.puzzle.util.Cell;
import app.puzzle.util.GameUtils;
import app.puzzle.util.SettingsStore;
import com.calvofen.puzzle.i.love.hue.blendoku.game.MainActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import java.lang.ref.WeakReference;

public class LevelGridPreviewDialog {

    private WeakReference contextRef;
    /**
     * level is zero-based. It indexes GridLevels.timeLimits and is passed to the board loader, but
     * the player sees it as level + 1.
     */
    int level, moveCount;

    /**
     * Indexed as cells[column][row]: cells.length is the column count and cells[0].length the row
     * count. Every loop and size calculation assumes a non-empty, rectangular board.
     */
    Cell[][] cells;

    /**
     * The pixel size of one preview cell, set by computeSizes. fillCells and createCellView need
     * it set before they run.
     */
    int cellWidth;
    int cellHeight;
    int screenWidth;

    RelativeLayout gridLayout, container;

    private Dialog dialog;

    public LevelGridPreviewDialog(Context context, int level, int moveCount) {
        contextRef = new WeakReference(context);
        this.level = level;
        this.moveCount = moveCount;
        initView(context);
    }

    /**
     * Each view's position comes from its cell's own getX and getY multiplied by the cell size,
     * not from the loop indices. The loop order only decides the order in which views are added,
     * and so which one draws on top. For example, a cell at x 2, y 3 with 162 by 144 cells lands
     * at 324, 432.
     */
    private void fillCells(Context context) {
        for (int x = 0; x < cells.length; x++) {
            for (int y = cells[0].length - 1; y >= 0; y--) {
                View v = createCellView(context ,cells[x][y]);
                gridLayout.addView(v);
                v.setX(cellWidth * cells[x][y].getX());
                v.setY(cellHeight * cells[x][y].getY());
            }
        }
    }

    /**
     * Order matters here. cells must be loaded before computeSizes divides by their counts, and
     * computeSizes must run before fillCells so the cell views get their final size.
     */
    private void initView(final Context context){
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_preview_board2, null);
        gridLayout = rootView.findViewById(R.id.mainLayout);
        container = rootView.findViewById(R.id.container);
        LinearLayout playButton = rootView.findViewById(R.id.play);
        RelativeLayout shareButton = rootView.findViewById(R.id.share);
        RelativeLayout closeButton = rootView.findViewById(R.id.close_layout);
        RelativeLayout wallpaperButton = rootView.findViewById(R.id.wallpaper);
        TextView levelTextView = rootView.findViewById(R.id.level_text);
        TextView levelTextViewTextView = rootView.findViewById(R.id.level_text_text);
        TextView moveCountTextView = rootView.findViewById(R.id.move_count_title);
        TextView moveCountTextViewTextView = rootView.findViewById(R.id.move_title_text);
        TextView moveTextTextView = rootView.findViewById(R.id.move_text_text);
        TextView moveTextView = rootView.findViewById(R.id.move_text);
        // Playing casts the context to MainActivity, so this button only works when the dialog was
        // created from that activity.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) context).startGame(level, moveCount);
                dialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enabling the drawing cache lets getDrawingCache return the grid as currently
                // drawn. That bitmap is passed directly to GameUtils.shareBitmap.
                gridLayout.setDrawingCacheEnabled(true);
                Bitmap bitmap = gridLayout.getDrawingCache();
                GameUtils.shareBitmap(context, bitmap);
            }
        });
        Typeface typeface = GameUtils.loadTypeface(context);
        TextView titleTextView = rootView.findViewById(R.id.title);
        titleTextView.setTypeface(typeface);
        levelTextViewTextView.setTypeface(typeface);
        levelTextView.setTypeface(typeface);
        moveCountTextView.setTypeface(typeface);
        moveCountTextViewTextView.setTypeface(typeface);
        moveTextTextView.setTypeface(typeface);
        moveTextView.setTypeface(typeface);

        // Because level is stored zero-based, level 0 is displayed as 1.
        levelTextViewTextView.setText((level+1) + "");
        moveCountTextViewTextView.setText(moveCount + "");

        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the confirm setting is on, WallpaperDialog handles it. Otherwise the board is
                // rendered off-screen at full screen size and applied directly.
                if (SettingsStore.isConfirmWallpaper(context)) {
                    new WallpaperDialog(context, level).show();
                } else {
                    // dummy is never attached to a window. It exists only to be measured, laid out
                    // and drawn into a bitmap at screen size.
                    RelativeLayout dummy = new RelativeLayout(context);
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int actualHeight = displayMetrics.heightPixels;
                    int actualWidth = displayMetrics.widthPixels;

                    // Any exception from the key or resource lookups, or a missing dimen resource,
                    // leaves the added height at 0. In that case the bitmap uses the reported
                    // display height.
                    boolean hasBackKey = false;
                    int realHeight = 0;
                    try {
                        hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
                        // Without hardware keys the navigation bar takes part of the screen height
                        if (!ViewConfiguration.get(context).hasPermanentMenuKey() && !hasBackKey){
                            int resourceId = ((Activity) context).getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                            if (resourceId > 0) {
                                realHeight = ((Activity) context).getResources().getDimensionPixelSize(resourceId);
                            } else {
                                realHeight = 0;
                            }
                        }
                    } catch (Exception e){
                        realHeight = 0;
                    }
                    // For example, a 1920 pixel display with a 144 pixel navigation bar yields a
                    // 2064 pixel tall layout.
                    actualHeight += realHeight;
                    dummy.setLayoutParams(new RelativeLayout.LayoutParams(actualWidth, actualHeight));

                    // Integer division drops the remainder. For example, 1080 pixels over 7
                    // columns gives 154 pixel cells, covering 1078 pixels.
                    int cellWidth = actualWidth / cells.length;
                    int cellHeight = actualHeight / cells[0].length;

                    for (int x = 0; x < cells.length; x++) {
                        for (int y = cells[0].length - 1; y >= 0; y--) {
                            View v = ((Activity) context).getLayoutInflater().inflate(R.layout.view_cell, null);
                            v.setLayoutParams(new RelativeLayout.LayoutParams(cellWidth, cellHeight));
                            // Color.parseColor throws IllegalArgumentException if a cell's color
                            // string cannot be parsed.
                            v.setBackgroundColor(Color.parseColor(cells[x][y].getColor()));

                            // Unlike the on-screen preview, the wallpaper hides every hint marker,
                            // so only the colors show.
                            ImageView hintImageView = v.findViewById(R.id.hint_image_view);
                            hintImageView.setVisibility(View.GONE);

                            dummy.addView(v);
                            v.setX(cellWidth * cells[x][y].getX());
                            v.setY(cellHeight * cells[x][y].getY());
                        }
                    }

                    // A detached view has no bounds until it is measured and laid out by hand.
                    // buildDrawingCache needs those bounds to produce a bitmap, so these calls
                    // must come first.
                    int specWidth = View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED);
                    int specHeight = View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED);
                    dummy.measure(specWidth, specHeight);
                    dummy.layout(0, 0, dummy.getMeasuredWidth(), dummy.getMeasuredHeight());
                    dummy.buildDrawingCache();

                    Bitmap bitmap = dummy.getDrawingCache();

                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);

                    // setBitmap can throw, for example without the wallpaper permission. In that
                    // case the sorry toast shows and the method returns before the success toast.
                    try {
                        wallpaperManager.setBitmap(bitmap);
                    } catch (Exception e) {
                        GameUtils.showToast(context, context.getResources().getString(R.string.sorry));
                        return;
                    }
                    GameUtils.showToast(context, context.getResources().getString(R.string.success));
                }
            }
        });


        // A time limit of 0 means no limit and shows the infinity string. Any other value is shown
        // as a number.
        int prefTime = GridLevels.timeLimits[level];
        if (prefTime == 0){
            moveTextView.setText(context.getResources().getString(R.string.infinity));
        } else {
            moveTextView.setText(prefTime + "");
        }

        ImageView icClose = rootView.findViewById(R.id.ic_close);
        ImageView icPlay = rootView.findViewById(R.id.ic_play);
        ImageView icTime = rootView.findViewById(R.id.ic_time);
        ImageView icWallpaper = rootView.findViewById(R.id.ic_wallpaper);

        icClose.setColorFilter(GameUtils.getColorCompat(context, R.color.primary));
        icPlay.setColorFilter(GameUtils.getColorCompat(context, R.color.primary));
        icWallpaper.setColorFilter(GameUtils.getColorCompat(context, R.color.primary));
        icTime.setColorFilter(GameUtils.getColorCompat(context, R.color.primary));
        titleTextView.setTextColor(GameUtils.getColorCompat(context, R.color.primary));

        // The board is loaded after the labels but before computeSizes and fillCells, which both
        // read cells.
        cells = GameUtils.loadLevelBoard(context, level);

        computeSizes(context);

        fillCells(context);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        // Only a MainActivity host lets the back key or an outside tap cancel the preview. Other
        // hosts must use the close or play buttons.
        if (context instanceof MainActivity){
            dialog.setCancelable(true);
        } else {
            dialog.setCancelable(false);
        }
    }

    /**
     * Builds one preview cell at the shared cellWidth by cellHeight size, filled with the cell's
     * color. Fixed cells show the hint marker at 45 percent opacity, shrunk to 11dp when either
     * board side has 9 or more cells. Other cells hide the marker. The Cell is kept as the view's
     * tag so the view can be mapped back to it.
     */
    private View createCellView(Context context, Cell c) {
        View v = ((Activity) context).getLayoutInflater().inflate(R.layout.view_cell, null);
        v.setLayoutParams(new RelativeLayout.LayoutParams(cellWidth, cellHeight));
        v.setBackgroundColor(Color.parseColor(c.getColor()));

        ImageView hintImageView = v.findViewById(R.id.hint_image_view);
        hintImageView.setAlpha(0.45f);
        if (c.isFixed()) {
            hintImageView.setVisibility(View.VISIBLE);
            if (cells.length >= 9 || cells[0].length >= 9) {
                hintImageView.getLayoutParams().height = GameUtils.dpToPx(context, 11);
                hintImageView.getLayoutParams().width = GameUtils.dpToPx(context, 11);
            }
        } else {
            hintImageView.setVisibility(View.GONE);
        }
        v.setTag(c);
        return v;
    }

    /**
     * Sizes the grid to 90 percent of the screen width and 75 percent of the height left after a
     * 125dp header, then divides that area among the cells. For example, on 1080 by 1920 pixels
     * with a header of 375 pixels, w is 972 and h is 1158. A 6 by 8 board then gets 162 by 144
     * pixel cells.
     */
    private void computeSizes(Context c) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int actualHeight = displayMetrics.heightPixels;
        int actualWidth = displayMetrics.widthPixels;
        int headerHeight = GameUtils.dpToPx(c, 125);
        screenWidth = actualWidth;
        int w = (int) (actualWidth * 0.9);
        int h = (int) ((actualHeight - headerHeight) * 0.75);
        gridLayout.getLayoutParams().height = h;
        gridLayout.getLayoutParams().width = w;
        container.getLayoutParams().width = w;
        cellWidth = w / cells.length;
        cellHeight = h / cells[0].length;
    }

    public void show(){
        Context context = (Context) contextRef.get();
        if (context != null) {
            if (!((Activity) context).isFinishing()){
                // The window settings are applied after dialog.show() and repeated on every call.
                // The second background call replaces the transparent drawable with the trans
                // color resource. Full width with wrapped height gives room for the grid sized
                // from the screen width.
                dialog.show();
                dialog.getWindow().setDimAmount(0.75f);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setBackgroundDrawableResource(R.color.trans);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
