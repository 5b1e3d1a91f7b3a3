/*
 * Shows a bottom-sheet dialog with a title bar, an optional switch, a list backed by a
 * caller-supplied adapter, and up to two buttons that report to a DialogCallback. The setters only
 * store values in fields, and onCreate reads those fields when it builds the views. Callers
 * therefore configure the dialog before it is first shown. Methods that look up views, such as
 * showTranslateLink, need onCreate to have set the content view first.
 */
package com.lorsavex.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.base.BaseAdapter;
import com.lorsavex.android.base.BaseBottomSheetDialog;
import com.lorsavex.android.listener.DialogCallback;
import com.lorsavex.android.util.ShareUtils;
import com.lorsavex.android.util.ThemeHelper;
import com.lorsavex.android.view.CustomLinearLayoutManager;
import com.lorsavex.android.view.SpacingDecoration;

public class OptionDialog extends BaseBottomSheetDialog {

  /**
   * Text for the title bar. It is read once in onCreate, so changing it later has no effect on a
   * dialog that is already built.
   */
  private String title;
  /**
   * If this label is empty or null, onCreate hides the switch. Otherwise the switch shows this
   * label.
   */
  private String switchLabel;
  private boolean hidePositive;
  private boolean hideNegative;
  /**
   * When true, the whole button row is hidden, and hidePositive and hideNegative are never
   * consulted.
   */
  private boolean hideButtons;

  private CompoundButton.OnCheckedChangeListener checkedListener;
  /**
   * An optional layout manager. When it is null, onCreate falls back to a
   * CustomLinearLayoutManager.
   */
  private RecyclerView.LayoutManager layoutManager;
  private RecyclerView recyclerView;
  private BaseAdapter adapter;

  private SwitchCompat switchState;
  private DialogCallback callback;

  public OptionDialog(Context context, int themeResId) {
    super(context, themeResId);
  }

  public void setLayoutManager(RecyclerView.LayoutManager lm) {
    this.layoutManager = lm;
  }

  public void setCheckedListener(CompoundButton.OnCheckedChangeListener checkedListener) {
    this.checkedListener = checkedListener;
  }

  public void setCallback(DialogCallback callback) {
    this.callback = callback;
  }

  public void setAdapter(BaseAdapter adapter) {
    this.adapter = adapter;
  }

  public void setDialogTitle(String title) {
    this.title = title;
  }

  public void setHideButtons(boolean hide) {
    hideButtons = hide;
  }

  /**
   * This looks up the view through findViewById, so it must run after onCreate has inflated
   * dialog_option. The link text is built from HTML markup in a string resource. Tapping it sends
   * a translation email with a subject made of "Translate " and the app name.
   */
  public void showTranslateLink() {
    TextView translateLink = findViewById(R.id.tv_translate);
    translateLink.setText(Html.fromHtml(getString(R.string.translate)));
    translateLink.setVisibility(View.VISIBLE);
    translateLink.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ShareUtils.sendTranslationEmail(getContext(), "Translate " + getString(R.string.app_name));
          }
        });
  }

  /**
   * Both the add and remove animations run for 500 ms, so adapter inserts and removals are visibly
   * animated.
   */
  public DefaultItemAnimator createItemAnimator() {
    DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
    itemAnimator.setAddDuration(500L);
    itemAnimator.setRemoveDuration(500L);
    return itemAnimator;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_option);
    // Touching outside the sheet or pressing back closes it without calling the callback. Only the
    // buttons report to the callback.
    setCanceledOnTouchOutside(true);
    setCancelable(true);

    TextView titleView = findViewById(R.id.tv_title);
    titleView.setText(title);
    titleView.setCompoundDrawables(
        null, null, ThemeHelper.getIconDrawable(getContext(), R.drawable.ic_dialog_down), null);
    // Tapping the title bar only dismisses the dialog. The callback is not invoked.
    findViewById(R.id.toolbar).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    switchState = findViewById(R.id.switch_state);
    // The listener is attached even when the switch is hidden below. A null listener simply leaves
    // the switch without one.
    switchState.setOnCheckedChangeListener(checkedListener);
    if (TextUtils.isEmpty(switchLabel)) {
      switchState.setVisibility(View.GONE);
    } else {
      switchState.setText(switchLabel);
      switchState.setVisibility(View.VISIBLE);
    }

    recyclerView = findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(
        layoutManager == null ? new CustomLinearLayoutManager(context) : layoutManager);
    recyclerView.addItemDecoration(
        new SpacingDecoration((int) context.getResources().getDimension(R.dimen.dp_4)));
    recyclerView.setItemAnimator(createItemAnimator());
    recyclerView.setAdapter(adapter);

    if (hideButtons) {
      findViewById(R.id.layout_button).setVisibility(View.GONE);
    } else {
      View negativeButton = findViewById(R.id.button_negative);
      if (hideNegative) {
        negativeButton.setVisibility(View.GONE);
      } else {
        // The dialog is dismissed before the callback runs, so the callback sees a dialog that is
        // already closing.
        negativeButton.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                dismiss();
                if (callback != null) {
                  callback.onCancel(OptionDialog.this);
                }
              }
            });
      }
      View positiveButton = findViewById(R.id.button_positive);
      if (hidePositive) {
        positiveButton.setVisibility(View.GONE);
      } else {
        positiveButton.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                dismiss();
                if (callback != null) {
                  callback.onConfirm(OptionDialog.this);
                }
              }
            });
      }
    }
  }
}
