/*
 * Draws a scene of rugs, small items, big items and wall hangings on an isometric tile grid, and
 * lets the user select and drag them. bind stores the scene, asset index, TileMetrics and
 * FilterState, and creates a DragController whose listener calls back into invalidate, refresh and
 * DiagramCallbacks.onItemMoved. onMeasure fits the grid to the offered size through fitToSize,
 * which sets scale, the content size and the TileMetrics origin. onSizeChanged then rebuilds the
 * placed items when that origin has moved. onDraw paints the items built by TileBuilder, swaps in
 * a preview for the item being dragged and outlines the selection, while onTouchEvent maps touches
 * into content coordinates, updates the selection and forwards presses and moves to the
 * DragController.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import app.category.DragController;
import app.category.FilterState;
import asset.Asset;
import asset.AssetIndex;
import asset.Slot;
import room.ItemWrapper;
import room.SceneData;

import java.util.Collections;
import java.util.List;

/**
 * Main rendering surface for the decoration grid. Projects items onto a tile grid using
 * isometric math, draws them with TilePainter, and handles drag-and-drop via DragController.
 * Fits the content to the view dimensions and re-layouts on size changes.
 */
public final class DiagramView extends View {

    /**
     * Fired from touch handling: a press that changes the selection calls onSelectionCleared
     * before onSelectionChanged, and onSelectionChanged follows every press that misses the drag
     * preview. onItemMoved is relayed from the DragController's finish callback.
     */
    public interface DiagramCallbacks {
        void onSelectionChanged();
        void onSelectionCleared();
        void onItemMoved();
    }

    /**
     * Outlines the selected item's bounds; set up in initPaints. Because it is drawn inside the
     * scaled canvas, its fixed 3-unit width grows and shrinks with scale.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Translucent fill laid over a drag preview whose params are not valid.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private SceneData.SceneNode chart;   // 场景根节点
    private AssetIndex assets;
    private IsometricProjector.TileMetrics viewport; // 网格几何与原点（投影参数）
    private FilterState selection;
    private DiagramCallbacks callbacks;

    /**
     * Holds TileBuilder.PlacedItem values in paint order. The lookups cast each element.
     */
    private List items = Collections.EMPTY_LIST;

    /**
     * Size of the fitted content in screen pixels, padding included but border excluded. Only
     * fitToSize writes it, and onMeasure adds the border on both sides.
     */
    private int contentWidth = 0;
    private int contentHeight = 0;

    /**
     * A screen point equals the content point times scale plus this offset; onDraw applies the
     * transform and onTouchEvent inverts it. Only resetZoom changes the offsets, setting them back
     * to zero.
     */
    private float offsetX = 0f;
    private float offsetY = 0f;
    /**
     * Screen pixels per content unit; fitToSize sets it to 0 when nothing fits.
     */
    private double scale = 1.0;

    /**
     * strokeDp sizes the painter outline and the stroke allowance in fitToSize. marginDp sizes the
     * band thickness and the margin padding, and borderDp the empty border measured around the
     * content.
     */
    private float strokeDp = 1f;
    private float marginDp = 6f;
    private float borderDp = 16f;

    private TilePainter painter;
    private BitmapSource imageCache;
    /**
     * Created anew on each bind; receives content-space coordinates from onTouchEvent.
     */
    public DragController gestureHandler;

    // drag state
    private boolean dragging = false;
    /**
     * Raw screen position of the last press, used for the drag threshold. Unlike viewX and viewY
     * it is not divided by scale, so the threshold is in screen pixels at any zoom.
     */
    private float downX;
    private float downY;

    /**
     * Origin used by the last rebuild in onSizeChanged. Integer.MIN_VALUE together with
     * needsLayout makes the first size change after bind always rebuild.
     */
    private int lastLayoutX = Integer.MIN_VALUE;
    private int lastLayoutY = Integer.MIN_VALUE;
    private boolean needsLayout = true;

