/*
 * Registers screenOff in onCreate and removes it in onDestroy, so LockScreenActivity starts on
 * each screen-off for exactly as long as the service lives. The service is started, not bound:
 * onBind returns null.
 */
package com.dranelio.i10.oslauncher.os10;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Runs while the lock screen is on: each time the screen goes off it shows LockScreenActivity.
 */
public class MyService extends Service {

    private final BroadcastReceiver screenOff = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // NEW_TASK is needed because a service has no task of its own to start an activity in.
            startActivity(new Intent(context, LockScreenActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    };

    // onCreate runs once for each running service, however often it is started.
    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(screenOff, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOff);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
