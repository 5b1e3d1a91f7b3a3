/*
 * Reads and writes text preferences through PrefsHelper: the chosen font style ID, the text size
 * and the line spacing, each under its own key. The getters fall back to a default when nothing is
 * stored. PrefsHelper.init must run before any call here.
 */
package com.lorsavex.android.util;

import android.content.Context;

import com.lorsavex.android.R;

public class FontSettings {

    public static int getFontStyle() {
        // An unset key gives the medium style ID.
        return PrefsHelper.getInt("key_theme_font", R.style.MediumFontStyle);
    }

    public static int getFontSize(Context context, int attrId) {
        return ThemeHelper.getThemeDimension(context, attrId);
    }

    public static void setTextSize(float textSize) {
        PrefsHelper.putFloat("key_text_size", textSize);
    }

    public static void setFontStyle(int themeId) {
        PrefsHelper.putInt("key_theme_font", themeId);
    }

    public static float getTextSize() {
        // No default is passed, so an unset text size reads as 0F rather than any theme size.
        return PrefsHelper.getFloat("key_text_size");
    }

    public static String getFontStyleName(Context context, int themeId) {
        if (R.style.SmallFontStyle == themeId) {
            return context.getResources().getString(R.string.font_size_small);
        } else if (R.style.MediumFontStyle == themeId) {
            return context.getResources().getString(R.string.font_size_medium);
        } else if (R.style.LargeFontStyle == themeId) {
            return context.getResources().getString(R.string.font_size_large);
        } else {
            // Any ID other than the three styles from ColorPalette.getFontStyles gets an empty
            // name.
            return "";
        }
    }

    public static void setLineSpacing(float lineSpacing) {
        PrefsHelper.putFloat("key_text_line_spacing", lineSpacing);
    }

    public static float getLineSpacing() {
        // When no spacing is stored, it falls back to dp_4 converted to whole pixels through the
        // application's resources.
        return PrefsHelper.getFloat("key_text_line_spacing", getDefaultLineSpacing());
    }

    public static float getDefaultLineSpacing() {
        return ThemeHelper.getAppPixelSize(R.dimen.dp_4);
    }
}
