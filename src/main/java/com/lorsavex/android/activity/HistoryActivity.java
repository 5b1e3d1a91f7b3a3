/*
 * Shows the saved history of one document in a HistoryFragment and lets the user either clear that
 * history or restore one entry. The document id comes from the "key_id" extra in onCreate and is
 * shared by the fragment and clearHistory. Restoring returns the chosen text to the caller as a
 * RESULT_OK result under "key_text" and closes the page. Clearing deletes every HistoryEntity row
 * with that id on a background thread, then refreshes the list on the main thread. The clear
 * button follows the count the fragment reports: it is hidden at zero and shown otherwise.
 */
package com.lorsavex.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.application.ListSettings;
import com.lorsavex.android.base.BaseActivity;
import com.lorsavex.android.concurrent.TaskRunner;
import com.lorsavex.android.dialog.ConfirmDialog;
import com.lorsavex.android.greendao.HistoryEntityDao;
import com.lorsavex.android.listener.DialogCallback;
import com.lorsavex.android.listener.LongCallback;
import com.lorsavex.android.listener.StringListener;
import com.lorsavex.android.model.FolderEntity;
import com.lorsavex.android.model.HistoryEntity;
import com.lorsavex.android.storage.DatabaseManager;
import com.lorsavex.android.ui.HistoryFragment;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

// 历史记录页面
public class HistoryActivity extends BaseActivity {

    // 历史记录fragment
    private HistoryFragment historyFragment;

    /**
     * Starts in whatever state the layout gives it, then is set to GONE or VISIBLE each time the
     * fragment reports its item count.
     */
    private TextView clearButton;

    // 文档id
    private Long documentId = Long.MAX_VALUE;

    /**
     * Nothing is deleted until the user confirms. Both buttons dismiss the dialog first, so it
     * never stays on screen behind the loading indicator.
     */
    private void showClearDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, R.style.DialogTranslucent);
        confirmDialog.setTitle(R.string.app_name);
        confirmDialog.setMessage(R.string.confirm_clear_history);
        confirmDialog.setListener(new DialogCallback() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                clearHistory();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * The text is final because the anonymous callback captures it. Cancelling only closes the
     * dialog, so the page stays open and no result is set.
     */
    private void showRecoveryDialog(final String text) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, R.style.DialogTranslucent);
        confirmDialog.setTitle(R.string.app_name);
        confirmDialog.setMessage(R.string.confirm_recovery);
        confirmDialog.setListener(new DialogCallback() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                // The launching intent is reused as the result, so the original "key_id" extra
                // travels back to the caller together with the restored text.
                Intent intent = getIntent();
                intent.putExtra("key_text", text);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * Reads the documentId field when the task runs, so it relies on onCreate having stored the
     * extra first. The query and deletes run off the main thread, and the loading indicator covers
     * the whole operation.
     */
    private void clearHistory() {
        showCancelableLoading();
        TaskRunner.executeInBackground(new Runnable() {
            @Override
            public void run() {
                QueryBuilder<HistoryEntity> query = DatabaseManager.query(HistoryEntity.class);
                query.where(HistoryEntityDao.Properties.documentId.eq(documentId));
                List<HistoryEntity> historyEntities = query.list();
                // Each matching row is deleted with its own call. With no matches the loop does
                // nothing, but the fragment is still refreshed and the loading indicator hidden.
                for (HistoryEntity historyEntity : historyEntities) {
                    DatabaseManager.deleteEntities(historyEntity);
                }
                // The fragment and loading views are touched only after posting back to the main
                // thread, because views must not be changed from the background thread.
                TaskRunner.postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        historyFragment.refresh();
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * Back closes the page without calling setResult, so the caller receives the default cancelled
     * result and no text.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before the content view is installed, which is why
        // this comes before super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.document_history);
        setSupportActionBar(toolbar);

        // The toolbar arrow goes through onBackPressed, so it leaves the page exactly the way the
        // back key does.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        clearButton = (TextView) findViewById(R.id.tv_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });

        // The fragment gets a folder with id Long.MAX_VALUE - 1 and multi-select on. The note
        // whose history it actually reads is set separately by setDocumentId below.
        FolderEntity folderEntity = new FolderEntity();
        folderEntity.setEntityId(Long.MAX_VALUE - 1);
        ListSettings settings = new ListSettings(folderEntity);
        settings.setMultiSelect(true);
        historyFragment = new HistoryFragment();
        historyFragment.setSettings(settings);
        // The fragment reports how many entries it shows. Any positive count shows the clear
        // button; zero hides it, because there is nothing to clear.
        historyFragment.setCountListener(new LongCallback() {
            @Override
            public void onCount(long value) {
                clearButton.setVisibility(value > 0 ? View.VISIBLE : View.GONE);
            }
        });

        // The fragment hands over the text of the entry the user picked, and a confirmation dialog
        // appears before anything is returned.
        historyFragment.setRestoreListener(new StringListener() {
            @Override
            public void onValue(String value) {
                showRecoveryDialog(value);
            }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // commit() only schedules the transaction, so setDocumentId below still runs before the
        // fragment starts its lifecycle.
        transaction.add(R.id.layout_fragment, historyFragment);
        transaction.commit();

        // Without a "key_id" extra, both the fragment and clearHistory use Long.MAX_VALUE as the
        // note id.
        documentId = getIntent().getLongExtra("key_id", Long.MAX_VALUE);
        historyFragment.setDocumentId(documentId);
    }

}
