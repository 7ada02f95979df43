// Replacement for the shared photo library's PhotoConstant, which no registry serves.
package com.appintex.photocommon;

import android.app.AlertDialog;
import android.content.Context;

public class PhotoConstant {
    public static void errorAlert(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Error")
                .setMessage("The picture could not be loaded.")
                .setPositiveButton("OK", null)
                .show();
    }
}
