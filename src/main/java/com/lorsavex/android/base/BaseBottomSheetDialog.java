/*
 * Base for bottom-sheet dialogs: every content view gets the shape_dialog background, and show
 * styles the window and expands the sheet. show first sets a translucent status bar, a 0.5 dim, a
 * transparent window background, bottom gravity and full width. It then attaches a
 * BottomSheetBehavior to the first child of coordinator_layout and expands the sheet as
 * non-hideable. The context field is set in onCreate and cleared on cancel and dismiss.
 */
package com.lorsavex.android.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lorsavex.android.R;
import com.lorsavex.android.log.Logger;

public abstract class BaseBottomSheetDialog extends BottomSheetDialog {
    /**
     * Non-null only between onCreate and cancel or dismiss; getString goes through getContext, so
     * it works outside that span.
     */
    protected Context context;
    /**
     * Null until show finds coordinator_layout; setBehaviorState does nothing until then.
     */
    protected BottomSheetBehavior behavior;

    public BaseBottomSheetDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }


    public Resources getDialogResources() {
        return getContext().getResources();
    }

    public void setBehaviorState(int state) {
        if (behavior != null) {
            behavior.setState(state);
            // Every state change made here also turns hiding off, so the sheet cannot be swiped
            // away.
            behavior.setHideable(false);
        }
    }

    @Override
    public void setContentView(@NonNull View view, ViewGroup.LayoutParams params) {
        view.setBackgroundResource(R.drawable.shape_dialog);
        super.setContentView(view, params);
    }

    @Override
    public void setContentView(View view) {
        view.setBackgroundResource(R.drawable.shape_dialog);
        super.setContentView(view);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflated without a parent, so layout_ attributes on the layout's root are ignored.
        View view = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        view.setBackgroundResource(R.drawable.shape_dialog);
        super.setContentView(view);
    }

    public String getString(int id) {
        return getDialogResources().getString(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public void cancel() {
        super.cancel();
        context = null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        context = null;
    }

    @Override
    public void show() {
        super.show();
        try {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = 1.0f;
            lp.dimAmount = 0.5f;
            DisplayMetrics metrics = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Multiplying by 1.0 keeps the full width: a display 1080 pixels wide gives lp.width
            // 1080.
            lp.width = (int) (metrics.widthPixels * 1.0D);
            window.setAttributes(lp);
        } catch (Exception e) {
            Logger.log(e);
        }
        try {
            ViewGroup coordinator = (ViewGroup) findViewById(R.id.coordinator_layout);
            if (coordinator != null) {
                // That child must carry a BottomSheetBehavior in its layout params or from throws;
                // the exception is logged and behavior keeps its earlier value.
                behavior = BottomSheetBehavior.from(coordinator.getChildAt(0));
                behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View view, int newState) {

                    }

                    @Override
                    public void onSlide(@NonNull View view, float slideOffset) {

                    }
                });
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        // Runs even when the lookup failed, in which case it does nothing.
        setBehaviorState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
