/*
 * Shows one link entry per row, with its title, URL and summary, and recolors the URL text through
 * ThemeHelper.applyLinkColor.
 */
package com.lorsavex.android.adapter;

import android.content.Context;

import com.lorsavex.android.R;
import com.lorsavex.android.base.BaseAdapter;
import com.lorsavex.android.base.ItemViewHolder;
import com.lorsavex.android.model.LinkMetadata;
import com.lorsavex.android.util.ThemeHelper;

public class LicenseAdapter extends BaseAdapter<LinkMetadata> {

    public LicenseAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    @Override
    public void bind(ItemViewHolder holder, int position, LinkMetadata link) {
        holder.setText(R.id.tv_name, link.getTitle());
        holder.setText(R.id.tv_url, link.getUrl());
        holder.setText(R.id.tv_license, link.getSummary());
        // Applied on every bind, so recycled rows get the same link coloring.
        ThemeHelper.applyLinkColor(holder.getView(R.id.tv_url));
    }
}
