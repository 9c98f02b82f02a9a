/*
 * Draws a hexagon-shaped board of equilateral triangle cells and lets the user swap the colors of
 * two cells, either by tapping one cell and then another or by dragging one cell onto another.
 * buildTriangles lazily turns gridSize and triangleSize into the Triangle list, the content
 * bounds, the board region and the combined outline; onMeasure, onDraw, onTouchEvent, setColors,
 * setIsFixed and highlight call it first so those values are current. A touch goes from press to
 * tap or drag, then hands off to a snap-back or swap animation; while one runs, its index fields
 * keep the moving cells out of the normal drawing pass and onDraw draws them at interpolated
 * positions. Colors are read from customColors when set, otherwise from each Triangle, and a swap
 * exchanges them only when its animation ends, then tells the OnTriMoveListener.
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

import androidx.appcompat.content.res.AppCompatResources;

import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells live in their own content coordinates. onDraw and onTouchEvent both shift by the same
 * offset, so the board is centered in the view and touch points land in the same space as the cell
 * geometry.
 */
public class TriangleView extends View {

    /**
     * onSwapStart is called synchronously inside startSwap, before the animator starts. onSwapEnd
     * comes from the animator's end callback, which ValueAnimator also runs after a cancel, so the
     * colors are exchanged either way.
     */
    public interface OnTriMoveListener {
        /**
         * Called right after a swap is accepted, before its animation starts.
         *
         * @param fromIndex index of the triangle that started the swap.
         * @param toIndex   target triangle index the piece will land on.
         */
        void onSwapStart(int fromIndex, int toIndex);
        /**
         * Called after the swap animation has completed and the colors
         * have been exchanged.
         *
         * @param fromIndex original index that started the swap.
         * @param toIndex   index that it was swapped with.
         */
        void onSwapEnd(int fromIndex, int toIndex);
    }

    /**
     * Geometry and color state for one equilateral triangle cell.
     */
    public static final class Triangle {
        /**
         * As built by buildTriangles, vertex A is always the apex, and B and C are the two ends of
         * the base, which is parallel to the y axis.
         */
        final float vertexAx;
        final float vertexAy;
        final float vertexBx;
        final float vertexBy;
        final float vertexCx;
        final float vertexCy;
        /**
         * The centroid is the mean of the three vertices. It is the pivot for swap and snap
         * rotations and the center for lock and hint icons.
         */
        final float centroidX;
        final float centroidY;
        /**
         * The bounding-box center is not the centroid. For a cell with its apex at x = A and its
         * base at x = 0, the box center x is A/2 while the centroid x is A/3.
         */
        final float boxCenterX;
        final float boxCenterY;
        /**
         * The color is not final because swaps and setColors rewrite it. Drawing goes through
         * colorOf, which prefers customColors when that array exists.
         */
        int color;
        final int row;
        final int column;
        /**
         * The rotation is 0 when the apex points toward +x and 180 when it points toward -x.
         * angleDelta turns the difference between two such values into the turn a moving piece
         * makes.
         */
        final float rotation;
        /**
         * The closed outline path, in content coordinates, is used for drawing, for the bounds and
         * as the source of the hit region.
         */
        final Path outline;
        final Region hitRegion;

        /**
         * This is the drag translation applied to the dragged cell in onDraw. The drop handling in
         * onTouchEvent resets it to zero after starting a snap or swap.
         */
        float offsetX = 0f;
        float offsetY = 0f;
        /**
         * Every derived value is computed once here. Only color and the drag offsets change after
         * construction.
         */
        Triangle(float ax, float ay, float bx, float by, float cx, float cy, int color,
                 int rowIndex, int colIndex, boolean upPointing) {
            this.vertexAx = ax;
            this.vertexAy = ay;
            this.vertexBx = bx;
            this.vertexBy = by;
            this.vertexCx = cx;

            this.vertexCy = cy;
            this.centroidX = (ax + bx + cx) / 3f;
            this.centroidY = (ay + by + cy) / 3f;
            float minX = Math.min(ax, Math.min(bx, cx));
            float maxX = Math.max(ax, Math.max(bx, cx));
            float minY = Math.min(ay, Math.min(by, cy));
            float maxY = Math.max(ay, Math.max(by, cy));
            this.boxCenterX = (minX + maxX) / 2f;
            this.boxCenterY = (minY + maxY) / 2f;
            this.color = color;
            this.row = rowIndex;
            this.column = colIndex;
            this.outline = new Path();
            this.outline.moveTo(ax, ay);

            this.outline.lineTo(bx, by);
            this.outline.lineTo(cx, cy);
            this.outline.close();
            this.rotation = upPointing ? 0f : 180f;
            // The clip rectangle is rounded outward with floor and ceil so it never cuts off
            // pixels along the path's fractional edges. Region.setPath keeps only the part of the
            // path inside that clip.
            RectF pathBounds = new RectF();
            this.outline.computeBounds(pathBounds, true);
            this.hitRegion = new Region();
            Region clip = new Region(
                    (int) Math.floor(pathBounds.left),
                    (int) Math.floor(pathBounds.top),
                    (int) Math.ceil(pathBounds.right),
                    (int) Math.ceil(pathBounds.bottom));
            this.hitRegion.setPath(this.outline, clip);
        }


        /**
         * Passing exact=true makes computeBounds measure the path's true extent rather than its
         * control points.
         */
        void fillBounds(RectF outBounds) {
            this.outline.computeBounds(outBounds, true);
        }

        /**
         * The float coordinates are truncated toward zero before the pixel test, so 3.9 tests
         * pixel 3.
         */
        boolean contains(float x, float y) {
            return this.hitRegion.contains((int) x, (int) y);
        }
    }