    /**
     * Paints, painter and bitmap cache are ready after construction; nothing is drawn until bind
     * supplies a scene.
     */
    public DiagramView(Context context) {
        super(context);
        initPaints(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases cached bitmaps when the view leaves its window.
        if (imageCache != null) {
            imageCache.clear();
        }
    }

    /**
     * bind must run before the view can draw, fit its content or handle drags: until then onDraw
     * returns early, onMeasure sizes only the border and refreshItems leaves the list empty. The
     * TileMetrics instance passed to DragController is the same object whose origin fitToSize
     * later overwrites.
     */
    public void bind(ItemWrapper wrapper, AssetIndex index, IsometricProjector.TileMetrics tileMetrics, FilterState filters) {
        this.chart = wrapper.item;
        this.assets = index;
        this.viewport = tileMetrics;
        this.selection = filters;

        // redraw only repaints the current items, settle rebuilds them through refresh, and finish
        // reports the move to the callbacks.
        this.gestureHandler = new DragController(getContext(), wrapper, index, selection, tileMetrics.tileWidth, tileMetrics.tileHeight, tileMetrics, new DragController.DragListener() {
            @Override
            public void redraw() { invalidate(); }

            @Override
            public void settle() { DiagramView.this.refresh(); }

            @Override
            public void finish() {
                if (callbacks != null) {
                    callbacks.onItemMoved();
                }
            }
        });

        // Builds the placed items at once so the view can draw before layout; onSizeChanged
        // rebuilds them if a later fit moves the origin.
        refreshItems();
        invalidate();
    }
    public void setViewCallbacks(DiagramCallbacks listener) { this.callbacks = listener; }

    /**
     * Fits the grid width to the view width and clears the pan. Example: depth 10 and tileWidth 64
     * give a base width of 640, so a 1280-pixel-wide view gets scale 2.0. Unlike fitToSize, the
     * result is not snapped by clampZoom and ignores border and padding.
     */
    public void resetZoom() {
        if (chart == null || viewport == null) return;
        float baseWidth = chart.depth * viewport.tileWidth;

        // Before the first layout getWidth() is 0 and the scale falls back to 1.
        scale = getWidth() > 0 ? getWidth() / baseWidth : 1f;
        offsetX = 0f;
        offsetY = 0f;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chart == null || assets == null || viewport == null) {
            return;
        }

        // Translate first, then scale, so everything drawn afterwards is in content coordinates
        // and the item screen points from TileBuilder need no further conversion.
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale((float) scale, (float) scale);

        // Widths are divided by scale so they keep a fixed size on screen. Example: strokeDp 1 at
        // density 2 and scale 0.5 gives an outline width of 4 content units, which the canvas
        // scale draws as 2 pixels.
        float dpi = getResources().getDisplayMetrics().density;
        painter.setOutlineWidth((float) (strokeDp * dpi / scale));
        painter.setEdgeWidth((float) (dpi / scale));
        painter.setBandThickness((float) (marginDp * dpi / scale));
        painter.setBitmapMargin((float) (1.0 / scale));

        FilterState.Params draft = selection != null ? selection.getActiveDrag() : null;

        for (int i = 0; i < items.size(); i++) {
            TileBuilder.PlacedItem item = (TileBuilder.PlacedItem) items.get(i);
            // The placed item with the draft's target is not drawn. The preview built from the live
            // filter params is drawn in its place. A disabled draft also gets the translucent red
            // fill over its bounds.
            if (draft != null && draft.active && draft.target != null && draft.target.equals(item.label)) {
                TileBuilder.PlacedItem placed = buildDraftItem(draft);
                if (placed != null) {
                    painter.draw(canvas, placed, imageCache);
                    if (!draft.valid) {
                        canvas.drawRect(getItemBounds(placed), fillPaint);
                    }
                }
            } else {
                painter.draw(canvas, item, imageCache);
            }
        }

        // A draft matching the selection supplies the outline bounds from its live params;
        // otherwise the last placed item with that label is used. Nothing is outlined when no
        // bounds are found.
        FilterState.Selection desired = selection != null ? selection.getSelection() : null;
        if (desired != null && desired.value != null && desired.kind != FilterState.Kind.NONE) {
            RectF rect = null;

            if (draft != null && draft.active && desired.value.equals(draft.target)) {
                TileBuilder.PlacedItem item = buildDraftItem(draft);
                if (item != null) {
                    rect = getItemBounds(item);
                }
            } else {
                TileBuilder.PlacedItem target = findPlacedItem(desired.value);
                if (target != null) {
                    rect = getItemBounds(target);
                }
            }

            if (rect != null) {
                canvas.drawRect(rect, strokePaint);
            }
        }

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // UNSPECIFIED -> use worst-case (large) sizes
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);

