/*
 * Fills each row with one file's name, readable size and last-modified time, and shows a folder or
 * file icon. ItemAdapter inflates the rows, keeps the item list and handles clicks, then calls
 * bindItem once for each row it shows.
 */
package com.a.a.adapter;

import android.content.Context;
import android.support.annotation.RestrictTo;
import android.text.format.Formatter;

import com.file.picker.AppResources;
import com.a.a.model.FileEntry;

import java.text.SimpleDateFormat;
import java.util.Date;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class FileAdapter extends ItemAdapter<FileEntry> {

    /**
     * One formatter per adapter, reused for every row; it writes the year first, down to the
     * minute, in the default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    public FileAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void bindItem(ItemViewHolder holder, int position, FileEntry item) {
        holder.setText(AppResources.IdRes.tv_name, item.getName());
        // formatFileSize turns the byte count into a short string with a unit, localized through
        // the context.
        holder.setText(AppResources.IdRes.tv_size, Formatter.formatFileSize(context, item.length()));
        holder.setText(AppResources.IdRes.tv_last_modify, dateFormat.format(new Date(item.lastModified())));

        if (item.isDirectory()) {
            holder.setImageResource(AppResources.IdRes.iv_cover, AppResources.DrawableRes.ic_lite_folder);
        } else if (item.isFile()) {
            holder.setImageResource(AppResources.IdRes.iv_cover, AppResources.DrawableRes.ic_lite_file);
        }
    }
}
