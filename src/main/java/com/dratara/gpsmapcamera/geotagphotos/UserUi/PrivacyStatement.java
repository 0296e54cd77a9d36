/*
 * Gates entry to the camera screen behind a one-time privacy step and a runtime permission grant.
 * On first run, onCreate asks the User Messaging Platform for the consent status. A REQUIRED
 * status shows the consent form; any other status, or a failure, hides the loader and shows the
 * in-app privacy screen, whose agree handler does the same job as dismissing the form. Either path
 * stores privacyChecked, so later launches go straight to checkPermissions. The permission list
 * depends on the API level, and denials loop back through checkPermissions, which counts attempts
 * and sends the user to the app's settings page after three.
 */
package com.dratara.gpsmapcamera.geotagphotos.UserUi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.dratara.gpsmapcamera.geotagphotos.R;

public class PrivacyStatement extends Activity  {
    /**
     * Set by the first back press and not cleared anywhere here, so every later press finishes the
     * activity.
     */
    boolean backPressedOnce = false;
    private static final int REQUEST_PERMISSION = 1;
    private static final int REQUEST_PERMISSION2 = 2;
    /**
     * checkPermissions compares permissionRequestCount against this value. Once the count reaches
     * 3, it opens app settings instead of asking again, and onRequestPermissionsResult stops
     * showing its toast.
     */
    private static final int REQUEST_PERMISSION_RETRIES = 3; // Limit retries
    /**
     * Requested below API 33. Its three entries line up with the three grantResults indexes
     * checked for REQUEST_PERMISSION.
     */
    String[] PERMISSIONS = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Requested from API 33 (TIRAMISU) on. It drops the storage entry, which leaves two results to
     * check for REQUEST_PERMISSION2.
     */
    String[] PERMISSIONS2 = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Default preferences for the app; privacyChecked is the only key this class reads or writes.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private ConsentForm consentForm;
    /**
     * Assigned in openConsentGDPR before the update request. Both update callbacks and loadForm
     * read it to decide between showing the form and showing the in-app screen.
     */
    private ConsentInformation consentInformation;
    /**
     * Visible while the consent check runs. Every outcome that does not show the form hides it and
     * reveals privacy_layout.
     */
    LinearLayout loader_layout;
    RelativeLayout privacy_layout;
    /**
     * Raised only in checkPermissions, just before each dialog it launches, so the first request
     * made by init or init2 is not counted. It is held only in this instance.
     */
    private int permissionRequestCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_statement);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPreferences.edit();
        loader_layout=findViewById(R.id.loader_layout);
        privacy_layout=findViewById(R.id.privacy_layout);
        try {
            if (sharedPreferences.getBoolean("privacyChecked", false)) {
                checkPermissions();
            } else {
                try {
                    if (!sharedPreferences.getBoolean("privacyChecked", false)) {
                        openConsentGDPR();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens this package's system details page through a package: URI, where the user can grant
     * permissions by hand. If no activity handles the intent, a short toast is shown instead.
     */
    public void openAppSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Unable to open app settings", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back from the app's settings page, which checkPermissions opens at the cap: permissions
     * granted there go on to the camera.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (permissionRequestCount >= REQUEST_PERMISSION_RETRIES
                && hasPermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? PERMISSIONS2 : PERMISSIONS)) {
            startFinalKamera();
        }
    }

    /**
     * Each call does one of three things: moves on to the camera, sends the user to settings, or
     * launches one system dialog whose answer comes back through onRequestPermissionsResult. A
     * denial there calls this method again. After agree, the dialog from init is uncounted, so
     * four denials in a row reach settings (counts 0, 0→1, 1→2, 2→3). On later launches onCreate
     * enters here directly, so three denials are enough.
     */
    private void checkPermissions() {
        Log.e("a", "checkPermissions called");
        // Cap reached: no more dialogs. The settings page opens, and onRestart handles the return.
        if (permissionRequestCount >= REQUEST_PERMISSION_RETRIES) {
            Toast.makeText(this, "Permissions denied. Please enable permissions in settings.", Toast.LENGTH_LONG).show();
            openAppSettings();
            return;
        }

        // From API 33 the two-entry list goes with request code 2; otherwise the three-entry list
        // goes with code 1. These pairings match the cases in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                if (hasPermissions(this, PERMISSIONS2)) {
                    startFinalKamera();
                } else {
                    // Counted before the dialog, so the cap check above already sees this attempt
                    // when the denial comes back.
                    permissionRequestCount++;
                    ActivityCompat.requestPermissions(this, PERMISSIONS2, REQUEST_PERMISSION2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (hasPermissions(this, PERMISSIONS)) {
                    startFinalKamera();
                } else {
                    permissionRequestCount++;
                    ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSION);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the consent status asynchronously. The success listener hands an available form to
     * loadForm. When no form is available, or the request fails, the loader is swapped for the
     * in-app privacy screen.
     */
    private void openConsentGDPR() {

        try {
            new ConsentDebugSettings.Builder(this)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .addTestDeviceHashedId("")
                    .build();
            ConsentRequestParameters params = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
            consentInformation = UserMessagingPlatform.getConsentInformation(this);
            consentInformation.requestConsentInfoUpdate(
                    this,
                    params,
                    new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                        @Override
                        public void onConsentInfoUpdateSuccess() {
                            // Only an available form goes on to loadForm, which still decides from
                            // the status whether to show it.
                            if (consentInformation.isConsentFormAvailable()) {
                                loadForm();
                            } else {
                                loader_layout.setVisibility(View.GONE);
                                privacy_layout.setVisibility(View.VISIBLE);
                            }
                        }
                    }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(FormError requestConsentError) {

                            // Consent gathering failed.
                            Log.e("form", "form not available");
                            loader_layout.setVisibility(View.GONE);
                            privacy_layout.setVisibility(View.VISIBLE);
                        }


                    });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loaded form is stored in either case, but it is shown only when the status is REQUIRED.
     * Any other status shows the in-app privacy screen.
     */
    public void loadForm() {
        try {                // Loads a consent form.
            UserMessagingPlatform.loadConsentForm(
                    this,
                    new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                        @Override
                        public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                            PrivacyStatement.this.consentForm = consentForm;
                            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                                consentForm.show(
                                        PrivacyStatement.this,
                                        new ConsentForm.OnConsentFormDismissedListener() {
                                            @Override
                                            public void onConsentFormDismissed(FormError formError) {
                                                // The flag is stored whatever formError holds, so a
                                                // form closed with an error still counts as done,
                                                // and the next launch skips consent.
                                                editor.putBoolean("privacyChecked", true).apply();
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                                    init2();
                                                } else {
                                                    init();
                                                }
                                            }
                                        });
                            } else {
                                // Consent already obtained or not required: the in-app privacy
                                // screen takes over, as when no form is available.
                                loader_layout.setVisibility(View.GONE);
                                privacy_layout.setVisibility(View.VISIBLE);
                            }
                        }
                    },
                    new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                        @Override
                        public void onConsentFormLoadFailure(FormError formError) {
                            loader_layout.setVisibility(View.GONE);
                            privacy_layout.setVisibility(View.VISIBLE);
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands off to MainKameraActivity and finishes this activity, so going back from the camera
     * does not return here.
     */
    private void startFinalKamera() {
        Intent intent = new Intent(this, MainKameraActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Requests the three-entry list once without touching permissionRequestCount. If everything is
     * already granted, it goes straight to the camera.
     */
    private void init() {
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSION);
        } else {
            startFinalKamera();
        }
    }

    /**
     * Same as init but for the two-entry list and request code 2, used from API 33.
     */
    private void init2() {
        if (!hasPermissions(this, PERMISSIONS2)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS2, REQUEST_PERMISSION2);
        } else {
            startFinalKamera();
        }
    }

    /**
     * Returns true only if every listed permission is granted, stopping at the first one that is
     * not. A null context, a null array or an empty array skips the loop, so the result is true.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean checkPermission(String permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat
                    .checkSelfPermission(this,
                            android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat
                    .checkSelfPermission(this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat
                    .checkSelfPermission(this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{permission,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.ACCESS_FINE_LOCATION},
                        requestCode);
                return false;
            }
        }
        return true;
    }


    /**
     * Routes by request code. A full grant goes to the camera. Anything else shows a toast while
     * under the cap and goes back through checkPermissions, which either asks again or opens
     * settings. An unknown code finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION:
                // grantResults can come back empty when the request is interrupted, hence the
                // length test before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    startFinalKamera();
                } else {
                    // At the cap the toast is skipped, because checkPermissions shows its own
                    // longer message before opening settings.
                    if (permissionRequestCount < REQUEST_PERMISSION_RETRIES) {
                        Toast.makeText(this, "Permission Required", Toast.LENGTH_SHORT).show();
                    }
                    checkPermissions();

                }
                break;
            case REQUEST_PERMISSION2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startFinalKamera();
                } else {
                    if (permissionRequestCount < REQUEST_PERMISSION_RETRIES) {
                        Toast.makeText(this, "Permission Required", Toast.LENGTH_SHORT).show();
                    }
                    checkPermissions();

                }
                break;

            default:
                finish();
                break;
        }
    }

    /**
     * Has the same effect as dismissing the consent form: it marks privacy as checked and starts
     * the one uncounted permission request for this API level. It takes the clicked View, the
     * signature a layout click handler needs.
     */
    public void agree(View view) {
        editor.putBoolean("privacyChecked", true).apply();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            init2();
        } else {
            init();
        }
    }

    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            finish();
        } else {
            backPressedOnce = true;
            Toast.makeText(this, "Press again to Exit", Toast.LENGTH_SHORT).show();
        }
    }

    public void finishP(View view) {
        finish();
    }

    /**
     * Opens the policy page with ACTION_VIEW; if no app handles it, the exception is only printed.
     */
    public void openLink(View view) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/policy/")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
