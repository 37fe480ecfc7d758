/*
 * When Save is tapped, reads the passcode field, turns down an empty one with a toast, and
 * otherwise writes it through Settings.setPassword before finishing.
 */
package com.dranelio.i10.oslauncher.os10;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.nokia.theme.windows.launcher.R;

/**
 * Stores a new passcode and answers 3333, the result SettingsFragment waits for.
 */
public class ChangePasswordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        final EditText passcode = (EditText) findViewById(R.id.editPasscode);
        findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = passcode.getText().toString();
                // An empty entry keeps the activity open and stores nothing, so this screen never
                // stores an empty password.
                if (text.isEmpty()) {
                    Toast.makeText(ChangePasswordActivity.this, "Enter a passcode",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Settings.setPassword(text, ChangePasswordActivity.this);
                // The result carries no Intent; the code alone tells the caller that a new
                // password was stored.
                setResult(3333);
                finish();
            }
        });
    }
}
