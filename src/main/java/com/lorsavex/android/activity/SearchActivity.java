package com.lorsavex.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.application.ListSettings;
import com.lorsavex.android.base.BaseActivity;
import com.lorsavex.android.model.FolderEntity;
import com.lorsavex.android.ui.SearchNoteFragment;

/**
 * Searches the notes: a keyword field above a SearchNoteFragment, which lists the matching notes
 * and their count.
 */
public class SearchActivity extends BaseActivity {

    private Toolbar toolbar;

    private EditText etKeyword;

    private SearchNoteFragment searchFragment;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.search);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The results belong to no folder. Id 0 is one of the ids the move dialog never offers,
        // and multi-select hides the add button, since a new note would have no folder.
        ListSettings listSettings = new ListSettings(new FolderEntity(0L));
        listSettings.setMultiSelect(true);

        searchFragment = new SearchNoteFragment();
        searchFragment.setSettings(listSettings);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.layout_fragment, searchFragment);
        ft.commit();

        // The keyword is passed on by the keyboard's search action, which comes with no event, or
        // by Enter on its key-down only (its key-up may come as the search action too), so each
        // press runs one search: two runs at once would both add their results to the list.
        etKeyword = findViewById(R.id.et_keyword);
        etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (null == event ? EditorInfo.IME_ACTION_SEARCH == actionId
                        : KeyEvent.ACTION_DOWN == event.getAction()) {
                    searchFragment.setKeyword(etKeyword.getText().toString().trim());
                }
                return true;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved, as on the home screen: a recreated screen builds a new
        // fragment with its settings rather than restoring one without them
    }
}
