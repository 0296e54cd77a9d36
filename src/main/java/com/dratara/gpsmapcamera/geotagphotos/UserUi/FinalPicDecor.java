/*
 * Shows a just-captured photo with a data-stamp image and a logo drawn over it, and lets the user
 * save, share or discard it. onCreate calls init, which reads the intent extras and shared
 * preferences, picks the output folder, builds the composite bitmap `result`, wires the buttons
 * and defers banner loading until the ad container is laid out. Save crops the bottom of `result`
 * and writes it as a JPEG on a background thread, naming it with setCurrentName and advancing the
 * stored sequence. Share first runs saveFile, then sends the saved path to a chooser. onDestroy
 * deletes the incoming media file.
 */
package com.dratara.gpsmapcamera.geotagphotos.UserUi;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.dratara.gpsmapcamera.geotagphotos.AAIntersAd;
import com.dratara.gpsmapcamera.geotagphotos.R;
import com.dratara.gpsmapcamera.geotagphotos.UserUi.animations.LoderRotate;
import com.dratara.gpsmapcamera.geotagphotos.UserUi.module.EffectsButton;
import com.dratara.gpsmapcamera.geotagphotos.util.AnimationUtils;
import com.dratara.gpsmapcamera.geotagphotos.util.BitmapUtils;
import com.dratara.gpsmapcamera.geotagphotos.util.FakeThreadUtils;
import com.dratara.gpsmapcamera.geotagphotos.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Registers itself as the SurfaceTextureListener of the video TextureView in init; all four
 * callbacks are no-ops apart from the return value on destroy.
 */
public class FinalPicDecor extends AppCompatActivity implements TextureView.SurfaceTextureListener {
    private static final String TAG = "DecorateActivity";
    /**
     * Intent extra keys read in init: the path of the captured file and an int media type (1
     * photo, 0 video, missing gives -1).
     */
    public static final String SAVED_MEDIA_FILE = "saved_media_file";
    public static final String SAVED_MEDIA_TYPE = "saved_media_type";
    public static final String RAW_MEDIA = "raw_media";
    private String filePath, outputFilePath;
    private File mediaFile;
    private ImageView imagePreview;
    private int mediaType;
    private LinearLayout decorateTool;
    private String desFolder;
    private boolean portrait;
    SharedPreferences PrefsShared;
    SharedPreferences.Editor PrefEditor;
    /**
     * Photo with the stamp drawn on it; `result` is this plus the logo and is what the preview
     * shows and saveImage writes.
     */
    Bitmap bmOverlay;
    Bitmap result;
    /**
     * Logo bitmap, picked by orientation, drawn at half size in the top-right corner of `result`.
     */
    Bitmap foreground;
    /**
     * Vertical offset in pixels of the stamp in portrait mode.
     */
    int cropHeight;
    private LoderRotate rotateLoading;
    // creating a variable for adview.
    private AdView adView;

    // relativelayout for banner ad.
    RelativeLayout adLayouta;

    // framelayout for ad view.
    private FrameLayout adContainerView;

    InterstitialAd mInterstitialAd;
    /**
     * Created in init; holds this activity as its context.
     */
    AAIntersAd InterAd;
    /**
     * Hidden together with adLayouta for premium users so no empty ad strip is left.
     */
    View lower_border;

    /**
     * Requested at start-up when not yet granted; the request code passed is 0.
     */
    String[] PERMISSIONS_Notification = {
            Manifest.permission.POST_NOTIFICATIONS};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

