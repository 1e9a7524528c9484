package com.selronix.confirmationcards.widget.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.selronix.confirmationcards.c.Transform;

/**
 * A bitmap fitted inside the canvas, then sized by the layer: type scale 1 (frames, framed photos)
 * fills the canvas along one side, 0.5 (stickers) takes half of that.
 */
public class BitmapEntity extends MotionEntity {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public BitmapEntity(Transform layer, Bitmap bitmap, int canvasWidth, int canvasHeight) {
        super(layer, canvasWidth, canvasHeight);
        this.bitmap = bitmap;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    /**
     * Uniform scale that fits the bitmap inside the canvas; 1 while the canvas has no size yet.
     */
    @Override
    protected float getFitScale() {
        if (canvasWidth <= 0 || canvasHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return 1f;
        }
        return Math.min((float) canvasWidth / getWidth(), (float) canvasHeight / getHeight());
    }

    @Override
    protected void drawContent(Canvas canvas, Matrix matrix) {
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
