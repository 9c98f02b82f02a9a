/*
 * Previews a stored level in a modal dialog: GameUtils.loadLevelBoard supplies the grid for the
 * level number, and each cell becomes a colored view placed at its own coordinates inside a
 * screen-sized area. setUp does all building at construction, in the order load, size, add views,
 * create dialog; show() only displays it while the weakly held Activity exists and is not
 * finishing.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import app.puzzle.util.Cell;
import app.puzzle.util.GameUtils;

import java.lang.ref.WeakReference;

public class LevelPreviewDialog {
    private Dialog dialog;
    /**
     * Held weakly so the Activity can be collected; once it is, show() becomes a no-op.
     */
    private WeakReference contextRef;
    RelativeLayout layout;
    int cellWidth, cellHeight;
    int level;
    /**
     * Columns are the first index and rows the second, matching the width and height divisions in
     * computeCellSize.
     */
    Cell cells[][];

    public LevelPreviewDialog(Context context,int level) {
        contextRef = new WeakReference<>(context);
       this.level=level;
        setUp(context);
    }



    /**
     * Positions come from Cell.getX()/getY() scaled by the cell size; the reversed inner loop only
     * changes the order views are added. cellWidth and cellHeight must already be set by
     * computeCellSize.
     */
    private void fillCells(Context context) {
        for (int i = 0; i < cells.length; i++) {
            for (int j = cells[0].length-1; j >=0; j--) {
                View cellView = createCellView(context, cells[i][j]);
                layout.addView(cellView);
                cellView.setX(cellWidth * cells[i][j].getX());
                cellView.setY(cellHeight * cells[i][j].getY());
            }
        }
    }

    private void setUp(Context context) {
        final View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_custom_board_preview, null);

        layout=(RelativeLayout) rootView.findViewById(R.id.layout);
        RelativeLayout playButtonLayout = (RelativeLayout) rootView.findViewById(R.id.button_play_layout);
        playButtonLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

        ((ImageView) rootView.findViewById(R.id.botomShadow)).setColorFilter(GameUtils.getColorCompat(context,R.color.preview_dialog_bottom_shadow));
        Typeface fontTypeface = GameUtils.loadTypeface(context);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tvTitle.setTypeface(fontTypeface);

        // This has to come before computeCellSize, which divides the board area by this grid's two
        // dimensions.
        cells = GameUtils.loadLevelBoard(context,level);

        computeCellSize(context);
        fillCells(context);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        dialog.getWindow().getAttributes().windowAnimations = R.style.action_dialog_animation;
        dialog.setCancelable(true);
    }


    /**
     * The context is cast to Activity for its inflater, so it has to be one. An unparseable color
     * string makes Color.parseColor throw. Locked cells show a 45% alpha lock; when either grid
     * dimension reaches 9 the icon is set to 11 dp, e.g. on a 4 by 9 level.
     */
    private View createCellView(Context context, Cell cell) {
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        View cellView = layoutInflater.inflate(R.layout.cell, null);
        cellView.setLayoutParams(new RelativeLayout.LayoutParams(cellWidth, cellHeight));
        cellView.setBackgroundColor(Color.parseColor(cell.getColor()));
        ImageView lockImage = (ImageView) cellView.findViewById(R.id.imgLock);
        lockImage.setAlpha(0.45f);
        if (cell.isLocked()) {
            lockImage.setVisibility(View.VISIBLE);
            if (cells.length>=9||cells[0].length>=9){
                lockImage.getLayoutParams().height=GameUtils.dpToPx(context,11);
                lockImage.getLayoutParams().width=GameUtils.dpToPx(context,11);
            }
        } else {
            lockImage.setVisibility(View.GONE);
        }
        cellView.setTag(cell);
        return cellView;
    }

    /**
     * The board area is 80% of the screen width by 70% of the height left after a 125 dp
     * allowance. On a 720 by 1280 screen where 125 dp is 250 px: width 576, height (1280 - 250) *
     * 0.7 = 721; a 4 by 5 level gives 144 by 144 px cells, with 1 px of height lost to integer
     * division.
     */
    private void computeCellSize(Context context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;
        int marginsTotalY = GameUtils.dpToPx(context, 125);
        screenWidth *= 0.8;
        screenHeight = (int) ((screenHeight - marginsTotalY) * 0.7);
        layout.getLayoutParams().height = screenHeight;
        layout.getLayoutParams().width = screenWidth;
        cellWidth = screenWidth / cells.length;
        cellHeight = screenHeight / cells[0].length;

    }



    /**
     * Window changes follow show(); the color resource applied last is the background that stays,
     * and the window takes the full width with wrapped height.
     */
    public void show() {
        Context context = (Context) contextRef.get();
        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
            dialog.getWindow().setDimAmount(0.75f);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setBackgroundDrawableResource(R.color.preview_dialog_background);
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        }
    }

}
