/*
 * Robolectric tests of the assistant's jobs, driven through MainActivity: offline commands fed
 * straight to the PocketSphinx decoder's listeners, contact lookup with call and SMS taps, the
 * speech switch in ThemeActivity, the About and News screens, and the floating mic service. A fake
 * Contacts provider answers phone queries from a fixed table. Reflection reaches the private
 * offlineRecognizer and decoder fields. Most helpers return the next activity started by
 * mainActivity, so each assertion consumes the started intents in order.
 */
package com.lanriro.prototypewithdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;

import com.lanriro.prototypewithdesign.activity.About_us;
import com.lanriro.prototypewithdesign.activity.AssistiveTouch;
import com.lanriro.prototypewithdesign.activity.ImagesActivity;
import com.lanriro.prototypewithdesign.activity.MainActivity;
import com.lanriro.prototypewithdesign.activity.MusicScreen;
import com.lanriro.prototypewithdesign.activity.NewsActivity;
import com.lanriro.prototypewithdesign.activity.ThemeActivity;
import com.lanriro.prototypewithdesign.activity.VideoActivity;
import com.lanriro.prototypewithdesign.model.ItemModel;
import com.lanriro.prototypewithdesign.recognition.OfflineRecognizer;
import com.lanriro.prototypewithdesign.recognition.OnlineRecognizer;
import com.lanriro.prototypewithdesign.service.AssistiveService;
import com.lanriro.prototypewithdesign.utils.AppUtils;

