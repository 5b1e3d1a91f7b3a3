/*
 * Shows a non-cancelable dialog with either a determinate or an indeterminate progress bar, tinted
 * in the user's theme color and stretched to the full screen width. onCreate inflates the views
 * and colors the bars using the styling available on the running API level. show() then sizes the
 * window and picks which bar is visible from the indeterminate flag. setMaxProgress and
 * setProgress act on the bar found in onCreate, so they are called after the dialog has been
 * created.
 */
package com.lorsavex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.activity.WebActivity;
import com.lorsavex.android.log.Logger;
import com.lorsavex.android.util.PrefsHelper;

public class ProgressDialog extends Dialog {
  private TextView descriptionView;
  private ProgressBar progressBar;
  /**
   * This bar is shown in place of progressBar when indeterminate is set. Only one of the two is
   * visible at a time.
   */
  private ProgressBar indeterminateBar;

  /**
   * The flag is read in show(), so it must be set before show() to take effect.
   */
  private boolean indeterminate;

  public ProgressDialog(Context context, int theme) {
    super(context, theme);
  }

  /**
   * A stored value of 0 means no theme color was chosen, and colorPrimary is used. Any other value
   * is treated as a color resource id. If the lookup throws, for example because the id does not
   * exist, the error is logged and colorPrimary is returned.
   */
  public int getThemeColor() {
    try {
      int value = PrefsHelper.getInt("key_theme_color");
      return (value == 0)
          ? getContext().getResources().getColor(R.color.colorPrimary)
          : getContext().getResources().getColor(value);
    } catch (Exception e) {
      Logger.log(e);
      return getContext().getResources().getColor(R.color.colorPrimary);
    }
  }

  /**
   * The shape is wrapped in a ClipDrawable that clips horizontally from the start edge. The
   * progress bar sets its level, so only the filled fraction is drawn. For example, a progress of
   * 30 out of 100 shows the left 30 percent. If building the shape throws, a plain ColorDrawable
   * of the same color is returned instead.
   */
  public Drawable createRoundedDrawable(@ColorInt int color, float radius) {
    try {
      GradientDrawable gradientDrawable = new GradientDrawable();
      gradientDrawable.setStroke(0, 0);
      gradientDrawable.setColor(color);
      gradientDrawable.setCornerRadius(radius);
      gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
      return new ClipDrawable(gradientDrawable, Gravity.START, ClipDrawable.HORIZONTAL);
    } catch (Exception e) {
      return new ColorDrawable(color);
    }
  }

  /**
   * progressBar is only assigned in onCreate, so this must be called after the dialog has been
   * created.
   */
  public void setMaxProgress(int max) {
    progressBar.setMax(max);
  }

  public void setIndeterminate(boolean indeterminate) {
    this.indeterminate = indeterminate;
  }

  public void setProgress(int progress) {
    progressBar.setProgress(progress);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_progress);
    // The user cannot dismiss the dialog with back or an outside touch. Only code can close it.
    setCancelable(false);
    setCanceledOnTouchOutside(false);

    indeterminateBar = findViewById(R.id.progress_bar_indeterminate);
    progressBar = findViewById(R.id.progress_bar);
    try {
      // Tint lists exist from Lollipop on. Before that, colored drawables replace the defaults.
      // setBackground needs Jelly Bean, so older versions use setBackgroundColor.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        indeterminateBar.setIndeterminateTintList(ColorStateList.valueOf(getThemeColor()));
        progressBar.setProgressTintList(ColorStateList.valueOf(getThemeColor()));
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        indeterminateBar.setIndeterminateDrawable(new ColorDrawable(getThemeColor()));
        int radius = getContext().getResources().getDimensionPixelSize(R.dimen.dp_2);
        progressBar.setBackground(createRoundedDrawable(Color.WHITE, radius));
        progressBar.setProgressDrawable(createRoundedDrawable(getThemeColor(), radius));
      } else {
        indeterminateBar.setIndeterminateDrawable(new ColorDrawable(getThemeColor()));
        progressBar.setProgressDrawable(new ColorDrawable(getThemeColor()));
        progressBar.setBackgroundColor(Color.WHITE);
      }
    } catch (Exception e) {
      // If any styling step throws, the bar falls back to black progress on a white background.
      progressBar.setProgressDrawable(new ColorDrawable(Color.BLACK));
      progressBar.setBackgroundColor(Color.WHITE);
    }

    descriptionView = findViewById(R.id.tv_description);
    descriptionView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Tapping the description opens WebActivity. Linkify then turns any web addresses in
            // the text into clickable links.
            getContext().startActivity(new Intent(getContext(), WebActivity.class));
          }
        });
    Linkify.addLinks(descriptionView, Linkify.WEB_URLS);
  }

  @Override
  public void show() {
    // super.show() runs first because it creates the dialog, which calls onCreate, and makes the
    // window available. The code below relies on both the window and the bars found in onCreate.
    super.show();
    try {
      Window window = getWindow();
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      window.setGravity(Gravity.CENTER);
      window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      WindowManager.LayoutParams lp = window.getAttributes();
      lp.alpha = 1.0f;
      lp.dimAmount = 0.7f;
      DisplayMetrics dm = new DisplayMetrics();
      window.getWindowManager().getDefaultDisplay().getMetrics(dm);
      // Setting the width to the full display width overrides the MATCH_PARENT layout so the
      // dialog spans the screen edge to edge.
      lp.width = (int) (dm.widthPixels * 1.0);
      window.setAttributes(lp);
    } catch (Exception e) {
      Logger.log(e);
    }

    if (indeterminate) {
      progressBar.setVisibility(View.GONE);
      indeterminateBar.setVisibility(View.VISIBLE);
    } else {
      indeterminateBar.setVisibility(View.GONE);
      progressBar.setVisibility(View.VISIBLE);
    }
  }
}
