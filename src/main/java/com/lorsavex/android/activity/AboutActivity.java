/*
 * Builds the About screen: onCreate inflates the layout, sets up the collapsing toolbar, fills in
 * version, device id and OS rows, and attaches click handlers that copy to the clipboard, share,
 * send email or open a web page. Back navigation from both the toolbar arrow and the system key
 * ends in finish().
 */
package com.lorsavex.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.base.BaseActivity;
import com.lorsavex.android.clipboard.ClipboardUtils;
import com.lorsavex.android.util.DeviceUtils;
import com.lorsavex.android.util.ShareUtils;
import com.lorsavex.android.util.ThemeHelper;

public class AboutActivity extends BaseActivity {

    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingLayout;

    /**
     * Finishes the activity directly rather than calling the superclass, so the toolbar arrow and
     * the system back key close the screen the same way.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.about);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // getSupportActionBar() only returns the toolbar after setSupportActionBar above, so these
        // calls must stay after it.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collapsingLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_layout);
        collapsingLayout.setCollapsedTitleTypeface(Typeface.DEFAULT_BOLD);
        // Relies on the layout order: the first child of the collapsing layout is the view that
        // gets the theme colour background.
        collapsingLayout.getChildAt(0).setBackgroundColor(ThemeHelper.resolveThemeColor(this));

        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        // append keeps the label text from the layout and adds the version after it, then a fixed
        // suffix.
        tvVersion.append(DeviceUtils.getVersionName());
        tvVersion.append(" (Canton, 2018.10)");

        TextView tvIdentification = (TextView) findViewById(R.id.tv_identification);
        tvIdentification.append(DeviceUtils.getDeviceId());
        tvIdentification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies a fresh getDeviceId() value instead of the TextView text, so the
                // clipboard gets the bare id without the label prefix.
                ClipboardUtils.copyText(AboutActivity.this, DeviceUtils.getDeviceId());
                // Anchored to the coordinator layout so the snackbar appears at the bottom of the
                // screen.
                Snackbar.make(findViewById(R.id.coordinator_layout), R.string.copied, Snackbar.LENGTH_SHORT)
                        .setActionTextColor(Color.WHITE)
                        .show();
            }
        });
        TextView tvAndroid = (TextView) findViewById(R.id.tv_android);
        tvAndroid.append(DeviceUtils.getOsVersion());
        // Adds the API level in brackets after the OS version, e.g. SDK_INT 28 shows as " (28)".
        tvAndroid.append(" (" + Integer.toString(Build.VERSION.SDK_INT) + ")");

        View layoutShare = findViewById(R.id.layout_share);
        layoutShare.setVisibility(View.GONE);
        layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.shareApp(AboutActivity.this);
            }
        });
        TextView tvTranslate = (TextView) findViewById(R.id.tv_translate);
        tvTranslate.setLinkTextColor(ThemeHelper.getDefaultThemeColor(this));
        // The translate string is parsed as HTML so any links in it render with the link colour
        // set just above.
        tvTranslate.setText(Html.fromHtml(getString(R.string.translate)));
        findViewById(R.id.layout_translate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email subject is "Translate " followed by the app name.
                ShareUtils.sendTranslationEmail(AboutActivity.this, "Translate " + getString(R.string.app_name));
            }
        });
        TextView tvContact = (TextView) findViewById(R.id.tv_contact);
        tvContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.sendContactEmail(AboutActivity.this);
            }
        });
        TextView tvConvention = (TextView) findViewById(R.id.tv_convention);
        tvConvention.setVisibility(View.GONE);
        tvConvention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, WebActivity.class);
                // The page address is passed to WebActivity under the "key_url" extra key.
                intent.putExtra("key_url", "https://green-android.org/");
                startActivity(intent);
            }
        });

        // Applies the theme link colour to the about text.
        ThemeHelper.applyLinkColor((TextView) findViewById(R.id.tv_about));
    }
}
