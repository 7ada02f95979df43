// Replacement for the shared photo library's MenuActivityHelper, which no registry serves.
package com.appintex.photocommon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import java.io.File;

public class MenuActivityHelper {
    private static File cropFile;

    public static void deleteFolder(Context context) {
        cropFile(context).delete();
    }

    public static void callGalleryApp(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 201);
    }

    /** The file for the crop screen to write. */
    public static File cropFile(Context context) {
        File folder = new File(context.getFilesDir(), "crop");
        folder.mkdirs();
        cropFile = new File(folder, "crop.png");
        return cropFile;
    }

    public static String getCropImgPath() {
        return cropFile != null && cropFile.exists() ? cropFile.getAbsolutePath() : null;
    }
}
