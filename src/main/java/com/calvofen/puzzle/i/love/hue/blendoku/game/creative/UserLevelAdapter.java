/*
 * Shows user-made creative puzzles as a grid of cards, each with the author's name, the player's
 * stored move count or "N/A", and a small preview of the board. The puzzles come from one of the
 * hosting MainActivity's two lists and the move counts from the given UserLevel records, keyed by
 * level id; updateContent swaps both and redraws. onCreateViewHolder sizes each card from
 * dimensions worked out once in the constructor. onBindViewHolder draws the board and caches it
 * per puzzle id, so a card rebound while scrolling keeps the same layout. Tapping a board starts
 * PlayCreativeActivity with the puzzle's data, but only while the network is connected.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game.creative;

import app.levels.db.UserLevel;
import app.puzzle.util.Cell;
import app.puzzle.util.GameUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.puzzle.i.love.hue.blendoku.game.MainActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.PlayCreativeActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserLevelAdapter extends RecyclerView.Adapter<UserLevelAdapter.ViewHolder> {
    /**
     * Must be a MainActivity: the constructor and updateContent cast it to read its puzzle lists,
     * and the constructor also casts it to Activity to read display metrics.
     */
    Context mContext;

    /**
     * Level id mapped to the player's stored move count; a puzzle with no entry is shown and drawn
     * as unplayed.
     */
    private Map<String, Integer> moveCounts = new HashMap<String, Integer>();

    /**
     * Board built for a puzzle id on its first successful bind and reused on later binds, so the
     * preview keeps the same shuffle; updateContent leaves it untouched.
     */
    public Map<String, Cell[][]> mMapGeneratedPuzzle = new HashMap<String, Cell[][]>();

    private Typeface typeface;

    /**
     * Holds the activity's list itself rather than a copy, so that list's size and order drive
     * getItemCount and binding.
     */
    public ArrayList<UserPuzzle> userPuzzleList;

    int boardSize, cellWidth, cellHeight;

    public UserLevelAdapter(Context context, List<UserLevel> userLevels, boolean isNew) {
        mContext = context;
        typeface = GameUtils.loadTypeface(mContext);

        for (int i = 0; i < userLevels.size(); i++) {
            moveCounts.put(userLevels.get(i).getLevelId(), userLevels.get(i).getMoveCount());
        }
        if (isNew) {
            userPuzzleList = ((MainActivity) mContext).newUserPuzzles;
        } else {
            userPuzzleList = ((MainActivity) mContext).userPuzzles;
        }

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        int heightMargins = GameUtils.dpToPx(mContext, 28);
        int heightMore = GameUtils.dpToPx(mContext, 34);
        // Card sizes come from half the display width. With a 1080 px display and dpToPx giving 3
        // px per dp, the half is 540, cellWidth is 540 - 18 = 522, boardSize is 540 - 84 = 456 and
        // cellHeight is 456 + 102 + 27 = 585. Duplicate level ids in the loop above keep the last
        // move count.
        width = width / 2;
        cellWidth = width - GameUtils.dpToPx(mContext, 6);
        boardSize = width - heightMargins;
        cellHeight = boardSize + heightMore + GameUtils.dpToPx(mContext, 9);
    }

    @Override
    public int getItemCount() {
        return userPuzzleList.size();
    }

    /**
     * Rebuilds moveCounts from scratch, so levels missing from userLevels go back to N/A.
     * notifyDataSetChanged then rebinds every visible card.
     */
    public void updateContent(List<UserLevel> userLevels, boolean isNew) {
        if (isNew) {
            userPuzzleList = ((MainActivity) mContext).newUserPuzzles;
        } else {
            userPuzzleList = ((MainActivity) mContext).userPuzzles;
        }

        moveCounts.clear();
        for (int i = 0; i < userLevels.size(); i++) {
            moveCounts.put(userLevels.get(i).getLevelId(), userLevels.get(i).getMoveCount());
        }
        this.notifyDataSetChanged();
    }

    /**
     * Each stage has its own catch, so a failure in one still lets the rest of the card bind.
     * llInfo is hidden last in every case, so a recycled card does not keep an info panel opened
     * for another puzzle.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final UserPuzzle item = userPuzzleList.get(position);
        final String puzzleId = item.getId();
        String username = item.getUsername();
        final int height = item.getHeight();
        final int width = item.getWidth();
        final String fixed = item.getFixed();

        int color1, color2, color3, color4;
        // If any of the four colours fails to parse, all four fall back to white and the error is
        // sent to Crashlytics, so the board is still drawn.
        try {
            color1 = Color.parseColor(item.getColor1());
            color2 = Color.parseColor(item.getColor2());
            color3 = Color.parseColor(item.getColor3());
            color4 = Color.parseColor(item.getColor4());
        } catch (Exception e) {
            color1 = Color.parseColor("#ffffff");
            color2 = Color.parseColor("#ffffff");
            color3 = Color.parseColor("#ffffff");
            color4 = Color.parseColor("#ffffff");
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // 1 when a move count is stored for this level, which selects the cell positions drawn below
        int played = 0;
        try {
            holder.tvUserName.setText(username);

            if (moveCounts.containsKey(puzzleId)) {
                holder.tvMoveCount.setText("" +
                        String.valueOf(moveCounts.get(puzzleId)));
                played = 1;
            } else {
                holder.tvMoveCount.setText("N/A");
                played = 0;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            played = 0;
        }

        Cell[][] tempPuzzle = null;
        try {
            holder.rlBoard.setVisibility(View.VISIBLE);

            // A cached board is reused unchanged. Otherwise a new shuffled board is built from the
            // hex form of the parsed colours (white after a parse failure) and the fixed string.
            if (mMapGeneratedPuzzle.containsKey(puzzleId)) {
                tempPuzzle = mMapGeneratedPuzzle.get(puzzleId);
            } else {
                String hexColor1 = GameUtils.formatHexColor(color1);
                String hexColor2 = GameUtils.formatHexColor(color2);
                String hexColor3 = GameUtils.formatHexColor(color3);
                String hexColor4 = GameUtils.formatHexColor(color4);

                tempPuzzle =
                        GameUtils.createShuffledBoardFromStrings(mContext,
                                height, width,
                                hexColor1, hexColor2, hexColor3, hexColor4, fixed);
            }

            // Cleared first because a recycled holder still holds the cell views of the puzzle it
            // showed before.
            holder.rlBoard.removeAllViews();
            // These locals are per-cell sizes and shadow the card-size fields. Integer division
            // can leave the board a little under boardSize: 456 / 5 gives 91, so a 5-wide board is
            // 455 px. A width or height of 0 throws here, and the catch hides the board.
            int cellWidth = boardSize / width;
            int cellHeight = boardSize / height;

            holder.rlBoard.getLayoutParams().width = cellWidth * width;
            holder.rlBoard.getLayoutParams().height = cellHeight * height;
            // The board array is indexed [column][row], with i running over width and j over
            // height. Each cell is a plain coloured view moved to its slot by setX/setY, scaled by
            // the cell size.
            for (int i = 0; i < width; i++) {
                for (int j = height - 1; j >= 0; j--) {
                    RelativeLayout child = new RelativeLayout(mContext);
                    child.setLayoutParams(new RelativeLayout.LayoutParams(cellWidth, cellHeight));
                    child.setBackgroundColor(Color.parseColor(tempPuzzle[i][j].getColor()));
                    holder.rlBoard.addView(child);

                    if (played == 0) {
                        child.setX(tempPuzzle[i][j].getRelX() * cellWidth);
                        child.setY(tempPuzzle[i][j].getRelY() * cellHeight);
                    } else {
                        child.setX(tempPuzzle[i][j].getX() * cellWidth);
                        child.setY(tempPuzzle[i][j].getY() * cellHeight);
                    }
                }
            }

            final int finalColor1 = color1;
            final int finalColor2 = color2;
            final int finalColor3 = color3;
            final int finalColor4 = color4;

            //on click card
            holder.rlBoard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a connection only a toast is shown and no activity starts.
                    if (GameUtils.isNetworkConnected((Application) mContext.getApplicationContext())) {
                        int move = -1;
                        // moveCounts is read at tap time, so a count loaded by a later updateContent is
                        // used.
                        if (moveCounts.containsKey(puzzleId)) {
                            move = moveCounts.get(puzzleId);
                        }

                        // The colours are sent as parsed ints, carrying the white fallback if
                        // parsing failed, and move is -1 when no count is stored.
                        Intent intent = new Intent(mContext, PlayCreativeActivity.class);
                        intent.putExtra("width", width);
                        intent.putExtra("height", height);
                        intent.putExtra("fixed", fixed);
                        intent.putExtra("color1", finalColor1);
                        intent.putExtra("color2", finalColor2);
                        intent.putExtra("color3", finalColor3);
                        intent.putExtra("color4", finalColor4);
                        intent.putExtra("isMine", false);
                        intent.putExtra("move", move);
                        intent.putExtra("levelid", puzzleId);
                        mContext.startActivity(intent);
                    } else {
                        GameUtils.showToast(mContext, mContext.getResources().getString(R.string.nointernet));
                    }
                }
            });

            // The board is cached only after it has been drawn and the listener set. If anything
            // above threw, nothing is stored and the next bind builds it again.
            mMapGeneratedPuzzle.put(puzzleId, tempPuzzle);
        } catch (Exception e) {
            // A board that could not be built or drawn is hidden, together with any cells already
            // added to it.
            holder.rlBoard.setVisibility(View.INVISIBLE);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        holder.llInfo.setVisibility(View.GONE);
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_user_level, parent, false);

        ImageView ivInfo = v.findViewById(R.id.iv_info);
        ImageView ivClose = v.findViewById(R.id.iv_close);
        ivInfo.setColorFilter(GameUtils.getColorCompat(mContext, R.color.colorWhite));
        ivClose.setColorFilter(GameUtils.getColorCompat(mContext, R.color.colorRed));
        ImageView ivExtra = v.findViewById(R.id.iv_extra);

        TextView tvUsername = v.findViewById(R.id.tv_username);
        TextView tvDescription = v.findViewById(R.id.tv_description);
        TextView tvAvg = v.findViewById(R.id.tv_avg);
        tvAvg.setTypeface(typeface);
        tvUsername.setTypeface(typeface);
        tvDescription.setTypeface(typeface);
        ivExtra.setColorFilter(GameUtils.getColorCompat(mContext, R.color.colorCopy));

        RelativeLayout rlBoard = v.findViewById(R.id.rl_board);
        v.setLayoutParams(new RecyclerView.LayoutParams(cellWidth, cellHeight));

        rlBoard.getLayoutParams().height = boardSize;
        rlBoard.getLayoutParams().width = boardSize;
        final LinearLayout llInfo = v.findViewById(R.id.ll_info);
        ivInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                llInfo.setVisibility(View.VISIBLE);
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llInfo.setVisibility(View.GONE);
            }
        });
        ViewHolder itemHolder = new ViewHolder(v);
        return itemHolder;
    }

    /**
     * Holds the views that onBindViewHolder changes. tvMoveCount is the view with id tv_avg, the
     * same view that gets the typeface in onCreateViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvUserName, tvMoveCount;
        public RelativeLayout rlBoard;
        public ImageView ivInfo;
        public LinearLayout llInfo;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvUserName = itemView.findViewById(R.id.tv_username);
            tvMoveCount = itemView.findViewById(R.id.tv_avg);
            rlBoard = itemView.findViewById(R.id.rl_board);
            ivInfo = itemView.findViewById(R.id.iv_info);
            llInfo = itemView.findViewById(R.id.ll_info);
        }
    }
}
