/*
 * Base activity that applies window, theme, toolbar and back-button behaviour and offers snackbar
 * and progress-dialog helpers. onCreate sets full-screen flags before super.onCreate, then applies
 * the saved locale and the font theme; onStart recolours the status bar and action bar and sets
 * the toolbar scroll flags each time the activity becomes visible. A single progress dialog is
 * created on first use and reused by the show and hide methods. Pause and resume are reported to
 * StatService.
 */
package com.lorsavex.android.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsavex.android.R;
import com.lorsavex.android.application.AppSettings;
import com.lorsavex.android.concurrent.TaskRunner;
import com.lorsavex.android.dialog.ProgressDialog;
import com.lorsavex.android.log.Logger;
import com.lorsavex.android.util.FontSettings;
import com.lorsavex.android.util.LocaleHelper;
import com.lorsavex.android.util.ThemeHelper;
import com.tencent.stat.StatService;

public class BaseActivity extends AppCompatActivity {
    /**
     * Static, so it holds the simple class name of the most recently created activity of any
     * subclass.
     */
    protected static String className;
    private ProgressDialog loadingDialog;
    private boolean exitPending;

    public void setStatusBarColor(int color) {
        try {
            // Window.setStatusBarColor exists only from API 21, so older devices keep their
            // default status bar; the color is passed with alpha 255.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ThemeHelper.withAlpha(
                        255, color));
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public void showSnackbar(final String message, final CharSequence actionText) {
        // Passes an empty listener, so tapping the action only dismisses the bar.
        showSnackbar(message, actionText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void showSnackbar(final String message,
                             final CharSequence actionText,
                             final View.OnClickListener listener) {
        // All snackbar work runs in a Runnable posted through TaskRunner.postOnMain; a layout
        // without coordinator_layout drops the message.
        TaskRunner.postOnMain(new Runnable() {
            @Override
            public void run() {
                View v = findViewById(R.id.coordinator_layout);
                if (v == null) {
                    return;
                }
                Snackbar snackbar;
                if (TextUtils.isEmpty(actionText)) {
                    // Without action text the bar times out with LENGTH_LONG; with it,
                    // LENGTH_INDEFINITE keeps the bar until the action is tapped or the bar is
                    // dismissed.
                    snackbar = Snackbar.make(v, message, Snackbar.LENGTH_LONG);
                    // Lifting the max-line limit lets long messages wrap instead of being cut off;
                    // a failed lookup is only logged and the bar still shows.
                    try {
                        ((TextView) snackbar.getView().findViewById(
                                R.id.snackbar_text)).setMaxLines(Integer.MAX_VALUE);
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                } else {
                    snackbar = Snackbar.make(v, message, Snackbar.LENGTH_INDEFINITE).
                            setActionTextColor(Color.WHITE).
                            setAction(actionText, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onClick(v);
                                    }
                                }
                            });
                    try {
                        ((TextView) snackbar.getView().findViewById(
                                R.id.snackbar_text)).setMaxLines(Integer.MAX_VALUE);
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
                snackbar.show();
            }
        });
    }

    public void applyToolbarColor() {
        try {
            int color = ThemeHelper.resolveThemeColor(this);
            setStatusBarColor(color);
            ActionBar toolbar = getSupportActionBar();
            if (toolbar != null) {
                toolbar.setBackgroundDrawable(new ColorDrawable(color));
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public void setToolbarScrollable(boolean scrollable) {
        try {
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.bar_layout);
            if (appBarLayout == null) {
                return;
            }
            // The toolbar is taken to be the first child of bar_layout.
            View toolbar = appBarLayout.getChildAt(0);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            if (scrollable) {
                // SCROLL lets the toolbar move off screen as content scrolls; ENTER_ALWAYS brings
                // it back on any upward scroll.
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
                toolbar.setLayoutParams(params);
            } else {
                // This branch edits the params object in place without calling setLayoutParams and
                // relies on requestLayout below.
                params.setScrollFlags(0);
            }
            appBarLayout.requestLayout();
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /** Show progress dialog */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this, R.style.DialogFullScreen);
        }
        // Determinate mode, and show is called even if the dialog is already showing.
        loadingDialog.setIndeterminate(false);
        loadingDialog.show();
    }

    public void showCancelableLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this, R.style.DialogFullScreen);
        }
        // Indeterminate mode, and show is skipped while the dialog is visible.
        loadingDialog.setIndeterminate(true);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /** Hide progress dialog */
    public void hideLoading() {
        // Does nothing if no dialog was ever created or if it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public ProgressDialog getLoadingDialog() {
        return loadingDialog;
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. Example: a press at 0 ms shows the toast and a press at
        // 1500 ms calls super; a press at 2500 ms instead finds the flag reset and shows the toast
        // again.
        if (exitPending) {
            super.onBackPressed();
        } else {
            exitPending = true;
            Toast.makeText(this, getString(R.string.exit_confirm), Toast.LENGTH_SHORT).show();
            TaskRunner.postOnMainDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000L);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs ahead of
        // super.onCreate and any setContentView in subclasses.
        if (AppSettings.isFullScreen()) {
            try {
                supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } catch (Exception e) {
                Logger.log(e);
            }

        }
        super.onCreate(savedInstanceState);
        className = getClass().getSimpleName();
        try {
            LocaleHelper.applySavedLocale(this);
            // Affects views a subclass inflates after super.onCreate returns; a failure is only
            // logged.
            setTheme(FontSettings.getFontStyle());
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so toolbar color and scroll settings changed elsewhere take effect
        // when the activity returns.
        applyToolbarColor();
        setToolbarScrollable(AppSettings.isScrollableToolbar());
    }
}
