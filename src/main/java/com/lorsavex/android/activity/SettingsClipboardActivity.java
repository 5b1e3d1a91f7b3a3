package com.lorsavex.android.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.view.View;
import android.widget.CompoundButton;

import com.lorsavex.android.R;
import com.lorsavex.android.base.BaseActivity;
import com.lorsavex.android.clipboard.ClipboardMonitor;
import com.lorsavex.android.util.LineSeparators;
import com.lorsavex.android.util.ThemeHelper;

/**
 * Clipboard settings: the monitoring itself and the notification posted for each saved text, with
 * its sound and vibration. The monitor's ongoing notification opens this screen.
 */
public class SettingsClipboardActivity extends BaseActivity {

    private Toolbar toolbar;

    private SwitchCompat switchClipboard;

    private SwitchCompat switchNotification;

    private SwitchCompat switchSound;

    private SwitchCompat switchVibrate;

    /**
     * Shows the label, then a styled enabled or disabled status on a second line. Setting the value
     * the switch already holds does not fire its listener, so listeners may call this.
     */
    private void bindSwitch(SwitchCompat widget, String text, boolean checked) {
        SpannableString status = ThemeHelper.createStyledText(this,
                getString(checked ? R.string.enabled : R.string.disabled));
        widget.setChecked(checked);
        widget.setText(text);
        widget.append(LineSeparators.lineSeparator);
        widget.append(status);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_clipboard);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.screen_clipboard_settings);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ClipboardMonitor monitor = ClipboardMonitor.getInstance();

        switchClipboard = findViewById(R.id.switch_clipboard);
        switchClipboard.setCompoundDrawables(ThemeHelper.getIconDrawable(this, R.drawable.ic_clipboard),
                null, null, null);
        ThemeHelper.tintSwitches(this, switchClipboard);
        // Each initial state is applied before its listener is attached, so filling in the screen
        // writes no setting.
        bindSwitch(switchClipboard, getString(R.string.screen_clipboard_monitor), monitor.isEnabled());
        switchClipboard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the setting and starts or stops the monitor, as the clipboard folder's
                // switch in the drawer does.
                monitor.setEnabledPersisted(isChecked);
                if (isChecked) {
                    monitor.start();
                } else {
                    monitor.stop();
                }
                bindSwitch(switchClipboard, getString(R.string.screen_clipboard_monitor), isChecked);
            }
        });

        switchNotification = findViewById(R.id.switch_notification);
        switchNotification.setCompoundDrawables(ThemeHelper.getIconDrawable(this, R.drawable.ic_notification),
                null, null, null);
        ThemeHelper.tintSwitches(this, switchNotification);
        bindSwitch(switchNotification, getString(R.string.screen_clipboard_notification),
                monitor.isNotificationEnabled());
        switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                monitor.setNotificationEnabled(isChecked);
                bindSwitch(switchNotification, getString(R.string.screen_clipboard_notification), isChecked);
            }
        });

        switchSound = findViewById(R.id.switch_sound);
        switchSound.setCompoundDrawables(ThemeHelper.getIconDrawable(this, R.drawable.ic_sound),
                null, null, null);
        ThemeHelper.tintSwitches(this, switchSound);
        bindSwitch(switchSound, getString(R.string.screen_clipboard_sound), monitor.isSoundEnabled());
        switchSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                monitor.setSoundEnabled(isChecked);
                bindSwitch(switchSound, getString(R.string.screen_clipboard_sound), isChecked);
            }
        });

        switchVibrate = findViewById(R.id.switch_vibrate);
        switchVibrate.setCompoundDrawables(ThemeHelper.getIconDrawable(this, R.drawable.ic_vibrate),
                null, null, null);
        ThemeHelper.tintSwitches(this, switchVibrate);
        bindSwitch(switchVibrate, getString(R.string.screen_clipboard_vibrate), monitor.isVibrateEnabled());
        switchVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                monitor.setVibrateEnabled(isChecked);
                bindSwitch(switchVibrate, getString(R.string.screen_clipboard_vibrate), isChecked);
            }
        });
    }
}
