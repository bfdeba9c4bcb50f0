/*
 * Handles Android speech recognizer callbacks: it sends the recognized sentence to a backend and
 * acts on the JSON reply. The reply can trigger a device action, a chat message, or a chain of
 * translation and knowledge lookups. onResults normalizes the text, shows it as a chat item and
 * queues a Volley GET built from the text and the stored user id. The reply's "success" and "type"
 * fields choose the branch, and a single agreed command goes to executeCommand, which switches on
 * the result id, action and query. The busy flag, the requestQueue field and the
 * query/action/resultId fields are shared between these callbacks, and onReadyForSpeech clears
 * busy and cancels the previous utterance's requests before a new one is sent.
 */
package com.lanriro.prototypewithdesign.speech;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.AlarmClock;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lanriro.prototypewithdesign.R;
import com.lanriro.prototypewithdesign.activity.CameraActivity;
import com.lanriro.prototypewithdesign.activity.ImagesActivity;
import com.lanriro.prototypewithdesign.activity.ListOfSearch;
import com.lanriro.prototypewithdesign.activity.MainActivity;
import com.lanriro.prototypewithdesign.activity.MusicScreen;
import com.lanriro.prototypewithdesign.activity.NewsActivity;
import com.lanriro.prototypewithdesign.activity.VideoActivity;
import com.lanriro.prototypewithdesign.callback.ActionCallback;
import com.lanriro.prototypewithdesign.callback.LocationCallback;
import com.lanriro.prototypewithdesign.callback.StatusCallback;
import com.lanriro.prototypewithdesign.flashlight.FlashlightController;
import com.lanriro.prototypewithdesign.imageloader.ImageLoader;
import com.lanriro.prototypewithdesign.location.LocationTracker;
import com.lanriro.prototypewithdesign.model.ItemModel;
import com.lanriro.prototypewithdesign.recognition.OnlineRecognizer;
import com.lanriro.prototypewithdesign.network.RequestBuilder;
import com.lanriro.prototypewithdesign.directions.DirectionsParser;
import com.lanriro.prototypewithdesign.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the RecognitionListener callbacks, onReadyForSpeech, onEndOfSpeech, onError and onResults do
 * work; onBufferReceived only logs and the rest are empty.
 */
public class OfflineListener implements RecognitionListener{
    private Vibrator vibrator = null;
    private Context context;
    private AlarmManager alarmManager;
    private RequestQueue requestQueue = null;
    /**
     * Tag for the debug logs written by the recognizer callbacks and by the outer catch in
     * onResults.
     */
    private String logTag = "Record Listening";
    /**
     * Gets the raw weather response in fetchWeather, together with the spoken city name.
     */
    private DirectionsParser parser = null;
    /**
     * Created in the constructor; the location branches of executeCommand go through
     * getLocationTracker and store its result back here.
     */
    private LocationTracker locationTracker;
    /**
     * Created on the first flashlight command and then reused, so turnOn and turnOff act on the
     * same controller.
     */
    private FlashlightController flashlight;
    /**
     * Scratch chat item that is replaced before each message; both the location callbacks and the
     * network callbacks assign it.
     */
    private ItemModel item;
    /**
     * Holds the first recognition hypothesis with digits normalized; the status 0 branch later
     * strips question phrases from this field in place, so getSpokenText returns the stripped text
     * after that point.
     */
    private String spokenText = "";
    /**
     * Set from the "specify" value of a type 1 reply (lowercased); the weather callback reads this
     * field when the location arrives, not when the command was issued.
     */
    private String query;
    private String action;
    private int resultId;

    /**
     * True from the moment the backend request starts until a reply or error has been handled; the
     * 12 second slow-network check reads it, and onReadyForSpeech resets it for the next
     * utterance.
     */
    boolean busy = false;

    /**
     * The context is cast to Activity by the "exit app" command and is used to build dialogs, so
     * it is expected to be an Activity.
     */
    public OfflineListener(Context context) {
        this.context = context;
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        parser = new DirectionsParser();
        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        locationTracker = new LocationTracker(this.context);
    }

