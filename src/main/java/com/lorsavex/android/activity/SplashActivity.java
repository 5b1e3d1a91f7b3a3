/*
 * Shows the launch screen and then moves on to HomeActivity. On devices newer than Lollipop it can
 * play a one-second circular reveal of a cover view, starting from the floating button's centre. A
 * stored timestamp limits how often the reveal plays. When the reveal is skipped or fails, home
 * opens at once. Tapping the button goes straight to home, and Back is ignored while this screen
 * is shown.
 */
package com.lorsavex.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;

import com.lorsavex.android.R;
import com.lorsavex.android.base.BaseActivity;
import com.lorsavex.android.log.Logger;
import com.lorsavex.android.util.PrefsHelper;
import com.lorsavex.android.util.ThemeHelper;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private CoordinatorLayout coordinatorLayout;
    private View cover;
    private FloatingActionButton fab;
    private boolean splashEnabled = true;

    /**
     * Finishing after starting HomeActivity removes the splash from the back stack, so Back from
     * home does not return here.
     */
    public void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    /**
     * Required by EasyPermissions.PermissionCallbacks; this screen does nothing with either
     * result.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * Left empty so that Back has no effect while the splash runs.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        openHome();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            // Window features have to be requested before super.onCreate and setContentView. A
            // failure is logged, and the screen continues with a normal window.
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            Logger.log(e);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        cover = findViewById(R.id.cover);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);
        fab.setBackgroundTintList(ColorStateList.valueOf(
                ThemeHelper.resolveThemeColor(this)));

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // The default of 0 makes the first launch always play the reveal. For example, if the
            // last reveal was at time T, a launch at T + 43200001 ms plays it and stores the new
            // time, while a launch at exactly T + 43200000 does not, because the check is strict.
            long lastSplash = PrefsHelper.getLong("key_splash", 0L);
            long current = System.currentTimeMillis();
            // Show the reveal animation at most once every 12 hours
            if (current > lastSplash + 43200000L) {
                PrefsHelper.putLong("key_splash", current);

                // Wait for the view to get a layout
                coordinatorLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {

                        // The listener removes itself first, so later layout passes cannot start a
                        // second animation.
                        coordinatorLayout.removeOnLayoutChangeListener(this);

                        try {
                            // create a circular reveal animation from a fab
                            int centerX = (fab.getLeft() + fab.getRight()) / 2;
                            int centerY = (fab.getTop() + fab.getBottom()) / 2;
                            float finalRadius = (float) Math.hypot(centerX, centerY);
                            Animator anim = ViewAnimationUtils.createCircularReveal(cover,
                                    centerX, centerY, 0, finalRadius);

                            anim.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    // The cover becomes visible only when the animation starts.
                                    cover.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Home opens once the reveal completes.
                                    openHome();
                                }
                            });

                            anim.setDuration(1000).start();
                        } catch (Exception e) {
                            // Any failure while building or starting the animation still leads to
                            // home.
                            openHome();
                        }
                    }
                });

                // Returning here leaves openHome to the animation's end callback or to the failure
                // path above.
                return;
            }
        }

        openHome();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
