/*
 * onCreate shows the stored background, or the wallpapar_blur drawable when no path is stored or
 * the file can't be decoded, and shows the passcode field only when passcode is on. Unlock checks
 * the entry against Settings when tapped, plays the chosen sound and vibration, and finishes.
 */
package com.dranelio.i10.oslauncher.os10;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dranelio.i10.oslauncher.os10.background.Utils;
import com.nokia.theme.windows.launcher.R;

/**
 * The lock screen that MyService shows when the screen goes off: the stored background, a
 * passcode field when passcode is on, and an Unlock button. Back does not unlock it.
 */
public class LockScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        Utils utils = new Utils(this);
        String path = Settings.getBackgroundImagePath(this);
        // A null path skips decoding; loadImageFromStorage returns null for a file that can't be
        // decoded, which also leads to the default below.
        Bitmap background = path == null ? null : utils.loadImageFromStorage(path, false, 0);
        if (background == null) {
            background = utils.loadImageFromStorage(null, true, R.drawable.wallpapar_blur);
        }
        ((ImageView) findViewById(R.id.lockBackground)).setImageBitmap(background);

        final EditText passcode = (EditText) findViewById(R.id.editUnlockPasscode);
        // Visibility is set once here, but Unlock reads the setting again when tapped.
        passcode.setVisibility(Settings.getPasscode(this) ? View.VISIBLE : View.GONE);
        findViewById(R.id.buttonUnlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String entered = passcode.getText().toString();
                // With passcode off, any entry unlocks; with it on, an empty entry is turned down
                // before the compare, even when no password is stored.
                if (Settings.getPasscode(LockScreenActivity.this) && (entered.isEmpty()
                        || !entered.equals(Settings.getPassword(LockScreenActivity.this)))) {
                    Toast.makeText(LockScreenActivity.this, "Wrong passcode", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (Settings.getSound(LockScreenActivity.this)) {
                    // Volume 100 is the top of ToneGenerator's 0–100 range; the beep lasts 100 ms.
                    new ToneGenerator(AudioManager.STREAM_SYSTEM, 100)
                            .startTone(ToneGenerator.TONE_PROP_BEEP, 100);
                }
                if (Settings.getVibrate(LockScreenActivity.this)) {
                    ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
                }
                finish();
            }
        });
    }

    /**
     * super is not called, so the activity stays open.
     */
    @Override
    public void onBackPressed() {
    }
}
