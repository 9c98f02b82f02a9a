/*
 * Edits the decor of one room. On creation it reads six decor catalogs and a room file from
 * assets, builds an index and wraps the first room, then shows a diagram board above a tabbed
 * pager of category pages that cannot be swiped. Picking an item on a category page goes through
 * onItemSelected to a PlacementRules call chosen by its section. On success the board is re-bound,
 * the counts on the visible page are refreshed and the new item is selected. The board, the
 * RoomEditor and this activity share one FilterState, which holds the selection and any active
 * drag; the move and delete buttons are shown or hidden from it.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game;

import asset.AssetIndex;
import app.category.CategoryFragment;
import app.category.CountLookup;
import app.category.CountsViewModel;
import app.category.DataLoader;
import app.category.DecorData;
import app.category.DecorItem;
import app.category.FilterState;
import app.category.ItemCounts;
import app.category.PlacementRules;
import app.category.RoomEditor;
import app.category.SectionPagerAdapter;
import app.decor.LayoutParser;
import app.diagram.DiagramView;
import app.diagram.IsometricProjector;
import room.ItemWrapper;
import room.RoomValidator;
import room.SceneData;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public final class EditRoomActivity
        extends AppCompatActivity
        implements CategoryFragment.SelectionListener,
        DiagramView.DiagramCallbacks,
        RoomEditor.EditorCallback {

    /**
     * Created in onCreate and re-bound through bind on every layout or selection refresh; the null
     * checks guard calls made before it exists.
     */
    DiagramView       board;
    /**
     * Fixed tile metrics, built once in onCreate and passed to every board bind.
     */
    IsometricProjector.TileMetrics boardSize;
    AssetIndex   catalog;
    CountsViewModel viewModel;
    /**
     * Handed to viewModel.load in onCreate, which fills the counts that every placement path
     * reads.
     */
    DataLoader observer = new DataLoader();

    /**
     * Holds the first room parsed from rooms.json; its item field is what placement, counts and
     * the pager adapter work on.
     */
    private ItemWrapper    room;
    private RoomEditor    controller;
    /**
     * The shared selection and drag state; the editor, the board and the button logic all read
     * this one instance.
     */
    private FilterState editState;
    private View moveButton;
    private View deleteButton;

    // Helpers

    private FilterState.Kind toSlotType(ItemCounts.Section s) {
        switch (s) {
            case SMALL:
                return FilterState.Kind.SMALL;
            case BIG:
                return FilterState.Kind.BIG;
            case RUG:
                return FilterState.Kind.RUG;
            case HANG:
                return FilterState.Kind.HANG;
        }
        return FilterState.Kind.NONE;
    }


    /**
     * Finds the category page now showing in the pager and closes its popup; if the pager has no
     * adapter yet, no fragment matches and nothing happens.
     */
    private void dismissCurrentPopup() {
        ViewPager2 vp = findViewById(R.id.pager);
        int        pos = vp.getCurrentItem();
        String tag = "f" + pos;   // FragmentStateAdapter tag scheme: "f" + position
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        if (f instanceof CategoryFragment) {
            ((CategoryFragment) f).dismissPopup();
        }
    }

    /**
     * The caller owns the reader; LayoutParser receives it directly.
     */
    private BufferedReader openAsset(String path) throws IOException {
        InputStream is = getAssets().open(path);
        return new BufferedReader(new InputStreamReader(is, "UTF-8"));
    }

    // Refresh board + bottom-bar counts after layout or selection change

    private void refreshDecorViews() {
        // Re-binds the board and then pushes the current counts to the visible category page only;
        // other pages are not updated here.
        if (board != null) {
            board.bind(room, catalog, boardSize, editState);
        }
        // Refresh bottom bar counts
        DecorData cr = viewModel.getCounts().getValue();
        // Counts may not have loaded yet, and then only the board is refreshed.
        if (cr != null) {
            ViewPager2 vp  = findViewById(R.id.pager);
            int        pos = vp.getCurrentItem();
            String     tag = "f" + pos;
            Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
            if (f instanceof CategoryFragment) {
                ((CategoryFragment) f).bindCounts(cr, room.item, catalog);
            }
        }
    }

    private void updateButtons(boolean selected) {
        // Passing true clears the selection, redraws the board and hides both buttons, as is done
        // while the wall side popup is open; false recomputes both buttons from the current
        // selection.
        if (selected) {
            editState.clearSelection();
            resetBoard();
            deleteButton.setVisibility(View.GONE);
            moveButton.setVisibility(View.GONE);
            return;
        }
        dismissCurrentPopup();
        FilterState.Selection sel         = editState.getSelection();
        // A selection counts only if it has a value and a kind other than NONE, so an item placed
        // from FLOOR (mapped to NONE) shows neither button.
        boolean   hasSelected = sel != null && sel.value != null && sel.kind != FilterState.Kind.NONE;
        // delete
        if (hasSelected) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        // move (BIG / SMALL / RUG only)
        boolean canMove = false;
        // HANG selections can be deleted but not moved, so only the delete button appears for
        // them.
        if (hasSelected && (sel.kind == FilterState.Kind.SMALL
                || sel.kind == FilterState.Kind.BIG
                || sel.kind == FilterState.Kind.RUG)) {
            canMove = true;
        }
        moveButton.setVisibility(canMove ? View.VISIBLE : View.GONE);
    }

    public void resetBoard() {
        board.refresh();
    }

    /**
     * Called from the wall side popup buttons; it does nothing until counts are loaded or if
     * placement on that side fails.
     */
    public void placeWallDecor(int decorId, PlacementRules.Side side) {
        DecorData cr = viewModel.getCounts().getValue();
        if (cr == null) return;

        CountLookup lookup = new CountLookup(cr);
        if (!PlacementRules.placeSide(
                this, room.item, catalog, lookup, decorId, side).success) return;
        refreshDecorViews();
    }

    // Place the chosen item in the room

    @Override
    public void onItemSelected(
            CategoryFragment f, View anchor, DecorItem item, ItemCounts.Section section) {
        int        id     = item.id;
        DecorData cr = viewModel.getCounts().getValue();
        if (cr == null) return;

        // A selection left over from earlier is cleared first, so the editor applies its pending
        // change before the new item is placed.
        if (editState.getSelection() != null && editState.getSelection().value != null) {
            onSelectionCleared();
        }

        // Starts as a failure, so the WALL branch, which only opens a popup, falls through to the
        // early return at the success check.
        PlacementRules.PlaceResult pr = PlacementRules.PlaceResult.failure();
        CountLookup                l  = new CountLookup(cr);

        switch (section) {
            case SMALL:
                FilterState.Params params = editState.getActiveDrag();
                String             bg     = null;
                // When a BIG drag is active but not valid, its target is passed as the background,
                // so the small item goes onto that big item; otherwise bg stays null.
                if (params.active && !params.valid && params.kind == FilterState.Kind.BIG) {
                    bg = params.target;
                }
                pr = PlacementRules.placeSmall(
                        this, room.item, catalog, l, id, bg);
                break;

            case BIG:
                pr = PlacementRules.placeBig(this, room.item, catalog, l, id);
                break;

            case RUG:
                pr = PlacementRules.placeRug(this, room.item, catalog, l, id);
                break;

            case HANG:
                pr = PlacementRules.placeHang(this, room.item, catalog, l, id);
                break;

            case FLOOR:
                pr = PlacementRules.placeSingle(
                        this, room.item, catalog, l, id);
                break;

            case WALL:
                // Wall decor — ask which side to pin to
                f.showPopup(anchor,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EditRoomActivity.this.placeWallDecor(id, PlacementRules.Side.LEFT);
                                EditRoomActivity.this.updateButtons(false);
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EditRoomActivity.this.placeWallDecor(id, PlacementRules.Side.BOTH);
                                EditRoomActivity.this.updateButtons(false);
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EditRoomActivity.this.placeWallDecor(id, PlacementRules.Side.RIGHT);
                                EditRoomActivity.this.updateButtons(false);
                            }
                        }
                );
                // Hides the buttons and clears the selection while the side popup is open; each
                // popup button places the decor and then recomputes the buttons.
                updateButtons(true);
                break;
        }

        if (!pr.success) return;

        refreshDecorViews();

        // Select the newly-placed item
        if (pr.value != null) {
            editState.setSelection(toSlotType(section), pr.value);
            updateButtons(false);
        }
    }

    /** Re-binds the board to the current room and selection. */
    @Override
    public void onLayoutChanged() {
        if (board != null) board.bind(room, catalog, boardSize, editState);
    }

    /** Updates the move/delete buttons for the current selection. */
    @Override
    public void onSelectionChanged() {
        updateButtons(false);
    }

    /**
     * Both save and move change the layout, so the board and the visible page's counts are
     * refreshed.
     */
    @Override
    public void onLayoutSaved() {
        refreshDecorViews();
    }

    @Override
    public void onItemMoved() {
        refreshDecorViews();
    }

    /**
     * Delegates to the editor so that any change still pending is applied.
     */
    @Override
    public void onSelectionCleared() {
        controller.applyPendingChange();
    }

    // Lifecycle

    @Override
    protected void onCreate(Bundle si) {
        super.onCreate(si);
        setContentView(R.layout.ac_create_room);

        // Load the decor catalog and the room
        try {

            List floorItems = LayoutParser.parseAssets(openAsset("config/config_decor_floor.json"));
            List wallItems = LayoutParser.parseAssets(openAsset("config/config_decor_wall.json"));
            List rugItems = LayoutParser.parseAssets(openAsset("config/config_decor_rug.json"));
            List bigItems = LayoutParser.parseAssets(openAsset("config/config_decor_big.json"));
            List smallItems = LayoutParser.parseAssets(openAsset("config/config_decor_small.json"));
            List hangItems = LayoutParser.parseAssets(openAsset("config/config_decor_hang.json"));

            // Each parsed list is added as one element, giving a list of six lists that
            // flattenLists then merges into a single catalog.
            List allItems = new java.util.ArrayList();
            allItems.add(floorItems);
            allItems.add(wallItems);
            allItems.add(rugItems);
            allItems.add(bigItems);
            allItems.add(smallItems);
            allItems.add(hangItems);

            List allItemsFlatten = LayoutParser.flattenLists(allItems);

            catalog = new AssetIndex(allItemsFlatten);

            SceneData scene = LayoutParser.parseRooms(openAsset("rooms.json"));
            // Only the first room of rooms.json is edited, but validation covers the whole scene.
            // An empty layer list throws here and lands in the catch.
            SceneData.SceneNode rc = scene.rooms.get(0);
            room = new ItemWrapper(rc);
            // Validation runs after room is assigned, so a failure here still ends in finish().
            RoomValidator.validateRoom(scene, catalog);
        } catch (Exception e) {
            finish();
            return;
        }

        boardSize = new IsometricProjector.TileMetrics(234, 135, 135, 0, 0);
        editState = new FilterState();
        // The activity is passed twice, as context and as the editor's callback, so editor events
        // come back through onLayoutChanged, onSelectionChanged and the other overrides.
        controller = new RoomEditor(this, room, catalog, editState, this);

        FrameLayout holder = findViewById(R.id.board_host);
        board = new DiagramView(this);
        board.bind(room, catalog, boardSize, editState);
        board.setViewCallbacks(this);
        holder.addView(board);
        // Posted so it runs after onCreate has returned and the board has been measured; it then
        // fixes the board's size to its measured dimensions, centers it at the top and resets the
        // zoom.
        holder.post(() -> {
            // first measure/layout
            FrameLayout.LayoutParams bp =
                    (FrameLayout.LayoutParams) board.getLayoutParams();
            bp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            bp.topMargin = 0;
            bp.width        = board.getMeasuredWidth();
            bp.height       = board.getMeasuredHeight();
            board.setLayoutParams(bp);

            board.resetZoom();

        });

        // Wire bottom-bar buttons
        moveButton = findViewById(R.id.btnMove);
        deleteButton = findViewById(R.id.btnDelete);

        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Despite the button's name, the handler rotates the selected item; the buttons
                // are then recomputed from whatever selection remains.
                EditRoomActivity.this.controller.rotateSelected();
                EditRoomActivity.this.updateButtons(false);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditRoomActivity.this.controller.removeSelected();
                EditRoomActivity.this.updateButtons(false);
            }
        });

        // Runs before the pager has an adapter, so popup dismissal finds no fragment; it only sets
        // the first visibility of both buttons.
        updateButtons(false);

        // Setup ViewModel + ViewPager2 + TabLayout
        viewModel = new ViewModelProvider(this).get(CountsViewModel.class);
        viewModel.load(this, observer);

        ViewPager2 pager = findViewById(R.id.pager);
        TabLayout tabs = findViewById(R.id.tabs);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams tlp = tabs.getLayoutParams();
        // Tab height scales with screen width, e.g. a 1080-pixel-wide screen gives 180-pixel tabs.
        tlp.height = screenWidth / 6;
        tabs.setLayoutParams(tlp);

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The selected tab's icon cell is fully opaque and the others are faded to 0.55,
                // so the active category stands out.
                View v = tab.getCustomView();
                if (v != null) v.setAlpha(1.0f);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View v = tab.getCustomView();
                if (v != null) v.setAlpha(0.55f);
            }
        });

        pager.setAdapter(new SectionPagerAdapter(this, room.item, catalog));
        // Swiping is disabled, so pages change only through the tabs.
        pager.setUserInputEnabled(false);

        // The icon for each tab is looked up by its position, so this order must match the order
        // of the pages built by SectionPagerAdapter.
        int[] res = {R.mipmap.small, R.mipmap.big, R.mipmap.hang, R.mipmap.rug, R.mipmap.wall, R.mipmap.floor};
        new TabLayoutMediator(tabs, pager, (tab, pos) -> {
            View cell = LayoutInflater.from(this).inflate(R.layout.w_category_tab, tabs, false);
            ((ImageView) cell.findViewById(R.id.tabIcon)).setImageResource(res[pos]);
            tab.setCustomView(cell);
        }).attach();


    }
}
