/*
 * Draws the ImageView's own drawable, then each overlay in list order, so later overlays cover
 * earlier ones. A touch picks the last overlay under the finger. One finger moves it by the
 * finger's delta, and a second finger scales it by the change in distance between the first two
 * pointers. On down and up the view calls BackChangerActivity.showInvisible and showVisible.
 * Adding or replacing an overlay centres it on the view's current size, so a call before layout
 * puts it at 0,0.
 */
package com.evverex.fire.photos.frame.dragView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evverex.fire.photos.frame.BackChangerActivity;

import java.util.ArrayList;
import java.util.List;

/** The frame with the photos over it: one finger drags a photo, two scale it. */
public class DraggableImageView extends ImageView {
    /**
     * This is the drawing order; hit tests keep the last match, so the overlay drawn on top is the
     * one picked.
     */
    private final List<DraggableBitmap> overlays = new ArrayList<DraggableBitmap>();
    /**
     * The overlay under the current gesture, or null, in which case moves change nothing.
     */
    private DraggableBitmap active;
    private float lastX;
    private float lastY;
    /**
     * The pointer distance at the last pinch step, set again on each extra pointer down.
     */
    private float lastSpacing;

    public DraggableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOverlayBitmap(DraggableBitmap overlay) {
        overlays.add(centre(overlay));
        invalidate();
    }

    public void replaceOverlayBitmap(DraggableBitmap overlay, int index) {
        // The slot must already exist, since List.set throws for an index out of range.
        overlays.set(index, centre(overlay));
        invalidate();
    }

    public void removeAll() {
        overlays.clear();
        invalidate();
    }

    private DraggableBitmap centre(DraggableBitmap overlay) {
        overlay.centerX = getWidth() / 2f;
        overlay.centerY = getHeight() / 2f;
        return overlay;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DraggableBitmap overlay : overlays) {
            overlay.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                active = null;
                // The loop does not break on a match, so the last containing overlay, the one
                // drawn on top, wins.
                for (DraggableBitmap overlay : overlays) {
                    if (overlay.contains(event.getX(), event.getY())) {
                        active = overlay;
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                // This is called on every down, including one that misses every overlay.
                BackChangerActivity.showInvisible(getContext());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Taking a fresh distance here makes the first two-finger move scale from this
                // spacing, not from an older pinch.
                lastSpacing = spacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (active == null) {
                    break;
                }
                if (event.getPointerCount() >= 2) {
                    float spacing = spacing(event);
                    // A zero reference distance would divide by zero, so it only becomes the new
                    // reference. For example, fingers moving from 100 px to 150 px apart multiply
                    // the scale by 1.5.
                    if (lastSpacing > 0) {
                        active.scale *= spacing / lastSpacing;
                    }
                    lastSpacing = spacing;
                } else {
                    // A drag uses pointer 0's change since the last event, so a move from x to
                    // x+60 shifts the centre 60 px right.
                    active.centerX += event.getX() - lastX;
                    active.centerY += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down goes on dragging from where it is.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                // Without this, the next one-finger move would jump by the distance between the
                // two fingers.
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;
            case MotionEvent.ACTION_UP:
                active = null;
                BackChangerActivity.showVisible(getContext());
                break;
        }
        // Returning true also on downs that miss every overlay keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    private static float spacing(MotionEvent event) {
        // Only the first two pointers are measured.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
