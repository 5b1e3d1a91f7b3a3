/*
 * Receives content shared or viewed from other apps and forwards it to EditActivity. When the
 * device supports fingerprints and the lock setting is on, forwarding waits for a successful
 * FingerprintDialog. If the permission is missing, it is requested through EasyPermissions, and
 * the screen recreates itself once the permission is granted. Otherwise handleIntent runs at once.
 * On every path that calls handleIntent, its exceptions are logged and the activity finishes right
 * after.
 */
package com.lorsavex.android.activity;

import android.Manifest;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lorsavex.android.R;
import com.lorsavex.android.application.AppSettings;
import com.lorsavex.android.base.BaseActivity;
import com.lorsavex.android.dialog.FingerprintDialog;
import com.lorsavex.android.log.Logger;
import com.lorsavex.android.model.DocumentEntity;
import com.lorsavex.android.util.DeviceUtils;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ShareActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Chooses what to open from the intent's action and MIME type. Plain text sent with
     * ACTION_SEND becomes the content of a new DocumentEntity built with the current time in
     * milliseconds. ACTION_VIEW opens an empty entity with key_editable set. In any other case,
     * including ACTION_SEND with another type or with null or empty text, the method returns
     * without starting anything.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Logger.log(className, "action is " + action);
        String type = intent.getType();
        Intent sharingIntent;

        if (Intent.ACTION_SEND.equals(action) && "text/plain".equals(type)) {
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            Logger.log(className, "text is " + text);
            if (TextUtils.isEmpty(text)) {
                return;
            }

            DocumentEntity docEntity = new DocumentEntity(System.currentTimeMillis());
            docEntity.setContent(text);
            sharingIntent = new Intent(this, EditActivity.class);
            sharingIntent.putExtra("key_entity", docEntity);
        } else if (Intent.ACTION_VIEW.equals(action)) {
            sharingIntent = new Intent(this, EditActivity.class);
            sharingIntent.putExtra("key_editable", true);
            sharingIntent.putExtra("key_entity",
                    new DocumentEntity(System.currentTimeMillis()));
        } else {
            return;
        }

        startActivity(sharingIntent);
    }

    /**
     * With the permission granted the screen starts again, now behind the fingerprint dialog.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        recreate();
    }

    /**
     * Without the permission the lock cannot be passed, so the screen closes.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lock applies only when both the hardware check and the stored setting are true.
        if (DeviceUtils.isFingerprintAvailable(this) && AppSettings.isFingerprint()) {
            String[] perms = {Manifest.permission.USE_FINGERPRINT};
            if (EasyPermissions.hasPermissions(this, perms)) {
                // The dialog is shown only on API 23 (M) and above, where FingerprintManager
                // exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    FingerprintDialog fingerprintDialog = new FingerprintDialog();
                    fingerprintDialog.setCallback(new FingerprintManager.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationFailed() {
                            // A failed attempt closes the screen at once, without forwarding the
                            // shared content.
                            finish();
                        }

                        @Override
                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                            try {
                                handleIntent();
                            } catch (Exception e) {
                                Logger.log(e);
                            }

                            finish();
                        }
                    });

                    fingerprintDialog.show(getSupportFragmentManager(), "fingerprint");
                }
            } else {
                // The answer arrives in onRequestPermissionsResult, which passes it to
                // EasyPermissions and from there to onPermissionsGranted or onPermissionsDenied.
                EasyPermissions.requestPermissions(this, getString(R.string.permission_external_storage),
                        10004, perms);
            }
        } else {
            try {
                handleIntent();
            } catch (Exception e) {
                Logger.log(e);
            }

            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the raw result on so that EasyPermissions can call this activity's granted or
        // denied callback.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
