/*
 * Builds the general settings screen with four switches (fingerprint lock, full screen, scrollable
 * toolbar, sidebar animation) and rows for theme colour, language and font. onCreate reads each
 * current value, draws each switch through setupSwitch, and then attaches a listener that stores
 * the new value and redraws the label. Some listeners also act at once, by recreating activities
 * or changing the toolbar. Theme and language choices go through an OptionDialog filled by an
 * adapter, and the font row opens SettingsFontActivity. The switch fields are kept so that a new
 * theme colour can retint all four together.
 */
package com.lorsavex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.adapter.ColorAdapter;
import com.lorsavex.android.adapter.LanguageAdapter;
import com.lorsavex.android.application.AppSettings;
import com.lorsavex.android.application.BaseApplication;
import com.lorsavex.android.base.BaseActivity;
import com.lorsavex.android.base.BaseAdapter;
import com.lorsavex.android.concurrent.TaskRunner;
import com.lorsavex.android.dialog.OptionDialog;
import com.lorsavex.android.util.ColorPalette;
import com.lorsavex.android.util.DeviceUtils;
import com.lorsavex.android.util.LineSeparators;
import com.lorsavex.android.util.LocaleHelper;
import com.lorsavex.android.util.PrefsHelper;
import com.lorsavex.android.util.ThemeHelper;

import java.util.Locale;

public class SettingsGeneralActivity extends BaseActivity {
    private Toolbar toolbar;
    private SwitchCompat switchFingerprint;
    private SwitchCompat switchFullScreen;
    private SwitchCompat switchScrollableToolbar;
    private SwitchCompat switchSidebar;
    private TextView tvTheme;

    /**
     * Sets the checked state and rebuilds the label as the given text, a line separator and a
     * styled "enabled" or "disabled" word. Because setText replaces the whole label first,
     * repeated calls never pile up status lines. Calling this from inside a listener is harmless,
     * since setChecked with the value already set does not fire the listener again. In onCreate it
     * runs before each listener is attached, so the first draw stores nothing.
     */
    private void setupSwitch(SwitchCompat switchCompat, String text, boolean checked) {
        SpannableString status = ThemeHelper.createStyledText(this, getString(checked ? R.string.enabled : R.string.disabled));

        switchCompat.setChecked(checked);
        switchCompat.setText(text);
        switchCompat.append(LineSeparators.lineSeparator);
        switchCompat.append(status);
    }

