/*
 * Draws a hexagon-shaped board of flat-topped hexagonal cells and lets the user exchange cell
 * colours, either by tapping two cells or by dragging one cell onto another. Setters such as setN
 * and setSmallHexDiameter only mark the layout dirty. ensureLayout then rebuilds the Hex list, the
 * board bounds, the union hit region and the combined outline the next time a method that calls it
 * runs, such as onDraw, onMeasure or onTouchEvent. onTouchEvent turns gestures into selection,
 * drag, return and swap state. ValueAnimator callbacks advance that state, and onDraw paints it
 * with the board centred in the view. Cells keep their place in the list; a finished swap
 * exchanges only their colours and then tells the OnHexMoveListener.
 */
package app.puzzle.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;

import compat.DrawableLoader;

import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds all board state in fields shared by the touch handler, the animator callbacks and onDraw,
 * all running on the view's thread.
 */
public class HexView extends View {
    /**
     * Where the toIndex cell ends up in a swap, which is the centre of the fromIndex cell; onDraw
     * interpolates to it from startX2/startY2 by swapProgress.
     */
    private float endX2;
    private float endY2;
    /**
     * Drives swapProgress from 0 to 1 over swapDuration; its end listener exchanges the two
     * colours.
     */
    private ValueAnimator swapAnimator;
    private Paint highlightPaint;
    /**
     * Last pointer position of a drag, in board coordinates; each ACTION_MOVE adds the step from
     * here to dragOffset and then moves this point forward.
     */
    private float dragStartX;
    private float dragStartY;
    /**
     * Total displacement of the dragged cell since startDrag, copied into the Hex's dragX/dragY
     * for onDraw.
     */
    private float dragOffsetX;
    private float dragOffsetY;
    /**
     * Start and end of the slide-home animation in board coordinates: the drop point and the
     * cell's own centre.
     */
    private float returnFromX;
    private float returnFromY;
    private float returnToX;
    private float returnToY;
    private ValueAnimator returnAnimator;

    private Paint fillPaint;
    /**
     * True from swapHexes until the swap animator ends; while set, new swaps, presses and moves
     * are ignored, and animateBack refuses to start.
     */
    private boolean swapping;
    private int swapFrom;
    private int swapTo;
    private float swapProgress;
    /**
     * Read when an animator is created, so a new value affects only later swaps.
     */
    private long swapDuration;
    /**
     * Cell under the finger while dragging, with draggedIndex its position in hexes; both are
     * -1/null when no drag runs.
     */
    private Hex draggedHex;
    private int draggedIndex;
    private boolean dragEnabled;
    private boolean returning;
    private int returningIndex;
    /**
     * Interpolated fraction 0..1 of the return slide; onDraw lerps between returnFrom and returnTo
     * with it.
     */
    private float returnProgress;
    private long returnDuration;
    /**
     * Factor applied to fixedIconAlpha when drawing fixed-cell markers; pulseFixed animates it
     * down to 0.
     */
    private float pulseAlpha;
    private ValueAnimator pulseAnimator;
    /**
     * Set to fromIndex by swapHexes; onDraw uses it to choose which of the two swapping cells is
     * painted on top.
     */
    private int swapOrigin;
    private boolean disabled;
    /**
     * Number of rings including the centre cell; a board of n rings has 3n(n-1)+1 cells, 37 for
     * the default 4.
     */
    private int ringCount;
    /**
     * Corner-to-corner width of one cell in pixels; ensureLayout uses half of it as the corner
     * radius.
     */
    private float smallHexDiameter;
    private float strokeWidth;
    /**
     * ensureLayout clears and refills this same list on each relayout, so a caller holding it sees
     * the cells replaced.
     */
    public final List<Hex> hexes;
    /**
     * Union of all cell boxes in board coordinates, where the centre cell sits at the origin, so
     * left and top are negative.
     */
    private final RectF bounds;
    /**
     * Set by size setters; ensureLayout rebuilds only while it is true and clears it first.
     */
    private boolean layoutDirty;
    /**
     * Union of the cells' hit regions; null before the first layout, which isOutside treats as
     * outside.
     */
    private Region hitRegion;
    private Path outlinePath;
    /**
     * Private copy of the array given to setColors, or null. When null, each Hex's own color field
     * is the source of truth; colorOf and setColorAt make the same choice.
     */
    private int[] colors;
    private int defaultColor;
    /**
     * Copy of the flags given to setIsFixed, indexed like hexes; fixed cells can be neither
     * selected nor dragged nor swapped.
     */
    private boolean[] fixedFlags;
    private Drawable fixedIcon;
    private int fixedIconSize;
    /**
     * Base alpha 0..255 of the fixed-cell marker, scaled by pulseAlpha in onDraw.
     */
    private int fixedIconAlpha;

    /**
     * Cell chosen by a first tap, or -1; a second tap on another free cell swaps with it.
     */
    private int selectedIndex;
    private Drawable selectedIcon;
    private int selectedIconSize;

    private float downX;
    private float downY;
    private long downTime;
    private int touchSlop;
    /**
     * Cell under the finger at ACTION_DOWN, or -1; ACTION_MOVE turns it into a drag once the
     * finger passes the touch slop.
     */
    private int pressedIndex;
    private boolean dragging;
    private int highlightIndex;
    private float highlightAlpha;
    private ValueAnimator highlightAnimator;
    /**
     * Stroke width of the highlight outline in pixels, set in init from the display density.
     */
    private float highlightStrokeWidth;

    /**
     * Shared by every cell; onDraw recolours both paints before each cell it draws.
     */
    private Paint cellFillPaint;
    private Paint cellStrokePaint;
    /**
     * Start points of the two swapping cells. For a drag, the fromIndex cell starts at its drop
     * point; for a tap, both cells start at their centres.
     */
    private float startX1;
    private float startY1;
    private float startX2;
    private float startY2;
    private float endX1;
    private float endY1;

    /**
     * Told when a swap starts and again after its colours have been exchanged.
     */
    private OnHexMoveListener moveListener;

