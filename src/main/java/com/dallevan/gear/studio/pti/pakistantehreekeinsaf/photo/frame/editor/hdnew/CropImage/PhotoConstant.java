/*
 * Shows an alert saying the image could not be loaded, with an OK button that only dismisses it;
 * the context must be one that can show a dialog, such as an activity.
 */
package com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.CropImage;

import android.app.AlertDialog;
import android.content.Context;

public class PhotoConstant {

    public static void errorAlert(Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Error!");
        alert.setMessage("The image could not be loaded.");
        alert.setPositiveButton("OK", null);
        alert.create().show();
    }
}
