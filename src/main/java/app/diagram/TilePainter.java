package app.diagram;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import asset.Dimensions;

/**
 * Paints one item of TileBuilder's list. Floor and wall tiles, rugs and hangs are drawn at the
 * bitmap's own size: a floor tile hangs from its back corner, a wall tile stands on its lowest
 * corner (drawn for the left wall, mirrored on the right), rugs and hangs are centred. Big and small
 * items fill their box's screen bounds. An odd rotation mirrors rugs, bigs and smalls.
 */
public final class TilePainter {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float bandThickness;
    private float bitmapMargin;

    public TilePainter() {
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    /** Stroke around the edge bands. */
    public void setOutlineWidth(float width) { strokePaint.setStrokeWidth(width); }

    public void setEdgeWidth(float width) { linePaint.setStrokeWidth(width); }

    public void setBandThickness(float thickness) { bandThickness = thickness; }

    /** Bitmaps are drawn this much larger on every side, so neighbouring tiles leave no seam. */
    public void setBitmapMargin(float margin) { bitmapMargin = margin; }

    public void draw(Canvas canvas, TileBuilder.PlacedItem item, BitmapSource bitmaps) {
        if (item.kind == TileBuilder.PlacedKind.EDGE_LINE) {
            linePaint.setColor(item.lineColor);
            canvas.drawLine(item.lineStartX, item.lineStartY, item.lineEndX, item.lineEndY, linePaint);
            return;
        }
        if (item.kind == TileBuilder.PlacedKind.EDGE_BAND) {
            drawBand(canvas, item);
            return;
        }
        Bitmap bitmap = bitmaps.get(item.drawable);
        if (bitmap == null) return;
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float x = item.screenX;
        float y = item.screenY;
        RectF dst;
        boolean mirrored = item.mirrored;
        switch (item.kind) {
            case FLOOR_TILE:
                dst = new RectF(x - w / 2, y, x + w / 2, y + h);
                break;
            case WALL_TILE:
                dst = mirrored ? new RectF(x, y - h, x + w, y) : new RectF(x - w, y - h, x, y);
                break;
            case BIG:
            case SMALL:
                dst = boxBounds(item);
                mirrored = (item.rotation & 1) == 1;
                break;
            case RUG:
                mirrored = (item.rotation & 1) == 1;
                // a rug is drawn centred, as the rest
            default:
                dst = new RectF(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
        }
        dst.inset(-bitmapMargin, -bitmapMargin);
        canvas.save();
        if (mirrored) canvas.scale(-1f, 1f, dst.centerX(), dst.centerY());
        canvas.drawBitmap(bitmap, null, dst, bitmapPaint);
        canvas.restore();
    }

    /**
     * Screen bounds of a box standing at its anchor (the middle of its front edge on the floor);
     * posX and posY carry the tile width and height.
     */
    private static RectF boxBounds(TileBuilder.PlacedItem item) {
        Dimensions s = item.size;
        int w = s != null && s.width != null ? s.width : 0;
        int d = s != null && s.height != null ? s.height : 0;
        int h = s != null && s.depth != null ? s.depth : 0;
        int spanW = LayoutUtils.footprintX(w, d, item.orientation);
        int spanL = LayoutUtils.footprintY(w, d, item.orientation);
        float halfW = (spanW + spanL) * item.posX / 4f;
        float halfH = ((spanW + spanL) * item.posY / 2f + h * item.posY) / 2f;
        float cx = item.screenX + item.posX / 4f * spanL;
        float cy = item.screenY - item.posY / 4f * spanL - h * item.posY / 2f;
        return new RectF(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
    }

    /**
     * A band of the room's rim: it runs along a to b on the side away from the room's centre c,
     * and each end is cut along the edge that meets it there.
     */
    private void drawBand(Canvas canvas, TileBuilder.PlacedItem item) {
        float dx = item.bandBX - item.bandAX;
        float dy = item.bandBY - item.bandAY;
        float len = (float) Math.hypot(dx, dy);
        if (len < 1e-6f) return;
        float nx = -dy / len;
        float ny = dx / len;
        float midX = (item.bandAX + item.bandBX) / 2f;
        float midY = (item.bandAY + item.bandBY) / 2f;
        if (nx * (item.bandCX - midX) + ny * (item.bandCY - midY) > 0) {
            nx = -nx;
            ny = -ny;
        }
        float[] a = endOffset(item.hasStart, item.startNormalX, item.startNormalY, nx, ny);
        float[] b = endOffset(item.hasEnd, item.endNormalX, item.endNormalY, nx, ny);
        Path path = new Path();
        path.moveTo(item.bandAX, item.bandAY);
        path.lineTo(item.bandBX, item.bandBY);
        path.lineTo(item.bandBX + b[0], item.bandBY + b[1]);
        path.lineTo(item.bandAX + a[0], item.bandAY + a[1]);
        path.close();
        fillPaint.setColor(item.fillColor);
        strokePaint.setColor(item.strokeColor);
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
    }

    /** The step from a band end to its outer corner: along the meeting edge, band thickness out. */
    private float[] endOffset(boolean has, float ex, float ey, float nx, float ny) {
        float along = ex * nx + ey * ny;
        if (!has || Math.abs(along) < 0.2f) {
            return new float[]{nx * bandThickness, ny * bandThickness};
        }
        float k = bandThickness / along;
        return new float[]{ex * k, ey * k};
    }
}
