/*
 * Main screen: a ViewPager of folder list tabs, whose titles sit in a TabLayout inside the
 * toolbar, plus a side drawer holding a FolderFragment. At startup each pinned folder in the
 * database becomes a tab. Later, the drawer's folder events and clicks add, rename, refresh,
 * remove or select tabs through TabPagerAdapter, which maps folder ids to positions. The ids
 * Long.MAX_VALUE - 1 to - 4 pick a special fragment type with multi-select turned on. The night
 * mode switch changes the theme and recreates the activity, and recreate detaches every fragment
 * first. If the fingerprint setting is on, a fingerprint check runs at start, and a failed check
 * or a denied permission closes the screen.
 */
package com.lorsavex.android.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.lorsavex.android.R;
import com.lorsavex.android.application.AppSettings;
import com.lorsavex.android.application.ListSettings;
import com.lorsavex.android.base.BaseActivity;
import com.lorsavex.android.base.BaseAdapter;
import com.lorsavex.android.base.TabPagerAdapter;
import com.lorsavex.android.concurrent.TaskRunner;
import com.lorsavex.android.dialog.FingerprintDialog;
import com.lorsavex.android.dialog.FolderDialog;
import com.lorsavex.android.greendao.FolderEntityDao;
import com.lorsavex.android.listener.DialogCallback;
import com.lorsavex.android.listener.ItemEventAdapter;
import com.lorsavex.android.log.Logger;
import com.lorsavex.android.model.FolderEntity;
import com.lorsavex.android.storage.DatabaseManager;
import com.lorsavex.android.ui.CachedViewFragment;
import com.lorsavex.android.ui.ConversationFragment;
import com.lorsavex.android.ui.FolderFragment;
import com.lorsavex.android.ui.NoteFragment;
import com.lorsavex.android.util.DeviceUtils;
import com.lorsavex.android.util.ThemeHelper;
import com.lorsavex.android.view.PageTransformer;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

// 主页面
public class HomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        EasyPermissions.PermissionCallbacks {

    private Toolbar toolbar;

    private DrawerLayout drawerLayout;

    private ViewPager viewPager;

    private TabLayout tabLayout;

    /**
     * Holds each tab's fragment together with its FolderEntity. indexOfId turns a folder id into a
     * tab position, and getTabItem and getFragment read a tab back by position.
     */
    private TabPagerAdapter pagerAdapter;

    /**
     * Created when the field is initialised, so it already exists when setupViews adds it and
     * registers its callbacks, and when recreate detaches it.
     */
    private FolderFragment folderFragment = new FolderFragment();

    // 初始设置
    private void setupViews() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The folder list lives in the drawer's fl_folder container, not in the pager.
        transaction.add(R.id.fl_folder, folderFragment);
        transaction.commit();