        try {

            // A failure here is only logged, so a missing permission never stops the screen from
            // opening.
            if (!hasPermissions(this, PERMISSIONS_Notification)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_Notification,
                        0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns false at the first permission that is not granted. It returns true when all are
     * granted, when the array is empty, or when context or permissions is null, because the loop
     * is skipped.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true tells the framework to release the SurfaceTexture itself once the view
        // drops it.
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    protected void onDestroy() {
        try {
            // The captured file from the SAVED_MEDIA_FILE extra is deleted every time the activity
            // is destroyed, whether the user saved, shared or cancelled. Saved output lives in
            // desFolder under another name.
            if (mediaFile != null && mediaFile.exists()) {
                mediaFile.delete();
            }

            // adView is only created when loadBanner ran, so it is null for premium users.
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            if (adView != null) {
                adView.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }


    /**
     * Starts the spinner, sets outputFilePath to desFolder plus the media file's own name, and
     * hands the folder, the name and the file's parent folder to FakeThreadUtils.SaveFileTask.
     * When the task reports back, the spinner stops and the given runnable runs. Share relies on
     * this order, because it reads outputFilePath inside the runnable.
     */
    private void saveFile(Runnable runnable) {
        try {
            rotateLoading.start();
            outputFilePath = new File(desFolder, mediaFile.getName()).getAbsolutePath();
            new FakeThreadUtils.SaveFileTask(desFolder, mediaFile.getName(), mediaFile.getParent(), new FileUtils.FileSavedCallback() {
                @Override
                public void onFileSaved(String filePath) {
                    FinalPicDecor.this.rotateLoading.stop();
                    runnable.run();
                }
            }).execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        try {
            if (adView != null) {
                adView.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Rotates about the origin with filtering on; a 90 degree turn swaps the sides, so a 1000x300
     * bitmap comes back as 300x1000.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private void init() {
        try {
            // Full screen and locked portrait, so the bitmap math below is done for a portrait
            // screen only.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.getSupportActionBar().hide();
            setContentView(R.layout.dec_layout);

            InterAd = new AAIntersAd(this);

            rotateLoading = findViewById(R.id.rotate_loading);
            imagePreview = findViewById(R.id.img_preview);
            decorateTool = findViewById(R.id.rl_frag_decorate_tool);

            // find the banner ad layout element in xml.
            adLayouta = findViewById(R.id.adLayouta);
            lower_border = findViewById(R.id.lower_border);

            // The file path extra is required: new File(null) throws, the outer catch logs it and
            // none of the views get wired.
            filePath = getIntent().getStringExtra(SAVED_MEDIA_FILE);
            mediaType = getIntent().getIntExtra(SAVED_MEDIA_TYPE, -1);
            // getBoolean returns false when "portrait" is absent, which selects the landscape
            // layout of the stamp.
            portrait = getIntent().getExtras().getBoolean("portrait");
            mediaFile = new File(filePath);
            Log.e("FilePath", filePath);
            setSharedPref();


            // storage_location defaults to 1. It maps 1 to 5 onto site1 to site5 under
            // DCIM/GeotagPhotoGPS; for any other value desFolder stays null.
            if (PrefsShared.getInt("storage_location", 1) == 1) {
                desFolder = FileUtils.getFileOnSDCard("/DCIM/GeotagPhotoGPS/site1").getAbsolutePath();
            } else if (PrefsShared.getInt("storage_location", 1) == 2) {
                desFolder = FileUtils.getFileOnSDCard("/DCIM/GeotagPhotoGPS/site2").getAbsolutePath();
            } else if (PrefsShared.getInt("storage_location", 1) == 3) {
                desFolder = FileUtils.getFileOnSDCard("/DCIM/GeotagPhotoGPS/site3").getAbsolutePath();
            } else if (PrefsShared.getInt("storage_location", 1) == 4) {
                desFolder = FileUtils.getFileOnSDCard("/DCIM/GeotagPhotoGPS/site4").getAbsolutePath();
            } else if (PrefsShared.getInt("storage_location", 1) == 5) {
                desFolder = FileUtils.getFileOnSDCard("/DCIM/GeotagPhotoGPS/site5").getAbsolutePath();
            }

            // finish only schedules the close, so the rest of init still runs for a negative media
            // type.
            if (mediaType < 0) {
                finish();
            }

            TextureView videoView = findViewById(R.id.video_view);
            videoView.setSurfaceTextureListener(this);

            // 1 is a photo, 0 is a video
            if(mediaType == 1) {
                try {
                    videoView.setVisibility(View.VISIBLE);
                    String rootPath = getApplicationContext().getExternalFilesDir(null).getAbsolutePath();

                    // The stamp is read from full_data.png in the app's external files folder; the
                    // captured photo comes from filePath.
                    Bitmap overlayBitmap = BitmapUtils.loadBitmapFromFile(filePath);
                    Bitmap full_data = BitmapUtils.loadBitmapFromFile(rootPath + "/" + "full_data.png");
                    if (portrait) {
                        foreground = BitmapFactory.decodeResource(getResources(), R.drawable.logo_mark);
                        // With stampTop on, the stamp sits a fixed _20sdp from the top. Otherwise
                        // it sits _100sdp above the bottom of the photo. For example, a 2000 px
                        // photo, a 300 px stamp and _100sdp resolving to 200 px give cropHeight
                        // 2000 - 300 - 200 = 1500.
                        if (PrefsShared.getBoolean("stampTop", false)) {
                            cropHeight = getResources().getDimensionPixelSize(R.dimen._20sdp);
                        } else {
                            cropHeight = (overlayBitmap.getHeight() - (full_data.getHeight())) - getResources().getDimensionPixelSize(R.dimen._100sdp);
                        }
                        // Copies the photo onto a new bitmap of the same size and config, so the
                        // stamp is drawn on a mutable canvas and not on the decoded photo.
                        bmOverlay = Bitmap.createBitmap(overlayBitmap.getWidth(), overlayBitmap.getHeight(), overlayBitmap.getConfig());

                        Canvas canvas = new Canvas(bmOverlay);
                        canvas.drawBitmap(overlayBitmap, new Matrix(), null);
                        // Centres the stamp horizontally: a 1080 px photo and a 1000 px stamp give
                        // x = (1080 - 1000) / 2 = 40.
                        canvas.drawBitmap(full_data, (float) (overlayBitmap.getWidth() - (full_data.getWidth()) )/2, cropHeight, null);

                        // The source bitmaps are recycled after drawing on every API level except
                        // 26 and 27.
                        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
                            overlayBitmap.recycle();
                            full_data.recycle();
                        }
                    } else {
                        foreground = BitmapFactory.decodeResource(getResources(), R.drawable.logo_mark2);
                        // In landscape the stamp is turned 90 degrees so it runs along the side of
                        // the portrait-stored photo.
                        Bitmap rotateBitmap = RotateBitmap(full_data, 90);

                        bmOverlay = Bitmap.createBitmap(overlayBitmap.getWidth(), overlayBitmap.getHeight(), overlayBitmap.getConfig());
                        Canvas canvas = new Canvas(bmOverlay);
                        canvas.drawBitmap(overlayBitmap, new Matrix(), null);
                        // x is 1% of the width with integer division (1080 / 100 = 10). y divides
                        // by 2.2, not 2, so the stamp sits a little above centre: a 1920 px photo
                        // and an 800 px stamp give (1920 - 800) / 2.2 ≈ 509.1.
                        canvas.drawBitmap(rotateBitmap, overlayBitmap.getWidth() / 100, (float) ((overlayBitmap.getHeight() - (rotateBitmap.getHeight())) / 2.2), null);

                        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
                            overlayBitmap.recycle();
                            rotateBitmap.recycle();
                        }

                    }

                    Log.e("Height", overlayBitmap.getHeight() + "");

                    // Integer halving of the logo: 401x201 becomes 200x100. It is then drawn flush
                    // with the right edge at the top, at x = width - 200.
                    int foreWidth = foreground.getWidth() / 2;
                    int foreHeight = foreground.getHeight() / 2;
                    Bitmap resizedLogoBitmap = Bitmap.createScaledBitmap(foreground, foreWidth, foreHeight, false);
                    result = Bitmap.createBitmap(bmOverlay.getWidth(), bmOverlay.getHeight(), bmOverlay.getConfig());
                    Canvas canvas = new Canvas(result);
                    canvas.drawBitmap(bmOverlay, 0f, 0f, null);
                    canvas.drawBitmap(resizedLogoBitmap, bmOverlay.getWidth() - resizedLogoBitmap.getWidth(), 0, null);


                    // Any failure in the compositing is caught, so the preview can stay empty and
                    // `result` can stay null; saveImage then uses its placeholder.
                    imagePreview.setImageBitmap(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (mediaType == 0) {
                // For video the still preview is hidden and only the TextureView is shown.
                imagePreview.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
            }


            // Keeps the tool bar above the preview and texture views, then fades it in.
            decorateTool.bringToFront();
            AnimationUtils.displayAnim(decorateTool, this, R.anim.fadein, 0);
            EffectsButton btnSave = findViewById(R.id.btn_frag_decorate_save);
            EffectsButton btnCancel = findViewById(R.id.btn_frag_decorate_cancel);
            EffectsButton btnShare = findViewById(R.id.btn_frag_decorate_share);

            btnSave.setOnClickEffectButtonListener(new EffectsButton.OnClickEffectButtonListener() {
                @Override
                public void onClickEffectButton() {
                    try {
                        saveImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            btnCancel.setOnClickEffectButtonListener(new EffectsButton.OnClickEffectButtonListener() {
                @Override
                public void onClickEffectButton() {
                    try {

                        // Cancel deletes the captured file right away, before onDestroy would try
                        // to.
                        File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            btnShare.setOnClickEffectButtonListener(new EffectsButton.OnClickEffectButtonListener() {
                @Override
                public void onClickEffectButton() {
                    saveFile(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Intent i = new Intent(Intent.ACTION_SEND);
                                // Only types 1 and 0 set a MIME type; any other value sends the
                                // intent without one.
                                if (mediaType == 1){
                                    i.setType("image/*");
                                } else if (mediaType == 0){
                                    i.setType("video/*");
                                }
                                // Points at the copy in desFolder, not at the captured file,
                                // because onDestroy deletes the captured file.
                                i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(outputFilePath)));
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(Intent.createChooser(i, "分享给朋友"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            findViewById(R.id.btn_frag_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            adContainerView = findViewById(R.id.ad_view_container);
            try {
                // Posting to the container delays the check until after layout, so getAdSize can
                // read the container's real width.
                adContainerView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!PrefsShared.getBoolean("premium", false)) {
                                loadBanner();
                            } else {
                                lower_border.setVisibility(View.GONE);
                                adLayouta.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The tookFirstPic flag is set only while jogar is false or unset.
            if (!PrefsShared.getBoolean("jogar", false)) {
                PrefEditor.putBoolean("tookFirstPic", true).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadBanner() {
        try {
            adView = new AdView(this);
            adView.setAdUnitId(getResources().getString(R.string.Banner));
            // Clears the container first, so a repeated call never stacks a second banner.
            adContainerView.removeAllViews();
            adContainerView.addView(adView);

            AdSize adSize = getAdSize();
            // Set the adaptive ad size to the ad view.
            adView.setAdSize(adSize);

            // Start loading the ad in the background.
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        // Width in pixels; it is 0 when the container has not been laid out.
        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to dp and drops the fraction: 1080 px at density 2.75 gives 392.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    private void setSharedPref() {
        try {
            PrefsShared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            PrefEditor = PrefsShared.edit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes the composited result on a background thread, with 290 pixels cut from the bottom.
     * The result must be taller than 290 pixels. Otherwise createBitmap throws, bitmap stays null,
     * the compress call throws and no file is written. "Saved" is shown only after a write that
     * succeeded, and "Not saved" when it failed.
     */
    private void saveImage() {

        try {
            // Crop the bottom of the bitmap and save it on a background thread
            AsyncTask.execute(new Runnable() {
                Bitmap bitmap;

                @Override
                public void run() {
                    try {

                        // Falls back to a blank 300x300 bitmap when compositing failed. Cropping
                        // 290 from it leaves a 10 px strip.
                        if (result == null) {
                            result = Bitmap.createBitmap(300, 300, Bitmap.Config.RGB_565);
                        }

                        try {
                            // The crop keeps the full width and the top height - 290 rows: a 2000
                            // px result is saved 1710 px tall.
                            bitmap = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight() - 290);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            File file = new File(desFolder);
                            // mkdirs creates the folder chain when it is missing, and its result
                            // is ignored.
                            file.mkdirs();
                            // The name is built before the sequence is bumped, so the file carries
                            // the current number. Sequence 1 gives a name with _1_, then 2 is
                            // stored for the next save.
                            String mFileName = setCurrentName(); // generate the file name
                            File imageFile = new File(file, mFileName); // create a file object
                            try {
                                // The stream is not closed when compress or flush throws. That
                                // case drops to the catch below and shows "Not saved".
                                FileOutputStream outputStream = new FileOutputStream(imageFile); // create an output stream
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream); // compress the bitmap and save it to the file
                                outputStream.flush(); // flush the output stream
                                outputStream.close(); // close the output stream

                                int sequence = PrefsShared.getInt("sequence", 1); // get the sequence number
                                sequence++; // increment the sequence number by 1
                                PrefEditor.putInt("sequence", sequence).apply(); // apply the incremented sequence number

                                Log.e("PATH LATEST", mFileName);

                                // Stores the folder and the file name of the latest save under two
                                // keys, for reuse elsewhere in the app.
                                PrefEditor.putString("lastPic1", desFolder).apply();
                                PrefEditor.putString("lastPic2", mFileName).apply();
                                // Asks the media scanner to index the new JPEG so it shows in the
                                // gallery; the callback only logs the path and uri.
                                addImageGallery(imageFile);
                                runOnUiThread(() -> Toast.makeText(FinalPicDecor.this, "Saved", Toast.LENGTH_LONG).show());
                                // Saving closes the screen, which also triggers onDestroy's delete
                                // of the captured file.
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                                runOnUiThread(() -> Toast.makeText(FinalPicDecor.this, "Not saved", Toast.LENGTH_LONG).show());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addImageGallery(File file) {
        try {
            // The MIME type is passed as null, so the scanner infers it from the .jpg extension.
            MediaScannerConnection.scanFile(FinalPicDecor.this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.i("ExternalStorage", "Scanned " + path + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Builds the file name from the enabled parts in a fixed order: prefix, date, day, time,
     * sequence, custom name, address lines, lat/long, then ".jpg". With the default toggles it
     * looks like GPScamera_<ddMMyyyy>_<hmma>_<sequence>_.jpg. With every toggle off it is just
     * ".jpg". If an exception is thrown it is "a", with no extension.
     */
    private String setCurrentName() {

        try {
            // New Date objects are made for each format. Two formats can land on different minutes
            // if a save happens at a minute boundary.
            SimpleDateFormat sdfDate = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
            // h is the hour from 1 to 12 and is not padded. The am/pm marker text depends on the
            // default locale.
            SimpleDateFormat sdfTime = new SimpleDateFormat("hmma", Locale.getDefault());
            // HHmm is zero-padded 24-hour time, so 14:05 becomes 1405; under the default 12-hour
            // format it would be 205 plus the locale's marker.
            SimpleDateFormat sdfTime24 = new SimpleDateFormat("HHmm", Locale.getDefault());
            // Short weekday, then unpadded day of month, then short month name, all in the default
            // locale.
            SimpleDateFormat sdfDay = new SimpleDateFormat("EEE_dMMM", Locale.getDefault());
            String strDate = sdfDate.format(new Date());
            String day = sdfDay.format(new Date());
            String time = sdfTime.format(new Date());
            String time24 = sdfTime24.format(new Date());
            String latlng;
            String fileName = "";

            // Each part is added only when its toggle is on. The defaults turn on the prefix,
            // date, time and sequence parts and leave the rest off.
            if (PrefsShared.getBoolean("chGPSCam", true)) {
                fileName = fileName + "GPScamera_";
            }


            if (PrefsShared.getBoolean("chDate", true)) {
                fileName = fileName + (strDate + "_");
            }

            if (PrefsShared.getBoolean("chDay", false)) {
                fileName = fileName + (day + "_");
            }

            if (PrefsShared.getBoolean("chDTime", true)) {
                if (PrefsShared.getBoolean("ch24", false)) {
                    fileName = fileName + (time24 + "_");
                } else {
                    fileName = fileName + (time + "_");
                }
            }
            if (PrefsShared.getBoolean("chSequence", true)) {
                fileName = fileName + (PrefsShared.getInt("sequence", 1) + "_");
            }

            // The custom name is used as stored, with no separator and no character filtering.
            if (PrefsShared.getBoolean("chCustomName", false)) {
                fileName = fileName + (PrefsShared.getString("customName", ""));
            }

            if (PrefsShared.getBoolean("chAddr1", false)) {
                // Drops every run of characters other than ASCII letters and digits, so "12 Main
                // St." becomes "12MainSt".
                fileName = fileName + (PrefsShared.getString("addrs1", "").replaceAll("[^a-zA-Z\\d]+", ""));
            }
            if (PrefsShared.getBoolean("chAddr2", false)) {
                fileName = fileName + (PrefsShared.getString("addrs2", "").replaceAll("[^a-zA-Z\\d]+", ""));
            }

            if (PrefsShared.getBoolean("chLatlng", false)) {
                // Also keeps minus signs and dots, so "12.34, -56.78" becomes "12.34-56.78".
                latlng = (PrefsShared.getString("lat_longer", "").replaceAll("[^a-zA-Z\\d\\-.]+", ""));
                fileName = fileName + (latlng);
            }

            fileName = fileName + (".jpg");

            return fileName;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "a";
    }
}
