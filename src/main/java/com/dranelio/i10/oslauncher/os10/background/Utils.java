/*
 * Wraps a Context for resource and file access. saveToInternalStorage always writes the same file
 * name, so each new background replaces the old one and keeps the same path; loadImageFromStorage
 * reads that file back, or the given drawable.
 */
package com.dranelio.i10.oslauncher.os10.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loads and stores the launcher's background image.
 */
public class Utils {

    private final Context context;

    public Utils(Context context) {
        this.context = context;
    }

    /**
     * With useDefault, decodes the drawable defaultRes; else the file at path, or null when that
     * fails.
     */
    public Bitmap loadImageFromStorage(String path, boolean useDefault, int defaultRes) {
        if (useDefault) {
            // path is not read on this branch, which is why LockScreenActivity passes null here.
            return BitmapFactory.decodeResource(context.getResources(), defaultRes);
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes the bitmap to the app's private files and returns its path, or null when it can't be
     * written.
     */
    public String saveToInternalStorage(Bitmap bitmap) {
        File file = new File(context.getFilesDir(), "background.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 is ignored by the encoder.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
