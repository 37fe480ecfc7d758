/*
 * Each getter opens the "settings" preferences file and reads one key with a default; each setter
 * writes one key through putBoolean or putString. Nothing is cached here, so the next get sees a
 * value written from anywhere. The switches default to false, so on a fresh install the lock
 * screen, passcode, sound, vibrate and fading are all off.
 */
package com.dranelio.i10.oslauncher.os10;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The launcher's stored settings, all in one SharedPreferences file. Setters take the value first,
 * then the context.
 */
public class Settings {

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file to this app.
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private static void putBoolean(String key, boolean value, Context context) {
        // apply writes to disk in the background but updates the in-memory values before it
        // returns, so a get right after already sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static void putString(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getLockscreen(Context context) {
        return prefs(context).getBoolean("lockscreen", false);
    }

    public static void setLockscreen(boolean value, Context context) {
        putBoolean("lockscreen", value, context);
    }

    public static boolean getPasscode(Context context) {
        return prefs(context).getBoolean("passcode", false);
    }

    public static void setPasscode(boolean value, Context context) {
        putBoolean("passcode", value, context);
    }

    public static boolean getSound(Context context) {
        return prefs(context).getBoolean("sound", false);
    }

    public static void setSound(boolean value, Context context) {
        putBoolean("sound", value, context);
    }

    public static boolean getVibrate(Context context) {
        return prefs(context).getBoolean("vibrate", false);
    }

    public static void setVibrate(boolean value, Context context) {
        putBoolean("vibrate", value, context);
    }

    /**
     * Never null: "" when no password is stored.
     */
    public static String getPassword(Context context) {
        // LockScreenActivity compares entries against this with equals.
        return prefs(context).getString("password", "");
    }

    public static void setPassword(String value, Context context) {
        putString("password", value, context);
    }

    /**
     * Null when no background image was chosen.
     */
    public static String getBackgroundImagePath(Context context) {
        return prefs(context).getString("background", null);
    }

    /**
     * A null value, as background.Utils returns when saving fails, removes the key, so
     * getBackgroundImagePath then returns null.
     */
    public static void setBackgroundImagePath(String value, Context context) {
        putString("background", value, context);
    }

    /**
     * The pager's page-change style: true fades and shrinks the pages as they slide, false is a
     * plain slide.
     */
    public static boolean getFadePages(Context context) {
        return prefs(context).getBoolean("fadePages", false);
    }

    public static void setFadePages(boolean value, Context context) {
        putBoolean("fadePages", value, context);
    }
}
