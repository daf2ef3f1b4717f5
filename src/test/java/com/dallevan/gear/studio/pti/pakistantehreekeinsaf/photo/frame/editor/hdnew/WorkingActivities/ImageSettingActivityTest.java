/*
 * Drives the editor end to end under Robolectric: choosing a frame, picking or shooting a photo,
 * turning and cropping it, moving and scaling it on the canvas, clearing, and saving. Each test
 * starts a fresh editor after resetting the static overlay map. The helpers play the other side of
 * each round trip, building the started activity from the captured intent and feeding its result
 * back through receiveResult. Photos load in the background, so await polls the main looper until
 * the overlay map or an alert shows the outcome.
 */
package com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.WorkingActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.Constants.Constant;
import com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.CropImage.CropRotateImageActivity;
import com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.CropImage.MenuActivityHelper;
import com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * Native graphics mode gives bitmaps real pixels, so decoding, cropping and getPixel return actual
 * values.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSettingActivityTest {

    private ImageSettingActivity editor;
    /**
     * Kept so a test can destroy this editor and open a new one.
     */
    private ActivityController<ImageSettingActivity> opened;

    @Before
    public void startEditor() {
        // The overlay map is static and outlives the editors the tests leave open
        ImageSettingActivity.replaceMap = new HashMap<>();
        // setup takes the editor through creation to a resumed, visible state.
        editor = (opened = Robolectric.buildActivity(ImageSettingActivity.class).setup()).get();
    }

    @Test
    public void opensWithAFrameAtScreenSizeAndHidesTheBannerOffline() {
        ActivityController<ImageSettingActivity> offline = Robolectric.buildActivity(ImageSettingActivity.class);
        // The network is removed before setup so the editor starts with no active connection.
        shadowOf((ConnectivityManager) offline.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ImageSettingActivity activity = offline.setup().get();
        Bitmap frame = ((BitmapDrawable) activity.canvasImage.getDrawable()).getBitmap();
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // The frame bitmap is expected at the display's full pixel size.
        assertEquals(screen.widthPixels, frame.getWidth());
        assertEquals(screen.heightPixels, frame.getHeight());
        assertEquals(frame, ((BitmapDrawable) activity.bgImageView.getDrawable()).getBitmap());
        // Offline the ADD view is gone, while the editor from startEditor, opened with the default
        // network, shows it.
        assertEquals(View.GONE, activity.ADD.getVisibility());
        assertEquals(View.VISIBLE, editor.ADD.getVisibility());
    }

    @Test
    public void aTappedFrameReplacesTheShownOne() {
        editor.categoryBtn.performClick();
        IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // Request code 4 is the frame chooser's.
        assertEquals(4, request.requestCode);
        Activity frames = Robolectric.buildActivity(ImageFramesActivity.class, request.intent).setup().get();
        // Takes frame 3 unless its corner pixel is already the one shown, and then frame 4, so the
        // change can be seen.
        int chosen = border() == frameBorder(3) ? 4 : 3;
        GridView grid = frames.findViewById(R.id.framesGrid);
        // Using the position as id, performItemClick reaches onItemClick, which returns that
        // position as the "result" string.
        grid.performItemClick(grid.getChildAt(chosen), chosen, chosen);
        assertEquals(String.valueOf(chosen), shadowOf(frames).getResultIntent().getStringExtra("result"));
        shadowOf(editor).receiveResult(request.intent, shadowOf(frames).getResultCode(), shadowOf(frames).getResultIntent());
        // The new background's corner pixel must match that of the chosen frame's drawable.
        assertEquals(frameBorder(chosen), border());
    }

    @Test
    public void aGalleryPhotoIsRotatedCroppedAndAdded() throws Exception {
        // A green 200x100 picture; the quarter turn makes it 100x200.
        CropRotateImageActivity crop = cropScreen(200, 100);
        crop.findViewById(R.id.rotateBtn).performClick();
        // Dragging from the view's top-left to its centre; the start is clipped to the picture's
        // corner and the centre is expected to land on the picture's centre, (50, 100), so the
        // crop is 50x100.
        touch(crop.cropView, MotionEvent.ACTION_DOWN, 0, 0);
        touch(crop.cropView, MotionEvent.ACTION_MOVE, crop.cropView.getWidth() / 2f, crop.cropView.getHeight() / 2f);
        done(crop);
        Bitmap cropped = BitmapFactory.decodeFile(MenuActivityHelper.getCropImgPath());
        assertEquals(50, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
        // The crop loads in the background; one entry in the map shows the photo was added.
        await(() -> ImageSettingActivity.replaceMap.size() == 1);
        assertTrue(editor.canSave);

        // A new pick deletes the previous crop
        File previous = new File(MenuActivityHelper.getCropImgPath());
        // Pressing the gallery button again must delete the previous crop file and clear the
        // stored path.
        editor.phonegalleryBtn.performClick();
        assertFalse(previous.exists());
        assertNull(MenuActivityHelper.getCropImgPath());
    }

    @Test
    public void theCameraPictureGoesToTheCropScreen() throws Exception {
        // Registers an activity that answers ACTION_IMAGE_CAPTURE, so the capture intent resolves
        // under Robolectric's package manager.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        editor.cameraBtn.performClick();
        IntentForResult capture = shadowOf(editor).getNextStartedActivityForResult();
        // Request code 200 is the camera's.
        assertEquals(200, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri comes from the app's FileProvider authority.
        assertEquals("com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.provider", output.getAuthority());
        // Writing a 30x20 PNG through the Uri plays the camera's part.
        try (OutputStream out = editor.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera result carries no data intent, so the picture can only be found through the
        // Uri the editor passed.
        shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(202, crop.requestCode);
        // The crop screen receives that same Uri and decodes the 30-pixel-wide picture from it.
        assertEquals(output, crop.intent.getData());
        assertEquals(30, Robolectric.buildActivity(CropRotateImageActivity.class, crop.intent).setup().get().picture.getWidth());
    }

    @Test
    public void aTouchSelectsThePhotoTwoFingersScaleItOneDragsIt() throws Exception {
        addPhoto();
        float x = editor.canvasImage.getWidth() / 2f, y = editor.canvasImage.getHeight() / 2f;
        // The first down lands on the 40x40 photo, centred at its own size, and selects it.
        touch(editor.canvasImage, MotionEvent.ACTION_DOWN, x, y);
        // Pointer 1 goes down, with its index shifted into the action; the fingers stand 20 apart.
        pinch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10);
        // The fingers move to 60 apart, a factor of 60 / 20 = 3 about the centre.
        pinch(MotionEvent.ACTION_MOVE, 30);
        // Three times as large: 120 pixels wide around the middle
        touch(editor.canvasImage, MotionEvent.ACTION_DOWN, x + 50, y);
        // x + 50 lies inside the half-width of 60, so the photo is hit and becomes active.
        assertEquals(0, editor.canvasImage.ActiveBitmap());
        // Dragging by 100 moves the photo from x - 60 .. x + 60 to x + 40 .. x + 160.
        touch(editor.canvasImage, MotionEvent.ACTION_MOVE, x + 150, y);
        touch(editor.canvasImage, MotionEvent.ACTION_DOWN, x + 30, y);
        // x + 30 now lies left of the moved photo, so no photo is selected.
        assertEquals(-1, editor.canvasImage.ActiveBitmap());
        touch(editor.canvasImage, MotionEvent.ACTION_DOWN, x + 50, y);
        // x + 50 lies inside the moved photo again.
        assertEquals(0, editor.canvasImage.ActiveBitmap());
    }

    @Test
    public void clearAsksForASelectedPhotoThenRemovesAll() throws Exception {
        addPhoto();
        // With a photo on the canvas but none selected, clearing only warns.
        editor.clearBtn.performClick();
        assertEquals("First Select Image", ShadowToast.getTextOfLatestToast());
        touch(editor.canvasImage, MotionEvent.ACTION_DOWN, editor.canvasImage.getWidth() / 2f, editor.canvasImage.getHeight() / 2f);
        editor.clearBtn.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main looper before the map is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ImageSettingActivity.replaceMap.isEmpty());
        assertEquals(-1, editor.canvasImage.ActiveBitmap());
        editor.saveBtn.performClick();
        // With nothing on the canvas, saving warns instead of writing.
        assertEquals("First Set Image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesTheFrameWithThePhoto() throws Exception {
        // An editor left without saving takes photos again once reopened
        addPhoto();
        // Closing the editor without saving; the reopened one must start with nothing to save.
        opened.destroy();
        editor = Robolectric.buildActivity(ImageSettingActivity.class).setup().get();
        editor.saveBtn.performClick();
        assertEquals("First Set Image", ShadowToast.getTextOfLatestToast());
        addPhoto();
        editor.saveBtn.performClick();
        assertEquals("Image Saved Successfully..!", ShadowToast.getTextOfLatestToast());
        // After saving, the canvas view is again the last, top-most child of canvasLayout.
        assertEquals(editor.canvasImage, editor.canvasLayout.getChildAt(editor.canvasLayout.getChildCount() - 1));
        // SaveImageToStorage.saveReal writes into Pictures/FrameEditor; one file there means one
        // save.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FrameEditor").listFiles();
        assertEquals(1, saved.length);
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        // The corner shows the frame and the centre the green photo, so the saved image holds both
        // layers.
        assertEquals(border(), image.getPixel(1, 1));
        assertEquals(Color.GREEN, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
    }

    @Test
    public void aCropThatIsNoImageShowsTheErrorAlert() throws Exception {
        CropRotateImageActivity crop = cropScreen(40, 40);
        // Done with no rectangle saves the whole picture and sets the crop path.
        crop.findViewById(R.id.doneBtn).performClick();
        // Overwriting that file with text makes it fail to decode when the editor loads it.
        try (OutputStream out = new FileOutputStream(MenuActivityHelper.getCropImgPath())) {
            out.write("not an image".getBytes());
        }
        // receiveResult finds the pending request by its intent, here the crop screen's.
        shadowOf(editor).receiveResult(crop.getIntent(), Activity.RESULT_OK, null);
        // Waits for the background load to fail and the alert to appear.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("The image could not be loaded.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    // Picks a green picture of that size in the gallery and opens the crop screen on it
    private CropRotateImageActivity cropScreen(int width, int height) throws IOException {
        File file = new File(editor.getCacheDir(), "picked.png");
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        editor.phonegalleryBtn.performClick();
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(201, pick.requestCode);
        // The gallery answers with a file Uri, which the editor passes to the crop screen with
        // request 202.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(202, crop.requestCode);
        return Robolectric.buildActivity(CropRotateImageActivity.class, crop.intent).setup().get();
    }

    /**
     * Presses Done and hands the crop screen's result code and intent back to the editor for the
     * crop request.
     */
    private void done(CropRotateImageActivity crop) {
        crop.findViewById(R.id.doneBtn).performClick();
        shadowOf(editor).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /**
     * Adds a 40x40 green photo uncropped and waits until it is on the canvas.
     */
    private void addPhoto() throws Exception {
        done(cropScreen(40, 40));
        await(() -> ImageSettingActivity.replaceMap.size() == 1);
    }

    // The image loader answers on the main looper after a background load
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times 50 ms, about ten seconds, idling the main looper each time so
        // posted callbacks run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never held.
        assertTrue(condition.getAsBoolean());
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void pinch(int action, float spread) {
        // Two pointers with ids 0 and 1 on the canvas's middle row, at the centre minus and plus
        // spread.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = editor.canvasImage.getWidth() / 2f - spread;
        at[1].x = editor.canvasImage.getWidth() / 2f + spread;
        at[0].y = at[1].y = editor.canvasImage.getHeight() / 2f;
        editor.canvasImage.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private int border() {
        // Colour of the shown background's pixel (1, 1), used to tell frames apart.
        return ((BitmapDrawable) editor.bgImageView.getDrawable()).getBitmap().getPixel(1, 1);
    }

    private int frameBorder(int index) {
        // The same pixel decoded straight from the frame drawable at that index.
        return BitmapFactory.decodeResource(editor.getResources(), Constant.imageGallery[index]).getPixel(1, 1);
    }
}
