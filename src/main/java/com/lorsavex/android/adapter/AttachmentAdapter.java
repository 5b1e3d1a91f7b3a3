/*
 * Binds stored file entries to list rows. Each row shows the file's path, its current on-disk size
 * and a date formatted from the entity id. It also wires the import, delete and send buttons to
 * one shared action listener. The listener gets the tapped View together with the row's entity, so
 * it must tell the three actions apart by the view's id.
 */
package com.lorsavex.android.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;

import com.lorsavex.android.R;
import com.lorsavex.android.base.BaseAdapter;
import com.lorsavex.android.base.ItemViewHolder;
import com.lorsavex.android.model.FileEntity;
import com.lorsavex.android.time.DateFormatter;

import java.io.File;

public class AttachmentAdapter extends BaseAdapter<FileEntity> {

    /**
     * Optional; while it is null, taps on the row buttons do nothing.
     */
    private OnItemActionListener<FileEntity> clickListener;

    public AttachmentAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    public void setClickListener(OnItemActionListener<FileEntity> l) {
        clickListener = l;
    }

    @Override
    public void bind(ItemViewHolder holder, final int position, final FileEntity fileEntity) {
        holder.setText(R.id.tv_path, fileEntity.getPath());
        // The size is read from disk on every bind, and File.length() returns 0 when the path does
        // not exist, so a missing file shows as zero bytes.
        holder.setText(R.id.tv_size, Formatter.formatFileSize(context, new File(fileEntity.getPath()).length()));
        holder.setText(R.id.tv_time, DateFormatter.formatDate(fileEntity.getEntityId()));
        holder.setOnClickListener(R.id.button_import, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemAction(view, fileEntity);
                }
            }
        });
        holder.setOnClickListener(R.id.button_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemAction(view, fileEntity);
                }
            }
        });
        holder.setOnClickListener(R.id.button_send, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemAction(view, fileEntity);
                }
            }
        });
    }
}
