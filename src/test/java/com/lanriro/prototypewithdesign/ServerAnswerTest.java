/*
 * Checks replies that depend on network answers and speech recognition: suggestion lists, answers
 * from a knowledge search, the Google-search offer for unknown questions, and which recognizer
 * errors report a lack of internet. answer, hear, messages and lastMessage come from
 * AssistantTestBase. askUnknown asks an unanswerable question, idles six seconds until a new
 * recognizer listens for the reply, and clears started activities, so the later reply is checked
 * on its own.
 */
package com.lanriro.prototypewithdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import com.lanriro.prototypewithdesign.activity.MainActivity;
import com.lanriro.prototypewithdesign.model.ItemModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class ServerAnswerTest extends AssistantTestBase {

    /**
     * Asked and then expected URL-encoded in the Google search query, so one constant keeps both
     * in step.
     */
    private static final String UNKNOWN = "ચંદ્ર કેટલો દૂર છે";

    /** Says the words and returns the assistant's last chat message. */
    private static void assertSuggests(ItemModel message, String... suggestions) {
        // The regex splits at <br>, <br/>, <br > and <br />; the first line must be the heading
        // and the rest are the suggestions.
        List<String> lines = new ArrayList<>(Arrays.asList(message.getCondition().split("<br ?/?>")));
        assertEquals("જેમ કે:-", lines.remove(0));
        List<String> expected = new ArrayList<>(Arrays.asList(suggestions));
        // Sorting makes the order irrelevant, but a suggestion shown twice still fails because the
        // list sizes differ.
        Collections.sort(lines);
        Collections.sort(expected);
        assertEquals(expected, lines);
    }

    @Test
    public void suggestionsAreEachShownOnce() {
        assertSuggests(answer("ટોર્ચ"), "ટોર્ચ ચાલુ કરો", "ટોર્ચ બંધ કરો");
        assertSuggests(answer("કેમેરા ખોલો"), "કેમેરા ખોલો", "વોટ્સએપ ખોલો");
    }

    @Test
    public void otherQuestionsAreAnsweredFromTheKnowledgeSearchInGujarati() {
        ItemModel answer = answer("તાજ મહેલ શું છે");
        // The parts are spread over the ItemModel fields: title has the name, temperature the
        // short description, condition the extract, icon the page link and description the image
        // URL.
        assertTrue(answer.getTitle().startsWith("તાજ મહેલ"));
        assertTrue(answer.getTemperature().startsWith("આગ્રામાં આવેલ મકબરો"));
        assertTrue(answer.getCondition().startsWith("The તાજ મહેલ છે a white marble"));
        assertEquals("https://en.wikipedia.org/wiki/Taj_Mahal", answer.getIcon());
        assertEquals("https://commons.wikimedia.org/wiki/Special:FilePath/Taj_Mahal_(Edited).jpeg", answer.getDescription());
    }

    /** Asks what nobody knows and lets the 6 s pass after which the app listens for the answer. */
    private void askUnknown() {
        assertEquals("મારી પાસે આ માહિતી નથી. Google પર જવા માટે \"હા\" બોલો", answer(UNKNOWN).getCondition());
        SpeechRecognizer mic = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Advancing the main looper six seconds runs the delayed restart, which creates a new
        // recognizer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNotSame(mic, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        shadowOf(mainActivity).clearNextStartedActivities();
    }

    @Test
    public void withoutKnowledgeYesSearchesGoogleForTheQuestion() {
        askUnknown();
        // A "no" reply gets a short acknowledgement and opens nothing.
        hear("ના");
        assertEquals("ઠીક છે", lastMessage().getCondition());
        assertNull(shadowOf(mainActivity).getNextStartedActivity());
        // The "yes" round runs on a newly built MainActivity.
        mainActivity = Robolectric.setupActivity(MainActivity.class);
        askUnknown();
        hear("હા");
        Intent search = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // The question is encoded with Uri.encode into the search URL.
        assertEquals("https://www.google.com/search?q=" + Uri.encode(UNKNOWN), search.getDataString());
    }

    @Test
    public void onlyNetworkErrorsSayThereIsNoInternet() {
        // Clicking the mic creates the recognizer whose errors are triggered below.
        mainActivity.findViewById(R.id.mic_image).performClick();
        ShadowSpeechRecognizer mic = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // None of these five errors adds a chat message.
        for (int error : new int[] {SpeechRecognizer.ERROR_NO_MATCH, SpeechRecognizer.ERROR_SPEECH_TIMEOUT,
                SpeechRecognizer.ERROR_CLIENT, SpeechRecognizer.ERROR_AUDIO, SpeechRecognizer.ERROR_RECOGNIZER_BUSY}) {
            mic.triggerOnError(error);
        }
        assertTrue(messages().isEmpty());
        // Each network-type error adds the no-internet message, three in all.
        for (int error : new int[] {SpeechRecognizer.ERROR_NETWORK, SpeechRecognizer.ERROR_SERVER,
                SpeechRecognizer.ERROR_NETWORK_TIMEOUT}) {
            mic.triggerOnError(error);
            assertEquals("ઇન્ટરનેટ ઉપલબ્ધ નથી", lastMessage().getCondition());
        }
        assertEquals(3, messages().size());
    }
}
