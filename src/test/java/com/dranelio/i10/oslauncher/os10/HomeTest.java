/*
 * Robolectric tests that drive HomeActivity with real touch events on page 0's grid and check
 * launches, edit mode, dragging, the menu swipe and the dialog for an app that can't start. Each
 * test installs apps through Apps.add, and start then builds the activity and idles the main
 * looper so the first page exists. touchCell turns a cell index into the centre of that cell.
 * longPress moves the looper clock past the long-press timeout so DraggableGridView's posted
 * runnable runs.
 */
package com.dranelio.i10.oslauncher.os10;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.nokia.theme.windows.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    HomeActivity home;
    View grid;

    @Before
    public void reset() {
        // isEditableMode is static, so without this reset one test's edit mode would carry into
        // the next.
        HomeFragmentNew.isEditableMode = false;
    }

    /** Starts the launcher on apps named a, b, ... (system where the flag says so), page 0's grid. */
    void start(boolean... system) {
        for (int i = 0; i < system.length; i++) {
            // Every app gets the same green icon; only the labels and system flags differ.
            Apps.add(String.valueOf((char) ('a' + i)), system[i], 0xFF00FF00);
        }
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the pending fragment work, so page 0's views are in place before the grid is looked
        // up.
        ShadowLooper.idleMainLooper();
        grid = home.findViewById(R.id.vgv);
    }

    void touch(View view, int action, float x, float y, long time) {
        // All events share down time 0; the event time is given only where the steps of a gesture
        // need spacing, as in swipe.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    void touchCell(int action, int cell) {
        // The width is also used for the row height, which holds while cells are square, that is
        // while the grid is at least as tall as it is wide. Example: a 1080-wide grid gives
        // 270-pixel cells, so cell 5 is touched at (405, 405).
        float size = grid.getWidth() / 4f;
        touch(grid, action, (cell % 4 + .5f) * size, (cell / 4 + .5f) * size, 0);
    }

    void tap(int cell) {
        touchCell(MotionEvent.ACTION_DOWN, cell);
        touchCell(MotionEvent.ACTION_UP, cell);
    }

    void longPress(int cell) {
        touchCell(MotionEvent.ACTION_DOWN, cell);
        // One millisecond past the timeout makes the looper run the posted longPress runnable.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 1, TimeUnit.MILLISECONDS);
    }

    String launched() {
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Package followed by the component string, to compare with launchOf; null when nothing
        // was started.
        return intent == null ? null : intent.getPackage() + intent.getComponent();
    }

    String launchOf(String label) {
        // Matches launched() for an app from Apps.add: the package, then ComponentName's toString
        // of its Main activity.
        return "com.example." + label + "ComponentInfo{com.example." + label + "/com.example." + label
                + ".Main}";
    }

    @Test
    public void startPagesTheInstalledApps() {
        // new boolean[17] installs 17 apps, none of them system apps.
        start(new boolean[17]);
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(16, HomeActivity.appsList.get(0).size());
        assertEquals(2, HomeActivity.appsList.get(1).size());
        assertEquals(16, ((android.view.ViewGroup) grid).getChildCount());
        assertEquals(View.GONE, home.findViewById(R.id.menu).getVisibility());
    }

    @Test
    public void tapLaunchesWithItsCellsAnimations() {
        start(false, false, false, false, false, false);
        // Cell 5 holds the sixth app, f; the asserts check that the pending transition uses the
        // animations named for that cell.
        tap(5);
        assertEquals(launchOf("f"), launched());
        assertEquals(R.anim.transition_app_enter_4x4_5,
                shadowOf(home).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.transition_app_exit_4x4_5,
                shadowOf(home).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void editModeUninstallsUserAppsAndBackLeavesIt() {
        start(true, false);
        // The hold fires and the UP without a move lands on the same cell, so drop moves nothing
        // and edit mode stays on.
        longPress(1);
        touchCell(MotionEvent.ACTION_UP, 1);
        assertTrue(HomeFragmentNew.isEditableMode);
        // An animation on the held child is how the test sees the edit-mode wobble.
        assertNotNull(((android.view.ViewGroup) grid).getChildAt(1).getAnimation());
        // In edit mode a tap on a user app asks to uninstall it instead of launching it.
        tap(1);
        Intent delete = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.b", delete.getDataString());
        // App a is a system app, so the tap only shows a toast and starts nothing.
        tap(0);
        assertEquals("System App ", ShadowToast.getTextOfLatestToast());
        assertNull(launched());

        // Back leaves edit mode and the page redraws, so the wobble is gone and a tap launches
        // again.
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(HomeFragmentNew.isEditableMode);
        assertNull(((android.view.ViewGroup) grid).getChildAt(1).getAnimation());
        tap(1);
        assertEquals(launchOf("b"), launched());
    }

    @Test
    public void pageOfSystemAppsStaysInLaunchMode() {
        boolean[] system = new boolean[16];
        java.util.Arrays.fill(system, true);
        start(system);
        // A page of system apps only does not enter edit mode on a hold.
        longPress(0);
        assertFalse(HomeFragmentNew.isEditableMode);
        // Ends the held gesture before the page view is made again.
        touchCell(MotionEvent.ACTION_UP, 0);
        // The same fragment makes its view again.
        HomeFragmentNew page = home.pages.get(0);
        home.getSupportFragmentManager().beginTransaction().detach(page).commit();
        home.getSupportFragmentManager().beginTransaction().attach(page).commit();
        ShadowLooper.idleMainLooper();
        // The detach and attach made a new view, so the grid is looked up again through the
        // fragment's rootView.
        grid = page.rootView.findViewById(R.id.vgv);
        longPress(0);
        assertFalse(HomeFragmentNew.isEditableMode);
    }

    @Test
    public void dragMovesTheAppToTheDroppedCell() {
        start(false, false, false);
        longPress(0);
        View dragged = ((android.view.ViewGroup) grid).getChildAt(0);
        // The MOVE only translates the dragged child; the drop cell comes from the UP.
        touchCell(MotionEvent.ACTION_MOVE, 1);
        touchCell(MotionEvent.ACTION_UP, 2);
        // The same View, moved by detach and attach, now sits at index 2: a, b, c became b, c, a.
        assertSame(dragged, ((android.view.ViewGroup) grid).getChildAt(2));
        // Back leaves edit mode so the taps launch; cell 2 now launches a and cell 0 launches b.
        home.onBackPressed();
        tap(2);
        assertEquals(launchOf("a"), launched());
        tap(0);
        assertEquals(launchOf("b"), launched());
    }

    @Test
    public void swipeDownTogglesTheMenu() {
        start(false);
        View page = (View) grid.getParent();
        View menu = home.findViewById(R.id.menu);
        // A downward swipe from y 300 to 500 opens the menu, an upward one leaves it as it is, and
        // a second downward swipe closes it.
        swipe(page, 300, 500);
        assertEquals(View.VISIBLE, menu.getVisibility());
        swipe(page, 500, 300);
        assertEquals(View.VISIBLE, menu.getVisibility());
        swipe(page, 300, 500);
        assertEquals(View.GONE, menu.getVisibility());
    }

    void swipe(View page, float fromY, float toY) {
        touch(page, MotionEvent.ACTION_DOWN, 40, fromY, 0);
        // Three events 50 ms apart, all at x 40, so the swipe runs straight down or up.
        touch(page, MotionEvent.ACTION_MOVE, 40, (fromY + toY) / 2, 50);
        touch(page, MotionEvent.ACTION_UP, 40, toY, 100);
    }

    @Test
    public void appThatCannotStartOpensTheDialog() {
        start(false, false);
        // Pointing the first app at a package that is not installed makes its launch fail and the
        // dialog appear.
        HomeActivity.appsList.get(0).get(0).packageName = "com.example.gone";
        tap(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // dialog_cancel only closes the dialog.
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());

        tap(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // While online, dialog_ok opens the market page for the missing package.
        assertEquals("market://details?id=com.example.gone",
                shadowOf(home).getNextStartedActivity().getDataString());

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class);
        // With no active network, Utils.isOnline is false, so dialog_ok shows a toast and starts
        // nothing.
        shadowOf(network).setActiveNetworkInfo(null);
        tap(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertEquals("Internet is not available", ShadowToast.getTextOfLatestToast());
        assertNull(launched());

        tap(0);
        // change_app starts ActivityAppsList for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.change_app).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityAppsList.class.getName(), pick.getComponent().getClassName());
        // The list is built here because Robolectric records started activities without running
        // them.
        ActivityAppsList list = Robolectric.buildActivity(ActivityAppsList.class).setup().get();
        // The picked item's package reaches home through receiveResult, and the test expects it to
        // be b's.
        shadowOf(list.getListView()).performItemClick(1);
        assertTrue(list.isFinishing());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        tap(0);
        // The first cell now launches b, the app picked in its place.
        assertEquals(launchOf("b"), launched());
    }
}
