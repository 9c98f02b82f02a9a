/*
 * Shows a list of DecorItem rows for a RecyclerView. ListAdapter diffs each submitted list with
 * DIFF_CALLBACK, onCreateViewHolder inflates card_item and caches its four child views in an
 * ItemViewHolder, and bindItem fills those views from the item at a position. The icon is looked
 * up by resource name at bind time and loaded through Picasso. A tap on a row hands the row view
 * and its item to the ItemClickListener given to the constructor.
 */
package app.category;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

/**
 * RecyclerView adapter for decoration items. Each row shows the item icon,
 * its count, how many are placed and how many can still be placed.
 */
public class ItemAdapter extends ListAdapter<DecorItem, ItemAdapter.ItemViewHolder> {

    /**
     * Receives the tapped row's root view together with the item that was bound to it when the tap
     * happened.
     */
    public interface ItemClickListener {
        void onItemClick(View rowView, DecorItem item);
    }

    /**
     * Set once in the constructor and invoked from the click handler that bindItem installs on
     * each row.
     */
    private final ItemClickListener clickListener;

    /** Items match by id; contents match by count, placed count and drawable name. */
    static final DiffUtil.ItemCallback<DecorItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<DecorItem>() {

        @Override
        public boolean areItemsTheSame(DecorItem currentItem, DecorItem newItem) {
            // Identity is the numeric id alone, so an item whose count changes is still the same
            // row and is rebound in place rather than removed and inserted.
            return currentItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(DecorItem currentItem, DecorItem newItem) {
            // A difference in count, placedCount or drawableName makes DiffUtil rebind the row;
            // fields not compared here do not trigger a rebind.
            return currentItem.count == newItem.count
                    && currentItem.placedCount == newItem.placedCount
                    && orEmpty(currentItem.drawableName)
                    .equals(orEmpty(newItem.drawableName));
        }

        private String orEmpty(String s) {
            // Maps null to an empty string so that two null drawable names compare equal and
            // equals is never called on null.
            return s == null ? "" : s;
        }
    };

    public ItemAdapter(ItemClickListener clickListener) {
        super(DIFF_CALLBACK);
        this.clickListener = clickListener;
        // Stable ids come from getItemId, which returns the same id that areItemsTheSame compares.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_item, parent, false);
        return new ItemViewHolder(root);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(ItemViewHolder holder, int position) {
        DecorItem tile = getItem(position);
        // getIdentifier resolves the drawable by name in this app's package and returns 0 when no
        // drawable has that name, which the check below tests.
        int drawableId =
                holder.itemView
                        .getContext()
                        .getResources()
                        .getIdentifier(
                                tile.drawableName,
                                "drawable",
                                holder.itemView.getContext().getPackageName());

        if (drawableId != 0) {
            // fit sizes the image to the ImageView's measured bounds, and centerInside keeps the
            // whole image visible within them.
            com.squareup.picasso.Picasso.get()
                    .load(drawableId)
                    .fit()
                    .centerInside()
                    .into(holder.icon);
        } else {
            // Cancels a pending load and clears the icon, so that a recycled row does not keep or
            // later receive the previous item's image.
            com.squareup.picasso.Picasso.get().cancelRequest(holder.icon);
            holder.icon.setImageResource(android.R.color.transparent);
        }
        // Every text is rewritten on each bind because holders are reused across positions; for
        // example, count 3 and placedCount 1 show as x3 and 已擺 1.
        holder.countText.setText("x" + tile.count);
        holder.placedText.setText("已擺 " + tile.placedCount);
        holder.availableText.setText("可擺 " + tile.availableCount());

        // The handler is replaced on every bind so that a recycled row reports the item now bound
        // to it, captured here as tile.
        holder.itemView.setOnClickListener(
                v -> clickListener.onItemClick(holder.itemView, tile));
    }

    /**
     * Finds the four child views once per inflated row, so a bind does not search the view tree
     * again.
     */
    static final class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView countText;
        TextView placedText;
        TextView availableText;

        ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_icon);
            countText = itemView.findViewById(R.id.item_count);
            placedText = itemView.findViewById(R.id.item_placed);
            availableText = itemView.findViewById(R.id.item_available);
        }
    }
}
