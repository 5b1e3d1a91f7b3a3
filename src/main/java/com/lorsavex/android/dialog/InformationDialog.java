/*
 * A bottom sheet that shows, for the folder passed to setFolder, how many documents it holds and
 * when it was created. Both values come from database queries made once in onCreate, so the folder
 * must be set before the first show. The creation time is the entity id of the first folder
 * matching the given folder's id, read as a millisecond timestamp. The date row is filled only
 * when such a folder exists.
 */
package com.lorsavex.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.base.BaseBottomSheetDialog;
import com.lorsavex.android.greendao.DocumentEntityDao;
import com.lorsavex.android.greendao.FolderEntityDao;
import com.lorsavex.android.model.DocumentEntity;
import com.lorsavex.android.model.FolderEntity;
import com.lorsavex.android.storage.DatabaseManager;
import com.lorsavex.android.time.DateFormatter;
import com.lorsavex.android.util.DeviceUtils;

import java.util.List;

public class InformationDialog extends BaseBottomSheetDialog {

    private TextView countText;

    private TextView createdText;

    private FolderEntity folder;

    public InformationDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setFolder(FolderEntity folder) {
        this.folder = folder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_information);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        TextView titleText = (TextView) findViewById(R.id.tv_title);
        // The title falls back to the generic information string when no folder is set.
        if (folder == null) {
            titleText.setText(R.string.information);
        } else {
            titleText.setText(folder.getName());
        }

        findViewById(R.id.toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Counts documents whose folderId equals this folder's entity id and shows the number as
        // plain digits.
        long documentQuantity = DatabaseManager.query(DocumentEntity.class)
                .where(DocumentEntityDao.Properties.folderId.eq(folder.getEntityId()))
                .buildCount().count();
        countText = (TextView) findViewById(R.id.tv_count);
        countText.setText(Long.toString(documentQuantity));
        List<FolderEntity> folders = DatabaseManager.query(FolderEntity.class)
                .where(FolderEntityDao.Properties.id.eq(folder.getEntityId())).list();
        if (!folders.isEmpty()) {
            long createDate = folders.get(0).getEntityId();
            createdText = (TextView) findViewById(R.id.tv_create);
            // An id later than the current clock is not treated as a time, so the app's first
            // install time is shown in its place.
            createdText.setText(DateFormatter.formatDate(createDate > System.currentTimeMillis() ?
                    DeviceUtils.getFirstInstallTime(context) : createDate));
        }
    }
}