    /**
     * Back only finishes, so the toolbar's up arrow, which calls onBackPressed, and the system
     * Back both close this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_general);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.general_settings);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        switchFingerprint = (SwitchCompat) findViewById(R.id.switch_fingerprint);
        switchFingerprint.setCompoundDrawables(ThemeHelper.getIconDrawable(this, R.drawable.ic_unlock),
                null, null, null);
        // The switch is disabled when the device lacks fingerprint support, but it still shows the
        // stored value.
        switchFingerprint.setEnabled(DeviceUtils.isFingerprintAvailable(this));
        ThemeHelper.tintSwitches(this, switchFingerprint);
        setupSwitch(switchFingerprint, getString(R.string.fingerprint_verification),
                AppSettings.isFingerprint());
        switchFingerprint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsHelper.putBoolean("key_fingerprint", isChecked);
                setupSwitch((SwitchCompat) buttonView, getString(R.string.fingerprint_verification),
                        isChecked);
            }
        });

        switchFullScreen = (SwitchCompat) findViewById(R.id.switch_full_screen);
        switchFullScreen.setCompoundDrawables(ThemeHelper.getIconDrawable(this, R.drawable.ic_screen),
                null, null, null);
        ThemeHelper.tintSwitches(this, switchFullScreen);
        setupSwitch(switchFullScreen, getString(R.string.full_screen),
                AppSettings.isFullScreen());
        switchFullScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // The value is stored first. Recreation is then posted 150 ms later on the main
                // thread instead of running inside this callback, so the listener returns and the
                // label is redrawn before activities are rebuilt.
                AppSettings.setFullScreen(isChecked);
                setupSwitch(switchFullScreen, getString(R.string.full_screen), isChecked);

                TaskRunner.postOnMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DeviceUtils.recreateActivities();
                    }
                }, 150L);
            }
        });

        switchScrollableToolbar = (SwitchCompat) findViewById(R.id.switch_scrollable_toolbar);
        switchScrollableToolbar.setCompoundDrawables(ThemeHelper.getIconDrawable(this, R.drawable.ic_double_up_arrow),
                null, null, null);
        ThemeHelper.tintSwitches(this, switchScrollableToolbar);
        setupSwitch(switchScrollableToolbar, getString(R.string.scrollable_toolbar),
                AppSettings.isScrollableToolbar());
        switchScrollableToolbar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsHelper.putBoolean("key_scrollable_toolbar", isChecked);
                setupSwitch((SwitchCompat) buttonView, getString(R.string.scrollable_toolbar),
                        isChecked);
                // Applies the new scroll behaviour to this screen's toolbar at once, without
                // recreating anything.
                setToolbarScrollable(isChecked);
            }
        });

        switchSidebar = (SwitchCompat) findViewById(R.id.switch_sidebar);
        switchSidebar.setCompoundDrawables(ThemeHelper.getIconDrawable(this, R.drawable.ic_sidebar),
                null, null, null);
        ThemeHelper.tintSwitches(this, switchSidebar);
        setupSwitch(switchSidebar, getString(R.string.sidebar_animation),
                AppSettings.isAnimation());
        switchSidebar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsHelper.putBoolean("key_animation", isChecked);
                setupSwitch((SwitchCompat) buttonView, getString(R.string.sidebar_animation),
                        isChecked);
            }
        });

        tvTheme = (TextView) findViewById(R.id.tv_theme);
        // The theme row is disabled in night mode. The click handler checks the mode again, so the
        // picker cannot open while night mode is on.
        tvTheme.setEnabled(!AppSettings.isNightMode());
        tvTheme.setCompoundDrawables(ThemeHelper.getIconDrawable(this, R.drawable.ic_theme),
                null, null, null);
        tvTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppSettings.isNightMode()) {
                    return;
                }

                final OptionDialog optionDialog = new OptionDialog(SettingsGeneralActivity.this,
                        R.style.DialogTranslucent);
                optionDialog.setDialogTitle(getString(R.string.theme_color));
                optionDialog.setHideButtons(true);
                // Colours appear in a grid of five per row; for example, a palette of 12 colours
                // fills three rows of 5, 5 and 2.
                optionDialog.setLayoutManager(new GridLayoutManager(SettingsGeneralActivity.this, 5));
                ColorAdapter adapter = new ColorAdapter(SettingsGeneralActivity.this, R.layout.item_color);
                adapter.addAll(ColorPalette.getPaletteColors());
                adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<Integer>() {
                    @Override
                    public void onItemClick(View view, Integer item) {
                        // The dialog closes and the colour goes to ThemeHelper. The four switches
                        // and the toolbar are then retinted in place, so this screen picks up the
                        // colour without being recreated.
                        optionDialog.dismiss();
                        ThemeHelper.setThemeColor(item);
                        ThemeHelper.tintSwitches(SettingsGeneralActivity.this,
                                switchFingerprint, switchFullScreen, switchScrollableToolbar, switchSidebar);
                        applyToolbarColor();
                    }
                });

                optionDialog.setAdapter(adapter);
                optionDialog.show();
            }
        });

        // The language row keeps its layout text and gains a new line with the current locale's
        // language name in styled text. This append happens once, here; a language change rebuilds
        // the screen through recreateActivities.
        SpannableString status = ThemeHelper.createStyledText(this,
                LocaleHelper.getCurrentLocale(this).getDisplayLanguage());
        TextView tvLanguage = (TextView) findViewById(R.id.tv_language);
        tvLanguage.setCompoundDrawables(ThemeHelper.getIconDrawable(this, R.drawable.ic_language),
                null, null, null);
        tvLanguage.append(LineSeparators.lineSeparator);
        tvLanguage.append(status);
        tvLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final OptionDialog optionDialog = new OptionDialog(SettingsGeneralActivity.this,
                        R.style.DialogTranslucent);
                optionDialog.setDialogTitle(getString(R.string.language));
                optionDialog.setHideButtons(true);
                LanguageAdapter adapter = new LanguageAdapter(SettingsGeneralActivity.this, R.layout.item_language);
                adapter.addAll(LocaleHelper.getSupportedLocales());
                adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<Locale>() {
                    @Override
                    public void onItemClick(View view, Locale item) {
                        optionDialog.dismiss();

                        Locale currentLocale = LocaleHelper.getCurrentLocale(SettingsGeneralActivity.this);
                        // Activities are recreated only when the language code differs, compared
                        // without regard to case. Choosing the language already active, for
                        // example "en" while "en" is in use, just closes the dialog.
                        if (!currentLocale.getLanguage().equalsIgnoreCase(item.getLanguage())) {
                            BaseApplication.getInstance().setLocale(item);
                            DeviceUtils.recreateActivities();
                        }
                    }
                });
                optionDialog.setAdapter(adapter);
                optionDialog.show();
                optionDialog.showTranslateLink();
            }
        });

        TextView tvFont = (TextView) findViewById(R.id.tv_font);
        tvFont.setCompoundDrawables(ThemeHelper.getIconDrawable(this, R.drawable.ic_font),
                null, null, null);
        tvFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fonts are set on their own screen, and no result is read back here.
                Intent intent = new Intent(SettingsGeneralActivity.this, SettingsFontActivity.class);
                startActivity(intent);
            }
        });
    }
}
