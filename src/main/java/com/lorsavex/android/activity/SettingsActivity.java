package com.lorsavex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.base.BaseActivity;
import com.lorsavex.android.util.ThemeHelper;

/**
 * Settings entry screen: one row for each settings screen, plus the trash and the open-source
 * licences, which nothing else opens.
 */
public class SettingsActivity extends BaseActivity {

    private Toolbar toolbar;

    /**
     * Gives the row its tinted icon and opens the given screen when the row is tapped.
     */
    private void bindRow(int rowId, int iconId, final Class<?> target) {
        TextView row = findViewById(rowId);
        row.setCompoundDrawables(ThemeHelper.getIconDrawable(this, iconId), null, null, null);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, target));
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.screen_settings);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bindRow(R.id.tv_general, R.drawable.ic_settings, SettingsGeneralActivity.class);
        bindRow(R.id.tv_document, R.drawable.ic_document, SettingsDocumentActivity.class);
        bindRow(R.id.tv_clipboard, R.drawable.ic_clipboard, SettingsClipboardActivity.class);
        bindRow(R.id.tv_data, R.drawable.ic_data, SettingsDataActivity.class);
        bindRow(R.id.tv_trash, R.drawable.ic_trash, TrashActivity.class);
        bindRow(R.id.tv_license, R.drawable.ic_about, LicenseActivity.class);
    }
}
