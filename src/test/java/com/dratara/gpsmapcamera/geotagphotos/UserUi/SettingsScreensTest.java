/*
 * Checks the settings screens through the preferences they write and the screens that read them.
 * FileName rebuilds its preview name on each checkbox click, and saveSeq and saveCustom store the
 * sequence and a cleaned custom name. TemplateMaker stores the map type, stamp position and which
 * stamp parts show, and a camera screen built afterwards follows those choices. InternalStorage
 * stores a folder number that a later save uses.
 */
package com.dratara.gpsmapcamera.geotagphotos.UserUi;

import static com.dratara.gpsmapcamera.geotagphotos.TestSupport.*;
import static org.junit.Assert.*;

import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratara.gpsmapcamera.geotagphotos.R;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    @Before
    public void setUp() {
        device(true);
    }

    private static String name(FileName f) {
        return ((TextView) f.findViewById(R.id.file_name_main)).getText().toString();
    }

    /**
     * The click comes before the read, so each assert sees the name after that toggle; toggles
     * pile up across calls within one test.
     */
    private static String click(FileName f, int id) {
        f.findViewById(id).performClick();
        return name(f);
    }

    @Test
    public void fileNameTogglesEachPartOfThePreviewName() {
        FileName f = Robolectric.buildActivity(FileName.class).setup().get();
        String date = new SimpleDateFormat("ddMMyyyy", Locale.getDefault()).format(new Date());
        String day = new SimpleDateFormat("EEE_dMMM", Locale.getDefault()).format(new Date());
        String time24 = new SimpleDateFormat("HHmm", Locale.getDefault()).format(new Date());
        // By default the name is GPS_, the ddMMyyyy date, an hour with AM or PM, sequence 1 and an
        // empty custom part, and the title box is checked.
        assertTrue(name(f), name(f).matches("GPS_" + date + "_\\d+[AP]M_1_\\.jpg"));
        assertTrue(((CheckBox) f.findViewById(R.id.ch_gps_cam_title)).isChecked());
        // Each click flips one part: title off drops GPS_, day on adds the EEE_dMMM day, 24-hour
        // time on adds HHmm before the sequence, and time off removes it again.
        assertFalse(click(f, R.id.ch_gps_cam_title).startsWith("GPS_"));
        assertTrue(click(f, R.id.ch_day).contains(day + "_"));
        assertTrue(click(f, R.id.ch_time24).contains(time24 + "_1_"));
        assertFalse(click(f, R.id.ch_time).contains(time24));
        // Turning the date off also hides the day row, and turning the sequence off drops _1_ and
        // hides its row.
        assertFalse(click(f, R.id.ch_date).contains(date));
        assertEquals(View.GONE, f.findViewById(R.id.day_linear).getVisibility());
        assertFalse(click(f, R.id.ch_sequence).contains("_1_"));
        assertEquals(View.GONE, f.findViewById(R.id.sequence_linear).getVisibility());
        // Address parts appear with spaces and punctuation removed, each followed by an
        // underscore.
        assertTrue(click(f, R.id.ch_addres1).contains("NewYorkUnitedStates_"));
        assertTrue(click(f, R.id.ch_addres2).contains("5015thBuildingdoubleroadNewYorkNY100009USA_"));
        // Latitude and longitude go last, just before .jpg.
        assertTrue(click(f, R.id.ch_lat_lnng).endsWith("Lat40.72Long73.98.jpg"));
        assertEquals(View.GONE, f.findViewById(R.id.custom_linear).getVisibility());
        // The custom-name row is hidden until its box is checked; the choices are saved as
        // chGPSCam false and chCustomName true.
        click(f, R.id.ch_custom_name);
        assertEquals(View.VISIBLE, f.findViewById(R.id.custom_linear).getVisibility());
        assertFalse(prefs().getBoolean("chGPSCam", true));
        assertTrue(prefs().getBoolean("chCustomName", false));
    }

    @Test
    public void sequenceAndCustomNameAreSavedAndBadInputIgnored() {
        FileName f = Robolectric.buildActivity(FileName.class).setup().get();
        EditText seq = f.findViewById(R.id.seq_text);
        // A sequence of 7 is stored and shown as _7_ in the preview name.
        seq.setText("7");
        f.saveSeq(null);
        assertEquals(7, prefs().getInt("sequence", 1));
        assertTrue(name(f).contains("_7_"));
        // 99999999999 is above the int maximum of 2147483647, and saving it leaves 7 in place.
        seq.setText("99999999999");
        f.saveSeq(null);
        assertEquals(7, prefs().getInt("sequence", 1));

        f.findViewById(R.id.ch_custom_name).performClick();
        ((EditText) f.findViewById(R.id.custom_name_text)).setText("My Trip_2024!");
        f.saveCustom(null);
        assertEquals("MyTrip2024", prefs().getString("customName", null));
        assertTrue(name(f).contains("_7_MyTrip2024.jpg"));
    }

    @Test
    public void stampChoicesAreStoredShownAndFollowedByTheCameraScreen() {
        TemplateMaker t = Robolectric.buildActivity(TemplateMaker.class).setup().get();
        // The map boxes act as one choice: satellite stores 2 and unchecks normal, hybrid stores
        // 4, and the default is 1.
        t.findViewById(R.id.satMap).performClick();
        assertEquals(2, prefs().getInt("mapType", 1));
        assertTrue(((CheckBox) t.findViewById(R.id.satMap)).isChecked());
        assertFalse(((CheckBox) t.findViewById(R.id.normalMap)).isChecked());
        t.findViewById(R.id.hybridMap).performClick();
        assertEquals(4, prefs().getInt("mapType", 1));
        // Choosing the top position stores stampTop as true and unchecks the bottom option.
        t.findViewById(R.id.stampTop).performClick();
        assertTrue(prefs().getBoolean("stampTop", false));
        assertFalse(((CompoundButton) t.findViewById(R.id.stampBottom)).isChecked());
        // Pairs of a checkbox and the preview view it controls; each click hides that view and
        // stores its show preference as false.
        int[][] toggles = {{R.id.addres, R.id.address}, {R.id.date_time, R.id.time}, {R.id.weather, R.id.weatherLinear},
                {R.id.lat_lng, R.id.latlng}, {R.id.map_yesno, R.id.map_image}};
        for (int[] toggle : toggles) {
            t.findViewById(toggle[0]).performClick();
            assertEquals(View.GONE, t.findViewById(toggle[1]).getVisibility());
        }
        assertFalse(prefs().getBoolean("showAddress", true) || prefs().getBoolean("showDateTime", true)
                || prefs().getBoolean("showWeather", true) || prefs().getBoolean("showLatLng", true)
                || prefs().getBoolean("showMap", true));
        // Clicking address again shows it, so only showAddress is true when the camera screen is
        // built.
        t.findViewById(R.id.addres).performClick();
        assertEquals(View.VISIBLE, t.findViewById(R.id.address).getVisibility());

        // The camera screen follows the stored choices: address shown, the other parts and the map
        // hidden, and mapLayout placed below the settings content.
        MainKameraActivity a = cameraScreen().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.address).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.time).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.weatherLinear).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.latlng).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.mapLinear).getVisibility());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) a.findViewById(R.id.mapLayout).getLayoutParams();
        assertEquals(R.id.rl_camera_setting_content, params.getRule(RelativeLayout.BELOW));

        // With the map shown again, the camera's map uses the hybrid type from the stored mapType
        // 4.
        prefs().edit().putBoolean("showMap", true).commit();
        MainKameraActivity b = cameraScreen().get();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, ((GoogleMap) get(b, "mMap")).getMapType());
    }

    @Test
    public void storageChoiceIsKeptAndUsedBySave() throws Exception {
        InternalStorage s = Robolectric.buildActivity(InternalStorage.class).setup().get();
        // site1 is checked by default; clicking site3 stores 3 and unchecks every other site.
        assertTrue(((CheckBox) s.findViewById(R.id.site1)).isChecked());
        s.findViewById(R.id.site3).performClick();
        assertEquals(3, prefs().getInt("storage_location", 1));
        for (int id : new int[]{R.id.site1, R.id.site2, R.id.site4, R.id.site5}) {
            assertFalse(((CheckBox) s.findViewById(id)).isChecked());
        }
        // A fresh InternalStorage reads the stored choice back and checks site3.
        InternalStorage again = Robolectric.buildActivity(InternalStorage.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.site3)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.site1)).isChecked());

        // The save writes to site3 in the background, so the test polls until that folder holds
        // one file.
        FinalPicDecor d = photoScreen(capturedPhoto("IMG_3.jpg"), false);
        d.findViewById(R.id.btn_frag_decorate_save).performClick();
        File site3 = new File(Environment.getExternalStorageDirectory(), "DCIM/GeotagPhotoGPS/site3");
        assertTrue(waitFor(() -> site3.list() != null && site3.list().length == 1));
    }
}
