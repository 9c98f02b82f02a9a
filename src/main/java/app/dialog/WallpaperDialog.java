/*
 * Renders a level's board off screen into a bitmap the size of the screen, then offers to set that
 * bitmap as the system wallpaper. The constructor runs a fixed pipeline: load cells, size the
 * cells from the display, add one colored view per cell, capture the board, and build the dialog.
 * Cell size must be known before the cells are created, and the capture must come after all views
 * are added. The checkbox stores the inverse of its state through setConfirmWallpaper. Every step
 * casts the context to Activity.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import app.puzzle.util.Cell;
import app.puzzle.util.GameUtils;
import app.puzzle.util.SettingsStore;

import java.lang.ref.WeakReference;

public class WallpaperDialog {

    private Dialog dialog;
    private WeakReference contextRef;

    /**
     * A container that is never attached to a window; it exists only to be drawn into the bitmap.
     */
    private RelativeLayout board;
    int level;
    /**
     * The first index spans the width and the second spans the height, as the divisions in
     * computeCellSize show.
     */
    Cell[][] cells;

    int cellWidth;
    int cellHeight;
    /**
     * Captured once at construction; Confirm reuses this same bitmap.
     */
    Bitmap boardBitmap;


    public WallpaperDialog(final Context context, int level){
        contextRef = new WeakReference(context);
        this.level = level;
        board = new RelativeLayout(context);
        cells = GameUtils.loadLevelBoard(context, this.level);

        // Must run before addCells, because each cell view is created at cellWidth by cellHeight.
        computeCellSize(context);
        addCells(context);
        // Capturing after all cells are placed is what puts them in the bitmap.
        boardBitmap = captureView(board);

        buildDialog(context);
    }


    /**
     * Converts a view to a bitmap of its image
     */
    private Bitmap captureView(View view){
        // The board is never attached to a window, so it has no size until measured and laid out
        // by hand. Under UNSPECIFIED a RelativeLayout grows to its layout params, the full screen.
        int specWMode = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int specHMode = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(specWMode, specHMode);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.buildDrawingCache();
        // The returned bitmap is the view's own drawing cache, not a separate copy made here.
        return view.getDrawingCache();
    }


    private void addCells(Context context){
        for(int i = 0; i < cells.length; i++){
            // The inner loop runs from the last index down to 0. Positions come from the cell's
            // own coordinates, so this order only changes which views are drawn above others.
            for(int j = cells[0].length - 1; j >= 0; j--){
                View cell = createCellView(context, cells[i][j]);
                board.addView(cell);

                // Example: a 1080 px wide screen with 6 columns gives cellWidth 180, so a cell
                // whose getX() is 2 starts at x 360.
                cell.setX(cellWidth * cells[i][j].getX());
                cell.setY(cellHeight * cells[i][j].getY());
            }
        }
    }


    private void buildDialog(final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wallpaper, null);

        TextView title = view.findViewById(R.id.title);
        TextView confirmButton = view.findViewById(R.id.confirm_btn);
        TextView closeButton = view.findViewById(R.id.close_btn);
        CheckBox confirmCheckBox = view.findViewById(R.id.confirm_checkbox);

        Typeface tf = GameUtils.loadTypeface(context);
        title.setTypeface(tf);
        confirmButton.setTypeface(tf);
        closeButton.setTypeface(tf);
        confirmCheckBox.setTypeface(tf);

        confirmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The inverse is stored: a checked box saves false and an unchecked box saves
                // true.
                SettingsStore.setConfirmWallpaper(context, !isChecked);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                try{
                    // Any exception from setting the wallpaper shows the error toast and returns,
                    // leaving the dialog open for another try.
                    wallpaperManager.setBitmap(boardBitmap);
                } catch (Exception e){
                    GameUtils.showToast(context, context.getResources().getString(R.string.error));
                    return;
                }

                GameUtils.showToast(context, context.getResources().getString(R.string.wallpaper_set));
                // Dismissed only after the wallpaper is set successfully.
                dialog.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        builder.setView(view);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // setCancelable is not called, so the back key can close this dialog.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }


    private View createCellView(Context context, Cell cell){
        // Requires an Activity context for its inflater.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View view = inflater.inflate(R.layout.square_item, null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cellWidth, cellHeight);
        view.setLayoutParams(params);
        // Color.parseColor throws IllegalArgumentException on an unparseable string, so each cell
        // color must be a color string such as "#RRGGBB".
        view.setBackgroundColor(Color.parseColor(cell.getColor()));
        ImageView selectedIcon = view.findViewById(R.id.icon);
        // The selection icon is hidden so the wallpaper shows only plain colors.
        selectedIcon.setVisibility(View.GONE);

        view.setTag(cell);
        return view;
    }


    private void computeCellSize(Context context){
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        // Calculate if the phone has a soft navigation bar
        int navBarHeight = 0;
        try{
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if(!hasMenuKey && !hasBackKey){
                int res = ((Activity)context).getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if(res > 0){
                    navBarHeight = ((Activity)context).getResources().getDimensionPixelSize(res);
                }
            }
        } catch (Exception ex){}

        // Including the bar height makes the board, and so the bitmap, cover the area behind an
        // on-screen navigation bar.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height + navBarHeight);
        board.setLayoutParams(layoutParams);

        // Integer division truncates. With 1080 px and 7 columns, cellWidth is 154, and 7 × 154 =
        // 1078 leaves a 2 px strip uncovered. An empty board throws here, on division by zero or
        // on cells[0].
        cellWidth = width / cells.length;
        cellHeight = (height + navBarHeight) / cells[0].length;
    }


    public void show(){
        Context context = (Context) contextRef.get();
        // Skipped when the host is collected or finishing.
        if(context == null || ((Activity)context).isFinishing()){
            return;
        }

        dialog.show();
    }

}
