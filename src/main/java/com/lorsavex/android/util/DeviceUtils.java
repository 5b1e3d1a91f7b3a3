/*
 * Wraps device and package queries behind static calls that hide failures. Most of them catch any
 * exception, log it through Logger and return a neutral value such as an empty string, 0, false or
 * "N/A". Several calls reach the application through BaseApplication.getInstance(), so that
 * instance must exist first, while others take a Context. recreateActivities depends on the
 * activity list that BaseApplication keeps.
 */
package com.lorsavex.android.util;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;

import com.lorsavex.android.application.BaseApplication;
import com.lorsavex.android.log.Logger;

import java.util.List;
import java.util.UUID;

public class DeviceUtils {

    public static String getOsVersion() {        //操作系统版本
        try {
            return Build.VERSION.RELEASE;
        } catch (Exception e) {
            Logger.logError(e);
            return "";
        }
    }

    /**
     * The cast requires the passed Application to be a BaseApplication; any other type throws
     * ClassCastException here, and nothing catches it.
     */
    public static List<Activity> getActivities(Application application) {
        return ((BaseApplication) application).getActivities();
    }

    public static void vibrate(long milliseconds) {
        try {
            // A missing vibrator service gives null, so the call below throws and lands in the
            // catch, which makes the vibration a logged no-op.
            Vibrator vibrator = (Vibrator) BaseApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(milliseconds);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public static void playDefaultRingtone(Context context) {
        try {
            // 获取当前通知的默认铃声
            Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // getRingtone can return null when the URI cannot be played; play() then throws and
            // the catch logs it, so there is no sound and no crash.
            Ringtone defaultRingtone = RingtoneManager.getRingtone(context, defaultRingtoneUri);
            // 播放铃声
            defaultRingtone.play();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public static String getVersionName() {
        try {
            Context ctx = BaseApplication.getInstance();
            PackageInfo packageInfo = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            Logger.logError(e);
            return "";
        }
    }

    public static boolean isFingerprintAvailable(Context context) {
        // Get an instance of KeyguardManager and FingerprintManager//获取密钥管理和指纹管理的一个实例
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // All three checks below must pass for true: hardware present, a secure lock
                // screen, then at least one enrolled fingerprint. Any exception, such as a missing
                // service, also gives false and is not logged.
                KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
                FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
                if (!fingerprintManager.isHardwareDetected()) {//查看设备是否有指纹硬件
                    return false;
                } else if (!keyguardManager.isKeyguardSecure()) {//检查密码、PIN或图案是否已设置
                    return false;
                } else if (!fingerprintManager.hasEnrolledFingerprints()) {//检查设备是否记录了指纹
                    return false;
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public static long getFirstInstallTime(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            Logger.logError(e);
            // 0 marks a failed lookup rather than a real install time.
            return 0;
        }
    }

    public static String getDeviceId() {
        try {
            String ANDROID_ID = Settings.Secure.getString(BaseApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            // nameUUIDFromBytes builds a name-based version 3 UUID, so the same ANDROID_ID maps to
            // the same string each time. A null ID makes getBytes throw, and the result is "N/A".
            // getBytes uses the platform default charset.
            UUID uniqueMachineId = UUID.nameUUIDFromBytes(ANDROID_ID.getBytes());
            return uniqueMachineId.toString();
        } catch (Exception e) {
            Logger.logError(e);
            return "N/A";
        }
    }

    public static void recreateActivities() {
        // Recreates each activity in the application's list in order. If the application is not a
        // BaseApplication, the cast in getActivities throws out of this method.
        List<Activity> activities = DeviceUtils.getActivities(BaseApplication.getInstance());
        for (Activity activity : activities) {
            activity.recreate();
        }
    }
}
