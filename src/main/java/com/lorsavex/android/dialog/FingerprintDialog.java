/*
 * Shows a full-screen fingerprint prompt and passes every scan event to an optional outside
 * callback. onStart first makes sure the fingerprint permission is held. check() then builds an
 * authentication-bound AES key and cipher and starts a scan with them, writing any setup failure
 * into the error text. onStop cancels the running scan. Error and help messages are shown in the
 * dialog before they are forwarded. The cancel button stops the scan and finishes every activity
 * the application tracks, so the user cannot get past the prompt without scanning.
 */
package com.lorsavex.android.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.application.BaseApplication;
import com.lorsavex.android.log.Logger;

import java.security.KeyStore;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintDialog extends DialogFragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Taken from the activity's system services in onCreate; startAuthentication uses it for every
     * scan.
     */
    private FingerprintManager fingerprintManager;

    private CancellationSignal cancellationSignal;

    /**
     * Shared by the scan callbacks and check(): it shows help strings, error strings or the
     * unavailable message in place of the touch hint.
     */
    private TextView errorText;

    /**
     * Optional outside listener that receives each authentication event after the dialog has
     * handled it; a null value means events are only shown on screen.
     */
    private FingerprintManager.AuthenticationCallback callback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
        // One signal per scan. onStop cancels the running scan and puts a new signal in its place
        // for the scan that the next onStart begins.
        cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
            }
        });
        // Not cancelable, so the back key does not dismiss the prompt; the cancel button is the
        // only way out.
        setStyle(STYLE_NORMAL, android.R.style.Theme_NoTitleBar_Fullscreen);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fingerprint, container, false);
        errorText = (TextView) view.findViewById(R.id.tv_error);
        Button cancelButton = (Button) view.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the running scan before the activities close, so the sensor is released.
                cancellationSignal.cancel();
                for (Activity activity : BaseApplication.getInstance().getActivities()) {
                    activity.finish();
                }
            }
        });
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls the method annotated with request code
        // 10005, check(), once the permission is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    // Creates a keystore key that requires user authentication and starts fingerprint scanning with it
    @AfterPermissionGranted(10005)
    private void check() {
        try {
            // The keystore is loaded with a null parameter, as AndroidKeyStore requires.
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // Each run generates a key under the same alias. Because user authentication is
            // required, the cipher built on it is tied to a successful fingerprint scan through
            // the CryptoObject.
            generator.init(new KeyGenParameterSpec.Builder("default_key", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC).setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
            generator.generateKey();
            SecretKey key = (SecretKey) keyStore.getKey("default_key", null);
            // The transformation matches the block mode and padding in the key spec,
            // AES/CBC/PKCS7Padding; a mismatch makes init fail and lands in the catch block.
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES
                    + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            startAuthentication(cipher);
        } catch (Exception e) {
            Logger.logError(e);
            // No scan can run, which the dialog says in place of its touch hint.
            errorText.setText(getString(R.string.label_fingerprint_unavailable, e.getMessage()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        String fingerprint = android.Manifest.permission.USE_FINGERPRINT;
        if (EasyPermissions.hasPermissions(getActivity(), fingerprint)) {
            // Runs on every start, so the key and cipher are rebuilt and a new scan begins each
            // time the dialog comes back to the foreground.
            check();
        } else {
            // Uses the same request code 10005 as the annotation on check(), which links a later
            // grant back to that method.
            EasyPermissions.requestPermissions(getActivity(),
                    getString(R.string.permission_fingerprint), 10005, fingerprint);
        }
    }

    @Override
    public void onStop() {
        // A cancelled signal stays cancelled, which is why it is swapped for a new one here before
        // the next onStart uses it.
        cancellationSignal.cancel();
        cancellationSignal = new CancellationSignal();
        super.onStop();
    }

    /**
     * Left empty; after a grant, check() runs through its annotation.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    public void setCallback(FingerprintManager.AuthenticationCallback callback) {
        this.callback = callback;
    }

    private void startAuthentication(Cipher cipher) {
        // Flags are 0. The Handler is bound to the thread running onStart, so the callbacks below
        // can update errorText.
        fingerprintManager.authenticate(new FingerprintManager.CryptoObject(cipher), cancellationSignal, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        errorText.setText(errString);
                        if (callback != null) {
                            callback.onAuthenticationError(errorCode, errString);
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // A rejected finger is only forwarded; the text on screen does not change.
                        if (callback != null) {
                            callback.onAuthenticationFailed();
                        }
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        errorText.setText(helpString);
                        if (callback != null) {
                            callback.onAuthenticationHelp(helpCode, helpString);
                        }
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        if (callback != null) {
                            callback.onAuthenticationSucceeded(result);
                        }
                    }
                }, new Handler());
    }

}
