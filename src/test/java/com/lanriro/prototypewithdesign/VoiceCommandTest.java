/*
 * Drives MainActivity's voice commands through AssistantTestBase's say, answer and waitUntil, and
 * checks either the intent the app starts or the reply it shows. Helpers shape the device first:
 * feature toggles system features, locateAt grants fine location and sets a GPS fix, and
 * HereGeocoder gives every Geocoder the same address. started clears earlier intents before
 * speaking, so the intent it returns belongs to that command. The date commands expected here
 * ("yesterday", "last month") are the listImageByCommand values that the photo and video screens
 * filter on.
 */
package com.lanriro.prototypewithdesign;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.AlarmClock;
import android.speech.tts.TextToSpeech;

import com.lanriro.prototypewithdesign.activity.CameraActivity;
import com.lanriro.prototypewithdesign.activity.ImagesActivity;
import com.lanriro.prototypewithdesign.activity.ListOfSearch;
import com.lanriro.prototypewithdesign.activity.MusicScreen;
import com.lanriro.prototypewithdesign.activity.NewsActivity;
import com.lanriro.prototypewithdesign.activity.VideoActivity;
import com.lanriro.prototypewithdesign.model.ItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class VoiceCommandTest extends AssistantTestBase {

    /**
     * The reply when the device lacks the hardware a command needs.
     */
    private static final String NOT_AVAILABLE = "આ સુવિધા તમારા મોબાઇલમાં ઉપલબ્ધ નથી.";
    /**
     * The reply for location commands before locateAt has run.
     */
    private static final String NO_LOCATION = "લોકેશન સેવાઓ ચાલુ કરો";

    /** Says the words and returns the screen the app starts. */
    private Intent started(String words) {
        shadowOf(mainActivity).clearNextStartedActivities();
        say(words);
        // Polls until an intent is recorded; peek leaves it in place for the get below.
        waitUntil(() -> shadowOf(mainActivity).peekNextStartedActivity() != null);
        return shadowOf(mainActivity).getNextStartedActivity();
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        // Only the class name is compared, not the package of the component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private void feature(String name, boolean present) {
        shadowOf(mainActivity.getPackageManager()).setSystemFeature(name, present);
    }

    private void locateAt(double latitude, double longitude) {
        // Grants the permission, enables GPS and sets the last known fix, which turns the
        // NO_LOCATION replies into real answers.
        shadowOf(mainActivity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = mainActivity.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void openStartsTheInstalledAppOfThatName() {
        // The spoken name is lower case yet still starts the installed app's component.
        ComponentName app = installApp("WhatsApp");
        assertEquals(app, started("whatsapp ખોલો").getComponent());
        // An app that is not installed gets a reply and starts nothing.
        assertEquals("આ એપ્લિકેશન તમારા મોબાઇલમાં ઉપલબ્ધ નથી", answer("ફેસબુક ખોલો").getCondition());
    }

    @Test
    public void callOpensTheDialerAndMessageTheShareChooser() {
        assertEquals(Intent.ACTION_DIAL, started("કોલ લગાવો").getAction());
        // Messaging opens a chooser that wraps a plain-text ACTION_SEND intent.
        Intent chooser = started("મેસેજ મોકલો");
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
    }

    @Test
    public void bluetoothAndWifiAreSwitchedOnAndOff() {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        WifiManager wifi = mainActivity.getSystemService(WifiManager.class);
        // Each radio is first set opposite to the spoken command, so each switch is observable.
        shadowOf(bluetooth).setEnabled(false);
        say("બ્લૂટૂથ ચાલુ કરો");
        waitUntil(bluetooth::isEnabled);
        say("બ્લૂટૂથ બંધ કરો");
        waitUntil(() -> !bluetooth.isEnabled());
        wifi.setWifiEnabled(true);
        say("વાઇફાઇ બંધ કરો");
        waitUntil(() -> !wifi.isWifiEnabled());
        say("વાઇફાઇ ચાલુ કરો");
        waitUntil(wifi::isWifiEnabled);
    }

    @Test
    public void flashlightTurnsTheTorchOnAndOffWhereTheCameraHasAFlash() throws Exception {
        // Without the flash feature the command is refused, even before any camera exists.
        feature(PackageManager.FEATURE_CAMERA_FLASH, false);
        assertEquals(NOT_AVAILABLE, answer("ટોર્ચ ચાલુ કરો").getCondition());
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Camera "0" reports a flash and starts with the torch off.
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameraManager = mainActivity.getSystemService(CameraManager.class);
        ShadowCameraManager cameras = shadowOf(cameraManager);
        cameras.addCamera("0", flash);
        cameraManager.setTorchMode("0", false);
        feature(PackageManager.FEATURE_CAMERA_FLASH, true);
        say("ટોર્ચ ચાલુ કરો");
        // The torch state is read back from the shadow camera manager.
        waitUntil(() -> cameras.getTorchMode("0"));
        say("ટોર્ચ બંધ કરો");
        waitUntil(() -> !cameras.getTorchMode("0"));
    }

    @Test
    public void selfieOpensTheCamera() {
        feature(PackageManager.FEATURE_CAMERA, true);
        assertScreen(CameraActivity.class, started("સેલ્ફી લો"));
        // Without the camera feature the same command is refused.
        feature(PackageManager.FEATURE_CAMERA, false);
        assertEquals(NOT_AVAILABLE, answer("સેલ્ફી લો").getCondition());
    }

    @Test
    public void timerIsSetForTheSpokenSeconds() {
        // The spoken number word becomes EXTRA_LENGTH 5.
        Intent timer = started("પાંચ સેકન્ડનું ટાઈમર મુકો");
        assertEquals(AlarmClock.ACTION_SET_TIMER, timer.getAction());
        assertEquals(5, timer.getIntExtra(AlarmClock.EXTRA_LENGTH, 0));
    }

    @Test
    public void photosAndVideosOfTheSpokenDateAreListed() {
        Intent photos = started("ગઈકાલના ફોટા બતાવો");
        assertScreen(ImagesActivity.class, photos);
        // The spoken date becomes the command string ImagesActivity filters by, here "yesterday".
        assertEquals("yesterday", photos.getStringExtra("listImageByCommand"));
        Intent videos = started("ગયા મહિનાના વીડિયો બતાવો");
        assertScreen(VideoActivity.class, videos);
        assertEquals("last month", videos.getStringExtra("listImageByCommand"));
    }

    @Test
    public void musicOpensThePlayer() {
        assertScreen(MusicScreen.class, started("ગીત વગાડો"));
    }

    @Test
    public void newsOpensTheNewsPage() {
        Intent news = started("સમાચાર બતાવો");
        assertScreen(NewsActivity.class, news);
        // The news page is passed as the "link" extra.
        assertEquals("https://news.google.com/?hl=gu", news.getStringExtra("link"));
    }

    @Test
    public void weatherOfTheNearestCityIsShown() {
        // Without a location the weather command gets the "didn't understand" reply, not
        // NO_LOCATION.
        assertEquals("મને સમજાયું નહિ શું તમે ફ રી બોલશો", answer("આજનું હવામાન").getCondition());
        locateAt(23.03, 72.58);
        ItemModel weather = answer("આજનું હવામાન");
        // The city, rounded temperature and condition fill the title, temperature and condition
        // fields.
        assertEquals("Ahmedabad", weather.getTitle());
        assertEquals("34 °C", weather.getTemperature());
        assertEquals("clear sky", weather.getCondition());
    }

    @Test
    public void nearbyPlacesAreSearchedAroundTheUser() {
        assertEquals(NO_LOCATION, answer("નજીકમાં બેંક બતાવો").getCondition());
        locateAt(23.03, 72.58);
        Intent search = started("નજીકમાં બેંક બતાવો");
        assertScreen(ListOfSearch.class, search);
        // The spoken place type and the user's coordinates travel as extras to the search list.
        assertEquals("બેંક", search.getStringExtra("strResult_text"));
        assertEquals(23.03, search.getDoubleExtra("my_latitude", 0), 1e-9);
        assertEquals(72.58, search.getDoubleExtra("my_longitude", 0), 1e-9);
    }

    /** Robolectric's ShadowGeocoder keeps its addresses per Geocoder, and the app makes its own; a device answers an ArrayList. */
    @Implements(Geocoder.class)
    public static class HereGeocoder {
        /**
         * Returns the same single address whatever the coordinates or max, in a mutable ArrayList.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.ROOT);
            address.setAddressLine(0, "લાલ દરવાજા, અમદાવાદ");
            return new ArrayList<>(Collections.singletonList(address));
        }
    }

    @Test
    @Config(shadows = HereGeocoder.class)
    public void myAddressIsShown() {
        assertEquals(NO_LOCATION, answer("હું ક્યાં છું").getCondition());
        locateAt(23.024, 72.581);
        assertEquals("લાલ દરવાજા, અમદાવાદ", answer("હું ક્યાં છું").getCondition());
        // The spoken text is checked only after init is reported as SUCCESS by hand.
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The speech says a fixed phrase, while the address itself goes to the chat message.
        assertEquals("તમે અહિંયા છો", speech.getLastSpokenText());
    }

    @Test
    public void exitClosesTheApp() {
        // The exit command finishes MainActivity.
        say("એપ બંધ કરો");
        waitUntil(mainActivity::isFinishing);
    }
}
