/*
 * Gathers theme helpers: color math, saved theme-color preferences, drawable tinting, text spans,
 * switch tinting and RecyclerView setup objects. Saved colors are stored through PrefsHelper as
 * color resource IDs, not color values. resolveThemeColor turns the stored ID into an actual
 * color, with colorPrimary as the fallback, and tintSwitches builds on that result. Dimension
 * reads resolve against the given Context or, in getAppPixelSize, against the application
 * instance.
 */
package com.lorsavex.android.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.application.BaseApplication;
import com.lorsavex.android.log.Logger;
import com.lorsavex.android.view.CustomLinearLayoutManager;
import com.lorsavex.android.view.SpacingDecoration;

public class ThemeHelper {

    /**
     * Keeps the red, green and blue of baseColor and replaces its alpha. For example,
     * withAlpha(225, 0xFF1169D3) gives 0xE11169D3.
     */
    public static int withAlpha(int alpha, int baseColor) {
        try {
            return Color.argb(alpha,
                    Color.red(baseColor),//取红色的值
                    Color.green(baseColor),//取绿色的值
                    Color.blue(baseColor));//取蓝色的值
        } catch (Exception e) {
            return baseColor;
        }
    }

    public static int getDefaultThemeColor(Context context) {
        // Returns the fixed opaque value 0xFF1169D3; the Context is not used.
        return Color.argb(255, 17, 105, 211);
    }

    public static int getPixelSize(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    /**
     * Tints the drawable in place with SRC_ATOP, so its shape and transparency stay while its
     * visible pixels take the default gray. It is then sized to a px-by-px square read from
     * dimenId.
     */
    public static Drawable getTintedDrawable(Context context, int resId, int dimenId) {
        int px = getPixelSize(context, dimenId);
        Drawable drawable = context.getResources().getDrawable(resId);
        drawable.setColorFilter(ColorPalette.defaultColor, PorterDuff.Mode.SRC_ATOP);
        drawable.setBounds(0, 0, px, px);
        return drawable;
    }

    public static DefaultItemAnimator createItemAnimator() {
        DefaultItemAnimator defaultAnim = new DefaultItemAnimator();
        // Adds and removals each run for 500 ms; move and change durations keep
        // DefaultItemAnimator's own values.
        defaultAnim.setAddDuration(500);
        defaultAnim.setRemoveDuration(500);
        return defaultAnim;
    }

    public static SpannableString createStyledText(Context context, String text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.textTertiaryColor)),
                0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // false means the size is in pixels, which matches the pixel value getThemeDimension
        // returns for font_small.
        spannableString.setSpan(new AbsoluteSizeSpan(ThemeHelper.getThemeDimension(context, R.attr.font_small), false),
                0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static void setThemeColor(int themeColor) {
        PrefsHelper.putInt("key_theme_color", themeColor);
    }

    public static void tintSwitches(Context context, SwitchCompat... switches) {
        try {
            int themeColor = resolveThemeColor(context);
            // A resolved color of 0 leaves the switches untouched.
            if (themeColor == 0) {
                return;
            }
            // ColorStateList picks the first state set that matches, and the empty set matches
            // everything. The checked entry must therefore stay first, or every switch would look
            // unchecked.
            int[][] thumbStates = new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{}
            };
            int[] thumbColors = new int[]{
                    withAlpha(225, themeColor),
                    Color.argb(225, 236, 236, 236)
            };
            ColorStateList thumbTintList = new ColorStateList(thumbStates, thumbColors);
            for (SwitchCompat oneSwitch : switches) {
                oneSwitch.setThumbTintList(thumbTintList);
            }

            int[][] trackStates = new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{}
            };
            int[] trackColors = new int[]{
                    withAlpha(155, themeColor),
                    Color.argb(155, 204, 204, 204)
            };
            ColorStateList trackTintList = new ColorStateList(trackStates, trackColors);
            for (SwitchCompat oneSwitch : switches) {
                oneSwitch.setTrackTintList(trackTintList);
                oneSwitch.setTrackTintMode(PorterDuff.Mode.MULTIPLY);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public static void applyLinkColor(TextView textView) {
        int defaultColor = getDefaultThemeColor(textView.getContext());
        textView.setLinkTextColor(defaultColor);
    }

    public static int getSavedThemeColor(Context context) {
        // Returns the raw stored value: a color resource ID, with colorPrimary's ID as the
        // default. Unlike resolveThemeColor, it does not turn that ID into a color.
        return PrefsHelper.getInt("key_theme_color", R.color.colorPrimary);
    }

    public static int getThemeDimension(Context context, int attr) {
        int pixelSize = 0;

        TypedArray typedArray = null;
        try {
            TypedValue tv = new TypedValue();
            // With resolveRefs set to true, tv.data is then passed as the style resource. The
            // first entry of that style is read as a pixel size, and 0 is used when it is absent.
            context.getTheme()
                    .resolveAttribute(attr, tv, true);
            int[] attrs = new int[]{attr};
            typedArray = context.obtainStyledAttributes(tv.data, attrs);
            pixelSize = typedArray.getDimensionPixelSize(0, 0);

        } catch (Exception e) {
            Logger.logError(e);
            // Any failure in the lookup returns the font_medium dimension instead. The finally
            // block still recycles the array if it was obtained.
            return context.getResources()
                    .getDimensionPixelSize(R.dimen.font_medium);
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
        return pixelSize;
    }

    public static void setPreviousThemeColor(int themeColor) {
        PrefsHelper.putInt("key_previous_theme_color", themeColor);
    }

    public static int getAppPixelSize(int dimenId) {
        Context appCtx = BaseApplication.getInstance();
        return getPixelSize(appCtx, dimenId);
    }

    public static int resolveThemeColor(Context context) {
        try {
            // 0 means no color is saved, because getInt(key) defaults to 0; any other value is
            // used as a color resource ID. A stale or invalid ID throws, and the catch falls back
            // to colorPrimary.
            int savedThemeColor = PrefsHelper.getInt("key_theme_color");
            if (savedThemeColor == 0) {
                return context.getResources()
                        .getColor(R.color.colorPrimary);
            } else {
                return context.getResources()
                        .getColor(savedThemeColor);
            }
        } catch (Exception e) {
            Logger.logError(e);
            return context.getResources()
                    .getColor(R.color.colorPrimary);
        }
    }

    public static Drawable getIconDrawable(Context context, int iconId) {
        // Icons are tinted with the default gray and sized by dp_22.
        return getTintedDrawable(context, iconId, R.dimen.dp_22);
    }

    public static int getPreviousThemeColor(Context context) {
        return PrefsHelper.getInt("key_previous_theme_color", R.color.colorPrimary);
    }

    public static StaggeredGridLayoutManager createGridLayoutManager(int spanCount) {
        StaggeredGridLayoutManager staggeredGrid = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        // Lets the grid move items between spans to close the gaps left when item heights change.
        staggeredGrid.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        return staggeredGrid;
    }

    public static LinearLayoutManager createLinearLayoutManager(Context context) {
        return new CustomLinearLayoutManager(context);
    }

    public static RecyclerView.ItemDecoration createItemDecoration(int gridSpace) {
        return new SpacingDecoration(gridSpace);
    }
}
