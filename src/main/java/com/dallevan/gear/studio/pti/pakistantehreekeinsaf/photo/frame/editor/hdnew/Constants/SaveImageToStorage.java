package com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.Constants;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImageToStorage {

    /**
     * Writes the bitmap under a new name into the app's folder of the public Pictures folder and
     * has the media scanner index it; any failure is thrown to the caller.
     */
    public static void saveReal(Bitmap bitmap, Context context) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FrameEditor");
        // When the folder cannot be made, createTempFile below throws IOException to the caller.
        dir.mkdirs();
        // createTempFile picks a name not yet in the folder, so earlier saves are never
        // overwritten.
        File image = File.createTempFile("Frame_", ".png", dir);
        try (FileOutputStream out = new FileOutputStream(image)) {
            // compress reports an encoding failure by returning false, not by throwing.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Could not write " + image);
            }
        }
        // The scan is started and not awaited; the file is complete by then.
        MediaScannerConnection.scanFile(context, new String[]{image.getAbsolutePath()}, null, null);
    }
}
