/*
 * Lists the player's own created puzzles in a RecyclerView, reading the list from the hosting
 * MainActivity. Each row shows four color swatches and a name, with play and edit actions that
 * pass the puzzle's fields to another activity as intent extras, and a delete action that opens a
 * confirmation dialog. The upload action appears only when submission is enabled and enough hearts
 * are held. Tapping it either shows the existing upload id or runs isCreativeValidForUpload and a
 * daily limit before opening the submit dialog; a failing check code goes to RatingDialog instead.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game.creative;

import app.levels.db.Creative;

import app.dialog.ConfirmActionDialog;
import app.dialog.PuzzleSubmitDialog;
import app.dialog.RatingDialog;

import app.puzzle.util.GameUtils;
import app.puzzle.util.SettingsStore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.puzzle.i.love.hue.blendoku.game.CreativeActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.MainActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.PlayCreativeActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import java.util.List;

public class MyCreativeAdapter extends RecyclerView.Adapter<MyCreativeAdapter.ViewHolder> {
    Context mContext;
    boolean enableSubmit;
    /**
     * Compared with GameUtils.getUploadUnlockHearts() in every bind to decide whether the upload
     * action shows; updateContent can change it.
     */
    int heartCount;
    public List<Creative> creatives;
    private Typeface typeface;

    /**
     * mContext must be a MainActivity, or the cast throws. The list is that activity's creativeList
     * reference, and enableSubmit is read only once, here.
     */
    public MyCreativeAdapter(Context context, int heartCount) {
        super();
        this.mContext = context;
        this.heartCount = heartCount;
        typeface = GameUtils.loadTypeface(mContext);
        this.creatives = ((MainActivity)mContext).creativeList;
        enableSubmit = SettingsStore.isEnableSubmitCreation(context);
    }

    /**
     * Counts the '0' characters in the fixed string, e.g. a 6x6 grid of 36 characters with 30
     * zeros passes the first two checks. It then sets line1 to line4, and each flag becomes true
     * once any '1' is found off that line of the grid. A non-square grid sets both diagonal flags,
     * and an even width or height sets the matching middle-line flag. All four flags must be true
     * to reach the color and passed checks; otherwise the result is 2.
     */
    private int isCreativeValidForUpload(Creative creative) {
        // 0: true
        // 1: less than 25 numbers
        // 2: not a symmetrical puzzle
        // 3: two or more colors are the same
        // 4: not passed yet
        int result = 0;
        int fixedNum = 0;
        int width = creative.getWidth();
        int height = creative.getHeight();
        int color1 = creative.getColor1();
        int color2 = creative.getColor2();
        int color3 = creative.getColor3();
        int color4 = creative.getColor4();
        String fixed = creative.getFixed();
        for (int i = 0; i < fixed.length(); i++) {
            if (fixed.charAt(i) == '0') {
                fixedNum += 1;
            }
        }
        // Fewer than 25 zeros gives 1, and a string made only of zeros gives 2, before any grid
        // scan.
        if (fixedNum < 25) {
            // less than 25 numbers
            result = 1;
        } else if (fixedNum == fixed.length()) {
            // all number
            result = 2;
        } else {
            boolean line1 = false;
            boolean line2 = false;
            boolean line3 = false;
            boolean line4 = false;
            if (width != height) {
                line1 = true;
                line2 = true;
            } else {
                //Check for Diaginal Symmetry
                for (int row = 0; row < width; row++) {
                    // The break leaves only the column loop, so the row loop keeps going; this
                    // changes how long the scan takes, not the flag.
                    for (int col = 0; col < height; col++) {
                        if (row != col) {
                            // Cells are read row by row with height as the row length, so the
                            // fixed string must hold at least width * height characters or charAt
                            // throws.
                            if (fixed.charAt(row * height + col) == '1') {
                                line1 = true;
                                break;
                            }
                        }
                    }
                }
                //Check for Anti-Diaginal Symmetry
                for (int row = 0; row < width; row++) {
                    for (int col = 0; col < height; col++) {
                        if (row + col != width - 1) {
                            if (fixed.charAt(row * height + col) == '1') {
                                line2 = true;
                                break;
                            }
                        }
                    }
                }
            }
            // Check for horozontal line of symmetry
            if (width % 2 == 0) {
                line3 = true;
            } else {
                for (int row = 0; row < width; row++) {
                    for (int col = 0; col < height; col++) {
                        // With an odd width, only the middle row (width / 2, e.g. row 2 of 5) is
                        // excluded; a '1' on any other row sets the flag.
                        if (row != width / 2) {
                            if (fixed.charAt(row * height + col) == '1') {
                                line3 = true;
                                break;
                            }
                        }
                    }
                }
            }
            // Check for vertical line of symmetry
            if (height % 2 == 0) {
                line4 = true;
            } else {
                for (int row = 0; row < width; row++) {
                    for (int col = 0; col < height; col++) {
                        if (col != height / 2) {
                            if (fixed.charAt(row * height + col) == '1') {
                                line4 = true;
                                break;
                            }
                        }
                    }
                }
            }

            if (line1 && line2 && line3 && line4) {
                // All six pairs are compared, so any two equal colors among the four give 3.
                if (color1 != color2 && color1 != color3 && color1 != color4 &&
                        color2 != color3 && color2 != color4 &&
                        color3 != color4 ) {
                    // 4 colors are different

                    // check passed
                    if (creative.getPassed() == 0) {
                        result = 4;
                    } else {
                        result = 0;
                    }
                } else {
                    // two or more colors are the same
                    result = 3;
                }
            } else {
                // not a symmetrical puzzle
                result = 2;
            }
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return creatives.size();
    }

    /**
     * Re-reads creativeList from MainActivity and redraws every row, so a replaced list is picked up.
     */
    public void updateContent(int heartCount) {
        this.heartCount = heartCount;
        // Reads the list again from MainActivity, so a list that has been replaced there is picked
        // up, then redraws every row.
        this.creatives = ((MainActivity)mContext).creativeList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        // Fields are copied into finals so that the click listeners below capture the values of
        // this bind.
        final Creative item = creatives.get(position);

        final int cid = item.getCid();
        final int width = item.getWidth();
        final int height = item.getHeight();
        final String fixed = item.getFixed();
        final int color1 = item.getColor1();
        final int color2 = item.getColor2();
        final int color3 = item.getColor3();
        final int color4 = item.getColor4();
        final String name = item.getName();
        final String uploadid = item.getUploadId();
        final int passed = item.getPassed();

        holder.color1.setBackgroundColor(color1);
        holder.color2.setBackgroundColor(color2);
        holder.color3.setBackgroundColor(color3);
        holder.color4.setBackgroundColor(color4);


        // The upload row is shown only when submission is enabled and heartCount has reached
        // GameUtils.getUploadUnlockHearts().
        if (!enableSubmit  || heartCount < GameUtils.getUploadUnlockHearts()) {
            holder.mLlUpload.setVisibility(View.GONE);
        } else {
            // A puzzle that already has an upload id keeps its upload action but is dimmed to 0.4;
            // the alpha is set in both branches because recycled rows keep the previous value.
            if (uploadid != null && uploadid.length() >  0) {
                holder.mLlUpload.setAlpha(0.4f);
                holder.mLlUpload.setVisibility(View.VISIBLE);
            }
            else {
                holder.mLlUpload.setAlpha(1.0f);
                holder.mLlUpload.setVisibility(View.VISIBLE);
            }
        }
        holder.mTextViewName.setText(name);


        holder.mLlPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PlayCreativeActivity.class);
                intent.putExtra("width", width);
                intent.putExtra("height", height);
                intent.putExtra("fixed", fixed);
                intent.putExtra("color1", color1);
                intent.putExtra("color2", color2);
                intent.putExtra("color3", color3);
                intent.putExtra("color4", color4);
                intent.putExtra("isMine", true);
                intent.putExtra("cid", cid);
                intent.putExtra("name", name);
                intent.putExtra("uploadid", uploadid);
                mContext.startActivity(intent);
            }
        });
        holder.mLlEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CreativeActivity.class);
                intent.putExtra("cid", cid);
                intent.putExtra("width", width);
                intent.putExtra("height", height);
                intent.putExtra("fixed", fixed);
                intent.putExtra("color1", color1);
                intent.putExtra("color2", color2);
                intent.putExtra("color3", color3);
                intent.putExtra("color4", color4);
                intent.putExtra("name", name);
                intent.putExtra("passed", passed);
                intent.putExtra("uploadid", uploadid);

                mContext.startActivity(intent);
            }
        });
        holder.mLlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ConfirmActionDialog(mContext, item).show();
            }
        });

        holder.mLlUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty upload id means the puzzle was already submitted, so the id is
                // appended to the message and shown instead of resubmitting.
                if (uploadid != null && uploadid.length() > 0) {
                    String string = mContext.getResources().getString(R.string.upload_submitted);
                    string += item.getUploadId();
                    GameUtils.showToast(mContext, string);
                } else {
                    int rst = isCreativeValidForUpload(item);
                    // Only code 0 goes on to the daily limit; each other code is passed to
                    // RatingDialog.
                    if (rst == 0) {
                        int todayCount = SettingsStore.getCreativeTodaySubmitCount(mContext);
                        // At 15 or more submissions today a message is shown and no dialog opens,
                        // e.g. a 16th attempt stops here.
                        if (todayCount >= 15) {
                            String string2 = mContext.getResources().getString(R.string.too_many_creatations);
                            GameUtils.showToast(mContext, string2);
                            return;
                        }
                        new PuzzleSubmitDialog(mContext, item).show();
                    } else {
                        new RatingDialog(mContext, rst).show();
                    }
                }
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Typefaces and icon tints are applied once per created view rather than on each bind;
        // delete is tinted red and the other icons white.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_creative_normal,
                parent, false);
        TextView mTextViewName = v.findViewById(R.id.tv_title);
        ImageView ivEdit = v.findViewById(R.id.iv_pencil);
        ImageView ivUpload = v.findViewById(R.id.iv_cloud);
        ImageView ivDelete = v.findViewById(R.id.iv_trash);
        ImageView ivPlay = v.findViewById(R.id.iv_play);
        TextView tvEdit = v.findViewById(R.id.tv_edit);
        TextView tvUpload = v.findViewById(R.id.tv_upload);
        TextView tvDelete = v.findViewById(R.id.tv_delete);
        TextView tvPlay = v.findViewById(R.id.tv_play);

        mTextViewName.setTypeface(typeface);
        tvEdit.setTypeface(typeface);
        tvUpload.setTypeface(typeface);
        tvDelete.setTypeface(typeface);
        tvPlay.setTypeface(typeface);

        ivEdit.setColorFilter(GameUtils.getColorCompat(mContext, R.color.colorWhite));
        ivUpload.setColorFilter(GameUtils.getColorCompat(mContext, R.color.colorWhite));
        ivPlay.setColorFilter(GameUtils.getColorCompat(mContext, R.color.colorWhite));
        ivDelete.setColorFilter(GameUtils.getColorCompat(mContext, R.color.colorRed));

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Holds the views that onBindViewHolder updates and attaches listeners to on each bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextViewName;
        public LinearLayout mLlEdit;
        public LinearLayout mLlPlay;
        public LinearLayout mLlUpload;
        public LinearLayout mLlDelete;
        public View color1, color2, color3, color4;
        public ViewHolder(View v) {
            super(v);
            mTextViewName = v.findViewById(R.id.tv_title);
            mLlPlay = v.findViewById(R.id.ll_play);
            mLlEdit = v.findViewById(R.id.ll_edit);
            mLlDelete = v.findViewById(R.id.ll_delete);
            mLlUpload = v.findViewById(R.id.ll_upload);
            color1 = v.findViewById(R.id.view_color1);
            color2 = v.findViewById(R.id.view_color2);
            color3 = v.findViewById(R.id.view_color3);
            color4 = v.findViewById(R.id.view_color4);
        }

    }

}
