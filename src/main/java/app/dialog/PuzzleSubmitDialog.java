/*
 * Shows a read-only preview of a creative puzzle and lets the user submit it under a typed name.
 * buildDialog() reads the size, four colors and fixed string from the Creative and asks GameUtils
 * for a shuffled board of Cell objects. It then lays one inflated view per Cell into a 200 dp
 * square. Confirm is handled by SubmitClickListener, which receives copies of those values and
 * this instance so it can close the dialog. A toggle shows or hides the preview.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.levels.db.Creative;
import app.puzzle.util.Cell;
import app.puzzle.util.GameUtils;

import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import java.lang.ref.WeakReference;

public class PuzzleSubmitDialog {

    private WeakReference<Context> contextRef;

    /**
     * Package-private so SubmitClickListener can dismiss it after starting the upload.
     */
    Dialog dialog;

    /**
     * Parent of every cell view; each child is positioned by absolute x and y, not by layout
     * rules.
     */
    RelativeLayout gridLayout;
    /**
     * Indexed [column][row]: the first index runs below width and the second below height, and
     * createCellView() reads both lengths to size icons.
     */
    Cell[][] cells;

    /**
     * Pixel size of one cell; set in layoutCells() before any cell view is created, because
     * createCellView() uses it for the view's layout params.
     */
    int cellWidth;
    int cellHeight;
    private Creative config;

    public PuzzleSubmitDialog(Context context, Creative config) {
        contextRef = new WeakReference<>(context);
        this.config = config;

        buildDialog(context);
    }

    /**
     * Splits a 200 dp square into width by height cells with integer division; at 3 px per dp the
     * side is 600 px, so width 7 gives 600 / 7 = 85 px and leaves 5 px unused. Cells are not
     * square when width and height differ.
     */
    private void layoutCells(Context context, int width, int height) {
        int side = GameUtils.dpToPx(context, 200);
        cellWidth = side / width;
        cellHeight = side / height;

        // Rows are added from height-1 down to 0; positions come from each Cell, so this order
        // affects only the child order inside gridLayout.
        for (int i = 0; i < width; i++)
            for (int j = height - 1; j >= 0; j--) {
                View container = createCellView(context, cells[i][j]);
                gridLayout.addView(container);

                // Cell coordinates are in grid units; multiplying by the cell size gives a pixel
                // offset, e.g. x = 2 with cellWidth 85 places the view at 170 px.
                container.setX(cellWidth * cells[i][j].getX());
                container.setY(cellHeight * cells[i][j].getY());
            }
    }

    private void buildDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_puzzle_submit, null);

        TextView txtHeader = (TextView) dialogView.findViewById(R.id.txt_header_submit);
        EditText editName = (EditText) dialogView.findViewById(R.id.edit_name);
        TextView txtConfirm = (TextView) dialogView.findViewById(R.id.txt_confirm);
        TextView txtCancel = (TextView) dialogView.findViewById(R.id.txt_cancel);
        TextView txtToggle = (TextView) dialogView.findViewById(R.id.txt_toggle);
        ScrollView scrollGrid = (ScrollView) dialogView.findViewById(R.id.scroll_grid);
        TextView txtHint = (TextView) dialogView.findViewById(R.id.txt_hint);

        Typeface typeface = GameUtils.loadTypeface(context);
        txtHeader.setTypeface(typeface);
        txtConfirm.setTypeface(typeface);
        txtCancel.setTypeface(typeface);
        editName.setTypeface(typeface);
        txtToggle.setTypeface(typeface);
        txtHint.setTypeface(typeface);

        // Copied into finals before the listener is built; the ints and strings passed on are the
        // values at build time.
        final int config_id = config.getCid();
        final int width = config.getWidth();
        final int height = config.getHeight();
        final int color1 = config.getColor1();
        final int color2 = config.getColor2();
        final int color3 = config.getColor3();
        final int color4 = config.getColor4();
        final  String config_fixed = config.getFixed();
        final  String config_creator = config.getName();

        gridLayout = (RelativeLayout) dialogView.findViewById(R.id.lay_grid);
        cells = new Cell[width][height];
        // The helper takes height before width, but its result must be indexable as
        // [width][height], because layoutCells() reads cells[i][j] with i below width.
        cells = GameUtils.createShuffledBoardFromStrings(context, height, width,
                GameUtils.formatHexColor(color1),
                GameUtils.formatHexColor(color2),
                GameUtils.formatHexColor(color3),
                GameUtils.formatHexColor(color4), config_fixed);
        // Must follow the board assignment, since it reads cells and sets the cell sizes.
        layoutCells(context, width, height);

        // Passing this lets the listener dismiss the dialog once the upload has started.
        txtConfirm.setOnClickListener(new SubmitClickListener(this, editName, context, color1, color2, color3, color4, width, height, config_fixed, config_id, config_creator));

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        txtToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any state other than GONE, including INVISIBLE, is switched to GONE; GONE also
                // frees the preview's space in the layout.
                if (scrollGrid.getVisibility() == View.GONE) {
                    scrollGrid.setVisibility(View.VISIBLE);
                } else {
                    scrollGrid.setVisibility(View.GONE);
                }
            }
        });

        builder.setView(dialogView);

        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

    }

    /**
     * Inflates one cell, sizes it to cellWidth by cellHeight, fills it with the Cell's color and
     * shows a faded icon only on fixed cells.
     */
    private View createCellView(Context context, Cell cell) {
        final View container;
        container = ((Activity)context).getLayoutInflater().inflate(R.layout.puzzle_cell ,null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cellWidth, cellHeight);
        container.setLayoutParams(params);
        // Color.parseColor throws IllegalArgumentException on an unparsable string, so every Cell
        // color must be a valid form such as #RRGGBB.
        container.setBackgroundColor(Color.parseColor(cell.getColor()));

        ImageView imageView = (ImageView) container.findViewById(R.id.icon);
        imageView.setAlpha(0.45f);

        if (cell.isFixed()) {
            imageView.setVisibility(View.VISIBLE);
            // Boards with 9 or more cells on either side shrink the fixed-cell icon to 11 dp to
            // fit the smaller cells; a 9 by 5 board takes this branch.
            if (cells.length >= 9 || cells[0].length >= 9) {
                imageView.getLayoutParams().height = GameUtils.dpToPx(context, 11);
                imageView.getLayoutParams().width = GameUtils.dpToPx(context, 11);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
        return container;
    }

    public void show() {
        Context context = contextRef.get();
        // Skips showing when the activity is gone or finishing, since a dialog cannot be added
        // over a finishing activity.
        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

}
