/*
 * Loads a drawable with Glide into the mic image of MainActivity, and does nothing for any other
 * context.
 */
package com.lanriro.prototypewithdesign.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanriro.prototypewithdesign.R;
import com.lanriro.prototypewithdesign.activity.MainActivity;

/**
 * Shows a mic state (end_make_mic, gif_mic_stady) in MainActivity's mic image.
 */
public class ImageLoader {

    public static void loadImage(Context context, int drawableId) {
        // Only MainActivity has the mic_image view this method looks up, so every other context is
        // skipped.
        if (context instanceof MainActivity) {
            ImageView micImage = ((MainActivity) context).findViewById(R.id.mic_image);
            Glide.with(context).load(drawableId).into(micImage);
        }
    }
}