    /**
     * Fields get their defaults before init runs, because init reads defaultColor and strokeWidth
     * for the cell paints.
     */
    public HexView(Context context) {
        super(context);
        this.moveListener = null;
        this.swapping = false;
        this.swapFrom = -1;
        this.swapTo = -1;
        this.swapProgress = 0.0F;
        this.swapDuration = 300L;
        this.draggedHex = null;
        this.draggedIndex = -1;
        this.dragEnabled = true;
        this.returning = false;
        this.returningIndex = -1;
        this.returnProgress = 0.0F;
        this.returnDuration = 180L;
        this.pulseAlpha = 1.0F;
        this.pulseAnimator = null;
        this.swapOrigin = -1;
        this.disabled = false;
        this.ringCount = 4;
        this.smallHexDiameter = 48.0F;
        this.strokeWidth = 1.0F;
        this.hexes = new ArrayList<>();
        this.bounds = new RectF();
        this.layoutDirty = true;
        this.hitRegion = null;
        this.outlinePath = null;
        this.colors = null;
        this.defaultColor = -14540254;
        this.fixedFlags = null;
        this.fixedIcon = null;
        this.fixedIconSize = 0;
        this.fixedIconAlpha = 115;

        this.selectedIndex = -1;
        this.selectedIcon = null;
        this.selectedIconSize = 0;

        this.downX = 0.0F;
        this.downY = 0.0F;
        this.downTime = 0L;
        this.touchSlop = 0;
        this.pressedIndex = -1;
        this.dragging = false;
        this.highlightIndex = -1;
        this.highlightAlpha = 0.0F;
        this.highlightAnimator = null;
        this.highlightStrokeWidth = 0.0F;
        this.init();
    }

