/*
 * Holds the crop state that the crop screen and its callers share: the app-specific Crop folder,
 * the path of the latest crop, a gallery pick started with request code 201, and a cleanup that
 * empties the Crop and app Pictures folders and forgets the path.
 */
package com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.CropImage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class MenuActivityHelper {

    // Written by CropRotateImageActivity: the crop file it last wrote, in cropFolder
    static String cropImgPath;

    static File cropFolder(Context context) {
        return context.getExternalFilesDir("Crop");
    }

    /*
        Deletes the cropped files and the camera's files under Pictures
     */
    public static void deleteFolder(Context context) {
        // getExternalFilesDir can return null when storage is not available, so each folder is
        // checked before listing.
        for (File folder : new File[]{cropFolder(context), context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)}) {
            File[] files = folder == null ? null : folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
        // getCropImgPath returns null from here until the next crop is written.
        cropImgPath = null;
    }

    public static void callGalleryApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, 201);
    }

    public static String getCropImgPath() {
        return cropImgPath;
    }
}
