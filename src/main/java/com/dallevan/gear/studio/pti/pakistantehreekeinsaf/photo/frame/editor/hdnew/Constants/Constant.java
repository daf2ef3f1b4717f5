/*
 * Lists the drawable ids of the selectable frames; a frame's position in this array is the index
 * that the frame grid returns and that the tests decode to compare pixels.
 */
package com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.Constants;

import com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.R;

public class Constant {

    /*
        The frames offered by the editor, by drawable id
     */
    public static int[] imageGallery = {
            R.drawable.frame1, R.drawable.frame2, R.drawable.frame3, R.drawable.frame4, R.drawable.frame5,
            R.drawable.frame6, R.drawable.frame7, R.drawable.frame8, R.drawable.frame9, R.drawable.frame10
    };
}
