package com.lorsavex.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.a.a.filebrowser.FileBrowserFragment;
import com.file.callback.FileProcessor;
import com.lorsavex.android.R;
import com.lorsavex.android.base.BaseActivity;

import java.io.File;

/**
 * File chooser over FileBrowserFragment. A tapped file is returned as RESULT_OK with its file Uri
 * as the intent's data.
 */
public class FileActivity extends BaseActivity {

    private Toolbar toolbar;

    private FileBrowserFragment browserFragment;

    /**
     * Back first goes up one folder, and leaves only where the browser cannot go higher.
     */
    @Override
    public void onBackPressed() {
        if (!browserFragment.navigateUp()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.screen_file_title);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        browserFragment = new FileBrowserFragment();
        browserFragment.addListener(new FileProcessor() {
            @Override
            public void onFileProcessed(File file) {
                // A file:// Uri, whose path SettingsDataActivity reads back as the file path.
                Intent data = new Intent();
                data.setData(Uri.fromFile(file));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.layout_fragment, browserFragment);
        ft.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved, as on the home screen: a recreated screen builds a new
        // browser with its listener rather than restoring one without it
    }
}
