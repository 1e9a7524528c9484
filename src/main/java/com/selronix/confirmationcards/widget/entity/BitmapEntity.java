package com.selronix.confirmationcards.widget.entity;

import android.graphics.Bitmap;

import com.selronix.confirmationcards.c.Transform;

/**
 * A bitmap fitted inside the canvas, then sized by the layer: type scale 1 (frames, framed photos)
 * fills the canvas along one side, 0.5 (stickers) takes half of that.
 */
public class BitmapEntity extends MotionEntity {

    public BitmapEntity(Transform layer, Bitmap bitmap, int canvasWidth, int canvasHeight) {
        super(layer, canvasWidth, canvasHeight);
        this.bitmap = bitmap;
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
}
