/*
 * A Transform that also carries a text label and a Doodle style. It narrows the allowed scale to
 * 0.2 through 1 and fixes the type scale at 0.8.
 */
package com.selronix.confirmationcards.c;

public class Sticker extends Transform {
    private Doodle doodle;
    private String label;

    @Override
    protected void reset() {
        super.reset();
        label = "";
        doodle = new Doodle();
    }

    public void setDoodle(Doodle doodle){
        this.doodle=doodle;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    protected float getMaxScale() {
        return 1f;
    }

    @Override
    protected float getMinScale() {
        return 0.2f;
    }

    @Override
    public float getTypeScale() {
        return 0.8f;
    }

    public String getLabel() {
        return label;
    }

    public Doodle getDoodle() {
        return doodle;
    }
}
