// Stand-in for pocketsphinx's Assets (the library isn't served by any registry): copies the app's sync/ assets into the files folder.
package edu.cmu.pocketsphinx;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Assets {
    private final Context context;

    public Assets(Context context) throws IOException {
        this.context = context;
    }

    public File syncAssets() throws IOException {
        File dir = new File(context.getFilesDir(), "sync");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        String[] names = context.getAssets().list("sync");
        if (names != null) {
            for (String name : names) {
                try (InputStream in = context.getAssets().open("sync/" + name);
                     OutputStream out = new FileOutputStream(new File(dir, name))) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
        return dir;
    }
}
