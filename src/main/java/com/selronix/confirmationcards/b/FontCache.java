/*
 * Maps a fixed set of font names to .ttf files in the assets fonts folder and loads each Typeface
 * lazily. Each loaded Typeface is kept in a per-instance map, so later requests for the same name
 * reuse it. Callers list the choices with getFontNames and pass one back to getTypeface. A null or
 * empty name yields the platform default without touching the assets.
 */
package com.selronix.confirmationcards.b;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontCache {
    private final Map<String, Typeface> typefaces;
    private final Map<String, String> fontFiles;
    private final Resources resources;
    private final List<String> fontNames;

    public FontCache(Resources resources) {

        this.resources = resources;
        typefaces = new HashMap<>();

        fontFiles = new HashMap<>();
        fontFiles.put("Adamina", "Adamina.ttf");
        fontFiles.put("BalooChettan", "BalooChettan.ttf");
        fontFiles.put("BungeeInline", "BungeeInline.ttf");
        fontFiles.put("CabinSketch", "CabinSketch.ttf");
        fontFiles.put("Cinzel", "Cinzel.ttf");
        fontFiles.put("GreatVibes", "GreatVibes.ttf");
        fontFiles.put("JuliusSansOne", "JuliusSansOne.ttf");
        fontFiles.put("Knewave", "Knewave.ttf");
        fontFiles.put("Pacifico", "Pacifico.ttf");
        fontFiles.put("Sacramento", "Sacramento.ttf");
        fontFiles.put("TitanOne", "TitanOne.ttf");
        // Built from the HashMap key set, so the list order follows hashing, not the order of the
        // puts above.
        fontNames = new ArrayList<>(fontFiles.keySet());
    }

    public Typeface getTypeface(String font) {
        if (TextUtils.isEmpty(font)) {
            return Typeface.DEFAULT;
        }

        // The first request for a name creates the Typeface from "fonts/" plus its mapped file;
        // later requests are served from the map.
        if(typefaces.get(font) == null){
            Typeface typeface = Typeface.createFromAsset(resources.getAssets(), "fonts/" + fontFiles.get(font));
            typefaces.put(font, typeface);
        }

        return typefaces.get(font);
    }

    public List<String> getFontNames() {
        // Returns the shared list itself, so a change made by one caller is seen by every later
        // caller.
        return fontNames;
    }

    public String getDefaultFontName() {
        return "Pacifico";
    }
}
