/*
 * Tracks position, scale, rotation and mirror state for an item, plus an integer kind that selects
 * a type scale. scaleBy checks the result against getMinScale and getMaxScale, which subclasses
 * override to narrow the range. setScale bypasses that range. reset sets the starting state and is
 * called from both constructors.
 */
package com.selronix.confirmationcards.c;

public class Transform {
    private float scale, x, y, rotation;
    /**
     * Stays 3 with the no-arg constructor; of all kinds, only 2 gives a type scale other than 1.
     */
    private int kind = 3;
    private boolean flipped;

    public Transform() {
        reset();
    }

    public Transform(int kind) {
        this.kind = kind;
        reset();
    }

    protected void reset() {
        rotation = 0f;
        scale = 1f;
        flipped = false;
        x = 0f;
        y = 0f;
    }

    public void scaleBy(float f) {
        f = scale + f;

        // A step that would leave the range is dropped whole, not clamped. At scale 3.9 with a max
        // of 4, scaleBy(0.2) leaves scale at 3.9.
        if (f >= getMinScale() && f <= getMaxScale()) {
            scale = f;
        }
    }

    public void translateBy(float dx, float dy) {
        x += dx;
        y += dy;
    }

    protected float getMaxScale() {
        return 4f;
    }

    public void rotateBy(float f) {
        rotation += f;
        // Float remainder keeps the sign of the dividend, so rotation stays strictly between -360
        // and 360; for example, -370 becomes -10.
        rotation %= 360;
    }

    protected float getMinScale() {
        return 0.06f;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void toggleFlip() {
        flipped = !flipped;
    }

    public float getTypeScale() {
        switch (kind) {
            case 0:
                return 1f;
            case 1:
                return 1f;
            case 2:
                return 0.5f;
            default:
                return 1f;
        }
    }

    public float getRotation() {
        return rotation;
    }

    public int getKind() {
        return kind;
    }

    public float getScale() {
        return scale;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public boolean isFlipped() {
        return flipped;
    }

}
