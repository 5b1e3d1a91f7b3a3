/*
 * Applies the same scroll-driven hide and show of a floating action button as FabBehavior, but
 * animates inline in handleNestedScroll with no activity or app bar lookup. Nested-scroll
 * callbacks from CoordinatorLayout go through acceptNestedScroll to accept vertical scrolls. They
 * then go through handleNestedScroll, which slides the button down by its height plus bottom
 * margin, or back to zero. The per-instance shown flag limits the hide animation to the first
 * downward event after a show.
 */
package com.lorsavex.android.behavior;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * Similar to FabBehavior, hide and show FAB only if scroll down/up
 */
public class ScrollableFabBehavior extends FloatingActionButton.Behavior {
    private boolean shown = true; //Keep track of state

    /**
     * The no-argument form lets code attach the behavior directly; the two-argument form serves
     * layouts that name it and passes the attributes to the superclass.
     */
    public ScrollableFabBehavior() {
        super();
    }

    public ScrollableFabBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void handleNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        if (dyConsumed > 0 && shown) {//Scroll down
            shown = false;
            // The flag is updated before the API check, so state still tracks scroll direction
            // below API 14 even though nothing animates there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                return;
            }
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            ViewPropertyAnimator animate = child.animate();
            // E.g. a button 40 px tall with a 16 px bottom margin is moved 56 px down.
            int fabHeight = child.getHeight() + layoutParams.bottomMargin;
            animate.translationY(fabHeight).setInterpolator(new AccelerateInterpolator(3));
        } else if (dyConsumed < 0) {//Scroll up
            // There is no shown check on the way up, so each upward event restarts the return
            // animation.
            shown = true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                return;
            }
            child.animate().translationY(0).setInterpolator(new DecelerateInterpolator(3));
        }
    }

    public boolean acceptNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        // Same acceptance rule as FabBehavior: vertical scrolls always, otherwise whatever the
        // superclass decides.
        return android.support.v4.view.ViewCompat.SCROLL_AXIS_VERTICAL == nestedScrollAxes || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, FloatingActionButton child, int layoutDirection) {
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        handleNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        return acceptNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

}
