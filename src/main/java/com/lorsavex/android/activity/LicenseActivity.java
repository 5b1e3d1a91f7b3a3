/*
 * Shows the open-source libraries the app uses, each with its project link and license name, in a
 * list. Tapping an entry opens WebActivity with that entry's title and URL as extras.
 */
package com.lorsavex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lorsavex.android.R;
import com.lorsavex.android.adapter.LicenseAdapter;
import com.lorsavex.android.base.BaseActivity;
import com.lorsavex.android.base.BaseAdapter;
import com.lorsavex.android.model.LinkMetadata;
import com.lorsavex.android.view.CustomLinearLayoutManager;
import com.lorsavex.android.view.SpacingDecoration;

import java.util.ArrayList;
import java.util.List;

// 开源许可
public class LicenseActivity extends BaseActivity {

    private Toolbar toolbar;

    private LicenseAdapter licenseAdapter;

    private RecyclerView recyclerView;

    /**
     * Builds a new list on every call, with four entries in a fixed order. The variable is pointed
     * at a new LinkMetadata before each entry is filled, so each list element is a separate
     * object.
     */
    public List<LinkMetadata> getLicenses() {
        List<LinkMetadata> componentList = new ArrayList<>();

        LinkMetadata componentMetadata = new LinkMetadata();
        componentMetadata.setTitle("greenDAO");
        componentMetadata.setUrl("https://github.com/greenrobot/greenDAO");
        componentMetadata.setSummary("Apache License 2.0");

        componentList.add(componentMetadata);

        componentMetadata = new LinkMetadata();
        componentMetadata.setTitle("EasyPermissions");
        componentMetadata.setUrl("https://github.com/googlesamples/easypermissions");
        componentMetadata.setSummary("Apache License 2.0");

        componentList.add(componentMetadata);

        componentMetadata = new LinkMetadata();
        componentMetadata.setTitle("Gson");
        componentMetadata.setUrl("https://github.com/google/gson");
        componentMetadata.setSummary("Apache License 2.0");

        componentList.add(componentMetadata);

        componentMetadata = new LinkMetadata();
        componentMetadata.setTitle("libphonenumber");
        componentMetadata.setUrl("https://github.com/googlei18n/libphonenumber");
        componentMetadata.setSummary("Apache License 2.0");

        componentList.add(componentMetadata);
        return componentList;
    }

    @Override
    public void onBackPressed() {
        // Back simply closes the page and sets no result.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_license);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.open_source_license);
        setSupportActionBar(toolbar);

        // The toolbar arrow goes through onBackPressed, so it closes the page the same way the
        // back key does.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each row uses the item_license layout, and a tap opens the chosen entry's page.
        licenseAdapter = new LicenseAdapter(this, R.layout.item_license);
        licenseAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<LinkMetadata>() {
            @Override
            public void onItemClick(View view, LinkMetadata linkMetadata) {
                Intent intent = new Intent(LicenseActivity.this, WebActivity.class);
                // WebActivity receives the page title under "key_title" and the address under
                // "key_url".
                intent.putExtra("key_title", linkMetadata.getTitle());
                intent.putExtra("key_url", linkMetadata.getUrl());
                startActivity(intent);
            }
        });
        // The entries are loaded into the adapter before the RecyclerView is attached to it.
        licenseAdapter.addAll(getLicenses());

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(this));
        // The spacing comes from the dp_0 dimension resource, and the cast drops any fraction of
        // the pixel size.
        recyclerView.addItemDecoration(new SpacingDecoration((int) getResources().getDimension(R.dimen.dp_0)));
        recyclerView.setAdapter(licenseAdapter);
    }

}