    /**
     * This index is drawn last among the swapping pair so it stays on top. startSwap always sets
     * it to fromIndex, and the end callback resets it to -1.
     */
    private int swapAnchorIndex = -1;
    private OnTriMoveListener moveListener = null;
    private Triangle dragTriangle = null;
    private int dragIndex = -1;
    private float dragStartX, dragStartY;
    private float dragOffsetX, dragOffsetY;
    private boolean swapping = false;
    /**
     * These fields hold the two indices being swapped, or -1 when no swap is running. Every
     * drawing pass skips both of them and draws them separately.
     */
    private int swapFromIndex = -1, swapToIndex = -1;
    /**
     * Src values are the start (0) and end (1) of the path of the cell that started the swap. Dst
     * values are the same for the cell it swaps with. Both paths are interpolated by swapProgress,
     * which runs from 0 to 1.
     */
    private float swapSrcX0, swapSrcY0, swapSrcRot0;
    private float swapSrcX1, swapSrcY1, swapSrcRot1;
    private float swapDstX0, swapDstY0, swapDstRot0;
    private float swapDstX1, swapDstY1, swapDstRot1;
    private float swapProgress = 0f;
    private ValueAnimator moveAnimator;
    /**
     * Swap and snap durations are in milliseconds.
     */
    private long swapDuration = 300;
    private boolean snapping = false;
    /**
     * This is the index of the cell sliding back after an unaccepted drop, or -1. The snapStart
     * and snapEnd values give its centroid position and rotation at either end of the slide.
     */
    private int snapIndex = -1;
    private float snapStartX, snapStartY, snapStartRot;
    private float snapEndX, snapEndY, snapEndRot;
    private float snapProgress = 0f;
    private ValueAnimator snapAnimator;
    private long snapDuration = 180;
    /**
     * gridSize must be odd and at least 3, as setN enforces. triangleSize is the height of each
     * cell along x, in pixels.
     */
    private int gridSize = 5;
    private float triangleSize = 24f;
    private float strokeWidth = 1f;
    /**
     * The list is public and mutable. Indices into it are the cell indices used by colors, fixed
     * flags, the listener and highlight.
     */
    public final List<Triangle> triangles = new ArrayList<>();
    /**
     * These are the bounds of all cell outlines in content coordinates. They are used for the
     * view's measured size and the centering offset.
     */
    private final RectF contentBounds = new RectF();
    /**
     * When true, the next buildTriangles call rebuilds everything. setN and setSizeH set it.
     */
    private boolean layoutDirty = true;
    /**
     * This is the union of all cell hit regions, used on drop to tell whether the finger left the
     * board.
     */
    private Region hitRegion = null;
    /**
     * All cell outlines combined into one path. It is filled first as a backdrop, which shows
     * through cells that are being moved.
     */
    private Path outlinePath = null;
    private Paint fillPaint;
    private Paint strokePaint;
    /**
     * When non-null, this array has one color per cell and overrides Triangle.color.
     * buildTriangles drops it when the cell count no longer matches.
     */
    private int[] customColors = null;
    private int defaultColor = 0xFF222222;
    /**
     * When non-null, this array has one flag per cell. Fixed cells cannot be dragged, selected or
     * used as swap targets.
     */
    private boolean[] fixedFlags = null;
    private Drawable lockIcon = null;
    private int lockIconSize = 0;
    /**
     * lockAlpha is on the 0 to 255 scale and is multiplied by pulseAlpha, a factor from 0 to 1,
     * when lock icons are drawn.
     */
    private int lockAlpha = 115;
    private float pulseAlpha = 1f;
    private ValueAnimator pulseAnimator = null;
    /**
     * hoverIndex is the cell selected by a first tap and marked with the hint icon, or -1. A
     * second tap on another cell swaps with it.
     */
    private int hoverIndex = -1;
    private Drawable hintIcon = null;
    private int hintIconSize = 0;
    /**
     * The raw press position and time let the release be classified as a tap and the move be
     * compared against touchSlop.
     */
    private float touchDownX = 0f, touchDownY = 0f;
    private long touchDownTime = 0;
    private int touchSlop = 0;
    /**
     * pendingIndex is the cell under the finger at press time. It becomes the drag source once the
     * finger moves past touchSlop.
     */
    private int pendingIndex = -1;
    private boolean dragging = false;
    private boolean disabled = false;
    private Paint pathPaint;
    private float outlineWidth;
    /**
     * highlightIndex is the cell given a pulsing outline, or -1. highlightAlpha runs from 0 to 1
     * and back while highlightAnimator repeats.
     */
    private int highlightIndex = -1;
    private float highlightAlpha = 0f;
    private ValueAnimator highlightAnimator = null;
    private Paint highlightPaint;

    public TriangleView(Context context) {
        super(context);
        initPaints();
    }

    /**
     * The cell count depends on the current grid, so the layout is rebuilt first if it is stale.
     * For example, n = 5 gives 24 cells.
     */
    public int getTriangleCount() {
        buildTriangles();
        return triangles.size();
    }

    public List<Triangle> getTriangles() {
        return triangles;
    }

    /**
     * This method stops the repeating animator and forgets it, so onAttachedToWindow will not
     * restart it.
     */
    public void clearHighlight() {
        if (highlightAnimator != null) {
            highlightAnimator.cancel();
            highlightAnimator = null;
        }
        highlightIndex = -1;
        highlightAlpha = 0f;
        invalidate();
    }

    /**
     * A highlight paused when the view left the window pulses again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (highlightAnimator != null && !highlightAnimator.isStarted()) {
            highlightAnimator.start();
        }
    }

    /**
     * The highlight repeats forever, so it is paused here; left running it would keep this view.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (highlightAnimator != null) {
            highlightAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * The search runs from the last cell to the first, so when more than one hit region contains
     * the point, the highest index wins. It returns -1 over empty space.
     */
    private int triangleAt(float x, float y) {
        for (int i = triangles.size() - 1; i >= 0; i--) {
            Triangle tri = triangles.get(i);
            if (tri.contains(x, y)) return i;
        }
        return -1;
    }

