/*
 * Checks the editor's arithmetic without starting any screen: range limits on scale and zoom,
 * rotation wrapping, each layer kind's base scale, triangle hit tests, font caching and photo
 * sampling. A step that would leave its range is refused whole rather than cut to the bound.
 * Robolectric still runs the tests so that Android types such as PointF, Typeface and
 * BitmapFactory.Options work.
 */
package com.selronix.confirmationcards;

import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Typeface;

import com.selronix.confirmationcards.b.FontCache;
import com.selronix.confirmationcards.b.TriangleUtils;
import com.selronix.confirmationcards.c.Doodle;
import com.selronix.confirmationcards.c.Sticker;
import com.selronix.confirmationcards.c.Transform;
import com.selronix.confirmationcards.ui.EditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The rules that the editor rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void scaleStepsOutsideTheBoundsAreDroppedNotClamped() {
        // The kind passed as 2 is the one whose base scale is 0.5, as the type-scale test shows.
        Transform image = new Transform(2);
        image.setScale(3.9f);
        // 3.9 + 0.2 = 4.1 is past the upper bound, so the step is dropped and the scale stays 3.9
        // rather than being set to the bound.
        image.scaleBy(0.2f);
        assertEquals(3.9f, image.getScale(), 1e-6f);
        image.setScale(0.1f);
        // 0.1 - 0.05 = 0.05 is refused, but 0.1 - 0.04 = 0.06 is kept, so the lower bound lies
        // between those two values.
        image.scaleBy(-0.05f);
        assertEquals(0.1f, image.getScale(), 1e-6f);
        image.scaleBy(-0.04f);
        assertEquals(0.06f, image.getScale(), 1e-6f);

        Sticker text = new Sticker();
        // A new Sticker starts at scale 1. The results 1.1 and 0.15 are both refused, and only 0.3
        // is accepted.
        text.scaleBy(0.1f);
        assertEquals(1f, text.getScale(), 1e-6f);
        text.scaleBy(-0.85f);
        assertEquals(1f, text.getScale(), 1e-6f);
        text.scaleBy(-0.7f);
        assertEquals(0.3f, text.getScale(), 1e-6f);
        assertEquals("", text.getLabel());
        assertNotNull(text.getDoodle());
    }

    @Test
    public void rotationWrapsAndKeepsItsSign() {
        Transform layer = new Transform();
        layer.rotateBy(350f);
        // 350 + 20 = 370 wraps to 10. Then 10 - 20 - 355 = -365 wraps to -5, not to 355.
        layer.rotateBy(20f);
        assertEquals(10f, layer.getRotation(), 1e-4f);
        layer.rotateBy(-20f);
        layer.rotateBy(-355f);
        assertEquals(-5f, layer.getRotation(), 1e-4f);
    }

    @Test
    public void typeScalesFillForFramesAndHalveForStickers() {
        assertEquals(1f, new Transform(0).getTypeScale(), 0f);
        assertEquals(1f, new Transform(1).getTypeScale(), 0f);
        assertEquals(0.5f, new Transform(2).getTypeScale(), 0f);
        assertEquals(0.8f, new Sticker().getTypeScale(), 0f);
    }

    @Test
    public void textZoomKeepsAFloor() {
        Doodle doodle = new Doodle();
        doodle.setZoom(0.5f);
        // 0.5 - 0.495 = 0.005 is below the floor and refused, while 0.5 - 0.48 = 0.02 is kept.
        doodle.zoomOut(0.495f);
        assertEquals(0.5f, doodle.getZoom(), 1e-6f);
        doodle.zoomOut(0.48f);
        assertEquals(0.02f, doodle.getZoom(), 1e-6f);
    }

    @Test
    public void aPointIsInATriangleWhateverTheVertexOrder() {
        PointF a = new PointF(0, 0), b = new PointF(10, 0), c = new PointF(0, 10);
        assertTrue(TriangleUtils.isPointInTriangle(new PointF(2, 2), a, b, c));
        assertTrue(TriangleUtils.isPointInTriangle(new PointF(2, 2), a, c, b));
        // A point on edge a-b counts as inside.
        assertTrue(TriangleUtils.isPointInTriangle(new PointF(5, 0), a, b, c));
        assertFalse(TriangleUtils.isPointInTriangle(new PointF(8, 8), a, b, c));
        assertFalse(TriangleUtils.isPointInTriangle(new PointF(-1, 2), a, c, b));
    }

    @Test
    public void fontsLoadOnceAndEmptyNamesFallBack() {
        FontCache fonts = new FontCache(RuntimeEnvironment.getApplication().getResources());
        // Both an empty name and null give the shared default typeface.
        assertSame(Typeface.DEFAULT, fonts.getTypeface(""));
        assertSame(Typeface.DEFAULT, fonts.getTypeface(null));
        assertEquals(11, fonts.getFontNames().size());
        assertTrue(fonts.getFontNames().contains(fonts.getDefaultFontName()));
        for (String name : fonts.getFontNames()) {
            Typeface face = fonts.getTypeface(name);
            assertNotSame(name, Typeface.DEFAULT, face);
            // A second call returns the same instance, which shows each font is loaded once and
            // then cached.
            assertSame(face, fonts.getTypeface(name));
        }
    }

    @Test
    public void photosAreSampledByTheirLongerSide() {
        // For a 1080 by 1920 target, a 4000 by 3000 photo is sampled by 4, 1500 by 3000 by 2, and
        // 1000 by 1800 not at all. Sizes of -1, as BitmapFactory reports after a failed decode,
        // give 1.
        assertEquals(4, sample(4000, 3000, 1080, 1920));
        assertEquals(2, sample(1500, 3000, 1080, 1920));
        assertEquals(1, sample(1000, 1800, 1080, 1920));
        assertEquals(1, sample(-1, -1, 1080, 1920));
    }

    /**
     * Only outWidth and outHeight are filled, as a bounds-only decode leaves them, and the static
     * sizing rule is called directly.
     */
    private static int sample(int width, int height, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return EditActivity.calculateInSampleSize(options, reqWidth, reqHeight);
    }
}
