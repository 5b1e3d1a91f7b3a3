/*
 * A fragment that lists one directory at a time and lets the user go into folders, go back up and
 * pick files. All listing goes through showDirectory. loadEntries sets currentDir, updates the
 * path label, tells the directory listeners and returns the sorted entries. showDirectory then
 * replaces the adapter's list and switches the empty label. Tapping a folder first saves the
 * scroll position under its parent's path, and navigateUp restores it. Tapping a file hands it to
 * the registered processors if it passes the extension filter. onDestroy clears the listeners and
 * extensions.
 */
package com.a.a.filebrowser;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.file.picker.AppResources;
import com.a.a.adapter.FileAdapter;
import com.a.a.adapter.ItemAdapter;
import com.a.a.model.FileEntry;
import com.file.callback.FileCallback;
import com.file.callback.FileProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileBrowserFragment extends Fragment {

    /**
     * The directory now shown; after onCreate only loadEntries changes it, and only when the
     * target is a directory.
     */
    private File currentDir;
    private String mimeFilter = "*/*";
    private View rootView;
    /**
     * Entries are matched with their leading dot, as in ".txt", because the tap handler takes the
     * name from its last dot; an empty list lets every file through.
     */
    private List<String> extensions = new ArrayList<>();
    private TextView emptyView, pathView;
    private FileAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private List<FileProcessor> listeners = new ArrayList<>();
    private List<FileCallback> directoryListeners = new ArrayList<>();
    /**
     * Maps a directory's absolute path to {adapter position of the first visible row, that row's
     * top offset}. A value is written when a child folder is entered and read once by navigateUp.
     */
    private Map<String, Integer[]> scrollPositions = new HashMap<>();

    @SuppressWarnings("deprecation")
    public File getDefaultDirectory() {

        // When storage is mounted, it uses the public Documents folder and creates it if needed; a
        // plain file at that path is deleted first so mkdirs can make the folder. Otherwise it
        // returns the app's own Documents folder, which needs an attached activity.
        if (Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {

            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);

            try {
                if (dir.exists()) {
                    if (!dir.isFile()) {
                        return dir;
                    } else if (dir.isFile()) {
                        dir.delete();
                    }
                }
                dir.mkdirs();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return dir;
        } else {
            Activity activity = getActivity();
            return activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, not at construction, since the unmounted case needs the attached activity.
        currentDir = getDefaultDirectory();

        String[] permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Request code 0; onRequestPermissionsResult only calls super, so the listing is shown
        // whatever the user answers.
        ActivityCompat.requestPermissions(getActivity(), permissions, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is built once and kept; a later onCreateView returns it with its adapter,
        // listing and scroll state intact.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(AppResources.LayoutRes.fragment_file, container, false);

        emptyView = (TextView) rootView.findViewById(AppResources.IdRes.tv_empty);
        pathView = (TextView) rootView.findViewById(AppResources.IdRes.tv_path);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(AppResources.IdRes.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden at once because the reload below runs synchronously.
                refreshLayout.setRefreshing(false);
                showDirectory(currentDir);
            }
        });

        adapter = new FileAdapter(getActivity(), AppResources.LayoutRes.item_file);
        adapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener<FileEntry>() {
            @Override
            public void onItemClick(View view, FileEntry item) {
                if (item.isDirectory()) {

                    // save current scroll position
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // Child 0 is the topmost row laid out. Its top, which is negative when it is
                    // partly scrolled off, and its position let scrollToPositionWithOffset restore
                    // the same view later. The key, item.getParent(), is the absolute path of the
                    // directory being left, the same key navigateUp looks up.
                    View topView = layoutManager.getChildAt(0);
                    int offset = topView.getTop();
                    int position = layoutManager.getPosition(topView);
                    scrollPositions.put(item.getParent(), new Integer[] {position, offset});

                    showDirectory(item);
                } else {
                    // An exception from one processor is printed, and the remaining processors
                    // still run.
                    if (extensions.isEmpty()) {
                        for (FileProcessor listener : listeners) {
                            try {
                                listener.onFileProcessed(item);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        String name = item.getName();
                        // With a filter set, names without a dot are never passed on. For
                        // "a.tar.gz" the extension is ".gz", and contains compares with equals, so
                        // ".PDF" does not match ".pdf".
                        if (name.contains(".")) {
                            int extPos = name.lastIndexOf(".");
                            String ext = name.substring(extPos);
                            if (extensions.contains(ext)) {
                                for (FileProcessor listener : listeners) {
                                    try {
                                        listener.onFileProcessed(item);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(AppResources.IdRes.recycler_view);
        recyclerView.setItemAnimator(createItemAnimator());
        recyclerView.addItemDecoration(new SpacingDecoration(0));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        showDirectory(currentDir);

        return rootView;
    }

    @Override
    public void onDestroy() {
        extensions.clear();
        listeners.clear();
        directoryListeners.clear();
        adapter.clear();

        super.onDestroy();
    }

    public void addListener(FileProcessor listener) {
        // The equals check stops a processor added twice from getting each file twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addExtension(String extension) {
        // Duplicates do no harm, since matching only uses contains.
        extensions.add(extension);
    }

    public boolean navigateUp() {
        // Returns false at the external storage root, and at a top directory whose getParentFile
        // is null, so the caller can handle back itself.
        if (Environment.getExternalStorageDirectory().getAbsolutePath().equals(currentDir.getAbsolutePath())) {
            return false;
        }

        File dir = currentDir.getParentFile();
        if (dir == null) return false;

        // The listing must be replaced before scrolling, because the saved position refers to the
        // parent's entries. remove drops the entry, so a later visit starts at the top unless a
        // position is saved again.
        showDirectory(dir);

        Integer[] array = scrollPositions.remove(dir.getAbsolutePath());
        if (array != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(array[0], array[1]);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void sortEntries(List<FileEntry> items) {
        Collections.sort(items, new Comparator<FileEntry>() {
            @Override
            public int compare(FileEntry o1, FileEntry o2) {
                return compareByName(o1, o2);
            }

            private int compareByName(FileEntry o1, FileEntry o2) {
                // Names are compared with String.compareTo, so capitals sort before small letters
                // ("Zeta" comes before "alpha"), and folders are mixed in with files.
                if (TextUtils.isEmpty(o1.getName()) || TextUtils.isEmpty(o2.getName())) {
                    return -1;
                } else {
                    if (o1.getName().compareTo(o2.getName()) > 0) {
                        return 1;
                    } else if (o1.getName().compareTo(o2.getName()) < 0) {
                        return -1;
                    } else if (o1.getName().compareTo(o2.getName()) == 0) {
                        return 0;
                    }
                }
                return 0;
            }
        });
    }

    public List<FileEntry> loadEntries(File dir) {
        List<FileEntry> items = new ArrayList<>();

        // If the argument is not a directory, the result is an empty list and currentDir, the path
        // label and the listeners are left as they were.
        if (dir.isDirectory()) {
            currentDir = dir;
            pathView.setText(currentDir.getAbsolutePath());

            try {
                // The try wraps the whole loop, so an exception from one listener skips the
                // listeners after it.
                for (FileCallback listener : directoryListeners) {
                    listener.onFileSelected(currentDir);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // listFiles returns null when the directory can't be read, which also gives an empty
            // list, but currentDir has already changed.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    items.add(new FileEntry(file.getAbsolutePath()));
                }
                sortEntries(items);
            }

        }
        return items;
    }

    public DefaultItemAnimator createItemAnimator() {
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Durations are in milliseconds.
        animator.setAddDuration(500);
        animator.setRemoveDuration(500);
        return animator;
    }

    public void showDirectory(File dir) {
        List<FileEntry> entries = loadEntries(dir);

        // Emptiness is checked after both the clear and the addAll, so the label matches the new
        // list. INVISIBLE keeps the list's layout space, while GONE also frees the label's space.
        adapter.clear();
        adapter.addAll(entries);
        if (adapter.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

}
