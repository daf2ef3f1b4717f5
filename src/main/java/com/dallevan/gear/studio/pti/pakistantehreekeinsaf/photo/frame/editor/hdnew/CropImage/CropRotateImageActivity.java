/*
 * Lets the user turn a picture in quarter turns and drag out a rectangle to keep, then writes the
 * result as a PNG into the crop folder. onCreate decodes the picture from the intent's data Uri
 * and closes at once if nothing decodes. onTouch maps each touch through the inverse of the view's
 * image matrix, so CropView keeps its rectangle in picture pixels and maps it back to the screen
 * only when drawing. Done cuts that rectangle from the current picture, stores the file's path in
 * MenuActivityHelper.cropImgPath and finishes with RESULT_OK.
 */
package com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.CropImage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropRotateImageActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    /**
     * The current picture; each rotate replaces it with a turned copy, and onTouch clips the
     * rectangle to its size.
     */
    public Bitmap picture;
    public CropView cropView;
    /**
     * Picture-pixel point where the current drag began, set only on ACTION_DOWN.
     */
    public float startX, startY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_rotate);
        cropView = findViewById(R.id.cropView);
        cropView.setOnTouchListener(this);
        findViewById(R.id.rotateBtn).setOnClickListener(this);
        findViewById(R.id.doneBtn).setOnClickListener(this);

        // The data Uri is the camera's FileProvider Uri or the picker's Uri
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            picture = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A Uri that could not be opened or decoded leaves picture null, and rotate, done and
        // onTouch all read it, so the screen closes without a result.
        if (picture == null) {
            finish();
            return;
        }
        cropView.setImageBitmap(picture);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rotateBtn:
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                // createBitmap with the rotation matrix yields a new bitmap with its sides
                // swapped, e.g. 200x100 becomes 100x200.
                picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
                // The rectangle is in the old picture's coordinates, so it is dropped rather than
                // left over the wrong pixels.
                cropView.rect = null;
                cropView.setImageBitmap(picture);
                break;

            case R.id.doneBtn:
                Bitmap crop = picture;
                // With no rectangle, or one that rounds to zero width or height, the whole picture
                // is saved.
                if (cropView.rect != null) {
                    Rect part = new Rect();
                    // Rounding gives integer pixel bounds; onTouch already clipped the rectangle
                    // to the picture, so the bounds stay inside it.
                    cropView.rect.round(part);
                    if (part.width() > 0 && part.height() > 0) {
                        crop = Bitmap.createBitmap(picture, part.left, part.top, part.width(), part.height());
                    }
                }
                // The timestamp gives each crop its own name in the folder that
                // MenuActivityHelper.deleteFolder empties.
                File file = new File(MenuActivityHelper.cropFolder(this), "crop_" + System.currentTimeMillis() + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    crop.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a write failure the screen stays open and sets no result.
                    return;
                }
                // The path reaches the caller through this static field, not through a result
                // intent.
                MenuActivityHelper.cropImgPath = file.getAbsolutePath();
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /*
        A drag draws the rectangle to keep, in the picture's own pixels
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The touch arrives in view coordinates; inverting the image matrix the view draws the
        // picture with takes it into picture pixels.
        float[] point = {event.getX(), event.getY()};
        Matrix toPicture = new Matrix();
        cropView.getImageMatrix().invert(toPicture);
        toPicture.mapPoints(point);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startX = point[0];
            startY = point[1];
        }
        // Built from min and max, so a drag up or to the left still gives left <= right and top <=
        // bottom.
        RectF rect = new RectF(Math.min(startX, point[0]), Math.min(startY, point[1]),
                Math.max(startX, point[0]), Math.max(startY, point[1]));
        // intersect clips the rectangle to the picture in place and returns false when the two do
        // not overlap, and then no rectangle is kept.
        cropView.rect = rect.intersect(0, 0, picture.getWidth(), picture.getHeight()) ? rect : null;
        cropView.invalidate();
        // Returning true keeps the move events of this gesture coming to this listener.
        return true;
    }

    /*
        Shows the picture and the rectangle drawn on it
     */
    public static class CropView extends ImageView {

        /**
         * Selection in picture pixels, or null when there is none.
         */
        public RectF rect;
        private final Paint paint = new Paint();

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.YELLOW);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (rect != null) {
                RectF shown = new RectF();
                // mapRect takes the picture-pixel rectangle back into view coordinates through the
                // same matrix that places the picture.
                getImageMatrix().mapRect(shown, rect);
                canvas.drawRect(shown, paint);
            }
        }
    }
}
