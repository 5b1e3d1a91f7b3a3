/*
 * Shows the name of the current font style and lets the user pick another from a dialog of styles.
 * A different choice is saved and all activities are recreated so the new style takes effect,
 * while picking the current style only closes the dialog. The permission callbacks forward results
 * to EasyPermissions but do nothing with them.
 */
package com.lorsavex.android.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.adapter.TextSizeAdapter;
import com.lorsavex.android.base.BaseActivity;
import com.lorsavex.android.base.BaseAdapter;
import com.lorsavex.android.dialog.OptionDialog;
import com.lorsavex.android.util.ColorPalette;
import com.lorsavex.android.util.DeviceUtils;
import com.lorsavex.android.util.FontSettings;
import com.lorsavex.android.util.LineSeparators;
import com.lorsavex.android.util.ThemeHelper;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Set the note font
 */
public class SettingsFontActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private Toolbar toolbar;

    public SettingsFontActivity() {
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_font);
        toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle(R.string.font);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Looks up the display name of the stored style and styles it, so the row shows the
        // current choice beneath its label.
        SpannableString currentSize = ThemeHelper.createStyledText(this, FontSettings.getFontStyleName(this,
                FontSettings.getFontStyle()));
        TextView tvFontSize = findViewById(R.id.tv_font_size);
        tvFontSize.setCompoundDrawables(ThemeHelper.getIconDrawable(this, R.drawable.ic_size),
                null, null, null);
        // The separator and name are appended after the text the layout already gives
        // tv_font_size.
        tvFontSize.append(LineSeparators.lineSeparator);
        tvFontSize.append(currentSize);
        tvFontSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog and adapter are built on each tap, filled with the styles from
                // ColorPalette.getFontStyles.
                final OptionDialog optionDialog = new OptionDialog(SettingsFontActivity.this,
                        R.style.DialogTranslucent);
                optionDialog.setDialogTitle(getString(R.string.font_size));
                optionDialog.setHideButtons(true);
                TextSizeAdapter adapter = new TextSizeAdapter(SettingsFontActivity.this, R.layout.item_font_size);
                adapter.addAll(ColorPalette.getFontStyles());
                adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<Integer>() {
                    @Override
                    public void onItemClick(View view, Integer selectedStyle) {
                        optionDialog.dismiss();
                        // The style is saved before recreateActivities runs, so the recreated
                        // screens read the new value.
                        if (FontSettings.getFontStyle() != selectedStyle) {
                            FontSettings.setFontStyle(selectedStyle);
                            DeviceUtils.recreateActivities();
                        }
                    }
                });
                optionDialog.setAdapter(adapter);
                optionDialog.show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions; both callbacks below are empty, so nothing follows
        // a grant or a denial.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

    }

}
