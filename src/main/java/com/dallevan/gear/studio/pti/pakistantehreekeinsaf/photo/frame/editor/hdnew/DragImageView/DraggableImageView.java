/*
 * Keeps a list of photos layered over the view's own image, each placed by its own matrix, and
 * sends each gesture to the photo chosen when it started. addOverlayBitmap fits a new photo to the
 * view and centres it. onTouchEvent picks the top-most photo under ACTION_DOWN, then moves it by
 * the finger's change or scales it by the ratio of successive two-finger spans about their
 * midpoint. lastX, lastY and lastSpan carry the previous touch between events, so each move
 * applies only the change since the last one.
 */
package com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.DragImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/*
    Draws its own image (the frame), then each photo through its matrix on top; one finger drags the
    touched photo, two fingers scale it
 */
public class DraggableImageView extends ImageView {

    /**
     * Drawn in list order, so later photos cover earlier ones; overlayAt searches from the end to
     * match what is seen.
     */
    private final List<DraggableBitmap> overlays = new ArrayList<>();
    /**
     * Photo chosen by the last ACTION_DOWN, or null when that touch missed every photo.
     */
    private DraggableBitmap active;
    private float lastX, lastY, lastSpan;

    public DraggableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*
        Adds the photo in the middle of the canvas, made smaller when it is larger than the canvas
     */
    public int addOverlayBitmap(DraggableBitmap draggableBitmap) {
        int width = draggableBitmap.bitmap.getWidth(), height = draggableBitmap.bitmap.getHeight();
        // The scale never goes above 1, so small photos keep their size; e.g. 800x400 in a 400x600
        // view gives min(1, 0.5, 1.5) = 0.5, so 400x200 placed at (0, 200).
        float scale = Math.min(1f, Math.min((float) getWidth() / width, (float) getHeight() / height));
        draggableBitmap.matrix.setScale(scale, scale);
        draggableBitmap.matrix.postTranslate((getWidth() - width * scale) / 2, (getHeight() - height * scale) / 2);
        overlays.add(draggableBitmap);
        invalidate();
        // Index of the new photo in the drawing order.
        return overlays.size() - 1;
    }

    /*
        0 while a photo is active, -1 when none is
     */
    public int ActiveBitmap() {
        return active == null ? -1 : 0;
    }

    public void removeAll() {
        overlays.clear();
        active = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DraggableBitmap overlay : overlays) {
            canvas.drawBitmap(overlay.bitmap, overlay.matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                active = overlayAt(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Sets the span base when a further finger lands, so the first two-finger move
                // scales by the change from here.
                lastSpan = span(event);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on dragging from where it is
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;

            case MotionEvent.ACTION_MOVE:
                if (active == null) {
                    break;
                }
                // Only the first two pointers count; e.g. a span going from 20 to 60 scales the
                // photo by 3 about their midpoint.
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    float factor = span / lastSpan;
                    active.matrix.postScale(factor, factor,
                            (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    lastSpan = span;
                } else {
                    // One finger moves the photo by its distance since the last event.
                    active.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                break;
        }
        // Returning true claims the gesture, so the later move and pointer events arrive here.
        return true;
    }

    // The top-most photo under the point, or null
    private DraggableBitmap overlayAt(float x, float y) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            DraggableBitmap overlay = overlays.get(i);
            // The inverse takes the touch into the photo's own pixels, where the hit test is a
            // plain bounds check.
            Matrix inverse = new Matrix();
            overlay.matrix.invert(inverse);
            float[] point = {x, y};
            inverse.mapPoints(point);
            if (point[0] >= 0 && point[1] >= 0 && point[0] < overlay.bitmap.getWidth() && point[1] < overlay.bitmap.getHeight()) {
                return overlay;
            }
        }
        return null;
    }

    private static float span(MotionEvent event) {
        // Distance between pointers 0 and 1, e.g. fingers at x 190 and 210 on one row give 20.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
