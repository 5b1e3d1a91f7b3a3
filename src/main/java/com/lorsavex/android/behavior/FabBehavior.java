/*
 * Hides a floating action button by sliding it down when content scrolls down, and slides it back
 * when content scrolls up, driven by CoordinatorLayout's nested-scroll callbacks.
 * onStartNestedScroll delegates to acceptNestedScroll to opt into vertical scrolls. onNestedScroll
 * delegates to handleNestedScroll, which picks hide or show from the sign of the consumed vertical
 * distance. A shown flag held per behavior instance stops a run of downward scroll events from
 * restarting the hide animation. The animations only run on API 14 and later.
 */
package com.lorsavex.android.behavior;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.lorsavex.android.R;

/**
 * Behavior for rules on how the FAB is displayed and hidden
 */
public class FabBehavior extends FloatingActionButton.Behavior {
    /**
     * Starts true to match a button that is visible on first layout; only handleNestedScroll
     * changes it.
     */
    private boolean shown = true;//Keep track of state


    /**
     * The context and attributes are accepted so the behavior can be created from a layout
     * attribute, but they are not passed on to the superclass.
     */
    public FabBehavior(Context context, AttributeSet attrs) {
        super();
    }

    /**
     * Show or hide FAB when nested scrolling is detected
     */
    public void handleNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child,
                                   @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                                   int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);

        //Scroll down
        if (dyConsumed > 0 && shown) {
            shown = false;
            // Casts the coordinator's context to AppCompatActivity, so a context of another type
            // would throw ClassCastException here.
            View appBarLayout = ((AppCompatActivity) coordinatorLayout.getContext()).findViewById(R.id.bar_layout);
            hide(child, appBarLayout);
        }
        //Scroll up
        else if (dyConsumed < 0) {
            shown = true;
            View appBarLayout = ((AppCompatActivity) coordinatorLayout.getContext()).findViewById(R.id.bar_layout);
            show(child, appBarLayout);
        }
    }

    /**
     * Specify which scroll directions accepted
     */
    public boolean acceptNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child,
                                      @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int
                                              type) {
        // Vertical nested scrolls are always accepted; other axes fall back to the superclass
        // decision.
        return ViewCompat.SCROLL_AXIS_VERTICAL == nestedScrollAxes || super
                .onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    /**
     * Hide FAB by moving it offscreen
     */
    public void hide(FloatingActionButton fab, View appBarLayout) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
            ViewPropertyAnimator animate = fab.animate();
            // The distance is the button height plus its bottom margin; e.g. a 56 px button with a
            // 16 px margin moves 72 px down, so the button and its gap both move past its resting
            // edge.
            int fabHeight = fab.getHeight() + layoutParams.bottomMargin;
            // The accelerate interpolator with factor 3 starts slowly and speeds up as the button
            // leaves.
            animate.translationY(fabHeight).setInterpolator(new AccelerateInterpolator(3));
        }
    }

    /**
     * Show FAB by putting it back to its original position
     */
    public void show(FloatingActionButton fab, View appBarLayout) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Translation 0 returns the button to its laid-out position, decelerating as it
            // arrives.
            fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(3));
        }
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, FloatingActionButton child, int layoutDirection) {
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        handleNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed, type);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child,
                                       @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        return acceptNestedScroll(coordinatorLayout, child, directTargetChild, target,
                nestedScrollAxes, type);
    }


}
