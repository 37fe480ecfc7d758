/*
 * Tests the settings screen inside HomeActivity by clicking its views and checking both the stored
 * Settings values and the activities it starts. Each call to open builds a new HomeActivity, so
 * calling it again shows what the screen reads back from storage. Result flows are driven by hand:
 * started intents are fed to ChangePasswordActivity or BackgroundSelection, and their results are
 * returned with receiveResult. Native graphics mode lets bitmaps decode and report their real
 * sizes.
 */
package com.dranelio.i10.oslauncher.os10;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.dranelio.i10.oslauncher.os10.background.BackgroundSelection;
import com.nokia.theme.windows.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    Application app = RuntimeEnvironment.getApplication();
    ActivityController<HomeActivity> controller;
    HomeActivity home;
    SettingsFragment settings;

    void open() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        settings = home.settingsFragment;
    }

    /**
     * Looks ids up in the fragment's root view, not in the activity, so this reaches settings rows
     * only; the pager, for example, is found on home.
     */
    View view(int id) {
        return settings.rootView.findViewById(id);
    }

    boolean checked(int id) {
        return ((ToggleButton) view(id)).isChecked();
    }

    /**
     * An explicit intent gives its target class name, while an implicit one has no component and
     * gives its data URI. This throws if nothing was started, because getNextStartedActivity then
     * gives null.
     */
    String started() {
        Intent intent = shadowOf(home).getNextStartedActivity();
        return intent.getComponent() == null ? intent.getDataString()
                : intent.getComponent().getClassName();
    }

    @Test
    public void lockscreenToggleStoresShowsRowsAndRunsTheService() {
        open();
        // Each click flips the stored flag, the visibility of the passcode row and the service, so
        // both the service start and the stop are checked from Robolectric's recorded intents.
        view(R.id.toggle_enable).performClick();
        assertTrue(Settings.getLockscreen(app));
        assertEquals(View.VISIBLE, view(R.id.layoutPasscode).getVisibility());
        assertEquals(MyService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        view(R.id.toggle_enable).performClick();
        assertFalse(Settings.getLockscreen(app));
        assertEquals(View.GONE, view(R.id.layoutPasscode).getVisibility());
        assertEquals(MyService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void passcodeIsSavedThroughChangePasswordAndLasts() {
        Settings.setLockscreen(true, app);
        open();
        view(R.id.toggle_passcode).performClick();
        // Turning the passcode on with no password stored opens ChangePasswordActivity, which is
        // then built from that same intent.
        Intent change = shadowOf(home).getNextStartedActivity();
        ChangePasswordActivity activity =
                Robolectric.buildActivity(ChangePasswordActivity.class, change).setup().get();
        // Saving with an empty field only shows a toast and keeps the screen open.
        activity.findViewById(R.id.buttonSave).performClick();
        assertEquals("Enter a passcode", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        ((EditText) activity.findViewById(R.id.editPasscode)).setText("1234");
        activity.findViewById(R.id.buttonSave).performClick();
        assertTrue(activity.isFinishing());
        // Robolectric does not deliver the result by itself, so the result code the activity set
        // is handed back to home. After this, the password and the flag must both be stored and
        // the toggle checked.
        shadowOf(home).receiveResult(change, shadowOf(activity).getResultCode(), null);
        assertEquals("1234", Settings.getPassword(app));
        assertTrue(Settings.getPasscode(app));
        assertTrue(checked(R.id.toggle_passcode));
        view(R.id.textViewChangePasswordActivity).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), started());

        view(R.id.toggle_passcode).performClick();
        assertFalse(Settings.getPasscode(app));
        assertEquals(View.GONE, view(R.id.textViewChangePasswordActivity).getVisibility());
        // On again with a password stored: no password screen, and the flag is kept.
        view(R.id.toggle_passcode).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        // This is a freshly built HomeActivity, so the checked toggle comes from stored settings
        // and not from the old view state.
        open();
        assertTrue(checked(R.id.toggle_passcode));
    }

    @Test
    public void cancelledPasswordScreenTurnsPasscodeOff() {
        Settings.setLockscreen(true, app);
        open();
        view(R.id.toggle_passcode).performClick();
        // A cancelled result must undo the switch-on: the flag is cleared, the toggle is unchecked
        // and the change-password row is hidden.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(),
                Activity.RESULT_CANCELED, null);
        assertFalse(Settings.getPasscode(app));
        assertFalse(checked(R.id.toggle_passcode));
        assertEquals(View.GONE, view(R.id.textViewChangePasswordActivity).getVisibility());
    }

    @Test
    public void soundAndVibrationAreStored() {
        open();
        // Sound and vibrate are stored separately, so turning sound on leaves vibrate false.
        view(R.id.toggle_sound).performClick();
        assertTrue(Settings.getSound(app));
        assertFalse(Settings.getVibrate(app));
        view(R.id.toggle_vibrate).performClick();
        open();
        assertTrue(checked(R.id.toggle_sound));
        assertTrue(checked(R.id.toggle_vibrate));
        view(R.id.toggle_vibrate).performClick();
        assertFalse(Settings.getVibrate(app));
    }

    /**
     * BackgroundSelection starts an image picker as soon as it is set up. The picker is answered
     * with the given result and URI, and the activity must finish in every case.
     */
    BackgroundSelection pick(int result, Uri image) {
        BackgroundSelection activity =
                Robolectric.buildActivity(BackgroundSelection.class).setup().get();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        shadowOf(activity).receiveResult(picker, result, new Intent().setData(image));
        assertTrue(activity.isFinishing());
        return activity;
    }

    /**
     * Width of the bitmap shown as the background, which tells the default image apart from a
     * picked one.
     */
    int backgroundWidth() {
        return ((BitmapDrawable) ((ImageView) view(R.id.img_background)).getDrawable())
                .getBitmap().getWidth();
    }

    @Test
    public void pickedBackgroundIsStoredAndShown() throws Exception {
        open();
        // 16 is the width of the default background, shown before any pick.
        assertEquals(16, backgroundWidth());
        view(R.id.textViewChangeBackground).performClick();
        assertEquals(BackgroundSelection.class.getName(), started());
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A single byte cannot be decoded as an image, so the OK pick below must show the
            // load-failure toast and store no path. The cancelled pick before it must not store a
            // path either.
            out.write(1);
        }
        pick(Activity.RESULT_CANCELED, null);
        pick(Activity.RESULT_OK, Uri.fromFile(file));
        assertEquals("Unable to load this image", ShadowToast.getTextOfLatestToast());
        assertNull(Settings.getBackgroundImagePath(app));

        // A real 30 by 20 PNG overwrites the file. Its width is read after pause and resume, which
        // shows that the screen reloads the stored background when it resumes.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(Activity.RESULT_OK, Uri.fromFile(file));
        assertNotNull(Settings.getBackgroundImagePath(app));
        controller.pause().resume();
        assertEquals(30, backgroundWidth());
    }

    /**
     * Fakes a drag of 100 pixels to the left and reads the alpha of the pager's first child. A
     * page style that fades pages gives a value below 1 while dragging.
     */
    float pageAlphaWhileDragging() {
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        pager.beginFakeDrag();
        pager.fakeDragBy(-100);
        return pager.getChildAt(0).getAlpha();
    }

    @Test
    public void animationRowSwitchesThePageStyleForGood() {
        // Sixteen apps are added first so that the pager has content to drag.
        for (int i = 0; i < 16; i++) {
            Apps.add("app" + i, false, 0xFF0000FF);
        }
        open();
        assertEquals(1f, pageAlphaWhileDragging(), 0);
        // The choice made on the animation row is stored, so the fresh HomeActivity built after
        // the click uses the fading style.
        view(R.id.view_pager_setting).performClick();
        open();
        assertTrue(pageAlphaWhileDragging() < 1);
    }

    @Test
    public void rateMoreAndShareOpenTheirPages() {
        open();
        // Each button starts an implicit intent, so started returns its data URI string.
        view(R.id.rateBtn).performClick();
        assertEquals("market://details?id=com.nokia.theme.windows.launcher", started());
        view(R.id.moreBtn).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.dranelio.os10.i10launcher",
                started());
        view(R.id.shareBtn).performClick();
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=https://play.google.com/store"
                + "/apps/details?id=com.nokia.theme.windows.launcher", started());
    }

    @Test
    public void decodeBase64GivesTheImage() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Flag 0 is Base64.DEFAULT. The round trip checks that decodeBase64 gives back a bitmap of
        // the encoded size.
        Bitmap bitmap = SettingsFragment.decodeBase64(Base64.encodeToString(png.toByteArray(), 0));
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
    }
}
