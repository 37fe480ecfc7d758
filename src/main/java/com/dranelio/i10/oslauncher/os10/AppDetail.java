/*
 * Plain holder that HomeActivity.loadApps fills. Its fields are package-private and set directly,
 * and it has no constructor logic.
 */
package com.dranelio.i10.oslauncher.os10;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * One launchable app on the home grid.
 */
public class AppDetail {

    CharSequence appName;
    CharSequence packageName;
    Drawable icon;
    boolean isSystemPackage;
    /**
     * The grid thumbnail that HomeFragmentNew draws; null until drawn, or to have it drawn again.
     */
    Bitmap appBitmap;
}
