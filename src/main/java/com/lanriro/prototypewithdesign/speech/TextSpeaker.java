package com.lanriro.prototypewithdesign.speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.View;

import com.lanriro.prototypewithdesign.R;
import com.lanriro.prototypewithdesign.activity.MainActivity;
import com.lanriro.prototypewithdesign.model.ItemModel;
import com.lanriro.prototypewithdesign.utils.AppUtils;

import java.util.Locale;

/**
 * Shows the assistant's messages in MainActivity's chat and speaks them in Gujarati while the
 * "isTTS" setting is on.
 */
public class TextSpeaker implements TextToSpeech.OnInitListener {

    private MainActivity activity;
    private TextToSpeech textToSpeech;

    public TextSpeaker(MainActivity activity) {
        this.activity = activity;
        textToSpeech = new TextToSpeech(activity, this);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS)
            textToSpeech.setLanguage(new Locale("gu", "IN"));
    }

    /** Adds the item to the chat (a visible item with the text when item is null) and speaks text. */
    public void showMessage(String text, ItemModel item) {
        if (item == null && !TextUtils.isEmpty(text)) {
            item = new ItemModel();
            item.setVisible(true);
            item.setCondition(text);
        }
        if (item != null)
            MainActivity.chatAdapter.addItem(item);
        activity.findViewById(R.id.typing_view).setVisibility(View.GONE);
        if (!TextUtils.isEmpty(text) && activity.getSharedPreferences(AppUtils.prefName, Context.MODE_PRIVATE).getBoolean("isTTS", true))
            textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, text);
    }

    /** Shows the typing sign while the assistant listens. */
    public void showTyping() {
        activity.findViewById(R.id.typing_view).setVisibility(View.VISIBLE);
    }

    public void shutdown() {
        textToSpeech.shutdown();
    }
}
