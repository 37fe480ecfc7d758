/*
 * Installs a package on Robolectric's shadow PackageManager with one Main activity whose filter
 * matches ACTION_MAIN with CATEGORY_LAUNCHER, so HomeActivity.loadApps lists it. The label gives
 * both the app's label and the end of its package name, the system flag sets FLAG_SYSTEM, and the
 * icon resolves to a ColorDrawable of the given color.
 */
package com.dranelio.i10.oslauncher.os10;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;

import org.robolectric.RuntimeEnvironment;

/** Puts launchable apps on the Robolectric device. */
class Apps {

    static String add(String label, boolean system, int color) {
        // Example: label "a" gives com.example.a; non-word characters are dropped and letters
        // lowercased, so "My App!" gives com.example.myapp.
        String pkg = "com.example." + label.replaceAll("\\W", "").toLowerCase();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        // Icon id 1 pairs with the ColorDrawable registered for this package below.
        info.applicationInfo.icon = 1;
        var pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        pm.addDrawableResolution(pkg, 1, new ColorDrawable(color));
        return pkg;
    }
}
