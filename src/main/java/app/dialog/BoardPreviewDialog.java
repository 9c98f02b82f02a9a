/*
 * Shows a modal preview of a custom board built from a column and row count, a title and four
 * color ints. The constructor stores these and runs setUp, which inflates the layout, builds the
 * shuffled grid, sizes the board area, adds one colored view per cell and wraps it all in a
 * Dialog. show() displays that dialog only while the weakly held Activity is alive and not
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

public class BoardPreviewDialog {
    private Dialog dialog;
    /**
     * Weak so this object does not keep the Activity alive; show() does nothing once the reference
     * has been cleared.
     */
    private WeakReference contextRef;
    RelativeLayout layout;
    int cellWidth, cellHeight;
    int columns,rows;
    String title;
    int boundA, boundB, boundC, boundD;
    /**
     * The first index counts across the width and the second down the height, as computeCellSize
     * divides by them in that order.
     */
    Cell cells[][];

    public BoardPreviewDialog(Context context,int columns,int rows, String title, int boundA, int boundB, int boundC, int boundD) {
        contextRef = new WeakReference<>(context);
        this.columns=columns;
        this.rows=rows;
        this.title=title;
        this.boundA=boundA;
        this.boundB=boundB;
        this.boundC=boundC;
        this.boundD=boundD;
        setUp(context);
    }



    /**
     * Each view is placed from its cell's own getX()/getY() times the cell size, so the loop order
     * only sets the order children are added. This needs computeCellSize to have run first, or
     * every size and offset is zero.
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
        final View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_custom_board_preview, null);
        layout=(RelativeLayout) view.findViewById(R.id.layout);
        RelativeLayout playButtonLayout = (RelativeLayout) view
                .findViewById(R.id.button_play_layout);
        playButtonLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

        ((ImageView) view.findViewById(R.id.botomShadow)).setColorFilter(GameUtils.getColorCompat(context,R.color.preview_dialog_bottom_shadow));
        Typeface fontTypeface = GameUtils.loadTypeface(context);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setTypeface(fontTypeface);

        cells=new Cell[columns][rows];

        // GameUtils takes rows before columns, the reverse of this constructor's order, plus each
        // bound color as a formatted hex string and the title; every later step sizes and draws
        // the grid it returns.
        cells=GameUtils.createShuffledBoardFromStrings(context,rows,columns, GameUtils.formatHexColor(boundA), GameUtils.formatHexColor(boundB)
         , GameUtils.formatHexColor(boundC), GameUtils.formatHexColor(boundD),title);
        computeCellSize(context);
        fillCells(context);

        dialog = new Dialog(context);
        // Android requires window features to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().getAttributes().windowAnimations = R.style.action_dialog_animation;
        dialog.setCancelable(true);
    }


    /**
     * The context must be an Activity for the cast, and an unparseable color string makes
     * Color.parseColor throw. Locked cells get a 45% alpha lock icon, forced to 11 dp square when
     * either grid dimension is 9 or more, e.g. a 9 by 5 board.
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
     * On a 1080 by 1920 px screen where 125 dp is 375 px, the area is 864 px wide and (1920 - 375)
     * * 0.7 = 1081.5, truncated to 1081, px high; a 6 by 8 board then gets 144 by 135 px cells,
     * with integer division dropping 1 px. An empty grid fails at cells[0].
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
     * Window settings are applied after show(); the color resource set last is the background that
     * remains, and the window spans the full width while its height wraps the content.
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