import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;
import edu.cmu.pocketsphinx.SpeechRecognizer;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class AssistantJobsTest extends AssistantTestBase {

    /**
     * Fake provider registered under ContactsContract.AUTHORITY. It returns the rows whose name
     * contains the first selection argument with every % removed, so an argument built around રમેશ
     * matches both રમેશ rows.
     */
    private static class Contacts extends ContentProvider {
        private static final String[][] rows = {{"અમિત શાહ", "11111"}, {"રમેશ પટેલ", "+91 98765 43210"}, {"રમેશ દવે", "22222"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Fails the test if the app queries anything other than the phone table.
            assertEquals(Phone.CONTENT_URI, uri);
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                if (row[0].contains(args[0].replace("%", "")))
                    cursor.addRow(Phone.NUMBER.equals(projection[0]) ? new Object[]{row[1], row[0]} : row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void forgetThePermissionRequest() {
        // Drops any activities MainActivity queued during setup, so each test's first
        // getNextStartedActivity sees only intents the test itself caused.
        shadowOf(mainActivity).clearNextStartedActivities();
    }

    /**
     * getDeclaredField looks only at the exact class given, not its superclasses. Reflection
     * failures become assertion errors so the test fails clearly.
     */
    private static Object field(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private SpeechRecognizer decoder() {
        // Walks MainActivity.offlineRecognizer to its decoder. The result is null until the
        // recognizer has built one, which offlineCommandsOpenScreensAndApps waits for.
        return (SpeechRecognizer) field(OfflineRecognizer.class, field(MainActivity.class, mainActivity, "offlineRecognizer"), "decoder");
    }

    private Intent command(String words) {
        // Hands the words as a final result to every listener registered on the decoder. Returns
        // the activity the command started, or null if it started none.
        for (RecognitionListener listener : decoder().listeners)
            listener.onResult(new Hypothesis(words, 0, 0));
        return shadowOf(mainActivity).getNextStartedActivity();
    }

    private Intent tapLastMessage() {
        // Idles the main looper so the RecyclerView lays out the newly added item before its view
        // holder is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView chat = mainActivity.findViewById(R.id.chat_recycler_view);
        chat.findViewHolderForAdapterPosition(messages().size() - 1).itemView.performClick();
        return shadowOf(mainActivity).getNextStartedActivity();
    }

    private Intent menu(int item) {
        shadowOf(mainActivity).clickMenuItem(item);
        return shadowOf(mainActivity).getNextStartedActivity();
    }

    @Test
    public void offlineCommandsOpenScreensAndApps() {
        // Removes the active network before the mic is tapped, for the offline command path this
        // test drives.
        shadowOf((ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        waitUntil(() -> decoder() != null);
        mainActivity.findViewById(R.id.mic_image).performClick();
        SpeechRecognizer decoder = decoder();
        String menu = mainActivity.getString(R.string.MENU_SEARCH);
        // The mic tap leaves the decoder listening on the menu search. Hearing the keyphrase as a
        // partial result while on the keyword search must bring it back to the menu search.
        assertTrue(decoder.listening);
        assertEquals(menu, decoder.getSearchName());
        decoder.startListening(mainActivity.getString(R.string.KWS_SEARCH));
        decoder.listeners.get(0).onPartialResult(new Hypothesis(mainActivity.getString(R.string.KEYPHRASE), 0, 0));
        assertEquals(menu, decoder.getSearchName());

        Intent photos = command("ફોટા દેખાડો");
        assertEquals("ફોટા દેખાડો", lastMessage().getCondition());
        assertEquals(ImagesActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals("all", photos.getStringExtra("listImageByCommand"));
        assertEquals(VideoActivity.class.getName(), command("વીડીયો દેખાડો").getComponent().getClassName());
        assertEquals(MusicScreen.class.getName(), command("ગીત વગાડો").getComponent().getClassName());
        assertEquals(Intent.ACTION_DIAL, command("ફોન કરો").getAction());
        // The SMS command starts a chooser, so the ACTION_SEND intent is read from its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) command("મેસેજ કરો").getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals("આમાંથી પસંદ કરો", lastMessage().getCondition());

        // Registers a launcher activity with that label so an open-app command can resolve it.
        // YouTube is not registered, so its command starts nothing and the not-available reply
        // follows.
        ComponentName calculator = installApp("કેલ્ક્યુલેટર");
        assertEquals(calculator, command("કેલ્ક્યુલેટર ચાલુ કરો").getComponent());
        assertNull(command("યુટ્યુબ ચાલુ કરો"));
        assertEquals("આ એપ્લિકેશન તમારા મોબાઇલમાં ઉપલબ્ધ નથી", lastMessage().getCondition());

        // Listening is restarted so release is checked on an active decoder: release must stop it
        // and remove all listeners.
        decoder.startListening(menu);
        ((OfflineRecognizer) field(MainActivity.class, mainActivity, "offlineRecognizer")).release();
        assertTrue(!decoder.listening && decoder.listeners.isEmpty());
    }

    @Test
    public void heardNameShowsTheContactWhoseTapCalls() {
        // Installs the fake Contacts provider for the lookups below.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        OnlineRecognizer recognizer = new OnlineRecognizer(mainActivity);
        recognizer.start(2);
        hear("રમેશ");
        assertTrue(lastMessage().isVisible());
        // Both રમેશ rows match, and the shown one is the first, given as name then number.
        assertEquals("રમેશ પટેલ +91 98765 43210", lastMessage().getCondition());
        Intent call = tapLastMessage();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call uri keeps only the digits: +91 98765 43210 becomes tel:919876543210.
        assertEquals("tel:919876543210", call.getDataString());

        recognizer.start(2);
        hear("કિરણ");
        assertEquals("આ નામનો સંપર્ક મળ્યો નથી", lastMessage().getCondition());
        // A not-found message starts nothing when tapped.
        assertNull(tapLastMessage());
        recognizer.start(3);
        hear("ના");
        assertEquals("ઠીક છે", lastMessage().getCondition());

        // Hand-made item set to position 2; tapping it sends an SMS to the digits of its text, so
        // 98765 43210 becomes smsto:9876543210.
        ItemModel sms = new ItemModel();
        sms.setPosition(2);
        sms.setCondition("રમેશ 98765 43210");
        MainActivity.chatAdapter.addItem(sms);
        Intent send = tapLastMessage();
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("smsto:9876543210", send.getDataString());
    }

    @Test
    public void themeSwitchStoresWhetherAnswersAreSpoken() {
        Intent theme = menu(R.id.action_theme);
        // Each pass opens a fresh ThemeActivity, whose switch shows the stored value: on by
        // default, then off after the first click. The getBoolean default equals on, so the assert
        // passes only if the click actually wrote the flipped value.
        for (boolean on : new boolean[]{true, false}) {
            Switch speech = Robolectric.buildActivity(ThemeActivity.class, theme).setup().get().findViewById(R.id.is_tts_on_off);
            assertEquals(on, speech.isChecked());
            speech.performClick();
            assertEquals(!on, mainActivity.getSharedPreferences(AppUtils.prefName, Context.MODE_PRIVATE).getBoolean("isTTS", on));
        }
    }

    @Test
    public void aboutOpensFromTheMenuAndNewsShowItsPage() {
        assertEquals(About_us.class.getName(), menu(R.id.action_about).getComponent().getClassName());
        say("સમાચાર બતાવો");
        // The news command goes through a server round trip, so the looper is polled until an
        // activity is queued.
        waitUntil(() -> shadowOf(mainActivity).peekNextStartedActivity() != null);
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, shadowOf(mainActivity).getNextStartedActivity()).setup().get();
        WebView page = news.findViewById(R.id.news_web_view);
        assertEquals("https://news.google.com/?hl=gu", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void assistiveTouchTogglesTheFloatingMic() {
        Intent touch = menu(R.id.action_assistive);
        var app = shadowOf(mainActivity.getApplication());
        // With overlay drawing denied, AssistiveTouch must open the overlay permission settings
        // for this package and start no service.
        ShadowSettings.setCanDrawOverlays(false);
        Intent settings = shadowOf(Robolectric.buildActivity(AssistiveTouch.class, touch).setup().get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + mainActivity.getPackageName(), settings.getDataString());
        assertNull(app.peekNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(AssistiveTouch.class, touch).setup();
        Intent service = app.getNextStartedService();
        var floating = Robolectric.buildService(AssistiveService.class, service).create();
        View mic = AssistiveService.floatingView;
        // The floating mic is drawn at 0.85 alpha while the chat is not in the foreground, and at
        // 0 alpha while MainActivity is resumed.
        assertEquals(0.85f, mic.getAlpha(), 0);
        mic.performClick();
        Intent chat = app.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), chat.getComponent().getClassName());
        var chatScreen = Robolectric.buildActivity(MainActivity.class, chat).setup();
        assertEquals(0f, mic.getAlpha(), 0);
        chatScreen.pause().stop();
        assertEquals(0.85f, mic.getAlpha(), 0);

        // Reporting the service as running makes the next AssistiveTouch launch stop it instead of
        // starting it again.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = service.getComponent();
        shadowOf((ActivityManager) mainActivity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        Robolectric.buildActivity(AssistiveTouch.class, touch).setup();
        assertEquals(service.getComponent(), app.getNextStoppedService().getComponent());
        floating.destroy();
        // Destroying the service must clear the static floatingView.
        assertNull(AssistiveService.floatingView);
    }
}
