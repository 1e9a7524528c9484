package com.selronix.confirmationcards.widget.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import com.selronix.confirmationcards.b.FontCache;
import com.selronix.confirmationcards.c.Doodle;
import com.selronix.confirmationcards.c.Sticker;

/**
 * A single line of text rendered into a bitmap from its Sticker: the label is the text, and the
 * Doodle gives the colour, the size (zoom times the canvas width) and the typeface's font name.
 */
public class TextEntity extends MotionEntity {
    private final Sticker textLayer;
    private final FontCache fontCache;

    public TextEntity(Sticker textLayer, int canvasWidth, int canvasHeight, FontCache fontCache) {
        super(textLayer, canvasWidth, canvasHeight);
        this.textLayer = textLayer;
        this.fontCache = fontCache;
        updateEntity();
    }

    public Sticker getTextLayer() {
        return textLayer;
    }

    /**
     * Renders the text again after the label, colour, size or font changed. The centre stays
     * where it was. Empty text gives a transparent bitmap one text size high and wide, so the
     * entity can still be selected.
     */
    public void updateEntity() {
        Doodle doodle = textLayer.getDoodle();
        String text = textLayer.getLabel() == null ? "" : textLayer.getLabel();

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(doodle.getColor());
        textPaint.setTextSize(Math.max(1f, doodle.getZoom() * canvasWidth));
        textPaint.setTypeface(fontCache.getTypeface(doodle.getTypeface()));

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int minSize = Math.max(1, (int) Math.ceil(textPaint.getTextSize()));
        int width = (int) Math.ceil(textPaint.measureText(text));
        int height = (int) Math.ceil(metrics.descent - metrics.ascent);
        if (text.isEmpty() || width <= 0) {
            width = minSize;
        }
        if (height <= 0) {
            height = minSize;
        }

        Bitmap old = bitmap;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The baseline sits one ascent below the top, so descenders stay inside the bitmap.
        new Canvas(bitmap).drawText(text, 0f, -metrics.ascent, textPaint);
        if (old != null) {
            old.recycle();
        }
    }
}
