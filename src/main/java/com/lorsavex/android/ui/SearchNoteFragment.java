/*
 * Turns the inherited list into a keyword search: setKeyword calls reload, which clears the list
 * and runs one unpaged content query. Paging on scroll, loading on pull-to-refresh and the folder
 * count are replaced with no-ops, so the list changes only when a non-empty keyword is set while
 * the fragment is added.
 */
package com.lorsavex.android.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsavex.android.R;
import com.lorsavex.android.storage.DatabaseManager;
import com.lorsavex.android.model.DocumentEntity;
import com.lorsavex.android.greendao.DocumentEntityDao;
import com.lorsavex.android.log.Logger;
import com.lorsavex.android.concurrent.TaskRunner;

import java.util.List;

/**
 * Lists documents whose content contains the keyword. There is no paging and no folder count.
 */
public class SearchNoteFragment extends NoteFragment {

    /**
     * Holds the same view that the parent stores in rootView; it is kept so later calls return it
     * without building again.
     */
    private View cachedView;
    private String keyword;
    /**
     * Has no effect on scroll, so reaching the bottom never loads more pages.
     */
    private RecyclerView.OnScrollListener emptyScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

        }
    };

    /**
     * Does nothing; the number of matches is shown by loadPage instead.
     */
    @Override
    public void loadCount() {

    }

    /**
     * The page argument is ignored and every match is fetched in one query, newest lastModify
     * first. Any % or _ in the keyword acts as a LIKE wildcard.
     */
    @Override
    public void loadPage(int page) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        // The keyword is captured here so the main-thread step can tell whether a newer keyword
        // has replaced it.
        final String searched = keyword;
        TaskRunner.executeInBackground(new Runnable() {
            @Override
            public void run() {
                final List<DocumentEntity> list = DatabaseManager.query(DocumentEntity.class)
                        .where(DocumentEntityDao.Properties.content.like("%" + searched + "%"))
                        .orderDesc(DocumentEntityDao.Properties.lastModify)
                        .list();
                Logger.log("NoteFragment", "loadMore, list size is " + list.size());
                TaskRunner.postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // A keyword set since, even with the same text, has cleared the list for
                        // its own search, so these results are dropped.
                        if (isAdded() && searched == keyword) {
                            if (!list.isEmpty()) {
                                adapter.addAll(list);
                            }
                            hideProgress();

                            String format = String.format(getResources().getString(R.string.count_tips), list.size());
                            showTip(format);

                            updateEmptyState();
                        }
                    }
                });
            }
        });
    }

    /**
     * An empty or null keyword is stored but starts no search, so the current results stay on
     * screen.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if (!TextUtils.isEmpty(this.keyword)) {
            reload();
        }
    }

    /**
     * Pull-to-refresh and the parent's onActivityCreated only stop the spinner here, so no search
     * starts until a keyword is set.
     */
    @Override
    public void refresh() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public RecyclerView.OnScrollListener getScrollListener() {
        return emptyScrollListener;
    }

    /**
     * Runs only while attached, clearing the old results before the new search.
     */
    public void reload() {
        if (isAdded()) {
            adapter.clear();
            page = 0;
            loadPage(page);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == cachedView) {
            cachedView = super.onCreateView(inflater, container, savedInstanceState);

            recyclerView.addOnScrollListener(emptyScrollListener);
        } else {
            ViewGroup parent = (ViewGroup) cachedView.getParent();
            if (parent != null) {
                parent.removeView(cachedView);
            }
        }
        // Runs on every view creation so a reused view shows the empty text or the list to match
        // the adapter.
        updateEmptyState();

        return cachedView;
    }
}
