/*
 * Base class for Robolectric tests. Each test class gets one local HTTP server that serves
 * stubs/data on a free port, and each test points serverUrl at it and sets up a fresh
 * MainActivity. Helpers feed recognizer results through Robolectric's speech-recognizer shadow,
 * poll the main looper for asynchronous server replies, and read the chat list through reflection.
 */
package com.lanriro.prototypewithdesign;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import assistant.AssistantServer;
import com.lanriro.prototypewithdesign.activity.MainActivity;
import com.lanriro.prototypewithdesign.adapter.MessageAdapter;
import com.lanriro.prototypewithdesign.model.ItemModel;
import com.lanriro.prototypewithdesign.utils.AppUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** Starts the stand-in assistant server of stubs/ and MainActivity, and speaks to the app. */
public abstract class AssistantTestBase {

    private static HttpServer server;
    protected MainActivity mainActivity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server later.
        server = AssistantServer.start(0, new File("stubs/data"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void startMainActivity() {
        // Set before the activity is built, so any request the activity sends goes to this class's
        // server.
        AppUtils.serverUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        mainActivity = Robolectric.setupActivity(MainActivity.class);
    }

    /** Taps the mic and hands the words to the speech recognizer it started. */
    protected void say(String words) {
        mainActivity.findViewById(R.id.mic_image).performClick();
        hear(words);
    }

    /** Hands the words to the latest speech recognizer's listener. */
    protected static void hear(String words) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(words)));
        // Only the most recently created recognizer receives the result, so say taps the mic first
        // to create a new one.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    /** Runs the main looper until done holds (server answers arrive there), at most 10 s. */
    protected static void waitUntil(BooleanSupplier done) {
        // 400 rounds with a 25 ms sleep give the 10 s limit. Each round first drains the main
        // looper so that posted replies get handled.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checks once more after the loop, so a condition met on the last round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The chat's messages, as MessageAdapter holds them. */
    @SuppressWarnings("unchecked")
    protected static List<ItemModel> messages() {
        try {
            java.lang.reflect.Field items = MessageAdapter.class.getDeclaredField("items");
            items.setAccessible(true);
            // Returns the adapter's own list, so later calls see messages added since.
            return (List<ItemModel>) items.get(MainActivity.chatAdapter);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Says the words and returns the assistant's last chat message. */
    protected ItemModel answer(String words) {
        // Waits for two more messages, the user's words and the reply; with 0 messages before, it
        // waits for a size of at least 2.
        int size = messages().size() + 2;
        say(words);
        waitUntil(() -> messages().size() >= size);
        return lastMessage();
    }

    /** Installs a launcher app with that label. */
    protected ComponentName installApp(String label) {
        ComponentName app = new ComponentName("com.example.app", "com.example.app.Main");
        // The label is set on the package manager's ActivityInfo. The MAIN/LAUNCHER filter makes
        // the activity show up in launcher queries.
        shadowOf(mainActivity.getPackageManager()).addActivityIfNotPresent(app).nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mainActivity.getPackageManager()).addIntentFilterForActivity(app, launcher);
        return app;
    }

    protected static ItemModel lastMessage() {
        List<ItemModel> items = messages();
        // Throws if the chat is empty.
        return items.get(items.size() - 1);
    }
}
