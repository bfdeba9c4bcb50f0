package com.lanriro.prototypewithdesign.speech;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanriro.prototypewithdesign.activity.MainActivity;
import com.lanriro.prototypewithdesign.utils.AppUtils;

/**
 * Hears the answer to "say yes to go to Google": "હા" opens the Google search for the saved
 * "user_query", anything else closes the offer.
 */
public class WebSearchListener extends ShortAnswerListener {

    public WebSearchListener(Context context) {
        super(context);
    }

    @Override
    void onHeard(String text) {
        if (text.equals("હા")) {
            String query = context.getSharedPreferences(AppUtils.prefName, Context.MODE_PRIVATE).getString("user_query", "");
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=" + Uri.encode(query))));
        } else {
            MainActivity.textSpeaker.showMessage("ઠીક છે", null);
        }
    }
}
