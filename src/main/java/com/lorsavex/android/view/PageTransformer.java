/*
 * Scales and fades each home tab page in proportion to its distance from the centre, as the pager
 * reports that distance while a swipe runs.
 */
package com.lorsavex.android.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transition of the home tabs: a page fades and shrinks a little as it slides away from
 * the centre, and is drawn at full size and opacity once it settles.
 */
public class PageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.9f;
    private static final float MIN_ALPHA = 0.5f;

    /**
     * position is the page's offset from the centre in page widths: 0 is the shown page, -1 and 1
     * are its neighbours. For example a page at 0.5 gets scale 0.95 and alpha 0.75.
     */
    @Override
    public void transformPage(View page, float position) {
        // Taking the absolute value makes left and right neighbours look alike. The clamp stops
        // pages two or more widths away from going below 0.9 scale and 0.5 alpha: a page at
        // position 3 gives offset 1, so scale 0.9 and alpha 0.5, not a negative size.
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
    }
}
