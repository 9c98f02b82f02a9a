/*
 * Shows one row per level in a RecyclerView, with each row's state taken from which level indexes
 * have a saved challenge record and from the player's score. The constructor and updateLevels fill
 * a map keyed by challenge index. bindLevel checks that map first, then compares currentScore with
 * the level's threshold in LevelTable, and gives each row one of three states: played, locked, or
 * open but unplayed. onCreateViewHolder applies the typeface and tints once per inflated view, and
 * onBindViewHolder hands every position to bindLevel. Row clicks start ChallengeActivity with the
 * level index or open a BadgeWallpaperDialog.
 */
package app.colors;

import app.dialog.BadgeWallpaperDialog;

import app.levels.db.Challenge;

import app.puzzle.util.GameUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.puzzle.i.love.hue.blendoku.game.ChallengeActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.MainActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LevelAdapter extends RecyclerView.Adapter {

    /**
     * Compared with LevelTable.unlockScores to decide whether a level without a record is locked;
     * updateLevels replaces it.
     */
    int currentScore;

    public static class LevelViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView detail;
        public ImageView lockIcon;
        public ImageView starIcon1;
        public ImageView starIcon2;
        public LinearLayout playLayout;
        public LinearLayout hintLayout;
        public LinearLayout extraLayout;
        public View root;
        public LevelViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            detail = v.findViewById(R.id.detail);
            lockIcon = v.findViewById(R.id.lockIcon);
            starIcon1 = v.findViewById(R.id.starIcon1);
            starIcon2 = v.findViewById(R.id.starIcon2);
            playLayout = v.findViewById(R.id.playLayout);
            hintLayout = v.findViewById(R.id.hintLayout);
            extraLayout = v.findViewById(R.id.extra_layout);
            this.root = v;
        }
    }

    /**
     * Used for resources, image loading and starting activities; the locked branch of bindLevel
     * casts it to MainActivity, so any other Context type throws ClassCastException there.
     */
    Context context;

    /**
     * Loaded once in the constructor and shared by every row's text views.
     */
    private Typeface typeface;

    /**
     * A challenge index that appears twice in list keeps the last move count, since put replaces.
     * An empty list marks no level as played.
     */
    public LevelAdapter(Context context, List<Challenge> list, int currentScore) {
        super();
        this.context = context;
        this.currentScore = currentScore;

        for(int i = 0; i<list.size(); i++){
            scores.put(list.get(i).getChallengeIndex(), list.get(i).getMoveCount());
        }
        typeface = GameUtils.loadTypeface(this.context);
    }

    /**
     * Field initializers run before the constructor body, so this map already exists when the
     * constructor fills it. Keys are boxed challenge indexes; bindLevel only tests for keys and
     * never reads the move counts.
     */
    private Map scores = new HashMap();

    /**
     * position indexes the LevelTable arrays directly, so it must be below their length of ten.
     */
    public void bindLevel(LevelViewHolder holder, final int position) {
        // The level number is one-based, so position 0 shows the color string followed by 1.
        holder.title.setText(context.getResources().getString(R.string.color) + (position+1));

        // A saved record wins over the score test: a played level is never shown as locked, even
        // if currentScore later drops below its threshold.
        if (scores.containsKey(position)) {
            holder.detail.setText(String.format(context.getResources().getString(R.string.level_item_detail), LevelTable.cellCounts[position]));
            holder.hintLayout.setVisibility(View.VISIBLE);
            holder.playLayout.setVisibility(View.VISIBLE);
            holder.extraLayout.setVisibility(View.VISIBLE);

        } else if (currentScore < LevelTable.unlockScores[position]) {
            holder.detail.setText(String.format(context.getResources().getString(R.string.level_item_detail_locked), LevelTable.unlockScores[position] - ((MainActivity) context).heartCount));
            holder.hintLayout.setVisibility(View.INVISIBLE);
            holder.playLayout.setVisibility(View.INVISIBLE);
            // GONE removes the extra layout's space, while INVISIBLE keeps the play and hint
            // areas' space so the row keeps its shape.
            holder.extraLayout.setVisibility(View.GONE);


        } else {
            holder.detail.setText(String.format(context.getResources().getString(R.string.level_item_detail), LevelTable.cellCounts[position]));
            holder.hintLayout.setVisibility(View.INVISIBLE);
            holder.playLayout.setVisibility(View.VISIBLE);
            holder.extraLayout.setVisibility(View.VISIBLE);

        }

         GameUtils.loadImage(context, LevelTable.thumbnailIds[position], holder.starIcon1);
         GameUtils.loadImage(context, LevelTable.previewIds[position], holder.starIcon2);


        // Repeats the three-way choice to pick title or lock icon. Every branch sets both
        // visibilities because a recycled holder may still carry another position's state.
        if (scores.containsKey(position)) {
            holder.title.setTextColor(Color.parseColor("#444444"));
            holder.title.setVisibility(View.VISIBLE);
            holder.lockIcon.setVisibility(View.GONE);
        }
        else {
            if (currentScore < LevelTable.unlockScores[position]) {
                holder.title.setVisibility(View.GONE);
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.title.setTextColor(Color.parseColor("#444444"));
                holder.title.setVisibility(View.VISIBLE);
                holder.lockIcon.setVisibility(View.GONE);
            }
        }



        // Listeners are set on every bind so the captured position matches the row now shown; a
        // listener left on a recycled view would open another level.
        holder.playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent=new Intent(context, ChallengeActivity.class);
                intent.putExtra("level",position);
                context.startActivity(intent);
            }
        });

        holder.hintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new BadgeWallpaperDialog(context, position).show();
            }
        });
        // Stores the position on the row view for code that reads the tag.
        holder.itemView.setTag(position);
    }

    @Override
    public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_level_item, parent, false);
        final TextView title = v.findViewById(R.id.title);
        final TextView detail = v.findViewById(R.id.detail);

        final TextView playTextView = v.findViewById(R.id.play_text);
        final TextView hintTextView = v.findViewById(R.id.hint_text);
        final TextView best_move_text_view = v.findViewById(R.id.best_move_text_view);

        final ImageView animeView = v.findViewById(R.id.animeView);

        // Styling that doesn't depend on position is done here once per view rather than on every
        // bind.
        title.setTypeface(typeface);
        detail.setTypeface(typeface);
        playTextView.setTypeface(typeface);
        hintTextView.setTypeface(typeface);
        best_move_text_view.setTypeface(typeface);
        ImageView lockIcon = v.findViewById(R.id.lockIcon);
        lockIcon.setColorFilter(Color.parseColor("#666666"));

        animeView.setColorFilter(Color.parseColor("#306791"));

        return new LevelViewHolder(v);
    }

    /**
     * Rebuilds the map from scratch, so indexes missing from the new list stop counting as played.
     * notifyDataSetChanged then rebinds every visible row.
     */
    public void updateLevels(List<Challenge> list, int newScore) {
        currentScore = newScore;

        scores.clear();
        for(int i = 0; i<list.size(); i++){
            scores.put(list.get(i).getChallengeIndex(), list.get(i).getMoveCount());
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The row count comes from ColorTable, not from the LevelTable arrays that bindLevel
        // indexes.
        return LevelTable.getLevelCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates LevelViewHolder instances.
        bindLevel((LevelViewHolder) holder, position);
    }

}