    /**
     * Dispatches on the numeric result id, then on the action, then on the query. onResults
     * lowercases action and query, which is why every label is lowercase. An unknown combination
     * returns without any effect. Example: id 5, action "start", query "wifi" enables Wi-Fi only
     * if it is off.
     */
    private void executeCommand(final int resultId,final String action,final String query) {
        Intent i;
        switch (resultId) {
            // Id 1 has one action: finish the hosting activity through the Activity cast.
            case 1:
                switch (action) {
                    case "exit app":
                        ((Activity) context).finish();
                        break;
                    default:
                        return;
                }
                break;
            // Id 5 toggles radios and the torch; each branch checks the current state first, so
            // repeating "start" or "stop" does nothing.
            case 5:
                switch (action) {
                    case "start":
                        switch (query) {
                            case "bluetooth":
                                final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                                if (!adapter.isEnabled())
                                    adapter.enable();
                                break;
                            case "wifi":
                                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                                if (!wifi.isWifiEnabled())
                                    wifi.setWifiEnabled(true);
                                break;
                            // The controller is created before the feature check; on a device
                            // without a flash the notice is shown and the method returns before
                            // turnOn is called.
                            case "flashlight":
                                if (flashlight == null)
                                    flashlight = new FlashlightController(context);
                                if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                                    MainActivity.textSpeaker.showMessage("આ સુવિધા તમારા મોબાઇલમાં ઉપલબ્ધ નથી.", null);
                                    return;
                                }
                                flashlight.turnOn();
                                break;
                            default:
                                return;
                        }
                        break;
                    case "stop":
                        switch (query) {
                            case "bluetooth":
                                final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                                if (adapter.isEnabled())
                                    adapter.disable();
                                break;
                            case "wifi":
                                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                                if (wifi.isWifiEnabled())
                                    wifi.setWifiEnabled(false);
                                break;
                            case "flashlight":
                                if (flashlight == null)
                                    flashlight = new FlashlightController(context);
                                if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                                    MainActivity.textSpeaker.showMessage("આ સુવિધા તમારા મોબાઇલમાં ઉપલબ્ધ નથી.", null);
                                    return;
                                }
                                flashlight.turnOff();
                                break;
                            default:
                                return;
                        }
                        break;
                    default:
                        return;
                }
                break;
            // Id 7 opens apps with nothing filled in. "call" opens the dialer with no number,
            // "1message" opens the SMS handler through an empty sms: URI, and "message" shows a
            // chooser of apps that accept text/plain with empty text.
            case 7:
                switch (action) {
                    case "dial_send":
                        switch (query) {
                            case "call":
                                context.startActivity(new Intent(Intent.ACTION_DIAL));
                                break;
                            case "1message":
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:")));
                                break;
                            case "message":
                                MainActivity.textSpeaker.showMessage("આમાંથી પસંદ કરો", null);
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                                context.startActivity(Intent.createChooser(sendIntent, "આમાંથી પસંદ કરો"));
                                break;
                            default:
                                return;
                        }
                        break;
                    default:
                        return;
                }
                break;
            // Id 6 launches an installed app by its visible name. It scans every launcher activity
            // and starts the package of the first one whose label matches the query.
            case 6:
                switch (action) {
                    case "open":
                        try {
                            boolean found = false;
                            final Intent intent = new Intent(Intent.ACTION_MAIN, null);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            final List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
                            for (final ResolveInfo resolveInfo : list) {
                                // The label is lowercased and compared for equality with the
                                // query, so "calculator" matches a label "Calculator" but not
                                // "Calculator Pro".
                                if (resolveInfo.activityInfo.loadLabel(context.getPackageManager()).toString().toLowerCase().equals(query.toLowerCase())) {
                                    context.startActivity(context.getPackageManager().getLaunchIntentForPackage(resolveInfo.activityInfo.packageName));
                                    found = true;
                                    break;
                                }
                            }
                            // The not-found path and the catch below show the same notice, so any
                            // failure while launching looks to the user like a missing app.
                            if (!found) {
                                ItemModel missingApp = new ItemModel();
                                missingApp.setVisible(true);
                                missingApp.setCondition("આ એપ્લિકેશન તમારા મોબાઇલમાં ઉપલબ્ધ નથી");
                                MainActivity.textSpeaker.showMessage(missingApp.getCondition(), missingApp);
                            }
                        } catch (Exception e) {
                            ItemModel missingApp = new ItemModel();
                            missingApp.setVisible(true);
                            missingApp.setCondition("આ એપ્લિકેશન તમારા મોબાઇલમાં ઉપલબ્ધ નથી");
                            MainActivity.textSpeaker.showMessage(missingApp.getCondition(), missingApp);
                        }
                        break;
                    default:
                        return;
                }
                break;
            // Id 4 requests a location fix asynchronously. Status 1 with a non-null location
            // counts as success; anything else shows the not-understood message instead of
            // fetching weather.
            case 4:
                switch (action) {
                    case "show weather":
                        locationTracker = getLocationTracker();
                        LocationCallback locationCallback = new LocationCallback() {
                            @Override
                            public void onLocation(Location myLocation, int status) {
                                if (myLocation == null || status != 1) {
                                    item = new ItemModel();
                                    item.setVisible(true);
                                    item.setCondition("મને સમજાયું નહિ શું તમે ફ રી બોલશો");
                                    MainActivity.textSpeaker.showMessage(item.getCondition(), item);
                                    return;
                                }
                                // The query is read through OfflineListener.this at callback time,
                                // so a setQuery call made before the fix arrives changes the city
                                // that is passed on.
                                fetchWeather(myLocation, OfflineListener.this.query.toLowerCase());
                            }
                        };
                        locationTracker.startLocationUpdates(locationCallback);
                        break;
                    default:
                        return;
                }
                break;
            // Id 2 covers "nearby" and "myadd"; both wait for a fix and show the location-services
            // notice when none is available.
            case 2:
                switch (action) {
                    case "nearby":
                        locationTracker = getLocationTracker();
                        LocationCallback nearbyCallback = new LocationCallback() {
                            @Override
                            public void onLocation(Location myLocation, int status) {
                                if (myLocation == null || status != 1) {
                                    MainActivity.textSpeaker.showMessage("લોકેશન સેવાઓ ચાલુ કરો", null);
                                    return;
                                }
                                try {
                                    Intent intent = new Intent(context, ListOfSearch.class);
                                    // The trimmed query is passed as the search text, and the
                                    // coordinates let ListOfSearch show the user's own position.
                                    intent.putExtra("strResult_text", query.trim());
                                    intent.putExtra("my_longitude", myLocation.getLongitude());//to show my location
                                    intent.putExtra("my_latitude", myLocation.getLatitude());
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    item = new ItemModel();
                                    item.setVisible(true);
                                    item.setCondition("મને સમજાયું નહિ શું તમે ફ રી બોલશો");
                                    MainActivity.textSpeaker.showMessage(item.getCondition(), item);
                                }
                            }
                        };
                        locationTracker.startLocationUpdates(nearbyCallback);
                        break;
                    case "myadd":
                        locationTracker = getLocationTracker();
                        LocationCallback addressCallback = new LocationCallback() {
                            @Override
                            public void onLocation(Location myLocation, int status) {
                                if (myLocation != null && status == 1) {
                                    try {
                                        Geocoder geocoder = new Geocoder(context);
                                        // Reverse-geocodes the fix and asks for at most one
                                        // address; only its first address line is shown.
                                        List<Address> addressList = geocoder.getFromLocation(myLocation.getLatitude(), myLocation.getLongitude(), 1);
                                        // An empty or null address list shows nothing; only an
                                        // exception shows the not-understood message.
                                        if (addressList != null && addressList.size() > 0) {
                                            final Address address = addressList.get(0);
                                            item = new ItemModel();
                                            item.setVisible(true);
                                            item.setCondition(address.getAddressLine(0));
                                            MainActivity.textSpeaker.showMessage("તમે અહિંયા છો", item);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        item = new ItemModel();
                                        item.setVisible(true);
                                        item.setCondition("મને સમજાયું નહિ શું તમે ફ રી બોલશો");
                                        MainActivity.textSpeaker.showMessage(item.getCondition(), item);
                                    }
                                } else {
                                    MainActivity.textSpeaker.showMessage("લોકેશન સેવાઓ ચાલુ કરો", null);
                                }
                            }
                        };
                        locationTracker.startLocationUpdates(addressCallback);
                        break;
                    default:
                        return;
                }
                break;
            // Id 3: the acknowledgment is shown before the camera check, so on a device without a
            // camera the user sees the acknowledgment and then the unavailable notice.
            case 3:
                switch (action) {
                    case "take selfie":
                        item = new ItemModel();
                        item.setVisible(true);
                        item.setCondition("સારુ");
                        MainActivity.textSpeaker.showMessage(item.getCondition(), item);
                        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                            MainActivity.textSpeaker.showMessage("આ સુવિધા તમારા મોબાઇલમાં ઉપલબ્ધ નથી.", null);
                            return;
                        }
                        context.startActivity(new Intent(context, CameraActivity.class));
                        break;
                    default:
                        return;
                }
                break;
            // Id 9 uses the query as the timer length in seconds, which is the unit of
            // AlarmClock.EXTRA_LENGTH. A non-numeric query or "0" becomes 10, so "30" gives 30 s
            // and "five" gives 10 s.
            case 9:
                switch (action) {
                    case "set_timer":
                        int timer;
                        try {
                            timer = Integer.parseInt(query);
                        } catch (NumberFormatException ignored) {
                            timer = 0;
                        }
                        if (timer == 0) {
                            timer = 10;
                        }
                        Intent timerIntent = new Intent(AlarmClock.ACTION_SET_TIMER);
                        timerIntent.putExtra(AlarmClock.EXTRA_LENGTH, timer);
                        // EXTRA_SKIP_UI asks the clock app to start the timer without bringing its
                        // own screen forward.
                        timerIntent.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
                        context.startActivity(timerIntent);

                        // One ItemModel object, at position 3, is passed to both showMessage
                        // calls; the first time its condition is the number of seconds, and then
                        // the condition is overwritten with the confirmation text.
                        item = new ItemModel();
                        item.setVisible(true);
                        item.setPosition(3);
                        item.setCondition(timer + "");
                        MainActivity.textSpeaker.showMessage("ટાઈમર શરૂ", item);
                        item.setCondition("નું ટાઈમર મુકાઈ ગયું છે");
                        MainActivity.textSpeaker.showMessage(item.getCondition(), item);
                        break;
                    default:
                        return;
                }
                break;
            // Id 11 sends the trimmed query to NewsActivity as the "link" extra; any other action
            // returns before startActivity.
            case 11:
                switch (action) {
                    case "start":
                        i = new Intent(context, NewsActivity.class);
                        i.putExtra("link", query.trim());
                        break;
                    default:
                        return;
                }
                context.startActivity(i);
                break;
            // Id 8: an empty or whitespace-only query returns without launching. Photos and videos
            // use the same extra key.
            case 8:
                switch (action) {
                    case "show_photo":
                        if (TextUtils.isEmpty(query.trim())) {
                            return;
                        }
                        i = new Intent(context, ImagesActivity.class);
                        i.putExtra("listImageByCommand", query.trim());
                        break;
                    case "show_video":
                        if (TextUtils.isEmpty(query.trim())) {
                            return;
                        }
                        i = new Intent(context, VideoActivity.class);
                        i.putExtra("listImageByCommand", query.trim());
                        break;
                    default:
                        return;
                }
                context.startActivity(i);
                break;
            // Id 10 opens the music screen whatever the action and query are.
            case 10:
                context.startActivity(new Intent(context, MusicScreen.class));
                break;
            default:
                return;
        }
    }

    /**
     * Returns the stored tracker. The constructor already sets the field, so a new tracker is only
     * made if the field is null, and it is not stored here; callers assign it themselves.
     */
    public LocationTracker getLocationTracker() {
        if (locationTracker != null) {
            return locationTracker;
        }
        return new LocationTracker(context);
    }

    /**
     * The weather URL is built only from the location. cityName is only checked for emptiness and
     * handed to the parser, so an empty city stops the call before any request is made.
     */
    public void fetchWeather(Location location, final String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            return;
        }
        RequestBuilder request = new RequestBuilder();
        request.setMethod(Request.Method.GET);
        request.setUrl(AppUtils.buildWeatherUrlForLocation(location));

        // Replaces the shared queue, so a later onReadyForSpeech cancels this weather request
        // along with everything else.
        requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(request.build(new ActionCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(VolleyError error) {
                // A network failure is shown as a chat item holding the VolleyError text.
                ItemModel errorItem = new ItemModel();
                errorItem.setVisible(true);
                errorItem.setCondition(error.toString());
                MainActivity.chatAdapter.addItem(errorItem);
            }

            @Override
            public void onResponse(String response) {
                parser.parseWeather(response, cityName);
            }
        }));
    }

    /**
     * Called by onResults after a type 1 reply; the weather callback reads the value set here.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Cleared by onReadyForSpeech; the network callbacks write the field directly.
     */
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * Id of the last single-command reply, or 0 before any such reply.
     */
    public int getResultId() {
        return resultId;
    }

    public String getQuery() {
        return query;
    }

    public String getSpokenText() {
        return spokenText;
    }

    public boolean isBusy() {
        return busy;
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        Log.d(logTag, "onBufferRecieved");
    }

    /**
     * Shows the end-of-speech mic graphic, then posts a switch back to the idle graphic 1150 ms
     * later on the Handler of the calling thread's looper.
     */
    @Override
    public void onEndOfSpeech() {
        ImageLoader.loadImage(context, R.drawable.end_make_mic);
        final Handler smallHandler = new Handler();
        smallHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageLoader.loadImage(context, R.drawable.gif_mic_stady);
            }
        }, 1150);
    }

    /**
     * Maps recognizer error codes to log text. Network, timeout and server errors also show the
     * no-internet notice. Example: ERROR_NO_MATCH logs "No match", resets the mic graphic and
     * clears keep-screen-on.
     */
    @Override
    public void onError(int error) {
        String errorMessage = "";
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                errorMessage = "Audio recording error";
                break;
            // An empty message (client errors, and the busy case that sets none) makes the method
            // return early, leaving the mic graphic and keep-screen-on unchanged.
            case SpeechRecognizer.ERROR_CLIENT:
                errorMessage = "";
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                errorMessage = "Insufficient permissions";
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                errorMessage = "Network error";
                MainActivity.textSpeaker.showMessage("ઇન્ટરનેટ ઉપલબ્ધ નથી", null);
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                errorMessage = "Network timeout";
                MainActivity.textSpeaker.showMessage("ઇન્ટરનેટ ઉપલબ્ધ નથી", null);
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                errorMessage = "No match";
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                break;
            case SpeechRecognizer.ERROR_SERVER:
                errorMessage = "error from server";
                MainActivity.textSpeaker.showMessage("ઇન્ટરનેટ ઉપલબ્ધ નથી", null);
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                errorMessage = "No speech input";
                break;
            default:
                errorMessage = "Didn't understand, please try again.";
                break;
        }
        Log.d("devlog", errorMessage);
        if (TextUtils.isEmpty(errorMessage)) {
            return;
        }
        // Same mic reset as onEndOfSpeech, so an error also returns the graphic to idle after 1150
        // ms.
        ImageLoader.loadImage(context, R.drawable.end_make_mic);
        final Handler smallHandle = new Handler();
        smallHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageLoader.loadImage(context, R.drawable.gif_mic_stady);
            }
        }, 1150);
        AppUtils.clearKeepScreenOn(context);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {

    }

    @Override
    public void onPartialResults(Bundle partialResults) {

    }

    /**
     * Runs when the recognizer is ready for the next utterance; it resets the state that the
     * previous utterance's request left behind.
     */
    @Override
    public void onReadyForSpeech(Bundle params) {
        if (MainActivity.textSpeaker != null) {
            MainActivity.textSpeaker.showTyping();
        }
        Log.d(logTag, "User sound has been coming.");
        // Clearing busy here stops a pending 12 second check from the previous request from
        // showing the slow-network dialog.
        if (isBusy()) {
            setBusy(false);
        }
        // Volley does not deliver responses for cancelled requests, so a late reply to the earlier
        // utterance cannot act after the user has started speaking again.
        if (requestQueue != null) {
            // cancel every pending request
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> r) {
                    return true;
                }
            });
            requestQueue = null;
        }
    }

    /**
     * Sends the top hypothesis to the backend and branches on the JSON reply. Any exception while
     * preparing the request is caught at the end, which resets busy.
     */
    @Override
    public void onResults(Bundle results) {
        spokenText = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).get(0);
        try {
            // The user id comes from the registration preferences and is empty if none is stored;
            // it goes into the result URL.
            String user_id = context.getSharedPreferences(AppUtils.regKey, Context.MODE_PRIVATE)
                    .getString("id", "");
            // The "in" animation is attached to the user's own bubble and the "out" animation to a
            // knowledge answer built in step 2.
            final Animation in = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
            final Animation out = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);

            // Normalization runs before both the chat bubble and the URL, so the user sees the
            // same digit-converted text that is sent.
            spokenText = AppUtils.toEnglishDigits(spokenText);
            spokenText = AppUtils.convertNumberWordsToDigits(spokenText);

            // The user's words go in as an invisible item with an empty prompt, which is passed to
            // showMessage.
            item = new ItemModel();
            item.setVisible(false);
            item.setCondition(spokenText.trim());
            item.setAnimation(in);
            MainActivity.textSpeaker.showMessage("", item);
            // This builder is reused later by the status 0 chain, which points it at the translate
            // and search URLs in turn.
            RequestBuilder request = new RequestBuilder();
            request.setMethod(Request.Method.GET);
            request.setUrl(AppUtils.buildResultUrl(spokenText, user_id));

            // A fresh queue per utterance is stored in the field; onReadyForSpeech and the
            // slow-network paths cancel through this reference.
            requestQueue = Volley.newRequestQueue(context);
            requestQueue.add(request.build(new ActionCallback() {
                @Override
                public void onStart() {
                    // busy is set here, not when the request is queued, so the 12 second check
                    // measures from the start of the request.
                    busy = true;
                    Log.d("devlog", String.valueOf(System.currentTimeMillis()));
                    // warn about a slow connection if no answer arrived after 12 seconds
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run() {

                            // Shows the dialog only if no outcome has cleared busy within 12 s.
                            // Both the dialog button and a 1 second auto-dismiss cancel every
                            // request in the queue and show the slow-internet notice.
                            if(busy) {

                                final Dialog dialog = new Dialog(context);
                                dialog.setCancelable(true);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.alert_dialog);
                                //set for custom dialog
                                TextView text = dialog.findViewById(R.id.alert_text);
                                text.setText(context.getResources().getString(R.string.slow_internet));
                                //Button
                                TextView diaButton = dialog.findViewById(R.id.alert_thik_6);
                                // Pressing the button does not cancel the 1 second runnable posted
                                // below, so when that runnable fires it shows the notice again.
                                diaButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        MainActivity.textSpeaker.showMessage(context.getResources().getString(R.string.slow_internet), null);
                                        if (requestQueue != null)
                                            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                                                @Override
                                                public boolean apply(Request<?> r) {
                                                    return true;
                                                }
                                            });
                                    }
                                });
                                dialog.show();

                                final Handler smallhandle = new Handler();
                                smallhandle.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        MainActivity.textSpeaker.showMessage(context.getResources().getString(R.string.slow_internet), null);
                                        // The catch covers the case where onReadyForSpeech has set
                                        // requestQueue to null during the wait.
                                        try {
                                            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                                                @Override
                                                public boolean apply(Request<?> r) {
                                                    return true;
                                                }
                                            });
                                        } catch (NullPointerException e) {

                                        }

                                    }
                                }, 1000);
                            }
                        }
                    }, 12000);
                }

                // On a transport failure keep-screen-on is cleared, busy is reset, and the error
                // text becomes a chat item.
                @Override
                public void onError(VolleyError error) {
                    AppUtils.clearKeepScreenOn(context);
                    busy = false;
                    ItemModel errorItem = new ItemModel();
                    errorItem.setVisible(true);
                    errorItem.setCondition(error.toString());
                    MainActivity.chatAdapter.addItem(errorItem);
                }

                @Override
                public void onResponse(String response) {
                    // An empty body is treated as not understood, and busy is cleared so the next
                    // utterance starts clean.
                    if (TextUtils.isEmpty(response)) {
                        item = new ItemModel();
                        item.setVisible(true);
                        item.setCondition("મને સમજાયું નહિ શું તમે ફ રી બોલશો");
                        MainActivity.textSpeaker.showMessage(item.getCondition(), item);
                        busy = false;
                        return;
                    }
                    try {
                        AppUtils.clearKeepScreenOn(context);
                        // A missing "success" or "type" key throws JSONException, which is handled
                        // by the catch below and then by the busy reset.
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("success");
                        int type = jsonObject.getInt("type");
                        // Status 1 is a recognized intent: type 1 is a command, type 2 is a plain
                        // text answer and type 3 is a list of suggestions.
                        if (status == 1) {
                            Log.d("devlog1", String.valueOf(System.currentTimeMillis()));
                            switch (type) {
                                case 1:
                                    JSONArray resultArray = jsonObject.getJSONArray("result");
                                    // Sets collect the distinct values over all result rows. A
                                    // command runs only when every row agrees on one id, one
                                    // action and one specify value.
                                    final Set<Integer> _resultIdSet = new HashSet<>();
                                    final Set<String> _requestSet = new HashSet<>();
                                    final Set<String> _suggestionSet = new HashSet<>();
                                    final Set<String> _actionToDoSet = new HashSet<>();
                                    final Set<String> _specifySet = new HashSet<>();

                                    for (int i = 0; i < resultArray.length(); i++) {
                                        JSONObject object = resultArray.getJSONObject(i);
                                        _resultIdSet.add(object.getInt("id"));
                                        _requestSet.add(object.getString("request"));
                                        _suggestionSet.add(object.getString("suggest"));
                                        _actionToDoSet.add(object.getString("action_todo"));
                                        _specifySet.add(object.getString("specify"));
                                    }
                                    // Example: two rows with ids 5 and 6 give an id set of size 2,
                                    // so the user gets suggestions instead of a command.
                                    if (_resultIdSet.size() == 1 && _actionToDoSet.size() == 1 && _specifySet.size() == 1) {
                                        resultId = _resultIdSet.iterator().next();
                                        action = _actionToDoSet.iterator().next().toLowerCase();
                                        query = _specifySet.iterator().next().toLowerCase();
                                        // Storing the query before executeCommand lets the weather
                                        // callback read it later through the field.
                                        setQuery(query);
                                        executeCommand(resultId, action, query);
                                    } else {
                                        // Suggestions are shuffled and read from a random start
                                        // index, wrapping with a modulo. With 8 suggestions and
                                        // start 6 the indices are 6, 7, 0, 1, 2; with 5 or fewer,
                                        // all are listed.
                                        List<String> stringSet = new ArrayList<>(_suggestionSet);
                                        Collections.shuffle(stringSet);
                                        Random rand = new Random();
                                        int randomNum = rand.nextInt(stringSet.size());
                                        StringBuilder suggest = new StringBuilder();
                                        suggest.append("જેમ કે:-<br />");
                                        if (stringSet.size() > 5) {
                                            for (int j = randomNum; j < randomNum + 5; j++) {
                                                suggest.append(stringSet.get(j % stringSet.size()) + "<br>");
                                            }
                                        } else {
                                            for (int j = 0; j < stringSet.size(); j++) {
                                                suggest.append(stringSet.get(j % stringSet.size()) + "<br>");
                                            }
                                        }
                                        item = new ItemModel();
                                        item.setVisible(true);
                                        item.setCondition(suggest.toString());
                                        MainActivity.textSpeaker.showMessage("તમે આમાંથી પ્રયાસ કરી શકો છો", item);
                                    }
                                    busy = false;
                                    break;
                                // Type 2 shows the "response" string of the result object as the
                                // assistant's answer.
                                case 2:
                                    item = new ItemModel();
                                    item.setVisible(true);
                                    item.setCondition(jsonObject.getJSONObject("result").getString("response"));
                                    MainActivity.textSpeaker.showMessage(item.getCondition(), item);
                                    busy = false;
                                    break;
                                // Type 3 lists the "suggestion" field of each array entry,
                                // separated by <br /> for HTML display.
                                case 3:
                                    item = new ItemModel();
                                    item.setVisible(true);
                                    JSONArray suggestionArray = jsonObject.getJSONArray("result");
                                    StringBuilder suggest = new StringBuilder();
                                    suggest.append("જેમ કે:-<br />");
                                    for (int j = 0; j < suggestionArray.length(); j++) {
                                        JSONObject object = suggestionArray.getJSONObject(j);
                                        suggest.append(object.getString("suggestion") + "<br />");
                                    }
                                    item.setCondition(suggest.toString());
                                    MainActivity.textSpeaker.showMessage("તમે આમાંથી પ્રયાસ કરી શકો છો", item);
                                    busy = false;
                                    break;
                            }
                        } else if (status == 0) {
                            // One-element arrays let the anonymous callback below store the
                            // article and image URLs at step 1 and read them again at step 2,
                            // since captured locals must be effectively final.
                            final String[] articleUrl = {""}, imageUrl = {""};

                            // Status 0 means no intent matched, so Gujarati question phrases are
                            // removed before the text is used as a search term. Some entries end
                            // in a space and only match when a space follows them.
                            String[] bad_words = new String[]{"કોણ છે", "ક્યાં છે", "કયા છે", "કયારે છે", "કેમ છે", "કયું છે", "કોણે છે",
                                    "કેવું છે", "ક્યારના છે", "કેવી છે", "કોના છે", "કોની છે", "કોણ છે", "શું છે", "સું છે",
                                    "ક્યારે છે ", "કેવા છે ", "કેવી છે ", "કેવો  છે"};
                            // The replacement is a plain substring replace on the spokenText field
                            // itself, so the stripped text is what is later saved as "user_query".
                            for (String verb : bad_words) {
                                spokenText = spokenText.replace(verb, "");
                            }
                            // Starts the chain by translating the stripped text from Gujarati to
                            // English.
                            request.setMethod(Request.Method.GET);
                            request.setUrl(AppUtils.buildTranslateUrl("gu", "en", spokenText.trim()));
                            requestQueue.add(request.build(new StatusCallback() {
                                @Override
                                public void onError(VolleyError error) {
                                    busy = false;
                                }

                                @Override
                                public void onResponse(String result, int step) {
                                    String name = "";
                                    String description = "";
                                    String articleBody = "";
                                    // Each branch reads the step number. At 0 the result becomes
                                    // the knowledge search term, at 1 it is parsed as search JSON,
                                    // and at 2 it is the back-translated answer.
                                    if (step == 0) {
                                        request.setMethod(Request.Method.GET);
                                        request.setUrl(AppUtils.buildKnowledgeSearchUrl(result));
                                        // The same builder is pointed at the next URL and rebuilt
                                        // without passing a new callback.
                                        requestQueue.add(request.build());
                                        return;
                                    } else if (step == 1) {
                                        try {
                                            // A body without "itemListElement" throws
                                            // JSONException, which is only printed; busy is then
                                            // cleared at the end of onResponse.
                                            JSONObject statusObject = new JSONObject(result);
                                            JSONArray statusArray = statusObject.getJSONArray("itemListElement");
                                            JSONObject _resultObject;
                                            // Only the first search hit is used.
                                            if (statusArray.length() > 0) {
                                                _resultObject = statusArray.getJSONObject(0).getJSONObject("result");

                                                if (_resultObject.has("name")) {
                                                    name = _resultObject.getString("name");
                                                }
                                                if (_resultObject.has("description")) {
                                                    description = _resultObject.getString("description");
                                                }
                                                if (_resultObject.has("image")) {
                                                    if (_resultObject.getJSONObject("image").has("contentUrl")) {
                                                        imageUrl[0] = _resultObject.getJSONObject("image").getString("contentUrl");
                                                    }
                                                }
                                                if (_resultObject.has("detailedDescription")) {
                                                    JSONObject obj = _resultObject.getJSONObject("detailedDescription");
                                                    if (obj.has("articleBody")) {
                                                        articleBody = obj.getString("articleBody");
                                                    }
                                                    if (obj.has("url")) {
                                                        articleUrl[0] = obj.getString("url");
                                                    }
                                                }
                                                // An answer is built only when name, description,
                                                // article body and image URL are all present;
                                                // anything less falls through to the no-information
                                                // path.
                                                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(description) && !TextUtils.isEmpty(articleBody)) {
                                                    if (!TextUtils.isEmpty(imageUrl[0])) {
                                                        // The parts are joined with '@', each made to end in
                                                        // a period first. "Taj Mahal" and "Mausoleum in
                                                        // Agra" become "Taj Mahal .@ Mausoleum in Agra .@ "
                                                        // followed by the article body, which step 2 splits
                                                        // on '@'.
                                                        StringBuilder builder = new StringBuilder();
                                                        if (name.endsWith(".")) {
                                                            builder.append(name + " @ ");
                                                        } else {
                                                            builder.append(name + " .@ ");
                                                        }
                                                        if (description.endsWith(".")) {
                                                            builder.append(description + " @ ");
                                                        } else {
                                                            builder.append(description + " .@ ");
                                                        }
                                                        builder.append(articleBody);
                                                        // Translates the joined English text back to
                                                        // Gujarati; the return leaves busy set until step 2
                                                        // finishes.
                                                        request.setMethod(Request.Method.GET);
                                                        request.setUrl(AppUtils.buildTranslateUrl("en", "gu", builder.toString()));
                                                        requestQueue.add(request.build());
                                                        return;
                                                    }
                                                }
                                            }
                                            // No-information path: clears busy, shows the notice
                                            // and stores the stripped query under "user_query" in
                                            // the app preferences.
                                            busy = false;
                                            item = new ItemModel();
                                            item.setCondition("મારી પાસે આ માહિતી નથી. Google પર જવા માટે \"હા\" બોલો");
                                            item.setVisible(true);
                                            MainActivity.textSpeaker.showMessage(item.getCondition(), item);
                                            if (statusArray.length() > 0) {
                                                Log.d("devlog", String.valueOf(System.currentTimeMillis()));
                                            }
                                            SharedPreferences prefs = context.getSharedPreferences(
                                                    AppUtils.prefName, Context.MODE_PRIVATE
                                            );
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putString("user_query", spokenText);
                                            editor.apply();
                                            final Handler webHandler = new Handler();
                                            // After 6 s, starts an OnlineRecognizer in mode 3
                                            // whose result goes to a WebSearchListener, so the
                                            // user's spoken reply to the notice is handled there.
                                            webHandler.postDelayed(new Runnable() {
                                                public void run() {
                                                    final OnlineRecognizer recognizer = new OnlineRecognizer(context);
                                                    recognizer.setTertiaryListener(new WebSearchListener(context));
                                                    recognizer.start(3);
                                                }
                                            }, 6000);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else if (step == 2) {
                                        // Splits the back-translated text at the '@' markers into
                                        // three parts, which are trimmed into the title,
                                        // temperature and condition fields; icon gets the article
                                        // URL and description gets the image URL.
                                        String[] res = result.split("@");
                                        ItemModel answerItem = new ItemModel();
                                        answerItem.setIcon(articleUrl[0]);
                                        answerItem.setDescription(imageUrl[0]);
                                        // If the translation drops an '@', the split yields fewer
                                        // than three parts and the indexing below throws.
                                        answerItem.setTitle(res[0].trim());
                                        answerItem.setTemperature(res[1].trim());
                                        answerItem.setCondition(res[2].trim());
                                        answerItem.setVisible(true);
                                        answerItem.setAnimation(out);
                                        MainActivity.textSpeaker.showMessage("આ વિષયમાં મારી પાસે આ માહિતી ઉપલબ્ધ છે.", answerItem);
                                    } else {
                                        // Any other step returns here without clearing busy.
                                        return;
                                    }
                                    // Reached after step 2 and after the no-information or
                                    // JSON-error path of step 1; step 1 returns early only when a
                                    // back-translation is queued.
                                    busy = false;
                                }
                            }));
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    busy = false;
                }
            }));

        } catch (Exception ex) {
            // Any exception before or while queueing the request, such as a missing recognition
            // result, resets busy and is only logged.
            busy = false;
            Log.d(logTag, "OnResult Error:\t" + ex.toString());
        }
    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }
}
