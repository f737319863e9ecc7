/*
 * Turns a picked image uri into a private file copy that later code can open by path.
 */
package com.welsatra.beautyphotoeditor.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * Copies what the content:// or file:// uri holds into a new file in the cache folder, because
     * the editor screens read and rewrite a file path.
     */
    public static File getFileFromUri(Context context, Uri uri) throws IOException {
        // The millisecond stamp keeps earlier picks from being overwritten; the .jpg suffix is
        // applied whatever the source format is.
        File file = new File(context.getCacheDir(), "picked" + System.currentTimeMillis() + ".jpg");
        InputStream in = context.getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            // Copies in 8 KB chunks, writing only as many bytes as each read returned.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }
}
