package ui.picker;

import app.levels.db.Level;
import app.puzzle.util.GameUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid of level slots. The cell count comes from GridLevels.getLevelCount(), not from the level list, so
 * slots with no Level entry are still shown.
 */
public class SlotAdapter
        extends RecyclerView.Adapter
        implements View.OnClickListener {

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public ImageView lock;
        public View container;

        public ItemHolder(View v) {
            super(v);
            label = v.findViewById(R.id.levelNumber);
            lock = v.findViewById(R.id.lockIcon);
            container = v;
        }
    }

    Context context;

    private int itemSize;
    private int heartCount;

    private ItemClickListener listener = null;
    /**
     * Maps level index to move count. Only the keys are read here, to decide whether a slot is
     * owned.
     */
    private Map owned = new HashMap();

    private Typeface typeface;

    public SlotAdapter(Context context, int itemSizePx, List<Level> levels, int heartCount) {
        this.context = context;
        this.itemSize = itemSizePx;
        this.heartCount = heartCount;

        for(int i = 0; i < levels.size(); i++) {
            // If a level index repeats, the later entry's move count wins.
            owned.put(levels.get(i).getLevelIndex(), levels.get(i).getMoveCount());
        }

        typeface = GameUtils.loadTypeface(context);
    }


    private Drawable createDisabledBackground() {

        LayerDrawable layers = (LayerDrawable) context.getResources()
                .getDrawable(R.drawable.item_intern_out_background, context.getTheme());

        GradientDrawable colorShape =
                (GradientDrawable) layers.findDrawableByLayerId(R.id.colorOverlay);

        colorShape.setColor(Color.parseColor("#18000000")); // 9% black scrim
        return layers;
    }

    private Drawable createColoredBackground(int code) {
        // Load the layered background; mutated, as every cell sets its own color on it
        LayerDrawable layers = (LayerDrawable) context.getResources()
                .getDrawable(R.drawable.item_intern_background, context.getTheme()).mutate();

        // Set the solid color overlay
        GradientDrawable colorShape =
                (GradientDrawable) layers.findDrawableByLayerId(R.id.colorOverlay);
        colorShape.setColor(Color.parseColor(GridLevels.colors[code]));

        return layers;
    }

    private Drawable createLockedBackground() {
        // Load the layered background; mutated, so the gray stays off the colored cells
        LayerDrawable layers = (LayerDrawable) context.getResources()
                .getDrawable(R.drawable.item_intern_background, context.getTheme()).mutate();

        // Set the solid color overlay to gray
        GradientDrawable colorShape =
                (GradientDrawable) layers.findDrawableByLayerId(R.id.colorOverlay);

        // Black with ~13% opacity
        int grayColor = Color.parseColor("#22000000");
        colorShape.setColor(grayColor);

        return layers;
    }


    /**
     * Each slot is in one of three states. Owned slots are colored and numbered. A slot is locked
     * (lock icon, no number) when heartCount is below its threshold. Otherwise it is reachable but
     * unplayed (scrim, number). Every branch sets both visibilities because holders are reused.
     */
    public void bindItem(ItemHolder holder, int position) {

        // Labels are 1-based: position 0 shows "1".
        holder.label.setText("" + (position + 1));

        if (owned.containsKey(position)) {
            // The position doubles as the color index, so GridLevels.colors needs an entry for
            // every owned position.
            holder.container.setBackground(createColoredBackground(position));
            holder.label.setTextColor(Color.parseColor("#444444"));
            holder.label.setVisibility(View.VISIBLE);
            holder.lock.setVisibility(View.GONE);
        } else {
            // Thresholds are indexed by position. A heart count equal to the threshold unlocks the slot.
            if(heartCount < GridLevels.heartRequirements[position]) {
                holder.container.setBackground(createLockedBackground());
                holder.label.setVisibility(View.GONE);
                holder.lock.setVisibility(View.VISIBLE);
            } else {
                holder.container.setBackground(createDisabledBackground());
                holder.label.setTextColor(Color.parseColor("#444444"));
                holder.label.setVisibility(View.VISIBLE);
                holder.lock.setVisibility(View.GONE);
            }
        }

        // onClick reads this tag back as the position. It is set on every bind because views are
        // recycled.
        holder.itemView.setTag(position);
    }

    @NonNull
    @Override
    public SlotAdapter.ItemHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(
                        R.layout.item_intern_level,
                        parent,
                        false
                );

        // Every cell is a fixed square of itemSize pixels, replacing the layout's own params.
        RecyclerView.LayoutParams lp =
                new RecyclerView.LayoutParams(
                        itemSize,
                        itemSize
                );

        v.setLayoutParams(lp);

        TextView textView = v.findViewById(R.id.levelNumber);
        // Typeface and icon tint are the same for every position, so they are set once per view
        // rather than per bind.
        textView.setTypeface(typeface);

        ImageView image = v.findViewById(R.id.lockIcon);
        image.setColorFilter(Color.parseColor("#666666"));

        ItemHolder holder = new ItemHolder(v);

        // The adapter is the one listener for all cells; the tag tells them apart.
        v.setOnClickListener(this);

        return holder;
    }

    @Override
    public int getItemCount() {
        return GridLevels.getLevelCount();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the owned set and heart count together, then redraws every cell.
     */
    public void updateItems(List<Level> levels, int heartCount) {
        this.heartCount = heartCount;
        owned.clear();
        for(int i = 0; i < levels.size(); i++) {
            owned.put(levels.get(i).getLevelIndex(), levels.get(i).getMoveCount());
        }
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(
            @NonNull RecyclerView.ViewHolder holder,
            int position
    ) {
        bindItem(
                (ItemHolder) holder,
                position
        );
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before setListener is called are dropped.
        if (listener != null)
            listener.onItemClick(
                    v,
                    (int) v.getTag()
            );
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }
}
