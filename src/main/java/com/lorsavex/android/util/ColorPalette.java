/*
 * Supplies the app's fixed choice lists as Android resource IDs: sixty color entries in twelve hue
 * groups of five, and three text-size styles. It also holds one parsed gray that is used for icon
 * tinting. Each getter builds a new list on every call, so a caller can sort or trim its result
 * without affecting later callers.
 */
package com.lorsavex.android.util;

import android.graphics.Color;

import com.lorsavex.android.R;

import java.util.ArrayList;
import java.util.List;

public class ColorPalette {

    /**
     * Parsed once when the class loads. A six-digit "#RRGGBB" string gives a fully opaque color,
     * so this is an ARGB value, unlike the resource IDs the lists hold.
     * ThemeHelper.getTintedDrawable paints icons with it.
     */
    public static final int defaultColor = Color.parseColor("#555555");

    /**
     * Returns color resource IDs, not color values, so each one must go through Resources.getColor
     * before drawing. The order is the display order: five entries per hue, with the groups added
     * one after another. For example, index 7 is the third entry of the second group.
     */
    public static List<Integer> getPaletteColors() {
        List<Integer> list = new ArrayList<>();
        list.add(R.color.gray_999999);
        list.add(R.color.gray_777777);
        list.add(R.color.gray_555555);
        list.add(R.color.gray_333333);
        list.add(R.color.gray_111111);

        list.add(R.color.blue_gray_78909C);
        list.add(R.color.blue_gray_607D8B);
        list.add(R.color.blue_gray_546E7A);
        list.add(R.color.blue_gray_455A64);
        list.add(R.color.blue_gray_37474F);

        list.add(R.color.brown_8D6E63);
        list.add(R.color.brown_795548);
        list.add(R.color.brown_6D4C41);
        list.add(R.color.brown_5D4037);
        list.add(R.color.brown_4E342E);

        list.add(R.color.teal_26A69A);
        list.add(R.color.teal_009688);
        list.add(R.color.teal_00897B);
        list.add(R.color.teal_00796B);
        list.add(R.color.teal_00695C);

        list.add(R.color.green_66BB6A);
        list.add(R.color.green_4CAF50);
        list.add(R.color.green_43A047);
        list.add(R.color.green_388E3C);
        list.add(R.color.green_2E7D32);

        list.add(R.color.indigo_5C6BC0);
        list.add(R.color.indigo_3F51B5);
        list.add(R.color.indigo_3949AB);
        list.add(R.color.indigo_303F9F);
        list.add(R.color.indigo_283593);

        list.add(R.color.blue_42A5F5);
        list.add(R.color.blue_2196F3);
        list.add(R.color.blue_1E88E5);
        list.add(R.color.blue_1976D2);
        list.add(R.color.blue_1565C0);

        list.add(R.color.purple_AB47BC);
        list.add(R.color.purple_9C27B0);
        list.add(R.color.purple_8E24AA);
        list.add(R.color.purple_7B1FA2);
        list.add(R.color.purple_6A1B9A);

        list.add(R.color.pink_EC407A);
        list.add(R.color.pink_E91E63);
        list.add(R.color.pink_D81B60);
        list.add(R.color.pink_C2185B);
        list.add(R.color.pink_AD1457);

        list.add(R.color.orange_FFA726);
        list.add(R.color.orange_FF9800);
        list.add(R.color.orange_FB8C00);
        list.add(R.color.orange_F57C00);
        list.add(R.color.orange_EF6C00);

        list.add(R.color.deep_orange_FF7043);
        list.add(R.color.deep_orange_FF5722);
        list.add(R.color.deep_orange_F4511E);
        list.add(R.color.deep_orange_E64A19);
        list.add(R.color.deep_orange_D84315);

        list.add(R.color.red_EF5350);
        list.add(R.color.red_F44336);
        list.add(R.color.red_E53935);
        list.add(R.color.red_D32F2F);
        list.add(R.color.red_C62828);
        return list;
    }

    /**
     * These three style IDs are exactly the ones FontSettings.getFontStyleName can name; any other
     * ID gets an empty name there.
     */
    public static List<Integer> getFontStyles() {
        List<Integer> list = new ArrayList<>();
        list.add(R.style.SmallFontStyle);
        list.add(R.style.MediumFontStyle);
        list.add(R.style.LargeFontStyle);
        return list;
    }
}
