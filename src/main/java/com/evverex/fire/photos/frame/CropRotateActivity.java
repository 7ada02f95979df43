/*
 * Decodes the picture once in onCreate and keeps the current result in the picture field. Every
 * rotate and crop replaces that field through show, so the steps build on one another. Done writes
 * the field as a PNG and only then sets RESULT_OK. If writing fails, the screen still closes with
 * the default cancelled result. If the picture cannot be opened or decoded, the screen closes
 * before any layout is set.
 */
package com.evverex.fire.photos.frame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.appintex.photocommon.MenuActivityHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns the picture of the intent's data URI or crops it to a dragged rectangle, then writes it
 * where MenuActivityHelper.getCropImgPath() finds it.
 */
public class CropRotateActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    private ImageView cropImage;
    private Bitmap picture;
    /**
     * The touch-down point in view coordinates, kept until ACTION_UP closes the dragged rectangle.
     */
    private float downX;
    private float downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any exception while opening or decoding is caught and leaves picture null, so the
            // check below closes the screen.
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            picture = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (picture == null) {
            finish();
            return;
        }
        setContentView(R.layout.crop_rotate);
        cropImage = findViewById(R.id.cropImage);
        show(picture);
        cropImage.setOnTouchListener(this);
        findViewById(R.id.rotateBtn).setOnClickListener(this);
        findViewById(R.id.doneBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rotateBtn) {
            // A 90 degree turn swaps width and height, so a 200x100 picture becomes 100x200,
            // turned clockwise on screen.
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            show(Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true));
            return;
        }
        try {
            // The done button is the only other view with this listener, so any click that is not
            // rotate saves to the file MenuActivityHelper.cropFile names for this context.
            FileOutputStream out = new FileOutputStream(MenuActivityHelper.cropFile(this));
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            setResult(RESULT_OK);
        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Matrix toPicture = new Matrix();
            // The image matrix maps picture pixels to view coordinates, so its inverse takes the
            // dragged corners back to picture pixels.
            cropImage.getImageMatrix().invert(toPicture);
            RectF dragged = new RectF(downX, downY, event.getX(), event.getY());
            toPicture.mapRect(dragged);
            Rect crop = new Rect();
            dragged.round(crop);
            // intersect clips the crop to the picture and returns false when they do not overlap.
            // A tap without a drag gives a zero-size rectangle, which isEmpty skips. For example,
            // a drag mapped to picture corners (10,20) and (60,100) gives a 50x80 crop.
            if (crop.intersect(0, 0, picture.getWidth(), picture.getHeight()) && !crop.isEmpty()) {
                show(Bitmap.createBitmap(picture, crop.left, crop.top, crop.width(), crop.height()));
            }
        }
        // Returning true for ACTION_DOWN is what makes the view deliver the matching ACTION_UP
        // here.
        return true;
    }

    /**
     * Every new bitmap passes through here, so picture always names the bitmap the view shows;
     * both the rotate and the crop maths rely on that.
     */
    private void show(Bitmap bitmap) {
        picture = bitmap;
        // Unscaled by density, so the image matrix maps the view to the picture's pixels.
        picture.setDensity(Bitmap.DENSITY_NONE);
        cropImage.setImageBitmap(picture);
    }
}
