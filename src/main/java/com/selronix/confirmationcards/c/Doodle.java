package com.selronix.confirmationcards.c;

public class Doodle {
    private int layer;
    private String label;
    private float zoom;

    public int getLayer() {
        return layer;
    }

    public void zoomIn(float scale){
        zoom+=scale;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }


    /**
     * A step that would leave zoom below 0.01 is ignored: 0.5 minus 0.495 leaves zoom at 0.5.
     * zoomIn has no upper limit.
     */
    public void zoomOut(float scale) {
        if(zoom-scale>=0.01f){
            zoom-=scale;
        }
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }
}
