package com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.DragImageView;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/*
    One photo on the canvas; its matrix holds where it stands and how large it is
 */
public class DraggableBitmap {

    public final Bitmap bitmap;
    /**
     * Maps bitmap pixels to view coordinates; DraggableImageView sets and changes it.
     */
    public final Matrix matrix = new Matrix();

    public DraggableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
