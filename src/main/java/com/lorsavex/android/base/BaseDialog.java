package com.lorsavex.android.base;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lorsavex.android.R;
import com.lorsavex.android.log.Logger;

/**
 * Base dialog that keeps a context reference only while it is created and drops it again
 * when cancelled or dismissed.
 */
public abstract class BaseDialog extends Dialog {
    /**
     * Null until onCreate runs and null again after cancel or dismiss, so subclasses can only rely
     * on it between those points.
     */
    protected Context context;
    protected BottomSheetBehavior bottomSheet;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Goes through getContext() rather than the field, so it works before onCreate and after
     * dismissal.
     */
    public Resources getResources() {
        return getContext().getResources();
    }

    public String getString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * Release the context reference
     */
    @Override
    public void cancel() {
        super.cancel();
        context = null;
    }

    /**
     * Release the context reference
     */
    @Override
    public void dismiss() {
        super.dismiss();
        context = null;
    }

    /**
     * Get and save current context
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public void show() {
        super.show();

        //Set window attributes
        try {
            // Attributes are set after super.show() so they apply to the window as shown; any
            // failure is only logged and the dialog stays visible.
            Window window = getWindow();
            window.setGravity(Gravity.CENTER);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.alpha = 1f;
            attributes.dimAmount = 0.5f;

            DisplayMetrics metrics = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // This replaces the MATCH_PARENT width set above with 90% of the display, e.g. 1080 px
            // gives 972 px.
            attributes.width = (int) (metrics.widthPixels * 0.90);

            window.setAttributes(attributes);
        } catch (Exception e) {
            Logger.log(e);
        }

        //Attach the bottom sheet behavior to the first child of the coordinator layout
        try {
            ViewGroup viewGroup = findViewById(R.id.coordinator_layout);
            if (viewGroup != null) {
                View view = viewGroup.getChildAt(0);
                // from() throws unless the child sits in a CoordinatorLayout with a
                // BottomSheetBehavior; the exception is logged and bottomSheet keeps its previous
                // value, null on first show.
                bottomSheet = BottomSheetBehavior.from(view);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
