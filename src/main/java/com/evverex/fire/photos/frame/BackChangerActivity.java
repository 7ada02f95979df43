/*
 * Shows a frame picked at random full-screen and lays a cropped photo from the camera or the
 * gallery over it as a draggable overlay, then saves the composed layout as one image. onCreate
 * measures the space below the header and shows the scaled frame in both canvasImage and
 * bgImageView. A photo result goes to CropRotateActivity under request 202; the cropped file is
 * then loaded asynchronously and added to canvasImage. The static views and replaceMap are shared
 * by every instance and by the static helpers. Saving waits for an interstitial ad to close when
 * one is loaded, and otherwise runs at once.
 */
package com.evverex.fire.photos.frame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appintex.photocommon.MenuActivityHelper;
import com.appintex.photocommon.PhotoConstant;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.evverex.fire.photos.frame.constant.Constant;
import com.evverex.fire.photos.frame.constant.SaveToStorageUtil;
import com.evverex.fire.photos.frame.dragView.DraggableBitmap;
import com.evverex.fire.photos.frame.dragView.DraggableImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

/**
 * Frame editor screen: a randomly chosen frame is drawn full-screen under a header, the user's
 * photo is laid over it as a draggable overlay, and the layout is saved as one image. The views
 * are static so the static showVisible/showInvisible helpers can reach them.
 */
public class BackChangerActivity extends Activity implements View.OnClickListener {
    /**
     * Maps "UserPhoto" to its overlay index in canvasImage; if the key is present, later crops
     * replace that overlay instead of adding another. It is reset in removeImage and onDestroy.
     */
    private static HashMap<String, Integer> replaceMap = new HashMap<String, Integer>();
    private ImageView cameraBtn;
    private ImageView saveBtn;
    private ImageView categoryBtn;
    private ImageView clearBtn;

    /**
     * Set in onCreate; the static helpers below dereference these, so they must only be called
     * after an instance has created its views.
     */
    private static ImageView bgImageView;
    private static RelativeLayout canvasLayout;
    private static int screenWidth;
    private static int screenHeight;
    private static DraggableImageView canvasImage;
    /**
     * The random startup frame, scaled to the canvas; the clear action restores this one even
     * after a frame was picked from the category screen.
     */
    private Bitmap frameBgBitmap;
    private ImageView phonegalleryBtn;
    /**
     * Becomes true once an overlay has loaded or a frame was chosen; the clear button stays
     * inactive until then.
     */
    private boolean anyChange = false;

