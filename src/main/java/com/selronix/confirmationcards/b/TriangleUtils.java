/*
 * Tests whether a point lies inside a triangle by checking which side of each edge it falls on.
 */
package com.selronix.confirmationcards.b;

import android.graphics.PointF;

public class TriangleUtils {

    private static float crossProduct (float p1x, float p1y, float p2x, float p2y, float p3x, float p3y) {
        return (p1x - p3x) * (p2y - p3y) - (p2x - p3x) * (p1y - p3y);
    }
    private static float crossProduct(PointF p1, PointF p2, PointF p3) {
        return crossProduct(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
    }

    public static boolean isPointInTriangle(PointF p, PointF v1, PointF v2, PointF v3) {
        boolean b1, b2, b3;

        b1 = crossProduct(p, v1, v2) < 0f;
        b2 = crossProduct(p, v2, v3) < 0f;
        b3 = crossProduct(p, v3, v1) < 0f;

        // The point counts as inside when all three signs agree, whatever the vertex winding. A
        // point exactly on an edge gives zero there, which reads as not negative, so whether it
        // counts depends on the winding.
        return ((b1 == b2) && (b2 == b3));
    }
}
