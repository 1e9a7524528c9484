package com.selronix.confirmationcards.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.selronix.confirmationcards.widget.entity.MotionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Canvas of entities drawn in the order they were added, the last on top. A tap selects the
 * topmost entity under the finger (or none), one finger drags the selected entity, two fingers
 * scale and rotate it, and a double tap on an entity is reported to the callback.
 */
public class MotionView extends FrameLayout {

    public interface MotionCallback {
        void onEntitySelected(MotionEntity entity);

        void onEntitySelectedNone();

        /**
         * Called when a touch starts while the canvas holds no entity at all.
         */
        void onStartEditing();

        void onDoubleTap(MotionEntity entity);
    }

    private final List<MotionEntity> entities = new ArrayList<>();
    private MotionEntity selectedEntity;
    private MotionCallback motionCallback;
    private Paint selectionPaint;
    private GestureDetector gestureDetector;

    /**
     * Last position of the single dragging pointer, in view pixels.
     */
    private float lastX, lastY;
    /**
     * Distance and angle (degrees) between the first two pointers at the last move; NaN when
     * they must be measured again.
     */
    private float lastSpan = Float.NaN, lastAngle = Float.NaN;

    public MotionView(Context context) {
        super(context);
        init(context);
    }

    public MotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MotionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // A FrameLayout skips onDraw unless told otherwise.
        setWillNotDraw(false);

        selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setColor(Color.rgb(51, 181, 229));
        selectionPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                selectEntity(findEntityAt(e.getX(), e.getY()));
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                MotionEntity entity = findEntityAt(e.getX(), e.getY());
                if (entity != null && motionCallback != null) {
                    motionCallback.onDoubleTap(entity);
                    invalidate();
                }
                return true;
            }
        });
    }

    public void setMotionViewCallback(MotionCallback callback) {
        this.motionCallback = callback;
    }

    public MotionEntity getSelectedEntity() {
        return selectedEntity;
    }

    /**
     * Adds the entity on top and selects it, which the callback hears as onEntitySelected.
     */
    public void addEntity(MotionEntity entity) {
        if (entity == null) {
            return;
        }
        entities.add(entity);
        selectEntity(entity);
    }

    /**
     * Removes the selected entity, if any, leaving nothing selected. The callback is not told;
     * the caller hides its own controls.
     */
    public void deleteSelectedEntity() {
        if (selectedEntity == null) {
            return;
        }
        entities.remove(selectedEntity);
        selectedEntity = null;
        invalidate();
    }

    /**
     * Selects the entity, or none for null, and tells the callback.
     */
    private void selectEntity(MotionEntity entity) {
        selectedEntity = entity;
        invalidate();
        if (motionCallback != null) {
            if (entity != null) {
                motionCallback.onEntitySelected(entity);
            } else {
                motionCallback.onEntitySelectedNone();
            }
        }
    }

    /**
     * The topmost entity whose rotated rectangle holds the point, or null.
     */
    private MotionEntity findEntityAt(float x, float y) {
        PointF point = new PointF(x, y);
        for (int i = entities.size() - 1; i >= 0; i--) {
            if (entities.get(i).pointInLayerRect(point)) {
                return entities.get(i);
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawEntities(canvas, true);
    }

    private void drawEntities(Canvas canvas, boolean markSelection) {
        for (MotionEntity entity : entities) {
            entity.draw(canvas, markSelection && entity == selectedEntity ? selectionPaint : null);
        }
    }

    /**
     * The entities on white, without the selection mark, at the view's size (at least 1x1).
     */
    public Bitmap getThumbnailImage() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        drawEntities(canvas, false);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && entities.isEmpty() && motionCallback != null) {
            motionCallback.onStartEditing();
        }

        gestureDetector.onTouchEvent(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The pinch is measured from here, so the first move already scales and rotates.
                lastSpan = span(event);
                lastAngle = angle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    onDrag(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                } else {
                    onPinch(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // The drag goes on from a pointer that stays down, without a jump.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stay);
                lastY = event.getY(stay);
                lastSpan = Float.NaN;
                lastAngle = Float.NaN;
                break;
            }
            default:
                break;
        }
        return true;
    }

    private void onDrag(float dx, float dy) {
        if (selectedEntity != null && (dx != 0f || dy != 0f)) {
            selectedEntity.getLayer().translateBy(dx, dy);
            invalidate();
        }
    }

    /**
     * Scales the selected entity by the change of distance between the first two pointers and
     * rotates it by the change of their angle.
     */
    private void onPinch(MotionEvent event) {
        float span = span(event);
        float angle = angle(event);

        if (selectedEntity != null && !Float.isNaN(lastSpan)) {
            if (lastSpan > 0f && span != lastSpan) {
                // scaleBy adds, so the factor is turned into a step of the current scale.
                float scale = selectedEntity.getLayer().getScale();
                selectedEntity.getLayer().scaleBy(scale * (span / lastSpan - 1f));
            }
            float delta = angle - lastAngle;
            // atan2 wraps at 180 degrees; keep the step within (-180, 180].
            if (delta > 180f) {
                delta -= 360f;
            } else if (delta <= -180f) {
                delta += 360f;
            }
            if (delta != 0f) {
                selectedEntity.getLayer().rotateBy(delta);
            }
            invalidate();
        }
        lastSpan = span;
        lastAngle = angle;
    }

    /**
     * Distance between the first two pointers, in pixels.
     */
    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    /**
     * Angle of the line from the first to the second pointer, in degrees, clockwise on screen.
     */
    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
                event.getX(1) - event.getX(0)));
    }
}
