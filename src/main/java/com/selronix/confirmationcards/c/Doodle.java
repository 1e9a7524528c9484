/*
 * Holds a text style: a colour int, a font name and a zoom factor that starts at 0, since nothing
 * here initialises it.
 */
package com.selronix.confirmationcards.c;

public class Doodle {
    private int color;
    private String typeface;
    private float zoom;

    public int getColor() {
        return color;
    }

    public void zoomIn(float scale){
        zoom+=scale;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTypeface(String typeface) {
        this.typeface = typeface;
    }

    public String getTypeface() {
        return typeface;
    }


    /**
     * Shrinks only when the result stays at or above 0.01. For example, zoom 0.5 with scale 0.495
     * would give 0.005, so zoom stays 0.5.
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
