/*
 * Keeps a bitmap with a centre point and a uniform scale, which DraggableImageView changes
 * directly through the package-private fields. contains and draw both work from the scaled size
 * around that centre, so hit tests match what is drawn.
 */
package com.evverex.fire.photos.frame.dragView;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/** A photo on the canvas, placed by its centre and scale. */
public class DraggableBitmap {
    final Bitmap bitmap;
    float centerX;
    float centerY;
    float scale = 1;

    public DraggableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * For example, a 100x100 bitmap at scale 2 centred at (200,200) covers 100 to 300 on both
     * axes, edges included.
     */
    boolean contains(float x, float y) {
        return Math.abs(x - centerX) <= bitmap.getWidth() * scale / 2
                && Math.abs(y - centerY) <= bitmap.getHeight() * scale / 2;
    }

    void draw(Canvas canvas) {
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The bitmap is scaled first, then shifted so the scaled image's centre lands on centerX,
        // centerY.
        matrix.postTranslate(centerX - bitmap.getWidth() * scale / 2, centerY - bitmap.getHeight() * scale / 2);
        canvas.drawBitmap(bitmap, matrix, null);
    }
}