    /**
     * Output location given to the camera; request 200 reads it to start cropping.
     */
    private Uri mCurrentPhotoUri;
    /**
     * Snapshot from the last save; onDestroy shows it when it is non-null.
     */
    public Bitmap final_bitmap;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.back_changer);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        requestNewInterstitial();
        // After the ad closes, the next ad starts loading and the deferred save runs.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                saveImage();
                super.onAdClosed();
            }
        });
        // Decoded only to measure its height, which is kept free above the canvas.
        Bitmap topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.header);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        // For example, a 1920 px tall display with a 160 px header leaves 1760 px.
        screenHeight = displayMetrics.heightPixels - topBitmap.getHeight();
        canvasImage = findViewById(R.id.canvasImage);
        bgImageView = findViewById(R.id.bgImageView);

        canvasLayout = findViewById(R.id.canvasLayout);
        try {
            initialValue();
            if (frameBgBitmap != null) {
                // Stretched to exactly screenWidth by screenHeight without keeping the aspect
                // ratio, e.g. 1080 by 1760.
                frameBgBitmap = Bitmap.createScaledBitmap(frameBgBitmap, screenWidth, screenHeight, true);
                canvasImage.setImageBitmap(frameBgBitmap);
                bgImageView.setImageBitmap(frameBgBitmap);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Keeps the overlay layer on top so the user photo can be dragged.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void initialValue() throws IOException {
        // Returns 0 to 20, so Constant.imageGallery needs at least 21 entries.
        int frameIndex = new Random().nextInt(21);
        frameBgBitmap = BitmapFactory.decodeResource(getResources(), Constant.imageGallery[frameIndex]);
    }

    public static void showVisible(Context mContext) {
        // Puts bgImageView above canvasImage; showInvisible below restores canvasImage on top.
        bgImageView.bringToFront();
        canvasLayout.invalidate();
    }

    public static void showInvisible(Context mContext) {
        canvasImage.bringToFront();
        canvasLayout.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cameraBtn:
                MenuActivityHelper.deleteFolder(BackChangerActivity.this);
                dispatchTakePictureIntent();
                break;

            case R.id.phonegalleryBtn:
                MenuActivityHelper.deleteFolder(BackChangerActivity.this);
                MenuActivityHelper.callGalleryApp(this);
                break;
            case R.id.categoryBtn:
                Intent categoryIntent = new Intent(this, BackGroundCategory.class);
                // Request 4 returns the chosen frame index as the "result" string extra.
                startActivityForResult(categoryIntent, 4);
                break;

            case R.id.clearBtn:
                if (anyChange) {
                    removeImage();
                } else {
                    Toast.makeText(getApplicationContext(), "First select image", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.saveBtn:
                // Changes the stacking order before the snapshot so bgImageView lies above
                // canvasImage in the captured layout.
                bgImageView.bringToFront();
                canvasLayout.invalidate();
                // With a loaded ad, saving happens later in onAdClosed; without one it happens
                // now.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    saveImage();
                }
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 200:
                    if (resultCode != Activity.RESULT_CANCELED) {
                        try {
                            // If the URI is missing, the thrown exception is only logged and no
                            // crop screen opens.
                            if (mCurrentPhotoUri != null) {
                                Intent cropIntent = new Intent(this, CropRotateActivity.class);
                                cropIntent.setData(mCurrentPhotoUri);
                                startActivityForResult(cropIntent, 202);
                            } else {
                                throw new Exception();
                            }
                        } catch (Exception e) {
                            Log.v("", e.toString());
                        }
                    }
                    break;

                case 201:
                    if (data != null && data.getData() != null) {
                        // Reuses the returned intent, with its image URI, and retargets it at the
                        // crop screen.
                        data.setClass(this, CropRotateActivity.class);
                        startActivityForResult(data, 202);
                    }
                    break;


                case 202:
                    // The cropped file path is made into a file URI string for ImageLoader; a null
                    // path skips loading.
                    String imgUrl = MenuActivityHelper.getCropImgPath();
                    String transpImagePath = null;
                    if (imgUrl != null) {
                        Uri imgUri = Uri.parse("file:///" + imgUrl);
                        transpImagePath = imgUri.toString();
                    }

                    if (transpImagePath != null) {
                        ImageLoader.getInstance().loadImage(transpImagePath, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String i, View v) {
                            }

                            @Override
                            public void onLoadingFailed(String i, View v, FailReason f) {
                                PhotoConstant.errorAlert(BackChangerActivity.this);
                            }

                            @Override
                            public void onLoadingComplete(String str, View v, Bitmap loadbitmap) {
                                DraggableBitmap stamp = new DraggableBitmap(loadbitmap);
                                // The first photo is added and recorded at index 0; any later
                                // photo replaces the overlay at that index, so only one user photo
                                // is shown at a time.
                                if (!replaceMap.containsKey("UserPhoto")) {
                                    replaceMap.put("UserPhoto", 0);
                                    canvasImage.addOverlayBitmap(stamp);
                                } else {
                                    canvasImage.replaceOverlayBitmap(stamp, replaceMap.get("UserPhoto"));
                                }
                                anyChange = true;
                            }

                            @Override
                            public void onLoadingCancelled(String arg0, View arg1) {
                            }
                        });
                    }

                    break;

                case 4:
                    if (data != null) {
                        String result = data.getStringExtra("result");
                        // The extra must hold a valid index; a missing or non-numeric value makes
                        // Integer.valueOf throw.
                        int frameIndex = Integer.valueOf(result);

                        // Both views are emptied before the new frame is decoded and assigned.
                        canvasImage.setImageBitmap(null);
                        canvasImage.destroyDrawingCache();
                        bgImageView.setImageBitmap(null);
                        bgImageView.destroyDrawingCache();
                        Bitmap newbm = BitmapFactory.decodeResource(getResources(), Constant.imageGallery[frameIndex]);
                        // Scaled the same way as the startup frame so that both fill the canvas
                        // exactly.
                        newbm = Bitmap.createScaledBitmap(newbm, screenWidth, screenHeight, true);
                        canvasImage.setImageBitmap(newbm);
                        bgImageView.setImageBitmap(newbm);
                        canvasImage.bringToFront();
                        anyChange = true;
                    }

                    break;

            }
        }
    }

    private void removeImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BackChangerActivity.this);
        builder.setTitle("Remove Change!");
        builder.setMessage("Are you sure to want to remove selected image?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Removes every overlay, puts the startup frame back on both views and empties
                // replaceMap, so the next photo is added as a new overlay.
                if (frameBgBitmap != null) {
                    canvasImage.removeAll();
                    bgImageView.setImageBitmap(null);
                    bgImageView.destroyDrawingCache();
                    canvasImage.setImageBitmap(frameBgBitmap);
                    bgImageView.setImageBitmap(frameBgBitmap);
                    replaceMap = new HashMap<String, Integer>();
                }
            }
        });

        // Set the action buttons
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });


        // Create the AlertDialog from the Builder
        AlertDialog alert = builder.create();

        // Show the AlertDialog
        alert.show();
    }

    private void saveImage() {
        canvasLayout.setDrawingCacheEnabled(true);
        // The bitmap is made from the drawing cache while it is enabled; the cache is turned off
        // again right after.
        final_bitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());
        canvasLayout.setDrawingCacheEnabled(false);
        SaveToStorageUtil.saveReal(final_bitmap, BackChangerActivity.this);
        Toast.makeText(getApplicationContext(), "Saved Successfully...", Toast.LENGTH_LONG).show();
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Goes ahead only if some app can handle image capture; otherwise the button does nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                Toast.makeText(getApplicationContext(), "Could not start the camera", Toast.LENGTH_LONG).show();
            }

            if (photoFile != null) {
                try {

                    // From Android N on, the camera gets a content URI from the FileProvider
                    // authority; earlier versions get a plain file URI. Both paths store it in
                    // mCurrentPhotoUri and start request 200.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mCurrentPhotoUri = FileProvider.getUriForFile(this, "com.evverex.fire.photos.frame.provider", photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
                        startActivityForResult(takePictureIntent, 200);
                    } else {
                        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mCurrentPhotoUri = Uri.fromFile(photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
                        startActivityForResult(takePictureIntent, 200);
                    }
                } catch (Exception ex) {
                    ex.toString();
                }
            }

        }
    }

    private File createImageFile() throws IOException {

        // The time stamp, formatted as yyyyMMdd_HHmmss, becomes the file name prefix;
        // createTempFile adds random characters and the ".jpg" suffix.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // If this returns null, createTempFile falls back to the system temporary directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(

                timeStamp,  // prefix
                ".jpg",         // suffix
                storageDir      // directory
        );
        return image;

    }


    /**
     * Clears the static replaceMap so the next instance starts with no overlay index. After a
     * save it also shows the saved bitmap.
     */
    protected void onDestroy() {
        super.onDestroy();
        replaceMap = new HashMap<String, Integer>();
        if (final_bitmap != null) {
            // The views are static, so these calls act on the views the fields hold at this point.
            canvasImage.removeAll();
            bgImageView.setImageBitmap(null);
            bgImageView.destroyDrawingCache();
            canvasImage.setImageBitmap(final_bitmap);
            bgImageView.setImageBitmap(final_bitmap);
            // Only asks the runtime to collect garbage, which it may ignore.
            System.gc();
        }
    }
}