        findViewById(R.id.button_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        SwitchCompat switchCompat = (SwitchCompat) findViewById(R.id.switch_night);
        switchCompat.setChecked(AppSettings.isNightMode());
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning night mode on first stores the current saved theme colour as the
                // previous colour, then forces the gray theme colour. Turning it off restores that
                // stored colour. The order matters: the saved colour has to be read before
                // setThemeColor replaces it.
                AppSettings.setNightMode(isChecked);
                int nightMode = AppCompatDelegate.MODE_NIGHT_NO;
                if (isChecked) {
                    nightMode = AppCompatDelegate.MODE_NIGHT_YES;
                    ThemeHelper.setPreviousThemeColor(ThemeHelper.getSavedThemeColor(HomeActivity.this));
                    ThemeHelper.setThemeColor(R.color.gray_333333);
                } else {
                    ThemeHelper.setThemeColor(ThemeHelper.getPreviousThemeColor(HomeActivity.this));
                }
                AppCompatDelegate.setDefaultNightMode(nightMode);
                // The activity is recreated 150 ms later on the main thread instead of inside the
                // check-change callback, after the default night mode has been set.
                TaskRunner.postOnMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HomeActivity.this.recreate();
                    }
                }, 150);
            }
        });

        folderFragment.setCallback(new ItemEventAdapter() {
            @Override
            public void onCreated(FolderEntity folderEntity) {
                // Only a folder created as pinned gets a tab. It is inserted at position 1 and
                // selected without animation.
                if (folderEntity.isPinned()) {
                    ListSettings settings = new ListSettings();
                    settings.setFolder(folderEntity);
                    NoteFragment fragment = new NoteFragment();
                    fragment.setSettings(settings);
                    pagerAdapter.addTab(fragment, 1, folderEntity);
                    // notifyDataSetChanged makes the pager see the new tab count before
                    // setCurrentItem(1) runs.
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(1, false);
                }
            }

            @Override
            // 文件夹更新
            public void onUpdated(FolderEntity folderEntity) {
                // This handler, onCleared, onDeleted and onPinned all act only when the position
                // is above 0. A folder shown in the first tab, or one with no tab, is skipped.
                int position = pagerAdapter.indexOfId(folderEntity.getEntityId());
                if (position > 0) {
                    pagerAdapter.setTabItem(position, folderEntity);
                    // The adapter's stored folder and the visible tab text are updated separately,
                    // so both are needed to show a rename.
                    tabLayout.getTabAt(position).setText(folderEntity.getName());
                }
            }

            @Override
            public void onCleared(FolderEntity folderEntity) {
                int position = pagerAdapter.indexOfId(folderEntity.getEntityId());
                if (position > 0) {
                    // Refreshes the fragment in place, which keeps the tab and its position.
                    pagerAdapter.getFragment(position).refresh();
                }
            }

            @Override
            public void onUnpinned(FolderEntity folderEntity) {
                // Unpinning removes the folder's tab just as deleting it does.
                onDeleted(folderEntity);
            }

            @Override
            public void onDeleted(FolderEntity folderEntity) {
                int position = pagerAdapter.indexOfId(folderEntity.getEntityId());
                if (position > 0) {
                    pagerAdapter.removeTab(position);
                    // If the removed tab was the last one, the selection is clamped to the new
                    // last index. For example, with 3 tabs, removing position 2 leaves a count of
                    // 2, so position 1 is selected.
                    if (position > pagerAdapter.getCount() - 1) {
                        position = pagerAdapter.getCount() - 1;
                    }
                    viewPager.setCurrentItem(position);
                }
            }

            @Override
            // 文件夹选中
            public void onPinned(FolderEntity folderEntity) {
                // An existing tab is brought forward with animation. Otherwise a new tab is built
                // and inserted at position 1.
                int position = pagerAdapter.indexOfId(folderEntity.getEntityId());
                if (position > 0) {
                    viewPager.setCurrentItem(position, true);
                } else {
                    ListSettings settings = new ListSettings();
                    settings.setFolder(folderEntity);
                    NoteFragment fragment;
                    // Ids Long.MAX_VALUE - 1 and - 2 get a multi-select NoteFragment, - 3 a
                    // multi-select CachedViewFragment and - 4 a multi-select ConversationFragment.
                    // Any other id gets a plain NoteFragment without multi-select.
                    if (Long.MAX_VALUE - 1 == folderEntity.getEntityId()) {
                        fragment = new NoteFragment();
                        settings.setMultiSelect(true);
                    } else if (Long.MAX_VALUE - 2 == folderEntity.getEntityId()) {
                        fragment = new NoteFragment();
                        settings.setMultiSelect(true);
                    } else if (Long.MAX_VALUE - 3 == folderEntity.getEntityId()) {
                        fragment = new CachedViewFragment();
                        settings.setMultiSelect(true);
                    } else if (Long.MAX_VALUE - 4 == folderEntity.getEntityId()) {
                        fragment = new ConversationFragment();
                        settings.setMultiSelect(true);
                    } else {
                        fragment = new NoteFragment();
                    }
                    fragment.setSettings(settings);
                    pagerAdapter.addTab(fragment, 1, folderEntity);
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(1, true);
                }
            }
        });

        folderFragment.setItemClickListener(new BaseAdapter.OnItemClickListener<FolderEntity>() {
            @Override
            public void onItemClick(View view, FolderEntity folderEntity) {
                int position = pagerAdapter.indexOfId(folderEntity.getEntityId());
                // Unlike the folder callbacks above, this check accepts position 0, so clicking
                // the first tab's folder selects that tab instead of opening a second one.
                if (position >= 0) {
                    viewPager.setCurrentItem(position, true);
                } else {
                    ListSettings settings = new ListSettings();
                    settings.setFolder(folderEntity);
                    NoteFragment fragment;
                    if (Long.MAX_VALUE - 1 == folderEntity.getEntityId()) {
                        fragment = new NoteFragment();
                        settings.setMultiSelect(true);
                    } else if (Long.MAX_VALUE - 2 == folderEntity.getEntityId()) {
                        fragment = new NoteFragment();
                        settings.setMultiSelect(true);
                    } else if (Long.MAX_VALUE - 3 == folderEntity.getEntityId()) {
                        fragment = new CachedViewFragment();
                        settings.setMultiSelect(true);
                    } else if (Long.MAX_VALUE - 4 == folderEntity.getEntityId()) {
                        fragment = new ConversationFragment();
                        settings.setMultiSelect(true);
                    } else {
                        fragment = new NoteFragment();
                    }
                    fragment.setSettings(settings);
                    pagerAdapter.addTab(fragment, 1, folderEntity);
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(1, true);
                }
                // The drawer closes whether an existing tab was selected or a new one was added.
                drawerLayout.closeDrawers();
            }
        });
    }

    // 关闭指定位置的页面
    private void removePage(int position) {
        // Called from the close menu item, which onPrepareOptionsMenu shows only for unpinned
        // tabs.
        pagerAdapter.removeTab(position);
        // Same clamping as onDeleted: removing the last tab selects the new last index.
        if (position > pagerAdapter.getCount() - 1) {
            position = pagerAdapter.getCount() - 1;
        }
        viewPager.setCurrentItem(position);
    }

    // 创建新的文件夹
    private void showCreateFolderDialog() {
        FolderDialog folderDialog = new FolderDialog(this, R.style.DialogTranslucent);
        folderDialog.setListener(new DialogCallback() {
            @Override
            public void onConfirm(Dialog dialog) {
                FolderDialog folderDialog = (FolderDialog) dialog;
                // The name is trimmed, so a name made only of spaces counts as empty.
                String text = folderDialog.getInputText().toString().trim();

                if (TextUtils.isEmpty(text)) {
                    // On an empty name the dialog stays open so the user can type again.
                    Snackbar.make(findViewById(R.id.drawer_layout), R.string.directory_name_is_empty, Snackbar.LENGTH_SHORT).show();
                } else {
                    // The new folder's id is the current time in milliseconds.
                    FolderEntity folder = new FolderEntity(System.currentTimeMillis());
                    folder.setPinned(folderDialog.isStayChecked());
                    folder.setName(text);
                    folder.setHidden(true);

                    // The folder is saved before its tab is added. The tab is added whether or not
                    // the folder is pinned, and refreshFolders then reloads the drawer list from
                    // storage.
                    DatabaseManager.insertOrReplaceEntities(folder);

                    ListSettings listSettings = new ListSettings();
                    listSettings.setFolder(folder);
                    NoteFragment fragment = new NoteFragment();
                    fragment.setSettings(listSettings);
                    pagerAdapter.addTab(fragment, 1, folder);

                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(1, false);
                    folderFragment.refreshFolders();
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
        folderDialog.show();
    }

    /**
     * 指纹权限检查
     */
    private void authenticateFingerprint() {
        // Nothing happens unless the fingerprint setting is on and the device reports fingerprint
        // support.
        if (AppSettings.isFingerprint() && DeviceUtils.isFingerprintAvailable(this)) {
            String[] perms = {Manifest.permission.USE_FINGERPRINT};
            if (EasyPermissions.hasPermissions(this, perms)) {
                // Below API 23 the permission check passes, but no dialog is shown and the screen
                // stays unlocked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final FingerprintDialog fingerprintDialog = new FingerprintDialog();
                    fingerprintDialog.setCallback(new FingerprintManager.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationFailed() {
                            // A failed match closes the home page immediately.
                            finish();
                        }

                        @Override
                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                            // dismissAllowingStateLoss does not throw if the activity has already
                            // saved its state when the callback arrives.
                            fingerprintDialog.dismissAllowingStateLoss();
                        }
                    });
                    fingerprintDialog.show(getSupportFragmentManager(), "fingerprint");
                }
            } else {
                // Request code 10004 is not checked in either permission callback; both react to
                // any request.
                EasyPermissions.requestPermissions(this, getString(R.string.permission_external_storage), 10004, perms);
            }
        }
    }

    /**
     * With the permission granted the fingerprint dialog shows; without it the lock cannot be
     * passed, so the home page closes.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Runs the check again, and this time hasPermissions passes, so the dialog is shown.
        authenticateFingerprint();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions reads the grant results and calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Activity results go to the fragment of the tab showing now, so the tab that launched a
        // page has to still be selected when the result returns.
        int position = viewPager.getCurrentItem();
        NoteFragment noteFragment = pagerAdapter.getFragment(position);
        noteFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, back first hides the folder fragment's container if it is showing,
        // then closes the drawer on the next press. Only with the drawer closed does back use the
        // default behaviour.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            if (folderFragment.isContainerVisible()) {
                folderFragment.hideContainer();
            } else {
                drawerLayout.closeDrawers();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // Every folder is loaded on the main thread, and unpinned ones are skipped in the loop
        // below.
        QueryBuilder<FolderEntity> query = DatabaseManager.query(FolderEntity.class);
        // Only pinned folders become tabs at startup, appended in descending order of id.
        query.orderDesc(FolderEntityDao.Properties.id);
        List<FolderEntity> folders = query.list();

        for (FolderEntity folder : folders) {
            if (folder.isPinned()) {
                ListSettings settings = new ListSettings(folder);
                NoteFragment fragment = null;
                // Long.MAX_VALUE gets a plain NoteFragment without multi-select, the same result
                // the null fallback gives any other id.
                if (Long.MAX_VALUE == folder.getEntityId())
                    fragment = new NoteFragment();
                if (Long.MAX_VALUE - 1 == folder.getEntityId() || Long.MAX_VALUE - 2 == folder.getEntityId()) {
                    settings.setMultiSelect(true);
                    fragment = new NoteFragment();
                }
                if (Long.MAX_VALUE - 3 == folder.getEntityId()) {
                    settings.setMultiSelect(true);
                    fragment = new CachedViewFragment();
                }
                if (Long.MAX_VALUE - 4 == folder.getEntityId()) {
                    settings.setMultiSelect(true);
                    fragment = new ConversationFragment();
                }
                if (null == fragment)
                    fragment = new NoteFragment();
                fragment.setSettings(settings);
                // This overload appends the tab, so at startup the tabs follow the query's
                // descending id order.
                pagerAdapter.addTab(fragment, folder);
            }
        }

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setPageTransformer(true, new PageTransformer());
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        // The limit is set once, to the startup tab count, so all initial tabs stay alive. Tabs
        // added later do not raise it.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setCurrentItem(0);

        // Inflated with no parent and then added to the toolbar, where it takes the place of the
        // title hidden above.
        tabLayout = (TabLayout) LayoutInflater.from(this).inflate(R.layout.layout_tab, null);
        tabLayout.setupWithViewPager(viewPager);
        toolbar.addView(tabLayout);

        // Must run after the pager and tabs exist, because the folder callbacks it registers use
        // pagerAdapter, viewPager and tabLayout.
        setupViews();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing the drawer also hides the folder fragment's container, so the drawer
                // reopens without it.
                folderFragment.hideContainer();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // A clickable view consumes touches, so taps on empty parts of the open drawer do
                // not reach the content behind it.
                drawerView.setClickable(true);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (AppSettings.isAnimation()) {
                    try {
                        View mContent = drawerLayout.getChildAt(0);
                        // For slideOffset 0.5, scale is 0.5, endScale is 0.8 and startScale is
                        // 0.75. When fully open (offset 1) the content shrinks to 0.6 and the
                        // drawer reaches 1.0. When closed (offset 0) the content is 1.0 and the
                        // drawer is 0.5.
                        float scale = 1 - slideOffset;
                        float endScale = 0.6f + scale * 0.4f;
                        float startScale = 0.5f + slideOffset * 0.5f;

                        drawerView.setAlpha(startScale);
                        drawerView.setScaleX(startScale);
                        drawerView.setScaleY(startScale);

                        // Scaling pivots on the content's left edge at half its height, and the
                        // content shifts right by the drawer width times the offset, so it slides
                        // out beside the drawer.
                        mContent.setPivotX(0);
                        mContent.setPivotY(mContent.getHeight() / 2);
                        mContent.setScaleX(endScale);
                        mContent.setScaleY(endScale);
                        float translationX = drawerView.getWidth() * slideOffset;
                        mContent.setTranslationX(translationX);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else {
                    // With animation turned off, the content is reset to normal scale and position
                    // while the drawer counts as open, which undoes any earlier animated state.
                    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        try {
                            View mContent = drawerLayout.getChildAt(0);
                            mContent.setScaleX(1f);
                            mContent.setScaleY(1f);
                            mContent.setTranslationX(0);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            }
        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Matches the toggle icon to the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();

        // 指纹验证权限检查
        if (AppSettings.isFingerprint()) {
            authenticateFingerprint();
        }
    }

    // 创建菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create_folder) {
            showCreateFolderDialog();
        } else if (item.getItemId() == R.id.action_change) {
            // Every tab toggles its layout, not just the visible one, so all tabs stay in the same
            // mode.
            int count = pagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                pagerAdapter.getFragment(i).toggleLayout();
            }
        } else if (item.getItemId() == R.id.action_close) {
            int position = viewPager.getCurrentItem();
            removePage(position);
        }
        // The result of the super call is returned, even for the items handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem changeItem = menu.findItem(R.id.action_change);
        MenuItem closeItem = menu.findItem(R.id.action_close);
        int position = viewPager.getCurrentItem();
        // Reads the folder of the current tab, so the menu depends on which tab is selected.
        FolderEntity folderEntity = pagerAdapter.getTabItem(position);
        // The layout toggle is hidden on the Long.MAX_VALUE - 4 tab, and the close item only shows
        // for tabs whose folder is not pinned.
        changeItem.setVisible(Long.MAX_VALUE - 4 != folderEntity.getEntityId());
        closeItem.setVisible(!folderEntity.isPinned());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 不保存任何状态
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the folder bar picks up the theme colour after a theme change.
        int color = ThemeHelper.resolveThemeColor(this);
        findViewById(R.id.bar_folder).setBackgroundColor(color);
    }

    @Override
    public void recreate() {
        // The drawer fragment and every tab fragment are detached and committed at once before the
        // activity is rebuilt. An exception here is only logged, and super.recreate still runs.
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.detach(folderFragment);
            List<NoteFragment> fragments = pagerAdapter.getFragments();
            for (Fragment f : fragments) {
                transaction.detach(f);
            }
            transaction.commitNowAllowingStateLoss();
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.recreate();
    }
}
