/*
 * Checks the fingerprint lock on HomeActivity and ShareActivity. Before each test,
 * lockOnASecureDevice turns the lock preference on, grants the permission, makes the keyguard
 * secure and reports fingerprint hardware; each test then changes enrolment or permission. The
 * lock is found as the DialogFragment tagged "fingerprint". While the lock shows, shared text
 * starts no activity, and its cancel button finishes both screens. The home screen comes from
 * HomeTestBase's start and idle.
 */
package com.lorsavex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.activity.EditActivity;
import com.lorsavex.android.activity.ShareActivity;
import com.lorsavex.android.model.DocumentEntity;
import com.lorsavex.android.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** With the lock set and a secure device, the home screen and shared text wait for a fingerprint. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintTest extends HomeTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow lets the tests set the hardware and the enrolled fingerprints on the app's
     * FingerprintManager.
     */
    private final ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));

    @Before
    public void lockOnASecureDevice() {
        // key_fingerprint is the preference that turns the lock on.
        PrefsHelper.putBoolean("key_fingerprint", true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        fingerprints.setIsHardwareDetected(true);
    }

    /**
     * Shares plain text the way an ACTION_SEND intent from another app would, and returns the
     * controller so a test can reach the activity later.
     */
    private ActivityController<ShareActivity> sharing() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared");
        return Robolectric.buildActivity(ShareActivity.class, send).setup();
    }

    private ShareActivity share() {
        return sharing().get();
    }

    /**
     * Returns null while no lock has been added, which the tests use to see that a screen is not
     * waiting.
     */
    private static DialogFragment lock(FragmentActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fingerprint");
    }

    @Test
    public void homeAndSharedTextWaitBehindTheDialogWhoseCancelClosesTheApp() {
        // One enrolled fingerprint is what makes both screens put up the lock.
        fingerprints.setDefaultFingerprints(1);
        start();
        ShareActivity share = share();
        idle();
        assertTrue(lock(home).getDialog().isShowing());
        assertTrue(lock(share).getDialog().isShowing());
        // Nothing has been started, so the shared text has not reached the editor while the lock
        // shows.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(share.isFinishing());

        // Cancel on the share screen's lock also finishes the home screen.
        click(lock(share).getView(), R.id.button_cancel);
        assertTrue(share.isFinishing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeAndSharedTextWaitForThePermissionThenForTheDialogWhichTellsWhyNoScanRuns() {
        fingerprints.setDefaultFingerprints(1);
        String[] permission = {Manifest.permission.USE_FINGERPRINT};
        // The permission is denied first, and refusing it at the prompt finishes the share screen.
        shadowOf(app).denyPermissions(permission);
        ShareActivity denied = share();
        // 10004 is passed as the request code, with a denied result.
        denied.onRequestPermissionsResult(10004, permission, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());

        ActivityController<ShareActivity> granted = sharing();
        start();
        // Until the permission arrives, neither screen shows a lock.
        assertNull(lock(granted.get()));
        assertNull(lock(home));
        shadowOf(app).grantPermissions(permission);
        // After the grant, delivering the result to each screen makes both of them add the lock.
        granted.get().onRequestPermissionsResult(10004, permission, new int[] {PackageManager.PERMISSION_GRANTED});
        home.onRequestPermissionsResult(10004, permission, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(lock(granted.get()).getDialog().isShowing());
        assertTrue(lock(home).getDialog().isShowing());
        // Robolectric has no keystore, so the dialog says that no scan can run.
        assertEquals(app.getString(R.string.label_fingerprint_unavailable, "AndroidKeyStore not found"),
                ((TextView) lock(granted.get()).getView().findViewById(R.id.tv_error)).getText().toString());
    }

    @Test
    public void withoutAnEnrolledFingerprintNothingWaits() {
        start();
        assertNull(lock(home));
        // With no enrolled fingerprint, the share screen finishes at once and hands the text to
        // EditActivity as a DocumentEntity under key_entity.
        assertTrue(share().isFinishing());
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("shared", ((DocumentEntity) edit.getSerializableExtra("key_entity")).getContent());
    }
}