    /**
     * Slides cell index from (fromX, fromY) back to (toX, toY) in board coordinates. The call is
     * ignored while another return or a swap is running, or when index is out of range. Otherwise
     * onDraw draws the cell at the interpolated point until the end listener clears returning.
     */
    private void animateBack(int index, float fromX, float fromY, float toX, float toY) {
        if (!this.returning && !this.swapping && index >= 0 && index < this.hexes.size()) {
            // Keeps ancestors from intercepting the touch stream while a cell is in motion.
            this.getParent().requestDisallowInterceptTouchEvent(true);
            this.returningIndex = index;
            this.returnFromX = fromX;
            this.returnFromY = fromY;
            this.returnToX = toX;
            this.returnToY = toY;
            this.returnProgress = 0.0F;
            this.returning = true;
            // A new return is accepted only when returning is false, so any earlier animator has
            // already reached its end listener.
            if (this.returnAnimator != null) {
                this.returnAnimator.cancel();
            }

            this.returnAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
            this.returnAnimator.setDuration(this.returnDuration);
            this.returnAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            this.returnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    HexView.this.returnProgress = (Float)animation.getAnimatedValue();
                    HexView.this.invalidate();
                }
            });
            this.returnAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    HexView.this.returning = false;
                    HexView.this.returningIndex = -1;
                    HexView.this.returnProgress = 0.0F;
                    HexView.this.invalidate();
                }
            });
            this.returnAnimator.start();
        }
    }

    /**
     * Animates two cells crossing to each other's centres, starting from the given points, and
     * exchanges their colours at the end. The call is ignored if a swap is already running, the
     * indices are equal, or either index is out of range.
     */
    private void swapHexes(final int fromIndex, final int toIndex, float startX1, float startY1, float startX2, float startY2) {
        if (!this.swapping && fromIndex >= 0 && toIndex >= 0 && fromIndex != toIndex && fromIndex < this.hexes.size() && toIndex < this.hexes.size()) {
            this.getParent().requestDisallowInterceptTouchEvent(true);
            HexView.Hex hexA = this.hexes.get(fromIndex);
            HexView.Hex hexB = this.hexes.get(toIndex);
            this.startX1 = startX1;
            this.startY1 = startY1;
            this.startX2 = startX2;
            this.startY2 = startY2;
            // The fromIndex cell travels to hexB's centre and the toIndex cell to hexA's, so
            // halfway through they meet near the midpoint.
            this.endX1 = hexB.centerX;
            this.endY1 = hexB.centerY;
            this.endX2 = hexA.centerX;
            this.endY2 = hexA.centerY;
            this.swapFrom = fromIndex;
            this.swapTo = toIndex;
            this.swapOrigin = fromIndex;
            this.swapProgress = 0.0F;
            this.swapping = true;
            if (this.swapAnimator != null) {
                this.swapAnimator.cancel();
            }

            this.swapAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
            this.swapAnimator.setDuration(this.swapDuration);
            this.swapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    HexView.this.swapProgress = (Float)animation.getAnimatedValue();
                    HexView.this.invalidate();
                }
            });
            this.swapAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    int colorA = HexView.this.colorOf(fromIndex);
                    int colorB = HexView.this.colorOf(toIndex);
                    HexView.this.setColorAt(fromIndex, colorB);
                    HexView.this.setColorAt(toIndex, colorA);
                    HexView.this.swapping = false;
                    HexView.this.swapFrom = HexView.this.swapTo = -1;
                    HexView.this.swapOrigin = -1;
                    HexView.this.swapProgress = 0.0F;
                    HexView.this.invalidate();
                    if (HexView.this.moveListener != null) {
                        HexView.this.moveListener.onSwap(fromIndex, toIndex);
                    }

                }
            });
            // Sent before the animation starts, while both cells still show their old colours.
            if (this.moveListener != null) {
                this.moveListener.onSwapStart(fromIndex, toIndex);
            }

            this.swapAnimator.start();
            this.selectedIndex = -1;
        }
    }

    /**
     * Returns the index of the last cell whose integer hit region contains (x, y) in board
     * coordinates, or -1. Scanning from the end means a pixel held by two regions resolves to the
     * later cell.
     */
    private int hexAt(float x, float y) {
        for(int i = this.hexes.size() - 1; i >= 0; --i) {
            if (this.hexes.get(i).contains(x, y)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Compares squared distances, so no square root is needed. Ties keep the earlier index because
     * the test is strict, and -1 comes back only when there are no cells.
     */
    private int nearestHex(float x, float y) {
        int best = -1;
        float bestDist = Float.MAX_VALUE;

        for(int i = 0; i < this.hexes.size(); ++i) {
            HexView.Hex h = this.hexes.get(i);
            float dx = x - h.centerX;
            float dy = y - h.centerY;
            float d2 = dx * dx + dy * dy;
            if (d2 < bestDist) {
                bestDist = d2;
                best = i;
            }
        }

        return best;
    }

    /**
     * Reads from the same source that setColorAt writes to, so during swaps and drags the colour
     * shown is always the one stored.
     */
    private int colorOf(int index) {
        return this.colors != null ? this.colors[index] : this.hexes.get(index).color;
    }

    /**
     * Creates the paints and loads the two marker drawables; sizes are in density-independent
     * units converted to pixels.
     */
    private void init() {
        this.cellFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.cellFillPaint.setStyle(Paint.Style.FILL);
        this.cellFillPaint.setColor(this.defaultColor);
        this.cellStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.cellStrokePaint.setStyle(Paint.Style.STROKE);
        this.cellStrokePaint.setColor(this.defaultColor);
        this.cellStrokePaint.setStrokeWidth(this.strokeWidth);
        this.cellStrokePaint.setStrokeJoin(Paint.Join.MITER);
        float density = this.getResources().getDisplayMetrics().density;
        // 14 dp rounded to pixels, never below 1: at density 2.0 this is 28 px.
        this.fixedIconSize = Math.max(1, Math.round(14.0F * density));

        try {
            Drawable d = DrawableLoader.getDrawable(this.getContext(), R.drawable.my_svg_yellow);
            if (d != null) {
                Drawable state;
                // Taking a new drawable from the constant state and mutating it gives this view
                // its own state, so the setAlpha calls here and in onDraw do not change other
                // drawables loaded from the same resource.
                if (d.getConstantState() != null) {
                    state = d.getConstantState().newDrawable().mutate();
                } else {
                    state = d.mutate();
                }

                this.fixedIcon = state;
                this.fixedIcon.setAlpha(this.fixedIconAlpha);
            }
        } catch (Throwable ignored) {
            this.fixedIcon = null;
        }

        // 10 dp for the selection marker; at density 3.0 this is 30 px.
        this.selectedIconSize = Math.max(1, Math.round(10.0F * density));

        try {
            this.selectedIcon = DrawableLoader.getDrawable(this.getContext(), R.drawable.pxj_hand);
        } catch (Throwable ignored) {
            this.selectedIcon = null;
        }

        // System distance in pixels a finger must move before a press becomes a drag.
        this.touchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(-14540254);
        // 1.5 dp but at least 1 px; at density 1.0 the stroke is 1.5 px.
        this.highlightStrokeWidth = Math.max(1.0F, 1.5F * density);
        this.highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.highlightPaint.setStyle(Paint.Style.STROKE);
        this.highlightPaint.setStrokeWidth(this.highlightStrokeWidth);
        this.highlightPaint.setColor(-14540254);
        this.highlightPaint.setStrokeJoin(Paint.Join.MITER);
        this.highlightPaint.setStrokeCap(Paint.Cap.BUTT);
    }

    /**
     * Null flags or an out-of-range index, including -1, count as not fixed.
     */
    private boolean isFixed(int index) {
        return this.fixedFlags != null && index >= 0 && index < this.fixedFlags.length && this.fixedFlags[index];
    }

    /**
     * Tests against the union of cells after truncating the coordinates to int, the same way
     * Hex.contains does.
     */
    private boolean isOutside(float x, float y) {
        return this.hitRegion == null || !this.hitRegion.contains((int)x, (int)y);
    }

    // Rebuilds the cells of a hexagon-shaped board in axial coordinates (q, r).
    private void ensureLayout() {
        if (this.layoutDirty) {
            this.layoutDirty = false;
            this.hexes.clear();
            this.bounds.set(0.0F, 0.0F, 0.0F, 0.0F);
            // R is the corner radius. Flat-topped hexagons that share edges sit 1.5R apart across
            // columns and √3·R apart within a column. With the default diameter 48, R = 24, horiz
            // = 36 and vert ≈ 41.57.
            float R = this.smallHexDiameter * 0.5F;
            float horiz = 1.5F * R;
            float vert = (float)(Math.sqrt(3.0) * (double)R);
            int lastRing = this.ringCount - 1;
            RectF tmp = new RectF();
            int qStart = -lastRing;
            int qEnd = lastRing;

            for(int q = qStart; q <= qEnd; ++q) {
                // The row range keeps q, r and -q-r within ±lastRing, which cuts the hexagon out
                // of the axial grid. With ringCount 4, lastRing = 3. Column q = -3 gets r from 0
                // to 3 (4 cells) and q = 0 gets -3 to 3 (7 cells), for 4+5+6+7+6+5+4 = 37 cells.
                int rMin = Math.max(qStart, -q - lastRing);
                int rMax = Math.min(qEnd, -q + lastRing);

                for(int r = rMin; r <= rMax; ++r) {
                    float cx = horiz * (float)q;
                    // Each column shifts down by half a row per step in q. With the default size,
                    // cell (q=1, r=0) lands at (36, ≈20.78) and the centre cell at the origin.
                    float cy = vert * ((float)r + (float)q * 0.5F);
                    // The last two arguments are the column number 0..2·lastRing and the position
                    // within that column counted from 0.
                    HexView.Hex h = new HexView.Hex(cx, cy, R, this.defaultColor, q + lastRing, r - rMin);
                    this.hexes.add(h);
                    h.fillBounds(tmp);
                    // Seeding bounds from the first box keeps the zero rectangle set above from
                    // being merged into the union.
                    if (this.hexes.size() == 1) {
                        this.bounds.set(tmp);
                    } else {
                        this.bounds.union(tmp);
                    }
                }
            }

            int i;
            // Colours survive a relayout only if their count still matches. For example, 37
            // colours followed by setN(3), which gives 19 cells, are dropped, and the new cells
            // keep defaultColor from construction.
            if (this.colors != null && this.colors.length == this.hexes.size()) {
                for(i = 0; i < this.colors.length; ++i) {
                    this.hexes.get(i).color = this.colors[i];
                }
            } else {
                this.colors = null;
            }

            // Fixed flags follow the same rule: a length that no longer matches the cell count
            // discards them.
            if (this.fixedFlags != null && this.fixedFlags.length != this.hexes.size()) {
                this.fixedFlags = null;
            }

            // Merged once per layout so isOutside can test a whole board with one lookup.
            this.hitRegion = new Region();

            for(i = 0; i < this.hexes.size(); ++i) {
                this.hitRegion.op(this.hexes.get(i).hitRegion, Region.Op.UNION);
            }

            // Backdrop of all cell shapes, painted with fillPaint before the individual cells.
            this.outlinePath = new Path();

            for(i = 0; i < this.hexes.size(); ++i) {
                this.outlinePath.addPath(this.hexes.get(i).outline);
            }

        }
    }

    /**
     * index must be valid, because the array or list access below is unchecked.
     */
    private void setColorAt(int index, int color) {
        if (this.colors != null) {
            this.colors[index] = color;
        } else {
            this.hexes.get(index).color = color;
        }

    }

    /**
     * Begins dragging cell index from (x, y) in board coordinates. Fixed or out-of-range cells are
     * refused, which leaves dragging false. Otherwise any tap selection is dropped and the offset
     * starts at zero at the current point, so the cell does not jump by the slop distance already
     * travelled.
     */
    private void startDrag(int index, float x, float y) {
        if (index >= 0 && index < this.hexes.size() && !this.isFixed(index)) {
            if (this.selectedIndex >= 0) {
                this.selectedIndex = -1;
                this.invalidate();
            }

            this.getParent().requestDisallowInterceptTouchEvent(true);
            this.draggedIndex = index;
            this.draggedHex = this.hexes.get(index);
            this.dragStartX = x;
            this.dragStartY = y;
            this.dragOffsetX = this.dragOffsetY = 0.0F;
            this.dragging = true;
        }
    }

    public int getCellCount() {
        return this.getHexCount();
    }

    /**
     * Lays out first, so the count matches the current ringCount even before the view has been
     * measured; 37 for four rings.
     */
    public int getHexCount() {
        this.ensureLayout();
        return this.hexes.size();
    }

    /**
     * Returns the live list without laying out, so it is empty until some method has run
     * ensureLayout.
     */
    public List<HexView.Hex> getHexes() {
        return this.hexes;
    }

    /**
     * Also clears highlightIndex, which stops onDraw from drawing the outline even if no animator
     * exists.
     */
    public void stopHighlight() {
        if (this.highlightAnimator != null) {
            this.highlightAnimator.cancel();
            this.highlightAnimator = null;
        }

        this.highlightIndex = -1;
        this.highlightAlpha = 0.0F;
        this.invalidate();
    }

    // A highlight paused when the view left the window pulses again.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.highlightAnimator != null && !this.highlightAnimator.isStarted()) {
            this.highlightAnimator.start();
        }
    }

    // The highlight repeats forever, so it is paused here; left running it would keep this view.
    @Override
    protected void onDetachedFromWindow() {
        if (this.highlightAnimator != null) {
            this.highlightAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Paints in layers: the outline backdrop, the resting cells, the fixed markers, the two
     * swapping cells, the returning cell, the selection marker, the dragged cell and finally the
     * highlight. Cells that are moving are left out of the resting pass and drawn at their
     * animated spot instead.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.ensureLayout();
        // Offset that centres the board in the view. With four rings of diameter 48, bounds runs
        // from -132 to 132, so in a 300 px wide view dx = (300 - 264)/2 + 132 = 150, putting the
        // centre cell at the view's middle.
        float dx = ((float)this.getWidth() - this.bounds.width()) * 0.5F - this.bounds.left;
        float dy = ((float)this.getHeight() - this.bounds.height()) * 0.5F - this.bounds.top;
        // Reapplied each frame so a change to strokeWidth shows on the next draw.
        this.cellStrokePaint.setStrokeWidth(this.strokeWidth);
        int cnt = canvas.save();
        canvas.translate(dx, dy);
        if (this.outlinePath != null && !this.outlinePath.isEmpty()) {
            canvas.drawPath(this.outlinePath, this.fillPaint);
        }

        int i;
        HexView.Hex h;
        for(i = 0; i < this.hexes.size(); ++i) {
            if ((!this.swapping || i != this.swapFrom && i != this.swapTo) && (!this.returning || i != this.returningIndex) && i != this.draggedIndex) {
                h = this.hexes.get(i);
                int c = this.colorOf(i);
                this.cellFillPaint.setColor(c);
                this.cellStrokePaint.setColor(c);
                // Stroking then filling in the same colour paints half the stroke width outside
                // each outline as well as the interior.
                canvas.drawPath(h.outline, this.cellStrokePaint);
                canvas.drawPath(h.outline, this.cellFillPaint);
            }
        }

        if (this.fixedIcon != null && this.fixedIconSize > 0) {
            int half = this.fixedIconSize / 2;

            for(i = 0; i < this.hexes.size(); ++i) {
                if (this.isFixed(i) && (!this.swapping || i != this.swapFrom && i != this.swapTo) && (!this.returning || i != this.returningIndex) && i != this.draggedIndex) {
                    h = this.hexes.get(i);
                    // Centres the marker on the cell, rounding the centre to whole pixels.
                    int left = Math.round(h.centerX) - half;
                    int top = Math.round(h.centerY) - half;
                    this.fixedIcon.setBounds(left, top, left + this.fixedIconSize, top + this.fixedIconSize);
                    // Scales and clamps the alpha: 115 × 0.5 gives 57, and pulseAlpha 0 hides the
                    // marker.
                    int a = Math.max(0, Math.min(255, (int)((float)this.fixedIconAlpha * this.pulseAlpha)));
                    this.fixedIcon.setAlpha(a);
                    this.fixedIcon.draw(canvas);
                }
            }
        }

        float x1;
        float y1;
        float x2;
        float y2;
        if (this.swapping) {
            // Linear interpolation by swapProgress: at 0.5 each cell is halfway between its start
            // point and the other cell's centre.
            x1 = this.startX1 + (this.endX1 - this.startX1) * this.swapProgress;
            y1 = this.startY1 + (this.endY1 - this.startY1) * this.swapProgress;
            x2 = this.startX2 + (this.endX2 - this.startX2) * this.swapProgress;
            y2 = this.startY2 + (this.endY2 - this.startY2) * this.swapProgress;
            // The cell the swap started from is drawn last, on top of the other one.
            int firstIdx = this.swapOrigin == this.swapFrom ? this.swapTo : this.swapFrom;
            int secondIdx = this.swapOrigin == this.swapFrom ? this.swapFrom : this.swapTo;
            int cnt2;
            // swapHexes sets swapOrigin to fromIndex, so firstIdx is swapTo here and the fromIndex
            // cell, drawn at (x1, y1), is painted over it.
            if (firstIdx == this.swapTo) {
                HexView.Hex hex = this.hexes.get(this.swapTo);
                int c1 = this.colorOf(this.swapTo);
                this.cellFillPaint.setColor(c1);
                this.cellStrokePaint.setColor(c1);
                cnt2 = canvas.save();
                // The outline is stored at the cell's home centre, so translating by the
                // difference moves it to the interpolated point.
                canvas.translate(x2 - hex.centerX, y2 - hex.centerY);
                canvas.drawPath(hex.outline, this.cellStrokePaint);
                canvas.drawPath(hex.outline, this.cellFillPaint);
                canvas.restoreToCount(cnt2);
            } else {
                HexView.Hex hex = this.hexes.get(this.swapFrom);
                int c2 = this.colorOf(this.swapFrom);
                this.cellFillPaint.setColor(c2);
                this.cellStrokePaint.setColor(c2);
                cnt2 = canvas.save();
                canvas.translate(x1 - hex.centerX, y1 - hex.centerY);
                canvas.drawPath(hex.outline, this.cellStrokePaint);
                canvas.drawPath(hex.outline, this.cellFillPaint);
                canvas.restoreToCount(cnt2);
            }

            HexView.Hex hx;
            if (secondIdx == this.swapFrom) {
                hx = this.hexes.get(this.swapFrom);
                int c = this.colorOf(this.swapFrom);
                this.cellFillPaint.setColor(c);
                this.cellStrokePaint.setColor(c);
                cnt2 = canvas.save();
                canvas.translate(x1 - hx.centerX, y1 - hx.centerY);
                canvas.drawPath(hx.outline, this.cellStrokePaint);
                canvas.drawPath(hx.outline, this.cellFillPaint);
                canvas.restoreToCount(cnt2);
            } else {
                hx = this.hexes.get(this.swapTo);
                int c = this.colorOf(this.swapTo);
                this.cellFillPaint.setColor(c);
                this.cellStrokePaint.setColor(c);
                cnt2 = canvas.save();
                canvas.translate(x2 - hx.centerX, y2 - hx.centerY);
                canvas.drawPath(hx.outline, this.cellStrokePaint);
                canvas.drawPath(hx.outline, this.cellFillPaint);
                canvas.restoreToCount(cnt2);
            }
        }

        // Drawn after the resting cells and the swap pair, so the returning cell slides over its
        // neighbours.
        if (this.returning && this.returningIndex >= 0) {
            h = this.hexes.get(this.returningIndex);
            x1 = this.returnFromX + (this.returnToX - this.returnFromX) * this.returnProgress;
            y1 = this.returnFromY + (this.returnToY - this.returnFromY) * this.returnProgress;
            int floatingColor = this.colorOf(this.returningIndex);
            this.cellFillPaint.setColor(floatingColor);
            this.cellStrokePaint.setColor(floatingColor);
            int cnt3 = canvas.save();
            canvas.translate(x1 - h.centerX, y1 - h.centerY);
            canvas.drawPath(h.outline, this.cellStrokePaint);
            canvas.drawPath(h.outline, this.cellFillPaint);
            canvas.restoreToCount(cnt3);
        }

        // The selection marker is hidden while its cell is swapping, returning or being dragged,
        // because the cell is not at its home position then.
        if (this.selectedIcon != null && this.selectedIconSize > 0 && this.selectedIndex >= 0 && this.selectedIndex < this.hexes.size() && (!this.swapping || this.selectedIndex != this.swapFrom && this.selectedIndex != this.swapTo) && (!this.returning || this.selectedIndex != this.returningIndex) && this.draggedIndex != this.selectedIndex) {
            h = this.hexes.get(this.selectedIndex);
            int half = this.selectedIconSize / 2;
            int cx = Math.round(h.centerX) - half;
            int cy = Math.round(h.centerY) - half;
            this.selectedIcon.setBounds(cx, cy, cx + this.selectedIconSize, cy + this.selectedIconSize);
            this.selectedIcon.draw(canvas);
        }

        // Drawn after every other cell so the dragged cell stays on top. dragX/dragY are offsets
        // from its home outline.
        if (this.draggedHex != null && this.draggedIndex >= 0) {
            Hex hx = this.draggedHex;
            int c = this.colorOf(this.draggedIndex);
            this.cellFillPaint.setColor(c);
            this.cellStrokePaint.setColor(c);
            int cntX = canvas.save();
            canvas.translate(hx.dragX, hx.dragY);
            canvas.drawPath(hx.outline, this.cellStrokePaint);
            canvas.drawPath(hx.outline, this.cellFillPaint);
            canvas.restoreToCount(cntX);
        }

        if (this.highlightIndex >= 0 && this.highlightIndex < this.hexes.size() && this.highlightPaint != null) {
            HexView.Hex hx2 = this.hexes.get(this.highlightIndex);
            // Pulsing dark (0x222222) outline, clipped to the cell.
            int alpha = Math.max(0, Math.min(255, (int)(this.highlightAlpha * 255.0F)));
            // The alpha goes into the top byte: highlightAlpha 0.5 gives 127.
            int color = alpha << 24 | 2236962;
            this.highlightPaint.setColor(color);
            int save = canvas.save();
            // Clipping to the outline hides the outer half of the stroke, leaving a ring half of
            // highlightStrokeWidth wide inside the cell.
            canvas.clipPath(hx2.outline);
            canvas.drawPath(hx2.outline, this.highlightPaint);
            canvas.restoreToCount(save);
        }

        canvas.restoreToCount(cnt);
    }

    /**
     * Asks for the board's own size, rounded up, and lets resolveSize fit it to the parent's
     * constraints; four rings at diameter 48 need about 264 by 291 px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.ensureLayout();
        int w = (int)Math.ceil((double)this.bounds.width());
        int h = (int)Math.ceil((double)this.bounds.height());
        this.setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    // A tap selects a cell and a second tap swaps it with another; dragging drops a cell onto another one.
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A disabled view returns false, so it does not claim the gesture; nothing in this class
        // sets disabled back to false.
        if (this.disabled) {
            return false;
        } else {
            // Any touch ends the highlight pulse started by highlightCell.
            if (this.highlightAnimator != null) {
                this.stopHighlight();
            }

            this.ensureLayout();
            // Same centring offset as onDraw, so lx and ly are in board coordinates where the
            // cells live.
            float dx = ((float)this.getWidth() - this.bounds.width()) * 0.5F - this.bounds.left;
            float dy = ((float)this.getHeight() - this.bounds.height()) * 0.5F - this.bounds.top;
            float lx = e.getX() - dx;
            float ly = e.getY() - dy;
            int action = e.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // During an animation the press is not recorded, but returning true keeps the
                    // rest of the gesture coming to this view.
                    if (!this.swapping && !this.returning) {
                        this.downX = e.getX();
                        this.downY = e.getY();
                        this.downTime = e.getDownTime();
                        this.pressedIndex = this.hexAt(lx, ly);
                        this.dragging = false;
                    }

                    return true;
                case MotionEvent.ACTION_UP:
                // CANCEL takes the same path as UP, so a cancelled drag still drops or returns its
                // cell; a cancelled press is never a tap.
                case MotionEvent.ACTION_CANCEL:
                    float ux = e.getX();
                    float uy = e.getY();
                    long duration = e.getEventTime() - this.downTime;
                    boolean isTap = false;

                    try {
                        // A failure inside GameUtils.isTap counts as no tap, so such a release is
                        // handled as a drop or a plain reset.
                        isTap = action == MotionEvent.ACTION_UP && GameUtils.isTap(this.getContext(), this.downX, ux, this.downY, uy, duration);
                    } catch (Throwable ignored) {
                        isTap = false;
                    }

                    // Taps are handled only when no drag started; a drag release goes to the block
                    // below instead.
                    if (isTap && !this.swapping && !this.returning && !this.dragging) {
                        int hitIndex = this.hexAt(lx, ly);
                        // A tap off the board resets press and drag state but keeps any selection.
                        if (hitIndex < 0) {
                            this.pressedIndex = -1;
                            this.dragging = false;
                            this.draggedHex = null;
                            this.draggedIndex = -1;
                            return true;
                        }

                        // A free cell is needed for selection. Tapping a selected cell that has
                        // since been made fixed deselects it, while tapping a fixed cell with
                        // another cell selected leaves that selection in place.
                        if (this.isFixed(hitIndex)) {
                            if (this.selectedIndex == hitIndex) {
                                this.selectedIndex = -1;
                                this.invalidate();
                            }
                        } else {
                            if (this.selectedIndex < 0) {
                                this.selectedIndex = hitIndex;
                                this.invalidate();
                                this.pressedIndex = -1;
                                this.dragging = false;
                                this.draggedHex = null;
                                this.draggedIndex = -1;
                                return true;
                            }

                            if (this.selectedIndex == hitIndex) {
                                this.selectedIndex = -1;
                                this.invalidate();
                                this.pressedIndex = -1;
                                this.dragging = false;
                                this.draggedHex = null;
                                this.draggedIndex = -1;
                                return true;
                            }

                            // Both cells start from their centres, and their drag offsets are
                            // cleared so no earlier offset shows during the swap.
                            HexView.Hex a = this.hexes.get(this.selectedIndex);
                            HexView.Hex b = this.hexes.get(hitIndex);
                            a.dragY = 0.0F;
                            a.dragX = 0.0F;
                            b.dragY = 0.0F;
                            b.dragX = 0.0F;
                            this.swapHexes(this.selectedIndex, hitIndex, a.centerX, a.centerY, b.centerX, b.centerY);
                            this.selectedIndex = -1;
                            this.invalidate();
                            this.pressedIndex = -1;
                            this.dragging = false;
                            this.draggedHex = null;
                            this.draggedIndex = -1;
                            return true;
                        }
                    }

                    if (this.dragging && this.draggedHex != null) {
                        int targetIndex;
                        // A drop outside every cell sends the cell back home from where it was
                        // released.
                        if (this.isOutside(lx, ly)) {
                            targetIndex = this.draggedIndex;
                            float fromX = this.draggedHex.centerX + this.draggedHex.dragX;
                            float fromY = this.draggedHex.centerY + this.draggedHex.dragY;
                            this.animateBack(targetIndex, fromX, fromY, this.draggedHex.centerX, this.draggedHex.centerY);
                            this.draggedHex.dragY = 0.0F;
                            this.draggedHex.dragX = 0.0F;
                            this.draggedHex = null;
                            this.draggedIndex = -1;
                            this.invalidate();
                            return true;
                        }

                        // Picks the cell under the drop point, or failing that the cell whose
                        // centre is closest.
                        targetIndex = this.hexAt(lx, ly);
                        if (targetIndex < 0) {
                            targetIndex = this.nearestHex(lx, ly);
                        }

                        HexView.Hex target;
                        // nearestHex returns -1 only when the board has no cells.
                        if (targetIndex < 0) {
                            target = this.draggedHex;
                            this.animateBack(this.draggedIndex, target.centerX + target.dragX, target.centerY + target.dragY, target.centerX, target.centerY);
                            this.draggedHex.dragY = 0.0F;
                            this.draggedHex.dragX = 0.0F;
                            this.draggedHex = null;
                            this.draggedIndex = -1;
                            this.dragging = false;
                            this.pressedIndex = -1;
                            this.invalidate();
                            return true;
                        }

                        // Swaps only two different free cells; a drop on its own cell or on a
                        // fixed one sends the cell home instead.
                        if (targetIndex != this.draggedIndex && !this.isFixed(this.draggedIndex) && !this.isFixed(targetIndex)) {
                            // The dragged cell starts its swap from the drop point, so it moves on
                            // from under the finger without a jump.
                            float ax = this.draggedHex.centerX + this.draggedHex.dragX;
                            float ay = this.draggedHex.centerY + this.draggedHex.dragY;
                            target = this.hexes.get(targetIndex);
                            this.swapHexes(this.draggedIndex, targetIndex, ax, ay, target.centerX, target.centerY);
                        } else {
                            target = this.draggedHex;
                            this.animateBack(this.draggedIndex, target.centerX + target.dragX, target.centerY + target.dragY, target.centerX, target.centerY);
                        }

                        // The swap or return animation now reads its own fields, so the drag state
                        // can be cleared at once.
                        this.draggedHex.dragY = 0.0F;
                        this.draggedHex.dragX = 0.0F;
                        this.draggedHex = null;
                        this.draggedIndex = -1;
                        this.dragging = false;
                        this.pressedIndex = -1;
                        this.invalidate();
                        return true;
                    }

                    // Release with neither a tap nor an active drag: only the press state is
                    // cleared.
                    this.draggedHex = null;
                    this.draggedIndex = -1;
                    this.dragging = false;
                    this.pressedIndex = -1;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!this.swapping && !this.returning) {
                        if (!this.dragging && this.pressedIndex >= 0) {
                            float ndx0 = ((float)this.getWidth() - this.bounds.width()) * 0.5F - this.bounds.left;
                            float ndy0 = ((float)this.getHeight() - this.bounds.height()) * 0.5F - this.bounds.top;
                            float nlx = e.getX() - ndx0;
                            float nly = e.getY() - ndy0;
                            // The centring offsets cancel, leaving the raw distance from the press
                            // point, which is compared squared with the slop. With a slop of 8,
                            // the threshold is 64, so a move of (6, 6), giving 72, starts a drag.
                            float dxm = nlx - (this.downX - ndx0);
                            float dym = nly - (this.downY - ndy0);
                            float dist2 = dxm * dxm + dym * dym;
                            float thr2 = (float)(this.touchSlop * this.touchSlop);
                            if (dist2 > thr2) {
                                if (!this.isFixed(this.pressedIndex)) {
                                    this.startDrag(this.pressedIndex, nlx, nly);
                                } else {
                                    this.pressedIndex = -1;
                                }
                            }
                        } else if (this.dragging && this.draggedHex != null) {
                            // Adds only the step since the last event. From dragStart 110, moves
                            // to 120 and then 130 give offsets of 10 and then 20.
                            float mdx = lx - this.dragStartX;
                            float mdy = ly - this.dragStartY;
                            this.dragOffsetX += mdx;
                            this.dragOffsetY += mdy;
                            this.draggedHex.dragX = this.dragOffsetX;
                            this.draggedHex.dragY = this.dragOffsetY;
                            this.dragStartX = lx;
                            this.dragStartY = ly;
                            this.invalidate();
                        }
                    }

                    return true;
                default:
                    // Other actions, such as extra pointers, go to the default View handling.
                    return super.onTouchEvent(e);
            }
        }
    }

    // Fades out the markers of the fixed cells.
    public void pulseFixed() {
        if (this.fixedFlags != null) {
            boolean any = false;

            for(int i = 0; i < this.fixedFlags.length; ++i) {
                if (this.fixedFlags[i]) {
                    any = true;
                    break;
                }
            }

            if (any && this.fixedIcon != null) {
                if (this.pulseAnimator != null) {
                    this.pulseAnimator.cancel();
                }

                this.pulseAnimator = ValueAnimator.ofFloat(new float[]{this.pulseAlpha, 0.0F});
                this.pulseAnimator.setDuration(1300L);
                this.pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                this.pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        HexView.this.pulseAlpha = (Float)animation.getAnimatedValue();
                        HexView.this.invalidate();
                    }
                });
                this.pulseAnimator.start();
            }

        }
    }

    /**
     * null resets every cell to defaultColor. Otherwise the array must have one entry per cell, 37
     * for four rings; it is copied, so later changes by the caller do not reach the board.
     */
    public void setColors(int[] colors) {
        if (colors == null) {
            this.colors = null;
            this.ensureLayout();

            for(int i = 0; i < this.hexes.size(); ++i) {
                this.hexes.get(i).color = this.defaultColor;
            }

            this.invalidate();
        } else {
            this.ensureLayout();
            int n = this.hexes.size();
            if (colors.length != n) {
                throw new IllegalArgumentException("colors length must be " + n + " (got " + colors.length + ")");
            } else {
                int[] arr = new int[n];
                System.arraycopy(colors, 0, arr, 0, n);
                this.colors = arr;

                for(int i = 0; i < n; ++i) {
                    this.hexes.get(i).color = arr[i];
                }

                this.invalidate();
            }
        }
    }

    /**
     * Lays out first, so the length is checked against the current cell count; the flags are
     * copied like the colours.
     */
    public void setIsFixed(boolean[] fixedFlags) {
        this.ensureLayout();
        if (fixedFlags == null) {
            this.fixedFlags = null;
            this.invalidate();
        } else {
            int n = this.hexes.size();
            if (fixedFlags.length != n) {
                throw new IllegalArgumentException("isFixed length must be " + n + " (got " + fixedFlags.length + ")");
            } else {
                boolean[] arr = new boolean[n];
                System.arraycopy(fixedFlags, 0, arr, 0, n);
                this.fixedFlags = arr;
                this.invalidate();
            }
        }
    }

    /**
     * n = 1 gives a single cell and n = 2 gives 7. Setting the current value does nothing. A
     * change re-lays out on the next draw or measure, where colours and fixed flags whose length
     * no longer matches are dropped.
     */
    public void setN(int n) {
        if (n < 1) {
            throw new IllegalArgumentException("n must be >= 1");
        } else {
            if (this.ringCount != n) {
                this.ringCount = n;
                this.layoutDirty = true;
                this.requestLayout();
                this.invalidate();
            }

        }
    }

    public void setOnHexMoveListener(OnHexMoveListener l) {
        this.moveListener = l;
    }

    /**
     * Read only when animateBack creates its animator, so a running return keeps its old duration.
     */
    public void setReturnDuration(long ms) {
        this.returnDuration = ms;
    }

    /**
     * Changes smaller than 1e-4 are ignored to avoid needless relayout; a real change rebuilds the
     * cells and asks the parent for a new size.
     */
    public void setSmallHexDiameter(float diameter) {
        if (diameter <= 0.0F) {
            throw new IllegalArgumentException("diameter must be > 0");
        } else {
            if (Math.abs(this.smallHexDiameter - diameter) > 1.0E-4F) {
                this.smallHexDiameter = diameter;
                this.layoutDirty = true;
                this.requestLayout();
                this.invalidate();
            }

        }
    }

    public void setSwapDuration(long ms) {
        this.swapDuration = ms;
    }

    /**
     * Clears the selection and highlight as well, so the board is drawn without markers from then
     * on.
     */
    public void disable() {
        this.disabled = true;
        this.selectedIndex = -1;
        this.stopHighlight();
        this.invalidate();
    }

    /**
     * Pulses an outline on one cell, with alpha going 0 → 1 → 0 every two seconds and repeating
     * without end. An out-of-range index is ignored and any earlier highlight keeps running; a
     * touch or stopHighlight ends it.
     */
    public void highlightCell(int index) {
        this.ensureLayout();
        if (this.hexes != null && !this.hexes.isEmpty()) {
            if (index >= 0 && index < this.hexes.size()) {
                this.highlightIndex = index;
                if (this.highlightAnimator != null) {
                    this.highlightAnimator.cancel();
                }

                this.highlightAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
                this.highlightAnimator.setDuration(1000L);
                this.highlightAnimator.setRepeatCount(ValueAnimator.INFINITE);
                this.highlightAnimator.setRepeatMode(ValueAnimator.REVERSE);
                this.highlightAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                this.highlightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        HexView.this.highlightAlpha = (Float)animation.getAnimatedValue();
                        HexView.this.invalidate();
                    }
                });
                this.highlightAnimator.start();
            }
        }
    }

    /**
     * onSwapStart arrives before the animation with the colours unchanged; onSwap arrives after
     * the colours have been exchanged and all swap state has been cleared.
     */
    public interface OnHexMoveListener {
        void onSwap(int fromIndex, int toIndex);

        void onSwapStart(int fromIndex, int toIndex);
    }

    /**
     * Geometry of one cell, fixed at construction; only color and the drag offset change
     * afterwards.
     */
    public static final class Hex {
        final float centerX;
        final float centerY;
        final int axis;
        final int offset;
        final float[] vertexXs;
        final float[] vertexYs;
        final float labelX;
        final float labelY;
        final Path outline;
        final Region hitRegion;
        int color;
        /**
         * Offset from the home position while the cell is dragged, reset to 0 when the drag ends.
         */
        float dragX;
        float dragY;

        /**
         * Builds a flat-topped hexagon with corner radius size around (cx, cy), starting at the
         * right-hand corner and going through the lower corners first. size is half of
         * smallHexDiameter.
         */
        Hex(float cx, float cy, float size, int color, int qIndex, int r) {
            this.vertexXs = new float[6];
            this.vertexYs = new float[6];
            this.dragX = 0.0F;
            this.dragY = 0.0F;
            this.centerX = cx;
            this.centerY = cy;
            this.color = color;
            this.axis = qIndex;
            this.offset = r;
            // Half the height of the hexagon: √3/2 × size, about 20.78 for size 24.
            float h = (float)(0.5 * Math.sqrt(3.0) * (double)size);
            this.vertexXs[0] = cx + size;
            this.vertexYs[0] = cy;
            this.vertexXs[1] = cx + size * 0.5F;
            this.vertexYs[1] = cy + h;
            this.vertexXs[2] = cx - size * 0.5F;
            this.vertexYs[2] = cy + h;
            this.vertexXs[3] = cx - size;
            this.vertexYs[3] = cy;
            this.vertexXs[4] = cx - size * 0.5F;
            this.vertexYs[4] = cy - h;
            this.vertexXs[5] = cx + size * 0.5F;
            this.vertexYs[5] = cy - h;
            float minX = this.vertexXs[0];
            float maxX = this.vertexXs[0];
            float minY = this.vertexYs[0];
            float maxY = this.vertexYs[0];

            for(int i = 1; i < 6; ++i) {
                float vx = this.vertexXs[i];
                if (vx < minX) {
                    minX = vx;
                }

                if (vx > maxX) {
                    maxX = vx;
                }

                float vy = this.vertexYs[i];
                if (vy < minY) {
                    minY = vy;
                }

                if (vy > maxY) {
                    maxY = vy;
                }
            }

            // Middle of the bounding box, which for this symmetric shape equals the centre.
            this.labelX = (minX + maxX) * 0.5F;
            this.labelY = (minY + maxY) * 0.5F;
            Path p = new Path();
            p.moveTo(this.vertexXs[0], this.vertexYs[0]);

            for(int i = 1; i < 6; ++i) {
                p.lineTo(this.vertexXs[i], this.vertexYs[i]);
            }

            p.close();
            this.outline = p;
            RectF pb = new RectF();
            this.outline.computeBounds(pb, true);
            Region r1 = new Region();
            // The clip rectangle is rounded outward to whole pixels, so no part of the outline is
            // cut off when it is turned into a region.
            r1.setPath(this.outline, new Region((int)Math.floor((double)pb.left), (int)Math.floor((double)pb.top), (int)Math.ceil((double)pb.right), (int)Math.ceil((double)pb.bottom)));
            this.hitRegion = r1;
        }

        void fillBounds(RectF out) {
            this.outline.computeBounds(out, true);
        }

        /**
         * Truncates the coordinates to int before testing, so the test works at whole-pixel
         * precision.
         */
        boolean contains(float x, float y) {
            return this.hitRegion.contains((int)x, (int)y);
        }
    }
}
