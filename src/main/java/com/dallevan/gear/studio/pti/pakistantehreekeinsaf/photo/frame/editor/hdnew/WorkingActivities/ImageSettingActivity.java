/*
 * Composes a photo frame screen: a frame bitmap picked at random and scaled to the display is
 * shown in two stacked views inside canvasLayout, a draggable canvas and a plain background, and
 * photos from the camera or another app are cropped and added to the canvas as overlays. Requests
 * chain through onActivityResult: a picked image (201) or a camera capture (200) goes to the crop
 * screen (202), whose output path is then loaded asynchronously and added as an overlay, while
 * request 4 brings back a frame index from the frame list screen. Saving moves the background view
 * to the front, snapshots canvasLayout through its drawing cache, puts the canvas back on top and
 * then offers an interstitial ad. The views, screen size and overlay map are static, so the static
 * helpers and later instances share them, and onDestroy resets part of that state.
 */
package com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.WorkingActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.Constants.Constant;
import com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.Constants.SaveImageToStorage;
import com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.CropImage.CropRotateImageActivity;
import com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.CropImage.MenuActivityHelper;
import com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.CropImage.PhotoConstant;
import com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.DragImageView.DraggableBitmap;
import com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.DragImageView.DraggableImageView;
import com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class ImageSettingActivity extends Activity implements View.OnClickListener {

    /**
     * canSave is set true only when an overlay is added and false only when the overlays are
     * cleared; anyChange is set on an overlay add and on a frame change.
     */
    public boolean anyChange = false, canSave = false;
    public ImageView   cameraBtn, phonegalleryBtn, categoryBtn, saveBtn, clearBtn;
    /**
     * Built at field initialisation with this activity as its context, before onCreate runs.
     */
    public StartAppAd startAppAd = new StartAppAd(this);

    public InterstitialAd mInterstitialAd;
    public Uri mCurrentPhotoUri;
    /**
     * These static fields are assigned in onCreate and read by the static z-order helpers, so
     * those helpers work only after some instance has been created.
     */
    public static ImageView bgImageView;
    public Bitmap frameBgBitmap, final_bitmap;
    public AdView adView;
    public static int screenWidth, screenHeight;
   public static DraggableImageView canvasImage;

    /**
     * Maps each overlayIndex value to whatever addOverlayBitmap returned for it; being static it
     * outlives the activity, which is why clear and onDestroy replace it with a new map.
     */
    public static HashMap<Integer, Integer> replaceMap = new HashMap<>();
    public static RelativeLayout canvasLayout;
    public RelativeLayout ADD;
    /**
     * Per instance, unlike replaceMap, and never reset, so it keeps counting after a clear.
     */
    public int overlayIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The loader has to be configured here because the 202 result calls
        // ImageLoader.getInstance().loadImage, which needs an initialised instance.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        StartAppSDK.init(this, getString(R.string.appID), true);
        setContentView(R.layout.image_changingactivity);
        // Runs after setContentView because it looks up the ad_view and ADD views from this
        // layout.
        adsCollection();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        canvasImage = findViewById(R.id.canvasImage);
        bgImageView = findViewById(R.id.bgImageView);
        canvasLayout = findViewById(R.id.canvasLayout);
        try {
            frameBgBitmap = initialValue();
            if (frameBgBitmap != null) {
                // Scaling ignores aspect ratio: an 800x1200 resource on a 1080x2160 display is
                // stretched by 1.35 across and 1.8 down to fill it exactly.
                frameBgBitmap = Bitmap.createScaledBitmap(frameBgBitmap, screenWidth, screenHeight, true);
                // The same bitmap goes into both views, so bringing either to the front during
                // capture shows the same frame.
                canvasImage.setImageBitmap(frameBgBitmap);
                bgImageView.setImageBitmap(frameBgBitmap);
            }
        } catch (IOException e) {
            // On failure neither view gets a frame and the screen opens without one.
            e.printStackTrace();
        }

        // The draggable canvas sits above the plain background so touches reach it; bringBackgroundToFront
        // reverses this only for the moment of capture.
        canvasImage.bringToFront();

        cameraBtn = findViewById(R.id.cameraBtn);
        phonegalleryBtn = findViewById(R.id.phonegalleryBtn);

        categoryBtn = findViewById(R.id.categoryBtn);

        saveBtn = findViewById(R.id.saveBtn);
        clearBtn = findViewById(R.id.clearBtn);

        cameraBtn.setOnClickListener(this);
        phonegalleryBtn.setOnClickListener(this);
        categoryBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
    }



    /**
     * nextInt(10) yields 0 to 9, so Constant.imageGallery needs at least ten entries; for example
     * a draw of 3 decodes imageGallery[3]. The field is also assigned as a side effect.
     */
    private Bitmap initialValue() throws IOException {
        Random rand = new Random();
        int n = rand.nextInt(10);
        frameBgBitmap = BitmapFactory.decodeResource(getResources(), Constant.imageGallery[n]);
        return frameBgBitmap;
    }

    /**
     * Each helper changes the sibling order inside canvasLayout and invalidates it so the new
     * stacking is drawn.
     */
    public static void bringBackgroundToFront(Context context) {
        bgImageView.bringToFront();
        canvasLayout.invalidate();
    }

    public static void bringCanvasToFront(Context context) {
        canvasImage.bringToFront();
        canvasLayout.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saveBtn:

                // canSave is set only after a cropped photo has been added as an overlay, so
                // saving a bare frame is refused.
                if (canSave) {
                    // Order matters: the background goes on top so the frame covers the canvas and
                    // its overlays in the snapshot, and the canvas is brought back afterwards so
                    // it receives touches again.
                    bringBackgroundToFront(this);
                    saveImage();
                    bringCanvasToFront(this);
                    // The ad comes after the save so the snapshot is taken before anything covers
                    // the screen.
                    showInterstitial();
                } else {
                    Toasty.error(this, "First Set Image", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.categoryBtn:
                Intent callCategory = new Intent(this, ImageFramesActivity.class);
                // The chosen frame comes back under request 4 in onActivityResult.
                startActivityForResult(callCategory, 4);
                break;

            case R.id.clearBtn:
                if (canvasImage.ActiveBitmap() == 0) {
                    // removeImage only asks for confirmation; the clearing itself runs in its
                    // positive button.
                    removeImage();
                } else {
                    Toasty.error(this, "First Select Image", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.cameraBtn:
                /*
                    Delete Previous Picked/Captured Image Files
                */
                MenuActivityHelper.deleteFolder(this);
                dispatchTakePictureIntent();
                break;

            case R.id.phonegalleryBtn:
                /*
                    Delete Previous Picked/Captured Image Files
                */
                MenuActivityHelper.deleteFolder(this);
                MenuActivityHelper.callGalleryApp(this);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 201:

                    if (data != null) {
                        if (data.getData() != null) {
                            /*
                                Go To Next Level [Screen]:CropImage
                             */
                            data.setClass(this, CropRotateImageActivity.class);
                            startActivityForResult(data, 202);
                        }
                    }
                    break;

                case 202:

                    // The cropped image is read back from the helper's path, not from the returned
                    // intent.
                    String cropImageDir = MenuActivityHelper.getCropImgPath();
                    String imageUrl = null;

                    if (cropImageDir != null) {
                        /*
                            Append File Path As URL - Universal Image Loader
                         */
                        imageUrl = Uri.parse("file:///" + cropImageDir).toString();
                    }

                    if (imageUrl != null) {
                        // Loading is asynchronous, so the overlay is added later in the listener,
                        // not before break.
                        ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                                DraggableBitmap draggableBitmap = new DraggableBitmap(bitmap);
                                // overlayIndex only ever increases and the map is reset to empty on clear, so
                                // this check normally passes; each added overlay is stored under
                                // the next index.
                                if (!replaceMap.containsKey(overlayIndex)) {
                                    // The value stored is what addOverlayBitmap returns, keyed by
                                    // the current index, after which the index advances by one.
                                    replaceMap.put(overlayIndex, canvasImage.addOverlayBitmap(draggableBitmap));
                                    overlayIndex++;
                                    anyChange = true;
                                    canSave = true;
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // On failure an error alert is shown and no overlay is added, so
                                // canSave is left as it was.
                                PhotoConstant.errorAlert(ImageSettingActivity.this);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                    }
                    break;

                // Camera result: the photo was written to mCurrentPhotoUri through EXTRA_OUTPUT,
                // so that Uri, not the result intent, goes to the crop screen.
                case 200:
                    try {
                        // mCurrentPhotoUri is set only in dispatchTakePictureIntent; when it is
                        // null the exception below is just logged and nothing else happens.
                        if (mCurrentPhotoUri != null) {

                            Intent cropimageIntent = new Intent(this, CropRotateImageActivity.class);
                            cropimageIntent.setData(mCurrentPhotoUri);
                            startActivityForResult(cropimageIntent, 202);

                        } else {
                            throw new Exception();
                        }
                    } catch (Exception e) {
                        Log.v("", e.toString());
                    }
                    break;

                case 4:

                    if (data != null) {
                        // The "result" extra must be a decimal string giving a valid index into
                        // Constant.imageGallery, or parseInt or the array access throws.
                        int frameIndex = Integer.parseInt(data.getStringExtra("result"));
                        // Both views are emptied before the new resource is decoded and scaled the
                        // same way as in onCreate.
                        canvasImage.setImageBitmap(null);
                        canvasImage.destroyDrawingCache();
                        bgImageView.setImageBitmap(null);
                        bgImageView.destroyDrawingCache();
                        Bitmap bm = BitmapFactory.decodeResource(getResources(), Constant.imageGallery[frameIndex]);
                        Bitmap frameBitmap = Bitmap.createScaledBitmap(bm, screenWidth, screenHeight, true);
                        canvasImage.setImageBitmap(frameBitmap);
                        // frameBgBitmap is not updated here, so a later clear restores the frame
                        // picked at startup, not this one.
                        bgImageView.setImageBitmap(frameBitmap);
                        // The canvas goes back on top so the overlays stay draggable.
                        canvasImage.bringToFront();
                        anyChange = true;
                    }
                    break;

            }
        }
    }

    /**
     * The dialog itself changes nothing; only the Ok button clears, and Cancel just closes it.
     */
    private void removeImage() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Remove Image!");
        alert.setMessage("Are you sure to want to remove selected image?");
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Nothing is cleared when no startup frame was loaded, since there would be no
                // frame to restore.
                if (frameBgBitmap != null) {
                    canvasImage.removeAll();
                    bgImageView.setImageBitmap(null);
                    bgImageView.destroyDrawingCache();
                    canvasImage.setImageBitmap(frameBgBitmap);
                    bgImageView.setImageBitmap(frameBgBitmap);
                    // A new map replaces the old one while overlayIndex keeps its value, so the
                    // next overlay's containsKey check passes.
                    replaceMap = new HashMap<>();
                    canSave = false;
                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.create().show();
    }


    private void saveImage() {
        try {
            // The cache is enabled only for the capture and the bitmap is taken from it before it
            // is disabled.
            canvasLayout.setDrawingCacheEnabled(true);
            final_bitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());
            canvasLayout.setDrawingCacheEnabled(false);
            SaveImageToStorage.saveReal(final_bitmap, this);
            Toasty.success(this, "Image Saved Successfully..!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any exception from the capture or from SaveImageToStorage.saveReal ends here with an
            // error toast and no success message.
            Toasty.error(this, "Error!", Toast.LENGTH_SHORT).show();

        }
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // An IOException is swallowed, leaving photoFile null so the camera is not
                // launched.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The authority string must match a FileProvider declared by the app, or
                        // getUriForFile throws and the catch below shows an error toast.
                        mCurrentPhotoUri = FileProvider.getUriForFile(this,
                                "com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.provider",
                                photoFile);

                        // The camera writes the full-size image to this Uri; mCurrentPhotoUri
                        // keeps it for the result under request 200.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
                        startActivityForResult(takePictureIntent, 200);
                    } else {
                        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mCurrentPhotoUri = FileProvider.getUriForFile(this,
                                "com.dallevan.gear.studio.pti.pakistantehreekeinsaf.photo.frame.editor.hdnew.provider",
                                photoFile);

                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
                        startActivityForResult(takePictureIntent, 200);
                    }
                } catch (Exception ex) {
                    Toasty.error(this, "Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // An app-specific folder under external storage, so writing to it needs no storage
        // permission on recent platform versions.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts random characters between prefix and suffix, so two captures in
        // the same second still get distinct files.
        return File.createTempFile(
                timeStamp,      /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static views are reset only when an image has been saved during this activity; the
        // map always is, as the next instance counts overlays from 0 again.
        if (final_bitmap != null) {
            // The saved snapshot is put back into the static views, replacing the overlays, so the
            // next instance starts from it rather than from an empty canvas.
            canvasImage.removeAll();
            bgImageView.setImageBitmap(null);
            bgImageView.destroyDrawingCache();
            canvasImage.setImageBitmap(final_bitmap);
            bgImageView.setImageBitmap(final_bitmap);
            System.gc();
        }
        replaceMap = new HashMap<>();
    }


    /**
     * Initialises mobile ads, sets up an interstitial that asks for a new ad whenever one is
     * closed, loads the banner, and shows or hides the ADD container according to connectivity
     * checked once, at creation.
     */
    private void adsCollection() {

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.adMobInter));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading on close keeps an ad ready for the next save.
                requestNewInterstitial();

            }
        });

        requestNewInterstitial();

        adView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        ADD = findViewById(R.id.ADD);
        if (isOnline()) {
            ADD.setVisibility(View.VISIBLE);

        } else {
            ADD.setVisibility(View.GONE);
        }

    }

    private void requestNewInterstitial() {
        // The guard prevents a second request while one is loading or already loaded.
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    private void showInterstitial() {

       // When no ad is ready it requests one instead, so a later save may show it.
       if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
           mInterstitialAd.show();
       } else {
           requestNewInterstitial();
       }
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A connecting network counts as online; no active network returns false.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * These overrides only call the superclass, so back, resume and pause keep the platform's
     * default behaviour.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


}
