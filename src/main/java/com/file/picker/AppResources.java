package com.file.picker;

import com.lorsavex.android.R;

/**
 * The file browser's names for the app resources it uses: layouts, view ids and drawables.
 */
public class AppResources {

    public static class LayoutRes {
        public static final int fragment_file = R.layout.fragment_file;
        public static final int item_file = R.layout.item_file;
    }

    public static class IdRes {
        public static final int tv_name = R.id.tv_name;
        public static final int tv_size = R.id.tv_size;
        public static final int tv_last_modify = R.id.tv_last_modify;
        public static final int iv_cover = R.id.iv_cover;
        public static final int tv_empty = R.id.tv_empty;
        public static final int tv_path = R.id.tv_path;
        public static final int swipe_refresh_layout = R.id.swipe_refresh_layout;
        public static final int recycler_view = R.id.recycler_view;
    }

    public static class DrawableRes {
        public static final int ic_lite_folder = R.drawable.ic_lite_folder;
        public static final int ic_lite_file = R.drawable.ic_lite_file;
    }
}
