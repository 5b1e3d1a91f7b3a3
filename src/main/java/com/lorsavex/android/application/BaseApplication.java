/*
 * Application subclass that sets up process-wide state once in onCreate and keeps a list of live
 * activities. onCreate publishes the static instance, then initialises preferences before anything
 * reads them, applies the saved locale, opens the database before DefaultData.populate writes to
 * it, starts the clipboard monitor only when it reports enabled, sets the default night mode from
 * AppSettings and registers the lifecycle callbacks last. The callbacks add each activity when it
 * is created and remove it when it is destroyed, so the list holds activities between those two
 * events.
 */
package com.lorsavex.android.application;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;

import com.lorsavex.android.clipboard.ClipboardMonitor;
import com.lorsavex.android.storage.DatabaseManager;
import com.lorsavex.android.util.LocaleHelper;
import com.lorsavex.android.util.PrefsHelper;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaseApplication extends Application {

    private static BaseApplication instance;
    private List<Activity> activities= new ArrayList<>();
    /**
     * Null until onCreate has run, because the instance is assigned only there.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Returns the tracked list itself, not a copy.
     */
    public List<Activity> getActivities() {
        return activities;
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }
    };
    /**
     * Saves and applies the locale, then reruns populate so the system folder names are read again
     * from string resources.
     */
    public void setLocale(final Locale locale) {
        LocaleHelper.saveLocale(locale);
        LocaleHelper.applyLocale(this, locale);
        DefaultData.populate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.applySavedLocale(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PrefsHelper.init(this);
        LocaleHelper.applySavedLocale(this);
        DatabaseManager.getInstance().open(this);
        DefaultData.populate(this);
        ClipboardMonitor clipboardMonitor = ClipboardMonitor.getInstance();
        if (clipboardMonitor.isEnabled()) {
            clipboardMonitor.start();
        }
        AppCompatDelegate.setDefaultNightMode(AppSettings.isNightMode() ?
                AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        StatConfig.setDebugEnable(false);
        StatService.onResume(this);
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }
}
