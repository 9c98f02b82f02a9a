/*
 * Shows one decor section as a grid of owned items with their placed counts, and can float a small
 * action sheet just above a tapped item. The section comes from the arguments, while the scene
 * node and asset index are set directly by newInstance. Counts arrive from an activity-scoped
 * CountsViewModel, and each non-null emission runs bindCounts, which rebuilds the list through
 * ItemCounts.buildCounts. Taps go to the host activity if it implements SelectionListener, and
 * that activity may then call showPopup. Scrolling dismisses any open sheet.
 */
package app.category;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asset.AssetIndex;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;
import room.SceneData;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CategoryFragment extends Fragment {

    /**
     * Parsed in onCreate from the "cat" argument, which newInstance writes as the enum constant's
     * name.
     */
    private ItemCounts.Section section;
    private ItemAdapter adapter;
    RecyclerView grid;

    private DecorData counts;
    /**
     * Sheet currently shown by showPopup, or null. dismissPopup clears it before animating, so at
     * most one sheet is tracked at a time.
     */
    private View popup;
    /**
     * Root view cast to FrameLayout. Popup sheets are added here and placed by margins measured
     * from its top-left corner.
     */
    private FrameLayout container;

    private SelectionListener listener;
    /**
     * Assigned by newInstance directly rather than through the arguments bundle, and overwritten
     * by each bindCounts call.
     */
    private SceneData.SceneNode stats;
    private AssetIndex names;

    /**
     * Uses the full display width, not the grid's own width, and never returns fewer than two
     * columns. For example, 1080 px at density 3 with 120 dp gives minPx 360 and 1080 / 360 = 3
     * columns. The inner max keeps the divisor at least 1.
     */
    private static int spanCountFor(Context ctx, int minColDp) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        int minPx = (int) (minColDp * dm.density);
        int widthPx = dm.widthPixels;
        return Math.max(2, widthPx / Math.max(minPx, 1));
    }

    private int dpToPx(int dp) {
        float d = getResources().getDisplayMetrics().density;
        return (int) (dp * d);
    }

    /**
     * The fragment passes itself, the tapped view and its section, so the host has the anchor that
     * showPopup takes.
     */
    public interface SelectionListener {
        void onItemSelected(CategoryFragment fragment, View anchorView, DecorItem item, ItemCounts.Section section);
    }

    public static CategoryFragment newInstance(ItemCounts.Section s, SceneData.SceneNode stats, AssetIndex names) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cat", s.name());
        fragment.setArguments(bundle);
        fragment.stats = stats;
        fragment.names = names;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Taps are forwarded only when the host implements SelectionListener; otherwise they are
        // ignored.
        if (context instanceof SelectionListener) {
            listener = (SelectionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String key = (args != null ? args.getString("cat") : null);
        // valueOf is case-sensitive, so the stored name must match a Section constant exactly.
        section = ItemCounts.Section.valueOf(key);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_category, container, false);
        this.container = (FrameLayout) root;

        grid = root.findViewById(R.id.grid);
        grid.setLayoutManager(new GridLayoutManager(requireContext(), spanCountFor(requireContext(), 120))); // ~120dp per column

        // The lambda reads listener at tap time, so once onDetach clears it, taps stop being
        // forwarded.
        adapter = new ItemAdapter((v, it) -> {
            if (listener != null) listener.onItemSelected(CategoryFragment.this, v, it, section);
        });
        grid.setAdapter(adapter);

        // Any scroll dismisses the sheet, because its margins were fixed from the anchor's
        // position when it was shown.
        grid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                dismissPopup();
            }
        });

        // Scoped to the activity, so every section page shares one CountsViewModel and the same
        // loaded counts. Observing with the view lifecycle owner drops the observer when the view
        // is destroyed, and LiveData redelivers the latest value to a recreated view.
        CountsViewModel vm = new ViewModelProvider(requireActivity()).get(CountsViewModel.class);
        vm.getCounts().observe(getViewLifecycleOwner(), loaded -> {
            if (loaded == null) return;
            counts = loaded;
            bindCounts(loaded, stats, names);
        });

        return root;
    }

    /**
     * Does nothing before attach or before onCreateView has created the adapter. Otherwise it
     * replaces the stored scene, index and counts, then submits a freshly built list.
     */
    public void bindCounts(DecorData counts, SceneData.SceneNode stats, AssetIndex names) {
        Context context = getContext();
        if (context == null || adapter == null) return;

        this.stats = stats;
        this.names = names;
        this.counts = counts;

        // Maps each Section to its per-type owned-count map in DecorData; the Context argument is
        // not used.
        ItemCounts.SectionSource source = new ItemCounts.SectionSource() {
            @Override
            public Map<Integer, Integer> load(Context ctx, ItemCounts.Section section) {
                switch (section) {
                    case SMALL: return counts.small;
                    case BIG:   return counts.big;
                    case HANG:  return counts.hang;
                    case RUG:   return counts.rug;
                    case WALL:  return counts.wall;
                    case FLOOR: return counts.floor;
                    default:    return Collections.<Integer,Integer>emptyMap();
                }
            }
        };

        // Items exist only for ids in this section's owned map.
        List<DecorItem> items = ItemCounts.buildCounts(requireContext(), section, source, stats, names);
        adapter.submitList(items);
    }

    /**
     * The field is cleared before the fade, so a repeated call does nothing and a new sheet can be
     * tracked at once. The captured view is removed from the container when its 120 ms fade ends.
     */
    public void dismissPopup() {
        if (popup == null) return;
        final View current = popup;
        popup = null;
        current.animate()
                .alpha(0f)
                .setDuration(120)
                .withEndAction(new Runnable() {
                    @Override public void run() { container.removeView(current); }
                })
                .start();
    }

    /**
     * Dismisses any previous sheet, then places a new one horizontally centred on the anchor, 8 dp
     * above it, inside the container.
     */
    public void showPopup(
            View anchor,
            View.OnClickListener onBuy,
            View.OnClickListener onSet,
            View.OnClickListener onDel
    ) {
        dismissPopup();

        LayoutInflater inflater = LayoutInflater.from(requireContext());
        View sheet = inflater.inflate(R.layout.item_sheet, container, false);

        View tvTitle = sheet.findViewById(R.id.tvTitle);
        View btnCancel = sheet.findViewById(R.id.btnCancel);
        View btnSet = sheet.findViewById(R.id.btnSet);
        View btnDelete = sheet.findViewById(R.id.btnDelete);

        btnCancel.setOnClickListener(onBuy);
        btnSet.setOnClickListener(onSet);
        btnDelete.setOnClickListener(onDel);

        // UNSPECIFIED specs give the sheet's natural wrap-content size before it is attached,
        // which the centring below needs.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        sheet.measure(widthSpec, heightSpec);
        int measuredWidth = sheet.getMeasuredWidth();
        int measuredHeight = sheet.getMeasuredHeight();

        // Both positions are taken on screen and then subtracted, which puts the anchor in
        // container coordinates.
        int[] containerLoc = new int[2];
        int[] anchorLoc = new int[2];
        container.getLocationOnScreen(containerLoc);
        anchor.getLocationOnScreen(anchorLoc);

        int anchorCenterX = anchorLoc[0] + anchor.getWidth() / 2;
        int anchorTop = anchorLoc[1];

        // Example: container at screen (0, 200), anchor at (300, 600) and 100 px wide, sheet 200 x
        // 80, density 2. The anchor centre is 350, so x = 350 − 0 − 100 = 250 and y = 600 − 200 −
        // 80 − 16 = 304.
        int x = anchorCenterX - containerLoc[0] - measuredWidth / 2;
        int y = anchorTop - containerLoc[1] - measuredHeight - dpToPx(8);

        // x stays between 0 and the container width minus the sheet width; if the sheet is wider
        // than the container, x becomes 0. y is only kept from going above the top edge.
        int maxX = container.getWidth() - measuredWidth;
        int clampedX = Math.max(0, Math.min(x, maxX));
        int clampedY = Math.max(0, y);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        lp.leftMargin = clampedX;
        lp.topMargin = clampedY;

        container.addView(sheet, lp);
        // The sheet starts transparent at 95% scale, then fades in and grows to full size over 160
        // ms.
        sheet.setAlpha(0f);
        sheet.setScaleX(0.95f);
        sheet.setScaleY(0.95f);
        sheet.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(160).start();

        popup = sheet;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference, so no selections reach a detached host.
        listener = null;
    }
}