    /**
     * This method finds the cell whose centroid is closest by squared distance. On a tie, the
     * strict less-than keeps the lower index, and an empty list gives -1.
     */
    private int nearestTriangle(float x, float y) {
        int bestIdx = -1;
        float bestDist = Float.MAX_VALUE;
        for (int i = 0; i < triangles.size(); i++) {
            Triangle tri = triangles.get(i);
            float dx = x - tri.centroidX;
            float dy = y - tri.centroidY;
            float d = dx * dx + dy * dy;
            if (d < bestDist) {
                bestDist = d;
                bestIdx = i;
            }
        }

        return bestIdx;
    }

    /**
     * Reads and writes go through customColors whenever it exists, so Triangle.color may lag
     * behind it. Drawing and swapping rely only on these two helpers.
     */
    private int colorOf(int idx) {
        return customColors != null ? customColors[idx] : triangles.get(idx).color;
    }

    private void setColorAt(int idx, int c) {
        if (customColors != null) {
            customColors[idx] = c;
        } else {
            triangles.get(idx).color = c;
        }
    }

    /**
     * Icon sizes and the outline width are converted from dp to pixels and kept at least 1 pixel.
     * For example, at density 2 the lock icon is 28 px and the outline is 3 px.
     */
    private void initPaints() {
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(this.defaultColor);
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(this.defaultColor);
        this.strokePaint.setStrokeWidth(this.strokeWidth);
        this.strokePaint.setStrokeJoin(Paint.Join.MITER);
        float density = getResources().getDisplayMetrics().density;
        this.lockIconSize = Math.max(1, Math.round(14.0F * density));

        try {
            Drawable base = AppCompatResources.getDrawable(getContext(), R.drawable.ic_lock);
            if (base != null) {
                // A drawable loaded from a resource shares its state with other users of that
                // resource. Copying through the constant state and calling mutate lets setAlpha
                // here affect only this view.
                this.lockIcon = base.getConstantState() != null ? base.getConstantState().newDrawable().mutate() : base.mutate();
                this.lockIcon.setAlpha(this.lockAlpha);
            }
        } catch (Throwable e) {
            this.lockIcon = null;
        }

        this.hintIconSize = Math.max(1, Math.round(10.0F * density));

        try {
            this.hintIcon = AppCompatResources.getDrawable(getContext(), R.drawable.ic_hint);
        } catch (Throwable e) {
            this.hintIcon = null;
        }

        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        this.pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.pathPaint.setStyle(Paint.Style.FILL);
        this.pathPaint.setColor(0xFF222222);
        this.outlineWidth = Math.max(1.0F, 1.5F * density);
        this.highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.highlightPaint.setStyle(Paint.Style.STROKE);
        this.highlightPaint.setStrokeWidth(this.outlineWidth);
        this.highlightPaint.setColor(0xFF222222);
        this.highlightPaint.setStrokeJoin(Paint.Join.MITER);
        this.highlightPaint.setStrokeCap(Paint.Cap.BUTT);
    }

    /**
     * This method returns false for a null array or an out-of-range index instead of throwing, so
     * callers may pass -1.
     */
    private boolean isFixed(int index) {
        return this.fixedFlags != null && index >= 0 && index < this.fixedFlags.length && this.fixedFlags[index];
    }

    /**
     * The rebuild runs only when layoutDirty is set. It clears the flag first, then recreates
     * every cell and the derived board region and outline.
     */
    private void buildTriangles() {
        if (this.layoutDirty) {
            this.layoutDirty = false;
            this.triangles.clear();
            this.contentBounds.set(0.0F, 0.0F, 0.0F, 0.0F);
            int n = this.gridSize;
            float A = this.triangleSize;
            // h is half the base length. The base is 2A/√3 and the height is A, which makes each
            // cell equilateral; for A = 24, h ≈ 13.86.
            float h = (float) ((double) A / Math.sqrt(3.0D));
            // For n = 5, nc = 2 and there are 4 rows. The min term is 0, 1, 1, 0, which gives
            // widths 5, 7, 7, 5 and start steps c0 = 2, 1, 1, 2, for 24 cells. For n = 3 there are
            // two rows of 3.
            int nc = (n - 1) / 2;
            int totalRows = 2 *nc;

            RectF tmpB = new RectF();
            for (int r = 0; r < totalRows; ++r) {
                int cols = n + 2 * Math.min(r, totalRows - 1 - r);
                int c0 = nc - Math.min(r, totalRows - 1 - r);
                // Rows advance along x by A, and cells within a row advance along y by h.
                float rowLeftX = (float) (r) * A;
                // Orientation parity flips at the middle row. Before it, odd c points toward +x;
                // from it on, even c does, which keeps neighbors alternating across the middle.
                boolean baseOnRight = r >= nc;
                for (int c = 0; c < cols; ++c) {
                    float cy = (float) (c0 + c) * h;
                    boolean upPointing = baseOnRight ? ((c & 1) == 0) : ((c & 1) != 0);
                    float ax, ay, bx, by, cx, cy2;
                    // A right-pointing cell has its apex one step A to the right of its base. A
                    // left-pointing cell mirrors that, with its apex at rowLeftX and its base at
                    // rowLeftX + A. Both bases span cy - h to cy + h.
                    if (upPointing) {
                        ax = rowLeftX + A; ay = cy;
                        bx = rowLeftX;     by = cy - h;
                        cx = rowLeftX;     cy2 = cy + h;
                    } else {
                        ax = rowLeftX;     ay = cy;
                        bx = rowLeftX + A; by = cy + h;
                        cx = rowLeftX + A; cy2 = cy - h;
                    }
                    Triangle t = new Triangle(ax, ay, bx, by, cx, cy2, this.defaultColor, r, c, upPointing);
                    this.triangles.add(t);
                    t.fillBounds(tmpB);
                    if (this.triangles.size() == 1) {
                        this.contentBounds.set(tmpB);
                    } else {
                        this.contentBounds.union(tmpB);
                    }
                }
            }

            // Colors set before a rebuild survive only if the cell count is unchanged. After setN
            // changes the count from 24 to 6, for example, they are dropped and cells keep
            // defaultColor.
            if (this.customColors != null && this.customColors.length == this.triangles.size()) {
                for (int k = 0; k < this.customColors.length; ++k) {
                    this.triangles.get(k).color = this.customColors[k];
                }
            } else {
                this.customColors = null;
            }

            // Fixed flags whose length no longer matches the cell count are dropped as well.
            if (this.fixedFlags != null && this.fixedFlags.length != this.triangles.size()) {
                this.fixedFlags = null;
            }
            this.hitRegion = new Region();
            for (int k = 0; k < this.triangles.size(); ++k) {
                this.hitRegion.op(this.triangles.get(k).hitRegion, Region.Op.UNION);
            }
            this.outlinePath = new Path();
            for (int k = 0; k < this.triangles.size(); ++k) {
                this.outlinePath.addPath(this.triangles.get(k).outline);
            }
        }
    }

