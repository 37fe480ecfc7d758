/*
 * Tests the lock screen path under Robolectric. The settings toggle starts MyService, which is run
 * by hand through a ServiceController so that it can react to a screen-off broadcast by starting
 * LockScreenActivity. The tests then check that a stored passcode gates unlocking, and that the
 * sound and vibrate settings decide whether unlocking plays a tone or vibrates. Settings values
 * are stored before building any activity that depends on them.
 */
package com.dranelio.i10.oslauncher.os10;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;

import com.nokia.theme.windows.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class LockTest {

    /**
     * Robolectric gives each test a fresh application, so the defaults apply again at the start of
     * every test.
     */
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends the broadcast, then runs the main looper so that registered receivers get it. Returns
     * the next activity start recorded on the application, or null when nothing started one.
     */
    Intent screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void screenOffShowsTheLockScreenWhileTheToggleIsOn() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View toggle = home.settingsFragment.rootView.findViewById(R.id.toggle_enable);
        toggle.performClick();
        // Robolectric only records startService, so the recorded intent is handed to a
        // ServiceController to run the service. Two start commands, together with the null check
        // below, show that a repeated start still gives a single lock screen.
        ServiceController<MyService> service = Robolectric
                .buildService(MyService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).startCommand(0, 2);
        Intent lock = screenOff();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        // Only the NEW_TASK bit is compared, because a service context needs it to start an
        // activity; other flags may be set as well.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Turning the toggle off must stop the service. Destroying it through the controller then
        // runs its teardown, after which a screen-off starts nothing.
        toggle.performClick();
        assertNotNull(shadowOf(app).getNextStoppedService());
        service.destroy();
        assertNull(screenOff());
    }

    @Test
    public void passcodeMustMatchToUnlock() {
        Settings.setPasscode(true, app);
        Settings.setPassword("1234", app);
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        EditText code = (EditText) lock.findViewById(R.id.editUnlockPasscode);
        assertEquals(View.VISIBLE, code.getVisibility());
        // With the field empty the click shows the wrong-passcode toast; the wrong code below must
        // not unlock either.
        lock.findViewById(R.id.buttonUnlock).performClick();
        assertEquals("Wrong passcode", ShadowToast.getTextOfLatestToast());
        code.setText("4321");
        lock.findViewById(R.id.buttonUnlock).performClick();
        // Back must not dismiss the lock screen, so isFinishing stays false after both the wrong
        // code and the back press.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        code.setText("1234");
        lock.findViewById(R.id.buttonUnlock).performClick();
        assertTrue(lock.isFinishing());
    }

    /**
     * With no passcode stored, the code field is gone and a single click on the unlock button
     * finishes the activity.
     */
    void unlock() {
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        assertEquals(View.GONE, lock.findViewById(R.id.editUnlockPasscode).getVisibility());
        lock.findViewById(R.id.buttonUnlock).performClick();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void unlockClicksAndVibratesOnlyWhenTheyAreOn() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Application.VIBRATOR_SERVICE);
        // The first run uses the defaults, which leave sound and vibration off. The second run,
        // with both turned on, expects exactly one tone in total and a running vibration.
        unlock();
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        assertFalse(shadowOf(vibrator).isVibrating());
        Settings.setSound(true, app);
        Settings.setVibrate(true, app);
        unlock();
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertTrue(shadowOf(vibrator).isVibrating());
    }
}
