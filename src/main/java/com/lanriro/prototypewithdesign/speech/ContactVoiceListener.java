/*
 * Takes a name heard through its ShortAnswerListener base, looks it up in the phone-number rows of
 * Contacts and posts the result to MainActivity's chat through the shared TextSpeaker.
 */
package com.lanriro.prototypewithdesign.speech;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.lanriro.prototypewithdesign.activity.MainActivity;
import com.lanriro.prototypewithdesign.model.ItemModel;

/**
 * Hears a contact's name and shows the first matching contact's number; a tap on it calls.
 */
public class ContactVoiceListener extends ShortAnswerListener {

    public ContactVoiceListener(Context context) {
        super(context);
    }

    @Override
    void onHeard(String name) {
        // The name is wrapped in % on both sides and passed as a bound argument. A partial name
        // therefore matches any display name that contains it.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?", new String[]{"%" + name + "%"}, null);
        // With several matches, only the first row is shown, in the provider's order, since no
        // sort order is given.
        if (cursor != null && cursor.moveToFirst()) {
            ItemModel item = new ItemModel();
            item.setVisible(true);
            // Position 1 marks the message as one whose tap calls the number.
            item.setPosition(1);
            item.setCondition(cursor.getString(0) + " " + cursor.getString(1));
            MainActivity.textSpeaker.showMessage(item.getCondition(), item);
        } else {
            // The fixed not-found text is shown with no item attached.
            MainActivity.textSpeaker.showMessage("આ નામનો સંપર્ક મળ્યો નથી", null);
        }
        // The cursor is closed whether or not a match was found.
        if (cursor != null)
            cursor.close();
    }
}