        // MAX_VALUE keeps an unconstrained axis from limiting the scale, so the fit is decided by
        // the other axis alone.
        int w = (widthMode == MeasureSpec.UNSPECIFIED) ? Integer.MAX_VALUE : originalWidth;
        int h = (heightMode == MeasureSpec.UNSPECIFIED) ? Integer.MAX_VALUE : originalHeight;
        // Before bind there is nothing to fit, and only the border is measured.
        if (chart != null && viewport != null) fitToSize(w, h);

        // contentWidth keeps its previous value when fitToSize stops with scale 0, so the measured
        // size then reflects the last successful fit. Example: content 600 px with borderDp 16 at
        // density 2 measures 600 + 64 = 664.
        int finalWidth = Math.round(contentWidth + dpToPx(borderDp) * 2f);
        int finalHeight = Math.round(contentHeight + dpToPx(borderDp) * 2f);
        setMeasuredDimension(finalWidth, finalHeight);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (chart == null || assets == null || viewport == null) return;

        // TileBuilder bakes the TileMetrics origin into each item's screen point, so the items are
        // rebuilt when fitToSize has moved the origin, and once more after the first size change
        // through needsLayout. A size change that leaves the origin alone keeps the current items.
        if (viewport.originX != lastLayoutX ||
                viewport.originY != lastLayoutY ||
                needsLayout) {
            lastLayoutX = viewport.originX;
            lastLayoutY = viewport.originY;
            needsLayout = false;
            refresh();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a FilterState there is nothing to select, so the event goes to the default View
        // handling.
        if (selection == null) return super.onTouchEvent(event);

        // Inverts the onDraw transform to get content coordinates. Example: a touch at x 120 with
        // offsetX 20 and scale 2 maps to 50.
        float viewX = (float) ((event.getX() - offsetX) / scale);
        float viewY = (float) ((event.getY() - offsetY) / scale);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();

                FilterState.Selection current = selection.getSelection();
                // Label that was selected before this press.
                String selectedTitle = current.value;

                // A press on the drag preview keeps the current selection and skips hit testing,
                // because the preview may sit away from the placed item that hitTest would find.
                boolean draftTap = isDraftHit(viewX, viewY);
                if (!draftTap) {
                    TileBuilder.PlacedItem hit = hitTest(viewX, viewY);

                    TileBuilder.PlacedItem candidate = null;
                    boolean matches = false;
                    // matches is true when the press hits the item that is already selected, or
                    // hits nothing while nothing is selected. In both cases the selection is not
                    // replaced and onSelectionCleared is not fired.
                    if (hit != null) {
                        candidate = hit;
                        matches = candidate.label.equals(selectedTitle);
                    } else if (selectedTitle == null) {
                        matches = true;
                    }

                    if (!matches && callbacks != null) {
                        callbacks.onSelectionCleared();
                    }
                    // A hit on another item selects it with its mapped kind; a press on empty
                    // space clears the selection.
                    if (candidate != null) {
                        if (!matches) {
                            selection.setSelection(toSelectionKind(candidate.kind), candidate.label);
                        }
                    } else {
                        selection.clearSelection();
                    }

                    if (callbacks != null) {
                        callbacks.onSelectionChanged();
                    }
                }

                // A drag can only begin when something is selected after the press. dragging is
                // reset here so the threshold is measured from this press.
                if (selection.getSelection().value != null) {
                    gestureHandler.onPress(viewX, viewY, draftTap);
                    dragging = false;
                }

                // Returning true claims the gesture, so the move and up events that follow come to
                // this view.
                invalidate();
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                FilterState.Selection current = selection.getSelection();
                // Moves are ignored while nothing is selected.
                if (current.value == null) {
                    return true;
                }

                float dx = Math.abs(event.getX() - downX);
                float dy = Math.abs(event.getY() - downY);

                // Once either axis moves more than 8 screen pixels from the press, dragging stays
                // on until up or cancel, and every later move is forwarded.
                if (!dragging && (dx > 8f || dy > 8f)) {
                    dragging = true;
                }
                if (dragging) {
                    gestureHandler.onMove(viewX, viewY);
                }
                return true;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A press released before the threshold was crossed counts as a tap, and onRelease
                // is not called.
                if (dragging) {
                    gestureHandler.onRelease();
                }
                dragging = false;

                return true;
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Kinds without a case map to NONE, which onDraw treats as no selection.
     */
    private FilterState.Kind toSelectionKind(TileBuilder.PlacedKind type) {
        switch (type) {
            case RUG: return FilterState.Kind.RUG;
            case SMALL: return FilterState.Kind.SMALL;
            case BIG: return FilterState.Kind.BIG;
            case HANG: return FilterState.Kind.HANG;
            default: return FilterState.Kind.NONE;
        }
    }

    /**
     * Inverse of toSelectionKind; NONE and any other kind give null.
     */
    private TileBuilder.PlacedKind toPlacedKind(FilterState.Kind kind) {
        switch (kind) {
            case RUG: return TileBuilder.PlacedKind.RUG;
            case SMALL: return TileBuilder.PlacedKind.SMALL;
            case BIG: return TileBuilder.PlacedKind.BIG;
            case HANG: return TileBuilder.PlacedKind.HANG;
            default: return null;
        }
    }

    /**
     * Snaps the scale down to the largest value at which the scaled tile width is a whole pixel
     * count, does the same for the tile height, and returns the smaller of the two, never below 0.
     * Example: value 0.37 with tiles 64 by 32: 64 × 0.37 = 23.68 floors to 23, giving 0.359375; 32
     * × 0.37 = 11.84 floors to 11, giving 0.34375, which is returned.
     */
    private static float clampZoom(float value, int w, int h) {
        float diamondW = (float) Math.floor(w * value) / w;
        float diamondH = (float) Math.floor(h * value) / h;

        return Math.max(0f, Math.min(diamondW, diamondH));
    }

    /**
     * Used by the drag listener's settle and by onSizeChanged after the origin moves.
     */
    public void refresh() {
        refreshItems();
        invalidate();
    }

    private float dpToPx(float dp) { return dp * getResources().getDisplayMetrics().density; }
    /**
     * True when the content point lies inside the bounds of the preview built from the active
     * drag; false when there is no active drag, no target or no preview.
     */
    private boolean isDraftHit(double x, double y){ FilterState.Params draft = selection.getActiveDrag(); if (draft == null || !draft.active || draft.target == null) return false; TileBuilder.PlacedItem item = buildDraftItem(draft); if (item == null) return false; RectF rect = getItemBounds(item); return rect != null && rect.contains((float) x, (float) y);}
    /**
     * Box width in content units from the asset size in cells, with missing sizes counting as 0.
     * Each cell adds half a tile width: rugs use the rotated footprint, small and big items add
     * width and length, and hangings use width alone. Example: a small item 2 by 1 with tileWidth
     * 64 gives (2 + 1) × 32 = 96.
     */
    private float getItemWidth(TileBuilder.PlacedItem item) {Asset asset = assets.getAsset(item.id);int tileWidth = viewport.tileWidth;int tileHeight = viewport.tileHeight;int width = asset.size != null && asset.size.width != null ? asset.size.width : 0;int length = asset.size != null && asset.size.height != null ? asset.size.height : 0;float widthPixels = 0;switch (item.kind) {case RUG:double alignedWidth = PlacementMath.footprintY(width, length, item.rotation);double alignedLength = PlacementMath.footprintX(width, length, item.rotation);widthPixels = (float) ((alignedWidth + alignedLength) * (tileWidth / 2.0));break;case SMALL:case BIG:widthPixels = (float) ((width + length) * (tileWidth / 2.0));break;case HANG:widthPixels = (float) (width * (tileWidth / 2.0));break;}return widthPixels;}
    /**
     * Height counterpart of getItemWidth: each footprint cell adds half a tile height, and for
     * small, big and hanging items each cell of depth adds a full tile height. Example: a small
     * item 2 by 1 with depth 1 and tileHeight 32 gives 3 × 16 + 32 = 80.
     */
    private float getItemHeight(TileBuilder.PlacedItem item) {Asset asset = assets.getAsset(item.id);int tileWidth = viewport.tileWidth;int tileHeight = viewport.tileHeight;int width = asset.size != null && asset.size.width != null ? asset.size.width : 0;int length = asset.size != null && asset.size.height != null ? asset.size.height : 0;int thickness = asset.size != null && asset.size.depth != null ? asset.size.depth : 0;float heightPixels = 0;switch (item.kind) {case RUG:double alignedWidth = PlacementMath.footprintY(width, length, item.rotation);double alignedLength = PlacementMath.footprintX(width, length, item.rotation);heightPixels = (float) ((alignedWidth + alignedLength) * (tileHeight / 2.0));break;case SMALL:case BIG:heightPixels = (float) ((width + length) * (tileHeight / 2.0) + thickness * tileHeight);break;case HANG:heightPixels = (float) (thickness * tileHeight + width * (tileHeight / 2.0));break;}return heightPixels;}
    /**
     * Fits in two passes. The first pass fits the raw grid (depth tiles wide; depth tiles high
     * plus 4 × heightScale) into the size minus the border. Stroke and margin padding are fixed in
     * screen pixels, so their size in content units depends on that first scale, and the second
     * pass refits the grid grown by this padding on each side. Both results go through clampZoom,
     * and a 0 result sets scale to 0 and returns early, leaving the content size and origin
     * unchanged. The origin then moves right by border, half the grid width and padding, and down
     * by border, 4 × heightScale and padding.
     */
    private void fitToSize(int widthPx, int heightPx) {float contentW = chart.depth * viewport.tileWidth;float contentH = (float) (chart.depth * viewport.tileHeight + 4.0 * viewport.heightScale);float paddingPx = dpToPx(borderDp) * 2f;float availableW = Math.max(0f, widthPx - paddingPx);float availableH = Math.max(0f, heightPx - paddingPx);float sX0 = contentW > 0 ? availableW / contentW : 1f;float sY0 = contentH > 0 ? availableH / contentH : 1f;float desiredScale = Math.min(sX0, sY0);double scaleAligned = clampZoom(desiredScale, viewport.tileWidth, viewport.tileHeight);if (scaleAligned <= 0f) {scale = 0;return;}float strokePx = dpToPx(strokeDp);float marginPx = dpToPx(marginDp);float epsilonX = strokePx / (float) scaleAligned;float band = marginPx / (float) scaleAligned;float pad = epsilonX + band;float contentWExpanded = contentW + 2f * pad;float contentHExpanded = contentH + 2f * pad;float fitWidth = contentWExpanded > 0 ? availableW / contentWExpanded : 1f;float fitHeight = contentHExpanded > 0 ? availableH / contentHExpanded : 1f;float scaleExpanded = Math.min(fitWidth, fitHeight);double scaleFinal = clampZoom(scaleExpanded, viewport.tileWidth, viewport.tileHeight);if (scaleFinal <= 0f) {scale = 0;return;}scale = scaleFinal;contentWidth = Math.round(contentWExpanded * (float) scaleFinal);contentHeight = Math.round(contentHExpanded * (float) scaleFinal);viewport.originY = Math.round((dpToPx(borderDp) / (float) scale) - ((float) (-4.0 * viewport.heightScale) - pad));viewport.originX = Math.round((dpToPx(borderDp) / (float) scale) - ((-(chart.depth * viewport.tileWidth)) * 0.5f - pad));}
    /**
     * Axis-aligned box used for hit testing, the selection outline and the invalid-draft fill.
     * Rugs, hangings and other kinds get a getItemWidth by getItemHeight box centred on the screen
     * point. For small and big items the box is centred tileWidth/4 per length cell to the right
     * of the screen point, and tileHeight/4 per length cell plus half a tile height per depth cell
     * above it. Example: span 2 by 1, depth 1, tiles 64 by 32 give a centre at (x + 16, y − 24)
     * and a half size of 48 by 40.
     */
    private RectF getItemBounds(TileBuilder.PlacedItem item) {Asset asset = assets.getAsset(item.id);float width = getItemWidth(item);float height = getItemHeight(item);width *= 0.5f;height *= 0.5f;int tileWidth = viewport.tileWidth;int tileHeight = viewport.tileHeight;int thicknessCells = asset.size != null && asset.size.depth != null ? asset.size.depth : 0;int sizeW = asset.size != null && asset.size.width != null ? asset.size.width : 0;int sizeL = asset.size != null && asset.size.height != null ? asset.size.height : 0;switch (item.kind) {case RUG:return new RectF(item.screenX - width, item.screenY - height, item.screenX + width, item.screenY + height);case SMALL:case BIG:int spanW = LayoutUtils.footprintX(sizeW, sizeL, item.orientation);int spanL = LayoutUtils.footprintY(sizeW, sizeL, item.orientation);double screenSX = (spanW + spanL) * (tileWidth / 2.0);double screenSY = (spanW + spanL) * (tileHeight / 2.0) + thicknessCells * tileHeight;double halfWidth = tileWidth / 4.0 * (double) spanL;double halfHeight = (double) tileHeight / 4.0 * (double) spanL;float centerX = (float) item.screenX + (float) halfWidth;float centerY = (float) item.screenY + (float) (-halfHeight - (double) thicknessCells * ((double) tileHeight / 2.0));screenSX *= 0.5;screenSY *= 0.5;return new RectF(centerX - (float) screenSX, centerY - (float) screenSY, centerX + (float) screenSX, centerY + (float) screenSY);default:return new RectF(item.screenX - width, item.screenY - height, item.screenX + width, item.screenY + height);}
    }

    /**
     * Rebuilds the items in paint order from the scene, the assets, the current TileMetrics origin
     * and the active drag.
     */
    private void refreshItems() { if (chart == null || assets == null || viewport == null) { this.items = Collections.EMPTY_LIST; return; } this.items = TileBuilder.buildTiles(chart, assets, viewport, selection.getActiveDrag()); }
    
    /**
     * Returns the id of the first group entry with that name: assetId for small items and type for
     * the other kinds, or -1 when no group, list or name matches.
     */
    private int lookupAssetId(FilterState.Kind type, String title) { if (chart.groups == null) return -1; switch (type) { case RUG: if (chart.groups.rugs != null) { for (int i = 0; i < chart.groups.rugs.size(); i++) { if (title.equals(chart.groups.rugs.get(i).name)) { return chart.groups.rugs.get(i).type; } } } break; case HANG: if (chart.groups.hangs != null) { for (int i = 0; i < chart.groups.hangs.size(); i++) { if (title.equals(chart.groups.hangs.get(i).name)) { return chart.groups.hangs.get(i).type; } } } break; case SMALL: if (chart.groups.smalls != null) { for (int i = 0; i < chart.groups.smalls.size(); i++) { if (title.equals(chart.groups.smalls.get(i).name)) { return chart.groups.smalls.get(i).assetId; } } } break; case BIG: if (chart.groups.bigs != null) { for (int i = 0; i < chart.groups.bigs.size(); i++) { if (title.equals(chart.groups.bigs.get(i).name)) { return chart.groups.bigs.get(i).type; } } } break; } return -1; }
    /**
     * Returns the stored rotation of the first entry with that name: pointCount for rugs, rot for
     * small items and shapeType for big items. It returns 0 for hangings and whenever nothing
     * matches.
     */
    private int lookupRotation(FilterState.Kind type, String title) { if (chart.groups == null) return 0; switch (type) { case RUG: if (chart.groups.rugs != null) { for (int i = 0; i < chart.groups.rugs.size(); i++) { if (title.equals(chart.groups.rugs.get(i).name)) { return chart.groups.rugs.get(i).pointCount; } } } break; case HANG: if (chart.groups.hangs != null) { for (int i = 0; i < chart.groups.hangs.size(); i++) { if (title.equals(chart.groups.hangs.get(i).name)) { return 0; } } } break; case SMALL: if (chart.groups.smalls != null) { for (int i = 0; i < chart.groups.smalls.size(); i++) { if (title.equals(chart.groups.smalls.get(i).name)) { return chart.groups.smalls.get(i).rot; } } } break; case BIG: if (chart.groups.bigs != null) { for (int i = 0; i < chart.groups.bigs.size(); i++) { if (title.equals(chart.groups.bigs.get(i).name)) { return chart.groups.bigs.get(i).shapeType; } } } break; } return 0; }
    
    /**
     * Returns the first small-item entry with that name, or null.
     */
    private SceneData.ImageLayer findSmallSymbol(String title) { SceneData.SceneGroups groups = chart.groups; if (groups != null && groups.smalls != null) { for (int i = 0; i < chart.groups.smalls.size(); i++) { if (title.equals(chart.groups.smalls.get(i).name)) { return chart.groups.smalls.get(i); } } } return null; }
    /**
     * Returns the first big-item entry with that name, or null.
     */
    private SceneData.ShapeLayer findBigSymbol(String title) { SceneData.SceneGroups groups = chart.groups; if (groups != null && groups.bigs != null) { for (int i = 0; i < chart.groups.bigs.size(); i++) { if (title.equals(chart.groups.bigs.get(i).name)) { return  chart.groups.bigs.get(i); } } } return null; }
    /**
     * Searches from the end so that the last-painted item with that label, the topmost one, is
     * returned.
     */
    private TileBuilder.PlacedItem findPlacedItem(String title) { if (items == null) return null; for (int i = items.size() - 1; i >= 0; i--) { TileBuilder.PlacedItem item = (TileBuilder.PlacedItem) items.get(i); if (title.equals(item.label)) { return item; } } return null; }
    /**
     * Walks the items from last to first so that the item painted on top wins where boxes overlap;
     * x and y must already be in content coordinates.
     */
    private TileBuilder.PlacedItem hitTest(float x, float y) { for (int i = items.size() - 1; i >= 0; i--) { TileBuilder.PlacedItem item = (TileBuilder.PlacedItem) items.get(i); RectF bounds = getItemBounds(item); if (bounds != null && bounds.contains(x, y)) { return item; } } return null; }
    /**
     * Returns the first rug entry with that name, or null.
     */
    private SceneData.PathLayer findRugSymbol(String title) { SceneData.SceneGroups groups = chart.groups; if (groups != null && groups.rugs != null) { for (int i = 0; i < chart.groups.rugs.size(); i++) { if (title.equals(chart.groups.rugs.get(i).name)) { return chart.groups.rugs.get(i); } } } return null; }

    /**
     * Builds a PlacedItem from the live drag params rather than the scene. Common fields come from
     * lookups by the draft's target name; each kind then sets its screen point, and small and big
     * items also recompute orientation, variant, rotation and drawable. Kinds without a case
     * return null.
     */
    private TileBuilder.PlacedItem buildDraftItem(FilterState.Params draft) {
        TileBuilder.PlacedItem placed = new TileBuilder.PlacedItem();
        placed.kind = toPlacedKind(draft.kind);
        placed.label = draft.target;
        placed.id = lookupAssetId(draft.kind, placed.label);

        Asset asset = assets.getAsset(placed.id);
        placed.rotation = lookupRotation(draft.kind, draft.target);
        placed.posX = viewport.tileWidth;
        placed.posY = viewport.tileHeight;
        placed.size = asset.size;
        // Small and big items get a drawable chosen by rotation, the other kinds one chosen by
        // asset id; the small and big cases below replace it anyway.
        if (placed.kind != TileBuilder.PlacedKind.SMALL && placed.kind != TileBuilder.PlacedKind.BIG) {
            placed.drawable = assets.getDrawable(placed.id);
        } else {
            placed.drawable = assets.getDrawableFor(placed.rotation, asset);
        }

        switch(draft.kind) {
            case RUG: {
                SceneData.Layer shape = findRugSymbol(draft.target);
                Asset itemAsset = assets.getAsset(shape.type);

                // Footprint spans of the rotated rug, turned with the draft cell position into a
                // centre by PlacementMath.toCenter and projected at height 0.
                int spanX = PlacementMath.footprintY(itemAsset.size.width, itemAsset.size.height, draft.rugRot);
                int spanY = PlacementMath.footprintX(itemAsset.size.width, itemAsset.size.height, draft.rugRot);

                double x = PlacementMath.toCenter(draft.rugX, spanX);
                double y = PlacementMath.toCenter(draft.rugY, spanY);

                IsometricProjector.ScreenPoint screen = IsometricProjector.projectIsometric(x, y, 0.0, viewport);
                placed.screenX = screen.screenX;
                placed.screenY = screen.screenY;

                return placed;
            }
            case SMALL: {
                if (draft.snapped) {
                    // A snapped small draft is attached to a named slot on a big anchor. Its world
                    // position comes from that slot plus the draft pose, not from
                    // pose.posZ.
                    SceneData.ShapeLayer anchor = findBigSymbol(draft.anchor.blockId);
                    // The anchor is looked up among the big items by draft.anchor.blockId, and the
                    // slot by name in the anchor's asset.
                    Asset anchorAsset = assets.getAsset(anchor.type);

                    Slot slot = LayoutUtils.findElementByName(anchorAsset, draft.anchor.slotName);

                    SceneData.ImageLayer item = findSmallSymbol(draft.target);
                    Asset itemAsset = assets.getAsset(item.assetId);

                    FilterState.Params.Measures pose = draft.pose;
                    // ConnectorLayout.routeAnchor turns the anchor, its asset, the slot and the
                    // pose's X and Y into a world point that includes height.
                    ConnectorLayout.Point3 world = ConnectorLayout.routeAnchor(anchor, anchorAsset, slot, pose.posX, pose.posY);
                    IsometricProjector.ScreenPoint screen = IsometricProjector.projectIsometric(world.posX, world.posY, world.posZ, viewport);

                    placed.screenX = screen.screenX;
                    placed.screenY = screen.screenY;
                    // The item's own quarter turn sets orientation. The drawn rotation is quarter
                    // XOR the anchor's low two bits, because & binds tighter than ^, kept to two
                    // bits. Example: rot 1 on an anchor with shapeType 3 gives 1 ^ 3 = 2; with a
                    // null asset label only the low bit is kept, giving 0.
                    int quarter = item.rot;
                    placed.orientation = quarter & 3;
                    int adjustedQuarter =  quarter ^ anchor.shapeType & 3;
                    int rotation = adjustedQuarter & 3;

                    if (itemAsset.label == null) {
                        rotation = adjustedQuarter & 1;
                    }

                    placed.variant = rotation;
                    placed.rotation = rotation;
                    placed.drawable = assets.getDrawableFor(rotation, itemAsset);

                    return placed;
                } else {
                    // An unsnapped small draft projects its pose directly, height included, and
                    // takes its two-bit rotation from the stored rot.
                    FilterState.Params.Measures pose = draft.pose;
                    IsometricProjector.ScreenPoint screen = IsometricProjector.projectIsometric(pose.posX, pose.posY, pose.posZ, viewport);
                    placed.screenX = screen.screenX;
                    placed.screenY = screen.screenY;

                    SceneData.ImageLayer item = findSmallSymbol(draft.target);
                    Asset itemAsset = assets.getAsset(item.assetId);

                    int quarter = item.rot;
                    placed.orientation = quarter & 3;
                    placed.variant = quarter & 3;
                    placed.rotation = quarter & 3;

                    placed.drawable = assets.getDrawableFor(placed.variant, itemAsset);

                    return placed;
                }
            }
            case HANG: {
                IsometricProjector.ScreenPoint screen;
                // "left" projects along the Y wall. Any other side projects along X, and only
                // "right" is mirrored.
                if ("left".equals(draft.hangSide)) {
                    screen = IsometricProjector.projectYAt(draft.hangOffsetX, draft.hangOffsetY, viewport);
                } else {
                    screen = IsometricProjector.projectXAt(draft.hangOffsetX, draft.hangOffsetY, viewport);
                }

                placed.screenX = screen.screenX;
                placed.screenY = screen.screenY;

                placed.mirrored = "right".equals(draft.hangSide);

                return placed;
            }
            case BIG: {
                // A big draft is projected at the draft's bigX, bigY and bigZ, and the low two
                // bits of its stored shapeType set its rotation; for example, shapeType 6 gives 2.
                IsometricProjector.ScreenPoint p = IsometricProjector.projectIsometric(draft.bigX, draft.bigY, draft.bigZ, viewport);
                placed.screenX = p.screenX;
                placed.screenY = p.screenY;

                SceneData.ShapeLayer item = findBigSymbol(draft.target);
                Asset itemAsset = assets.getAsset(item.type);

                int quarter = item.shapeType;
                placed.orientation = quarter & 3;
                placed.variant = quarter & 3;
                placed.rotation = quarter & 3;

                placed.drawable = assets.getDrawableFor(placed.variant, itemAsset);

                return placed;
            }
            default: return null;
        }
    }

    /**
     * Called once from the constructor to build the painter and bitmap cache that onDraw uses.
     * setWillNotDraw(false) keeps Android from skipping onDraw, and setClickable(true) lets the
     * view receive full touch sequences.
     */
    private void initPaints(Context context) {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3f);
        strokePaint.setColor(Color.GREEN);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x80FF0000);

        painter = new TilePainter();

        imageCache = new ResourceBitmapSource(context, 8 * 1024);

        this.setClickable(true);
        this.setWillNotDraw(false);
    }
}
