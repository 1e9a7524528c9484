package com.selronix.confirmationcards.widget.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.selronix.confirmationcards.b.TriangleUtils;
import com.selronix.confirmationcards.c.Transform;

/**
 * A bitmap drawn on a MotionView. A new entity starts centred in the canvas; the layer's x and y
 * are the offset, in canvas pixels, of the entity's centre from the canvas centre. Its drawn size
 * is the content size times getFitScale(), the layer's scale and the layer's type scale, rotated
 * by the layer's rotation (degrees, clockwise on screen) about its centre.
 */
public abstract class MotionEntity {
    protected final Transform layer;
    protected final int canvasWidth;
    protected final int canvasHeight;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected Bitmap bitmap;

    protected MotionEntity(Transform layer, int canvasWidth, int canvasHeight) {
        this.layer = layer;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
    }

    public Transform getLayer() {
        return layer;
    }

    /**
     * Width of the content before any scaling, in pixels.
     */
    public int getWidth() {
        return bitmap.getWidth();
    }

    /**
     * Height of the content before any scaling, in pixels.
     */
    public int getHeight() {
        return bitmap.getHeight();
    }

    /**
     * Scale that fits the content to the canvas before the layer's own scales apply; 1 by default.
     */
    protected float getFitScale() {
        return 1f;
    }

    /**
     * Full scale from content pixels to canvas pixels.
     */
    public float getTotalScale() {
        return getFitScale() * layer.getScale() * layer.getTypeScale();
    }

    public PointF absoluteCenter() {
        return new PointF(canvasWidth / 2f + layer.getX(), canvasHeight / 2f + layer.getY());
    }

    /**
     * Translates the layer so that the entity's centre lands on the given canvas point.
     */
    public void moveCenterTo(PointF center) {
        PointF current = absoluteCenter();
        layer.translateBy(center.x - current.x, center.y - current.y);
    }

    /**
     * Content to canvas: centre on the origin, mirror if flipped, scale, rotate, then move to the
     * absolute centre.
     */
    protected Matrix updateMatrix() {
        PointF center = absoluteCenter();
        float scale = getTotalScale();
        matrix.reset();
        matrix.postTranslate(-getWidth() / 2f, -getHeight() / 2f);
        matrix.postScale(layer.isFlipped() ? -scale : scale, scale);
        matrix.postRotate(layer.getRotation());
        matrix.postTranslate(center.x, center.y);
        return matrix;
    }

    /**
     * The four corners of the drawn rectangle in canvas pixels, clockwise from the content's
     * top left.
     */
    public PointF[] getCorners() {
        float w = getWidth();
        float h = getHeight();
        float[] points = {0f, 0f, w, 0f, w, h, 0f, h};
        updateMatrix().mapPoints(points);
        return new PointF[]{new PointF(points[0], points[1]), new PointF(points[2], points[3]),
                new PointF(points[4], points[5]), new PointF(points[6], points[7])};
    }

    /**
     * True when the canvas point lies in the rotated rectangle, tested as its two triangles.
     */
    public boolean pointInLayerRect(PointF point) {
        PointF[] c = getCorners();
        return TriangleUtils.isPointInTriangle(point, c[0], c[1], c[2])
                || TriangleUtils.isPointInTriangle(point, c[0], c[2], c[3]);
    }

    /**
     * Draws the content; a non-null selectionPaint also strokes the rotated rectangle.
     */
    public void draw(Canvas canvas, Paint selectionPaint) {
        canvas.drawBitmap(bitmap, updateMatrix(), paint);

        if (selectionPaint != null) {
            PointF[] c = getCorners();
            Path border = new Path();
            border.moveTo(c[0].x, c[0].y);
            for (int i = 1; i < c.length; i++) {
                border.lineTo(c[i].x, c[i].y);
            }
            border.close();
            canvas.drawPath(border, selectionPaint);
        }
    }
}
