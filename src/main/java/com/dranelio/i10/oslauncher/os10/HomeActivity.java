/*
 * onCreate loads the apps, splits them into pages in the static appsList, and gives the pager a
 * FragmentStatePagerAdapter that records each page it makes in pages. The page fragments read
 * appsList, while back presses reach into those fragments and onResume reaches into the settings
 * fragment. Whether pages fade while swiping is kept in fadePages, loaded from Settings at start
 * and flipped by setViewPaggerStyle, and the scroll listener reads it on every frame.
 */
package com.dranelio.i10.oslauncher.os10;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.nokia.theme.windows.launcher.R;

import java.util.ArrayList;

/**
 * The launcher's start: the launchable apps in pages of 16, each page a HomeFragmentNew, under a
 * settings menu that is hidden until a page is swiped down.
 */
public class HomeActivity extends FragmentActivity {

    /**
     * With DraggableGridView's 4 columns, a full page fills 4 rows.
     */
    static final int APPS_PER_PAGE = 16;
    /**
     * The apps of each page, read by the page fragments.
     */
    static ArrayList<ArrayList<AppDetail>> appsList = new ArrayList<ArrayList<AppDetail>>();
    ViewPager pager;
    /**
     * The page fragments by position, the last one made for each.
     */
    SparseArray<HomeFragmentNew> pages = new SparseArray<HomeFragmentNew>();
    View menu;
    SettingsFragment settingsFragment = new SettingsFragment();
    /**
     * Read on each scroll frame, so a toggle takes effect on the next swipe without rebuilding the
     * pager.
     */
    boolean fadePages;

    /**
     * The apps that PackageManager lists as launchable.
     */
    static ArrayList<AppDetail> loadApps(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launchable = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<AppDetail> apps = new ArrayList<AppDetail>();
        // Flag 0 asks for no extra match options; there is one entry for each launcher activity,
        // so an app with two of them is listed twice.
        for (ResolveInfo info : pm.queryIntentActivities(launchable, 0)) {
            AppDetail app = new AppDetail();
            app.appName = info.loadLabel(pm);
            app.packageName = info.activityInfo.packageName;
            app.icon = info.loadIcon(pm);
            // FLAG_SYSTEM is one bit of the flags word, so it is masked out and compared with
            // zero.
            app.isSystemPackage =
                    (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            apps.add(app);
        }
        return apps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ArrayList<AppDetail> apps = loadApps(this);
        // appsList is static, so it is replaced whole rather than added to; otherwise a second
        // onCreate would double the pages.
        appsList = new ArrayList<ArrayList<AppDetail>>();
        // Example: 33 apps give pages of 16, 16 and 1, since subList's end is clamped to the list
        // size; each page is copied into its own list.
        for (int i = 0; i < apps.size(); i += APPS_PER_PAGE) {
            appsList.add(new ArrayList<AppDetail>(
                    apps.subList(i, Math.min(i + APPS_PER_PAGE, apps.size()))));
        }

        menu = findViewById(R.id.menu);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Entries are replaced but never removed, so pages can hold fragments the adapter
                // has let go, which is why onBackPressed checks isAdded before using one.
                pages.put(position, HomeFragmentNew.create(position));
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return appsList.size();
            }
        });
        fadePages = Settings.getFadePages(this);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // Each page fades and shrinks with its distance from the screen's left edge.
                for (int i = 0; i < pager.getChildCount(); i++) {
                    View page = pager.getChildAt(i);
                    // Example: a page whose left edge is half a screen from the scroll position
                    // gets distance 0.5, so with fading on it shows at alpha 0.5 and scale 0.875;
                    // at a full screen or more it is fully faded and at scale 0.75.
                    float distance = Math.min(1f,
                            Math.abs(page.getLeft() - pager.getScrollX()) / (float) pager.getWidth());
                    // With fading off the values are set back to 1 on each frame, so turning it
                    // off also undoes an earlier fade.
                    page.setAlpha(fadePages ? 1 - distance : 1);
                    page.setScaleX(fadePages ? 1 - distance / 4 : 1);
                    page.setScaleY(fadePages ? 1 - distance / 4 : 1);
                }
            }
        });
        // The settings fragment sits in the menu container from the start; the container's
        // visibility, not the fragment, decides whether it shows.
        getSupportFragmentManager().beginTransaction().add(R.id.menu, settingsFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows a background chosen in BackgroundSelection.
        if (settingsFragment.rootView != null) {
            settingsFragment.changeImage();
        }
    }

    public void showHideMenu() {
        // Toggles between VISIBLE and GONE; INVISIBLE counts as not visible and becomes VISIBLE.
        menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Switches the pager between a plain slide and fading pages, and stores the choice.
     */
    public void setViewPaggerStyle() {
        // The field changes first, so the scroll listener uses the new style at once; the stored
        // copy is read by the next onCreate.
        fadePages = !fadePages;
        Settings.setFadePages(fadePages, this);
    }

    @Override
    public void onBackPressed() {
        // Back leaves edit mode first and otherwise closes an open menu; super is never called, so
        // Back never leaves the launcher.
        if (HomeFragmentNew.isEditableMode) {
            HomeFragmentNew.isEditableMode = false;
            for (ArrayList<AppDetail> page : appsList) {
                for (AppDetail app : page) {
                    // Thumbnails on every page are cleared, including pages not made yet, so each
                    // is drawn again the next time its page draws.
                    app.appBitmap = null;
                }
            }
            // Pages on screen are redrawn in their own order; the others draw anew when made.
            for (int i = 0; i < pages.size(); i++) {
                if (pages.valueAt(i).isAdded()) {
                    pages.valueAt(i).setData(false, true);
                }
            }
        } else if (menu.getVisibility() == View.VISIBLE) {
            showHideMenu();
        }
    }
}
