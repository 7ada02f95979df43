/*
 * Stores a finished image in the shared Pictures folder, then asks the media scanner to index it
 * so gallery apps list it.
 */
package com.evverex.fire.photos.frame.constant;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveToStorageUtil {
    /** Writes the bitmap as a time-stamped PNG into Pictures/Photo Frame for the gallery. */
    public static void saveReal(Bitmap bitmap, Context context) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Photo Frame");
        // The result of mkdirs is ignored. It is also false when the folder already exists, and a
        // folder that could not be made shows up as the stream's IOException.
        folder.mkdirs();
        File image = new File(folder, "Frame_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(image);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The scan runs only after the file was written and closed. Any IOException is only
            // printed, and the method returns normally.
            MediaScannerConnection.scanFile(context, new String[]{image.getPath()}, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