    /**
     * Both angles are normalized to 0 to 360, and the difference is taken modulo 120 and wrapped
     * into -60 to 60, using the cell's 120° symmetry. From 0 to 180 this gives 60, and from 180 to
     * 0 it gives (0 - 180) % 120 = -60. A 60° turn flips the cell's pointing direction.
     */
    private static float angleDelta(float from, float to) {
        float a = (to % 360f + 360f) % 360f;
        float b = (from % 360f + 360f) % 360f;
        float d = (a - b) % 120f;
        if (d < -60f) d += 120f;
        if (d > 60f) d -= 120f;
        return d;
    }

    /**
     * The call is ignored while another snap or swap runs. Asking the parent not to intercept
     * keeps a scrolling parent from taking the gesture mid-animation.
     */
    private void startSnapBack(int index, float sx, float sy, float srot, float ex, float ey, float erot) {
        if (snapping || swapping) return;
        if (index < 0 || index >= triangles.size()) return;
        getParent().requestDisallowInterceptTouchEvent(true);
        snapIndex = index;
        snapStartX = sx; snapStartY = sy; snapStartRot = srot;
        snapEndX = ex;   snapEndY = ey;   snapEndRot = erot;
        snapProgress = 0f;
        snapping = true;
        if (snapAnimator != null) snapAnimator.cancel();
        snapAnimator = ValueAnimator.ofFloat(0f, 1f);
        snapAnimator.setDuration(snapDuration);
        snapAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Each animation frame only stores the progress and redraws; onDraw does the
        // interpolation.
        snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator anim) {
                snapProgress = (float) anim.getAnimatedValue();
                invalidate();
            }
        });
        // Clearing snapIndex puts the cell back into the normal drawing pass at its home position.
        snapAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                snapping = false;
                snapIndex = -1;
                snapProgress = 0f;
                invalidate();
            }
        });
        snapAnimator.start();
    }

    /**
     * The cell at fromIndex moves from (srcX0, srcY0, srcRot0) to the 1 values, and the cell at
     * toIndex moves from the dst 0 values to the dst 1 values. The call is ignored while a swap
     * runs, and for equal or out-of-range indices.
     */
    private void startSwap(final int fromIndex, final int toIndex,
                           float srcX0, float srcY0, float srcRot0,
                           float dstX0, float dstY0, float dstRot0,
                           float srcX1, float srcY1, float srcRot1,
                           float dstX1, float dstY1, float dstRot1) {
        if (swapping) return;
        if (fromIndex < 0 || toIndex < 0 || fromIndex == toIndex
                || fromIndex >= triangles.size() || toIndex >= triangles.size()) return;
        getParent().requestDisallowInterceptTouchEvent(true);
        swapSrcX0 = srcX0; swapSrcY0 = srcY0; swapSrcRot0 = srcRot0;
        swapDstX0 = dstX0; swapDstY0 = dstY0; swapDstRot0 = dstRot0;
        swapSrcX1 = srcX1; swapSrcY1 = srcY1; swapSrcRot1 = srcRot1;
        swapDstX1 = dstX1; swapDstY1 = dstY1; swapDstRot1 = dstRot1;
        swapFromIndex = fromIndex;
        swapToIndex = toIndex;
        swapAnchorIndex = fromIndex;
        swapProgress = 0f;
        swapping = true;
        if (moveAnimator != null) moveAnimator.cancel();
        moveAnimator = ValueAnimator.ofFloat(0f, 1f);
        moveAnimator.setDuration(swapDuration);
        moveAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                swapProgress = (float) anim.getAnimatedValue();
                invalidate();
            }
        });
        moveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // exchange the colors of the two cells once the animation is done
                int fromColor = colorOf(fromIndex);
                int toColor = colorOf(toIndex);
                setColorAt(fromIndex, toColor);
                setColorAt(toIndex, fromColor);
                swapping = false;
                swapFromIndex = swapToIndex = -1;
                swapAnchorIndex = -1;
                swapProgress = 0f;
                invalidate();
                if (moveListener != null) {
                    moveListener.onSwapEnd(fromIndex, toIndex);
                }
            }
        });
        if (moveListener != null) {
            moveListener.onSwapStart(fromIndex, toIndex);
        }
        moveAnimator.start();
    }

    /**
     * Fixed or out-of-range cells never start a drag. The drag baseline is the current point
     * rather than the press point, so the cell does not jump by the slop distance.
     */
    private void startDrag(int index, float localX, float localY) {
        if (index < 0 || index >= triangles.size()) return;
        if (isFixed(index)) return;
        // Cancel hover selection if any
        if (hoverIndex >= 0) { hoverIndex = -1; invalidate(); }
        getParent().requestDisallowInterceptTouchEvent(true);
        this.dragIndex = index;
        this.dragTriangle = this.triangles.get(index);
        this.dragStartX = localX;
        this.dragStartY = localY;
        this.dragOffsetX = this.dragOffsetY = 0f;
        this.dragging = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.buildTriangles();
        // This offset centers the content bounds in the view. For a 400 px width, content width
        // 200 and left 0, it gives 400·0.5 − 100 − 0 = 100. onTouchEvent computes the same value.
        float offsetX = (float)this.getWidth() * 0.5F - this.contentBounds.width() * 0.5F - this.contentBounds.left;
        float offsetY = (float)this.getHeight() * 0.5F - this.contentBounds.height() * 0.5F - this.contentBounds.top;
        this.strokePaint.setStrokeWidth(this.strokeWidth);
        int contentLayerId = canvas.save();
        canvas.translate(offsetX, offsetY);
        if (this.outlinePath != null && !this.outlinePath.isEmpty()) {
            canvas.drawPath(this.outlinePath, this.pathPaint);
        }

        for(int i = 0; i < this.triangles.size(); ++i) {
            // Cells being swapped, snapped or dragged are left out here and drawn on top later at
            // their moving positions.
            if ((!this.swapping || i != this.swapFromIndex && i != this.swapToIndex) && (!this.snapping || i != this.snapIndex) && i != this.dragIndex) {
                Triangle t = this.triangles.get(i);
                int c = this.colorOf(i);
                this.fillPaint.setColor(c);
                this.strokePaint.setColor(c);
                // The stroke, in the cell's own color, reaches half the stroke width past the
                // edge. It covers the hairline gaps anti-aliasing would otherwise leave between
                // neighboring cells.
                canvas.drawPath(t.outline, this.strokePaint);
                canvas.drawPath(t.outline, this.fillPaint);
            }
        }

        int newLayerId;
        if (this.lockIcon != null && this.lockIconSize > 0) {
            int half = this.lockIconSize / 2;

            for(int i = 0; i < this.triangles.size(); ++i) {
                if (this.isFixed(i) && (!this.swapping || i != this.swapFromIndex && i != this.swapToIndex) && (!this.snapping || i != this.snapIndex) && i != this.dragIndex) {
                    Triangle t = this.triangles.get(i);
                    int left = Math.round(t.centroidX) - half;
                    int top = Math.round(t.centroidY) - half;
                    this.lockIcon.setBounds(left, top, left + this.lockIconSize, top + this.lockIconSize);
                    // The lock alpha scales with the pulse factor and is clamped to 0 to 255. For
                    // example, 115 × 0.5 gives 57.
                    int newA = (int)((float)this.lockAlpha * this.pulseAlpha);
                    int alpha = Math.max(0, Math.min(255, newA));
                    this.lockIcon.setAlpha(alpha);
                    this.lockIcon.draw(canvas);
                }
            }
        }

        if (this.swapping) {
            float D = this.swapProgress;
            // Positions are interpolated linearly by progress, and each rotation adds angleDelta
            // times progress, so a piece turns at most 60° in either direction.
            float x = this.swapSrcX0 + (this.swapSrcX1 - this.swapSrcX0) * D;
            float y = this.swapSrcY0 + (this.swapSrcY1 - this.swapSrcY0) * D;
            float dstX = this.swapDstX0 + (this.swapDstX1 - this.swapDstX0) * D;
            float dstY = this.swapDstY0 + (this.swapDstY1 - this.swapDstY0) * D;
            float srcRot = angleDelta(this.swapSrcRot0, this.swapSrcRot1);
            float dstRot = angleDelta(this.swapDstRot0, this.swapDstRot1);
            float r0 = this.swapSrcRot0 + srcRot * D;
            float r1 = this.swapDstRot0 + dstRot * D;
            // the anchor triangle is drawn last so it stays on top
            int firstB = (swapAnchorIndex == swapFromIndex) ? swapToIndex : swapFromIndex;
            int secondB = (swapAnchorIndex == swapFromIndex) ? swapFromIndex : swapToIndex;
            if (firstB == swapToIndex) {
                Triangle Dt = this.triangles.get(swapToIndex);

                int color = this.colorOf(swapToIndex);
                this.fillPaint.setColor(color);
                this.strokePaint.setColor(color);
                newLayerId = canvas.save();
                // The translation moves the cell's centroid to the interpolated point. The
                // rotation pivots about the centroid by the turn made so far relative to the
                // cell's own rotation.
                canvas.translate(dstX - Dt.centroidX, dstY - Dt.centroidY);
                canvas.rotate(r1 - Dt.rotation, Dt.centroidX, Dt.centroidY);
                canvas.drawPath(Dt.outline, this.strokePaint);
                canvas.drawPath(Dt.outline, this.fillPaint);
                canvas.restoreToCount(newLayerId);
            } else {
                Triangle Ms = this.triangles.get(swapFromIndex);
                int color = this.colorOf(swapFromIndex);
                this.fillPaint.setColor(color);
                this.strokePaint.setColor(color);
                newLayerId = canvas.save();
                canvas.translate(x - Ms.centroidX, y - Ms.centroidY);
                canvas.rotate(r0 - Ms.rotation, Ms.centroidX, Ms.centroidY);
                canvas.drawPath(Ms.outline, this.strokePaint);
                canvas.drawPath(Ms.outline, this.fillPaint);
                canvas.restoreToCount(newLayerId);
            }

            if (secondB == swapFromIndex) {
                Triangle Dt = this.triangles.get(this.swapFromIndex);

                int color = this.colorOf(swapFromIndex);
                this.fillPaint.setColor(color);
                this.strokePaint.setColor(color);
                newLayerId = canvas.save();
                canvas.translate(x - Dt.centroidX, y - Dt.centroidY);
                canvas.rotate(r0 - Dt.rotation, Dt.centroidX, Dt.centroidY);
                canvas.drawPath(Dt.outline, this.strokePaint);
                canvas.drawPath(Dt.outline, this.fillPaint);
                canvas.restoreToCount(newLayerId);
            } else {
                Triangle Ms = this.triangles.get(this.swapToIndex);

                int color = this.colorOf(this.swapToIndex);
                this.fillPaint.setColor(color);
                this.strokePaint.setColor(color);
                newLayerId = canvas.save();
                canvas.translate(dstX - Ms.centroidX, dstY - Ms.centroidY);
                canvas.rotate(r1 - Ms.rotation, Ms.centroidX, Ms.centroidY);
                canvas.drawPath(Ms.outline, this.strokePaint);
                canvas.drawPath(Ms.outline, this.fillPaint);
                canvas.restoreToCount(newLayerId);
            }
        }

        // The snapping cell slides from the drop point back to its home centroid. Its rotation is
        // unchanged on every drop path, so angleDelta gives 0 here.
        if (this.snapping && this.snapIndex >= 0) {
            Triangle t = this.triangles.get(this.snapIndex);
            float dstX = this.snapStartX + (this.snapEndX - this.snapStartX) * this.snapProgress;
            float dstY = this.snapStartY + (this.snapEndY - this.snapStartY) * this.snapProgress;
            float c = angleDelta(this.snapStartRot, this.snapEndRot);
            float Trot = this.snapStartRot + c * this.snapProgress;
            float tx = dstX - t.centroidX;
            float ty = dstY - t.centroidY;
            int color = this.colorOf(this.snapIndex);
            this.fillPaint.setColor(color);
            this.strokePaint.setColor(color);
            newLayerId = canvas.save();
            canvas.translate(tx, ty);
            canvas.rotate(Trot - t.rotation, t.centroidX, t.centroidY);
            canvas.drawPath(t.outline, this.strokePaint);
            canvas.drawPath(t.outline, this.fillPaint);
            canvas.restoreToCount(newLayerId);
        }

        // The hint icon marks the selected cell only when that cell is not currently animating or
        // being dragged.
        if (this.hintIcon != null && this.hintIconSize > 0 && this.hoverIndex >= 0 && this.hoverIndex < this.triangles.size() && (!this.swapping || this.hoverIndex != this.swapFromIndex && this.hoverIndex != this.swapToIndex) && (!this.snapping || this.hoverIndex != this.snapIndex) && this.dragIndex != this.hoverIndex) {
            Triangle t = this.triangles.get(this.hoverIndex);
            int half = this.hintIconSize / 2;
            int L = Math.round(t.centroidX) - half;
            int T = Math.round(t.centroidY) - half;
            this.hintIcon.setBounds(L, T, L + this.hintIconSize, T + this.hintIconSize);
            this.hintIcon.draw(canvas);
        }

        // The dragged cell is drawn last among the cells, shifted by its drag offset and never
        // rotated.
        if (this.dragTriangle != null && this.dragIndex >= 0) {
            int color = this.colorOf(this.dragIndex);
            this.fillPaint.setColor(color);
            this.strokePaint.setColor(color);
            newLayerId = canvas.save();
            canvas.translate(this.dragTriangle.offsetX, this.dragTriangle.offsetY);
            canvas.drawPath(this.dragTriangle.outline, this.strokePaint);
            canvas.drawPath(this.dragTriangle.outline, this.fillPaint);
            canvas.restoreToCount(newLayerId);
        }

        if (this.highlightIndex >= 0 && this.highlightIndex < this.triangles.size() && this.highlightPaint != null) {
            Triangle Ft = this.triangles.get(this.highlightIndex);
            // The top byte of the color is the animated alpha, for example 0.5 gives 127, and rgb
            // supplies the low 24 bits.
            int alpha = (int)(255.0F * this.highlightAlpha);
            int alphaClamped = Math.max(0, Math.min(255, alpha));
            int rgb = 2236962;
            int color = alphaClamped << 24 | rgb;
            this.highlightPaint.setColor(color);
            newLayerId = canvas.save();
            // Clipping to the outline before stroking it leaves only the inner half of the stroke
            // visible, so the outline stays inside the cell.
            canvas.clipPath(Ft.outline);
            canvas.drawPath(Ft.outline, this.highlightPaint);
            canvas.restoreToCount(newLayerId);
        }

        canvas.restoreToCount(contentLayerId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.buildTriangles();
        // The desired size is the content bounds rounded up. resolveSize then applies the parent's
        // limits, and onDraw centers the content when the view is larger.
        int desiredW = (int)Math.ceil((double)this.contentBounds.width());
        int desiredH = (int)Math.ceil((double)this.contentBounds.height());
        int measuredW = View.resolveSize(desiredW, widthMeasureSpec);
        int measuredH = View.resolveSize(desiredH, heightMeasureSpec);
        this.setMeasuredDimension(measuredW, measuredH);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false, so it receives no further events of the gesture.
        if (this.disabled) {
            return false;
        }

        // Any touch ends the tutorial-style highlight.
        if(this.highlightAnimator != null) {
            clearHighlight();
        }

        this.buildTriangles();
        float pl = (float) this.getWidth() * 0.5f - this.contentBounds.width() * 0.5f - this.contentBounds.left;
        float pt = (float) this.getHeight() * 0.5f - this.contentBounds.height() * 0.5f - this.contentBounds.top;
        float ex = event.getX() - pl;
        float ey = event.getY() - pt;
        // While a swap runs, every event is consumed and ignored, so no drag or tap can start
        // mid-swap.
        if (this.swapping) return true;
        int action = event.getActionMasked();
        switch(action) {
            // Returning true is needed to receive the MOVE and UP events that follow.
            case MotionEvent.ACTION_DOWN:
                // A press during a snap is still consumed, but it records nothing, so the gesture
                // cannot become a drag.
                if (!this.swapping && !this.snapping) {
                    this.touchDownX = event.getX();
                    this.touchDownY = event.getY();
                    this.touchDownTime = event.getDownTime();
                    this.pendingIndex = this.triangleAt(ex, ey);
                    this.dragging = false;
                }
                return true;
            // UP and CANCEL are handled the same way, except that a cancelled press is never a tap.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float ux = event.getX();
                float uy = event.getY();
                long dt = event.getEventTime() - this.touchDownTime;
                boolean tap = false;
                try {
                    // Tap detection is delegated with the press and release positions and the
                    // elapsed time. Any exception from it counts as not a tap.
                    tap = action == MotionEvent.ACTION_UP && GameUtils.isTap(this.getContext(), this.touchDownX, ux, this.touchDownY, uy, dt);
                } catch (Throwable ignored) {
                }

                // Tap path: tapping a fixed cell only clears it as the selection. A first tap
                // selects a cell, and a second tap on the same cell deselects it. A tap on a
                // different cell swaps the two with their centroids as end points, each turning
                // toward the other's orientation. A tap on empty space keeps the selection.
                if (tap && !this.swapping && !this.snapping && !this.dragging ) {
                    int tapIdx = this.triangleAt(ex, ey);
                    if (tapIdx >= 0) {
                        if (this.isFixed(tapIdx)) {
                            if (this.hoverIndex == tapIdx) {
                                this.hoverIndex = -1;
                            }
                            this.invalidate();
                            this.pendingIndex = -1;
                            return true;
                        }

                        if (this.hoverIndex < 0) {
                            this.hoverIndex = tapIdx;
                            this.invalidate();
                            this.pendingIndex = -1;
                            return true;
                        } else if (this.hoverIndex == tapIdx) {
                            this.hoverIndex = -1;
                            this.invalidate();
                            this.pendingIndex = -1;
                            return true;
                        } else {
                            Triangle hoverTri = this.triangles.get(this.hoverIndex);
                            Triangle tapTri = this.triangles.get(tapIdx);
                            hoverTri.offsetY = hoverTri.offsetX = 0.0F;
                            tapTri.offsetY = tapTri.offsetX = 0.0F;
                            float hoverX = hoverTri.centroidX;
                            float hoverY = hoverTri.centroidY;
                            float hoverRot = hoverTri.rotation;

                            float tapX = tapTri.centroidX;
                            float tapY = tapTri.centroidY;
                            float tapRot = tapTri.rotation;

                            this.startSwap(this.hoverIndex, tapIdx, hoverX, hoverY, hoverRot, tapX, tapY, tapRot, tapX, tapY, tapRot, hoverX, hoverY, hoverRot);
                            this.hoverIndex = -1;
                            this.invalidate();
                            this.pendingIndex = -1;
                            return true;
                        }
                    } else {
                        this.pendingIndex = -1;
                        return true;
                    }
                } else if(!this.dragging || this.dragTriangle == null) {
                    this.dragIndex = -1;
                    this.dragging = false;
                    this.dragTriangle = null;
                    this.pendingIndex = -1;
                    return true;
                }


                int ipx = (int)ex;
                int ipy = (int)ey;

                boolean outside;
                // Drop path: the board region decides whether the release point is off the board.
                // Without that region, each cell's region is checked instead.
                if (this.hitRegion == null) {
                    outside = true;

                    for(int i = 0; i < this.triangles.size(); ++i) {
                        if (this.triangles.get(i).hitRegion.contains(ipx, ipy)) {
                            outside = false;
                            break;
                        }
                    }
                } else {
                    outside = !this.hitRegion.contains(ipx, ipy);
                }

                if (outside) {
                    float ox = this.dragTriangle.centroidX + this.dragTriangle.offsetX;
                    float oy = this.dragTriangle.centroidY + this.dragTriangle.offsetY;
                    float or = this.dragTriangle.rotation;
                    this.startSnapBack(this.dragIndex, ox, oy, or, this.dragTriangle.centroidX, this.dragTriangle.centroidY, or);
                } else {
                    // A release in a gap between cell regions falls back to the nearest centroid.
                    // A fixed or identical target sends the piece back home.
                    int target = this.triangleAt(ex, ey);
                    if (target < 0) {
                        target = this.nearestTriangle(ex, ey);
                    }

                    if (target >= 0 && target != this.dragIndex && !this.isFixed(this.dragIndex) && !this.isFixed(target)) {
                        Triangle targetTri = this.triangles.get(target);
                        float srcXa = this.dragTriangle.centroidX + this.dragTriangle.offsetX;
                        float srcYa = this.dragTriangle.centroidY + this.dragTriangle.offsetY;
                        float srcRa = this.dragTriangle.rotation;
                        float dstXa = targetTri.centroidX;
                        float dstYa = targetTri.centroidY;
                        float dstRa = targetTri.rotation;
                        // The dragged piece flies from where it was dropped to the target's
                        // centroid. The target flies to the dragged cell's home centroid, keeping
                        // the dragged cell's rotation as its end angle.
                        this.startSwap(this.dragIndex, target, srcXa, srcYa, srcRa, dstXa, dstYa, dstRa, dstXa, dstYa, dstRa, this.dragTriangle.centroidX, this.dragTriangle.centroidY, srcRa);
                    } else {
                        float ox = this.dragTriangle.centroidX + this.dragTriangle.offsetX;
                        float oy = this.dragTriangle.centroidY + this.dragTriangle.offsetY;
                        float ro = this.dragTriangle.rotation;
                        this.startSnapBack(this.dragIndex, ox, oy, ro, this.dragTriangle.centroidX, this.dragTriangle.centroidY, ro);
                    }
                }

                // The drag state is reset only after the swap or snap has captured the drop
                // position. From here on, the moving cell is drawn by that animation instead.
                this.dragTriangle.offsetY = this.dragTriangle.offsetX = 0f;
                this.dragTriangle = null;
                this.dragIndex = -1;
                this.dragging = false;
                this.pendingIndex = -1;
                this.invalidate();
                return true;

            case MotionEvent.ACTION_MOVE:
                if (!this.swapping && !this.snapping) {
                    if (!this.dragging && this.pendingIndex >= 0) {
                        float mdx = event.getX() - this.touchDownX;
                        float mdy = event.getY() - this.touchDownY;
                        // Squared distances avoid a square root. With a touchSlop of 8 px, a move
                        // of (6, 6) gives 72 > 64 and starts the drag.
                        if (mdx * mdx + mdy * mdy > (float)(this.touchSlop * this.touchSlop)) {
                            if (!this.isFixed(this.pendingIndex)) {
                                this.startDrag(this.pendingIndex, ex, ey);
                            } else {
                                this.pendingIndex = -1;
                            }
                        }
                    } else if (this.dragging && this.dragTriangle != null) {
                        // Each move adds the step since the previous event, so the accumulated
                        // offset always equals the current point minus the point where the drag
                        // began.
                        float dx = ex - this.dragStartX;
                        float dy = ey - this.dragStartY;
                        this.dragOffsetX += dx;
                        this.dragOffsetY += dy;
                        this.dragTriangle.offsetX = this.dragOffsetX;
                        this.dragTriangle.offsetY = this.dragOffsetY;
                        this.dragStartX = ex;
                        this.dragStartY = ey;
                        this.invalidate();
                    }
                }

                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Nothing happens unless at least one cell is fixed and the lock icon loaded. The pulse fades
     * the lock icons from the current factor to 0 over 1.3 s, and since nothing here raises
     * pulseAlpha again, they stay at that final level.
     */
    public void playHintPulse() {
        if (this.fixedFlags != null) {
            for(int i = 0; i < this.fixedFlags.length; ++i) {
                if (this.fixedFlags[i]) {
                    if (this.lockIcon == null) {
                        return;
                    }
                    if (this.pulseAnimator != null) {
                        this.pulseAnimator.cancel();
                    }

                    this.pulseAnimator = ValueAnimator.ofFloat(new float[]{this.pulseAlpha, 0.0F});
                    this.pulseAnimator.setDuration(1300L);
                    this.pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    this.pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animator) {
                            TriangleView.this.pulseAlpha = (Float) animator.getAnimatedValue();
                            TriangleView.this.invalidate();
                        }
                    });
                    this.pulseAnimator.start();
                    return;
                }
            }
        }

    }

    /**
     * A null array returns every cell to defaultColor. Otherwise the length must equal the current
     * cell count, and the array is copied so later changes by the caller do not affect the board.
     */
    public void setColors(int[] colors) {
        if (colors == null) {
            this.customColors = null;
            this.buildTriangles();

            for(int i = 0; i < this.triangles.size(); ++i) {
                this.triangles.get(i).color = this.defaultColor;
            }

            this.invalidate();
        } else {
            this.buildTriangles();
            int count = this.triangles.size();
            if (colors.length != count) {
                throw new IllegalArgumentException("colors length must be " + count + " (got " + colors.length + ")");
            } else {
                int[] copy = new int[count];
                System.arraycopy(colors, 0, copy, 0, count);
                this.customColors = copy;

                for(int i = 0; i < count; ++i) {
                    this.triangles.get(i).color = this.customColors[i];
                }

                this.invalidate();
            }
        }
    }

    /**
     * The length check is the same as in setColors. Flags are copied, and null clears all fixed
     * cells.
     */
    public void setIsFixed(boolean[] isFixed) {
        this.buildTriangles();
        if (isFixed == null) {
            this.fixedFlags = null;
            this.invalidate();
        } else {
            int count = this.triangles.size();
            if (isFixed.length != count) {
                throw new IllegalArgumentException("isFixed length must be " + count + " (got " + isFixed.length + ")");
            } else {
                boolean[] copy = new boolean[count];
                System.arraycopy(isFixed, 0, copy, 0, count);
                this.fixedFlags = copy;
                this.invalidate();
            }
        }
    }

    /**
     * Even values and values below 3 are rejected. A new size marks the layout dirty and requests
     * a relayout, since both the cell count and the measured size change.
     */
    public void setN(int n) {
        if (n < 3 || n % 2 == 0) {
            throw new IllegalArgumentException("n must be odd and >= 3");
        } else {
            if (this.gridSize != n) {
                this.gridSize = n;
                this.layoutDirty = true;
                this.requestLayout();
                this.invalidate();
            }
        }
    }

    public void setOnTriMoveListener(OnTriMoveListener listener) {
        this.moveListener = listener;
    }

    /**
     * Changes smaller than 1e-4 are ignored. A NaN value passes the positive check but also fails
     * the change test, so it is ignored rather than rejected.
     */
    public void setSizeH(float sizeH) {
        if (!(sizeH <= 0.0F)) {
            if (Math.abs(this.triangleSize - sizeH) > 1.0E-4F) {
                this.triangleSize = sizeH;
                this.layoutDirty = true;
                this.requestLayout();
                this.invalidate();
            }
        } else {
            throw new IllegalArgumentException("sizeH must be > 0");
        }
    }

    /**
     * This method clears the selection and highlight and makes onTouchEvent ignore all later
     * touches.
     */
    public void disable() {
        this.disabled = true;
        this.hoverIndex = -1;
        this.clearHighlight();
        this.invalidate();
    }

    /**
     * Out-of-range indices are ignored. The outline alpha then rises from 0 to 1 over one second
     * and falls back, repeating until clearHighlight, a touch or detaching from the window stops
     * it.
     */
    public void highlight(int index) {
        buildTriangles();
        if (triangles == null || triangles.isEmpty() || index < 0 || index >= triangles.size()) return;
        highlightIndex = index;
        if (highlightAnimator != null) highlightAnimator.cancel();
        long duration = 1000;
        int repeat = ValueAnimator.INFINITE;
        highlightAnimator = ValueAnimator.ofFloat(0f, 1f);
        highlightAnimator.setDuration(duration);
        highlightAnimator.setRepeatCount(repeat);
        highlightAnimator.setRepeatMode(ValueAnimator.REVERSE);
        highlightAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        highlightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                highlightAlpha = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        highlightAnimator.start();
    }
}
