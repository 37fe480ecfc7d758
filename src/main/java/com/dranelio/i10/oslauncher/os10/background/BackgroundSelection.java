/*
 * Has no layout: onCreate opens the system content picker at once, and onActivityResult decodes
 * the picked image, writes it through background.Utils, stores its path in Settings, and always
 * finishes. HomeActivity's onResume then shows the new image.
 */
package com.dranelio.i10.oslauncher.os10.background;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.dranelio.i10.oslauncher.os10.Settings;

import java.io.InputStream;

/**
 * Lets the user pick the background image with the system picker, and stores it.
 */
public class BackgroundSelection extends Activity {

    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel stores nothing.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            Bitmap bitmap = null;
            // try-with-resources closes the stream even when decoding fails; any exception, such
            // as a URI that can't be opened, leaves bitmap null and leads to the toast.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                Settings.setBackgroundImagePath(new Utils(this).saveToInternalStorage(bitmap), this);
            } else {
                Toast.makeText(this, "Unable to load this image", Toast.LENGTH_SHORT).show();
            }
        }
        // Outside the if, so a failed pick also closes this screen.
        finish();
    }
}
