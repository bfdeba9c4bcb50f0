package com.lanriro.prototypewithdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.lanriro.prototypewithdesign.activity.MainActivity;
import com.lanriro.prototypewithdesign.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AssistantTestBase {

    private ShadowTextToSpeech textToSpeech() {
        ShadowTextToSpeech shadow = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        shadow.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadow;
    }

    @Test
    public void spokenQuestionIsAnsweredInTheChatAndSpoken() {
        say("તમારું નામ શું છે");
        // The user's own words are stored in the chat but marked not visible.
        assertFalse(messages().get(0).isVisible());
        assertEquals("તમારું નામ શું છે", messages().get(0).getCondition());
        waitUntil(() -> messages().size() == 2);
        assertTrue(lastMessage().isVisible());
        assertTrue(lastMessage().getCondition().startsWith("મારું નામ"));
        assertEquals(lastMessage().getCondition(), textToSpeech().getLastSpokenText());
        assertEquals(View.GONE, mainActivity.findViewById(R.id.typing_view).getVisibility());
    }

    @Test
    public void answerIsNotSpokenWhenSpeechIsOff() {
        // commit writes synchronously, so the flag is stored before say runs.
        mainActivity.getSharedPreferences(AppUtils.prefName, Context.MODE_PRIVATE).edit().putBoolean("isTTS", false).commit();
        say("કેમ છો");
        waitUntil(() -> messages().size() == 2);
        assertNull(textToSpeech().getLastSpokenText());
    }
}
