/*
 * A bottom sheet with two seek bars, one for line spacing and one for font size. Each bar's
 * progress is an offset from a lower bound. Line spacing counts up from the default spacing, and
 * font size counts up from the smallest font dimension. The labels show bound plus progress.
 * Callers set the current values and an optional listener before the first show. The listener
 * receives raw progress, so it must add the same lower bound to recover the real value.
 */
package com.lorsavex.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.base.BaseBottomSheetDialog;
import com.lorsavex.android.util.FontSettings;
import com.lorsavex.android.util.ThemeHelper;

public class FontDialog extends BaseBottomSheetDialog {

    /**
     * Lower bound of the line-spacing bar, read once when the dialog is constructed.
     */
    private float baseSpacing = FontSettings.getDefaultLineSpacing();

    /**
     * These three values are read only in onCreate, so they must be set before the dialog is first
     * shown.
     */
    private float lineSpacing;

    private float fontSize;

    private float fontScale;

    private TextView lineSpacingText;

    private TextView fontSizeText;

    private SeekBar lineSpacingSeekBar;

    private SeekBar fontSizeSeekBar;

    private SeekBar.OnSeekBarChangeListener seekBarListener;

    public FontDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setFontSize(float value) {
        fontSize = value;
    }

    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener listener) {
        this.seekBarListener = listener;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setFontScale(float fontScale) {
        this.fontScale = fontScale;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_font);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setCompoundDrawables(null, null,
                ThemeHelper.getIconDrawable(getContext(), R.drawable.ic_dialog_down), null);
        titleText.setText(R.string.font);

        findViewById(R.id.toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        lineSpacingText = (TextView) findViewById(R.id.tv_line_spacing);
        // Shows the value as a float string, for example 14.0, until the bar moves.
        lineSpacingText.setText(Float.toString(lineSpacing));

        lineSpacingSeekBar = (SeekBar) findViewById(R.id.seek_bar_line_spacing);
        // The bar ends at 100 in absolute terms. With a base of 10 the max is 90, and a spacing of
        // 14 starts at progress 4.
        lineSpacingSeekBar.setMax(100 - (int) baseSpacing);
        // Casts truncate, so a fractional spacing such as 14.6 over base 10 starts at progress 4.
        lineSpacingSeekBar.setProgress((int) (lineSpacing - baseSpacing));
        lineSpacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging to progress 7 over base 10 shows 17.0. Only the progress value is
                // forwarded, never the sum.
                lineSpacingText.setText(Float.toString(baseSpacing + progress));
                if (seekBarListener != null) {
                    seekBarListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        fontSizeText = (TextView) findViewById(R.id.tv_font_size);
        fontSizeText.setText(Float.toString(fontSize));

        float largest = getDialogResources().getDimensionPixelSize(R.dimen.font_largest);
        float smaller = getDialogResources().getDimensionPixelSize(R.dimen.font_smaller);
        fontSizeSeekBar = (SeekBar) findViewById(R.id.seek_bar_font_size);
        // Range is the pixel gap between the largest and smallest font dimensions. For example,
        // with 30 and 12 the max is 18, and a font size of 20 starts at progress 8.
        fontSizeSeekBar.setMax((int) (largest - smaller));
        fontSizeSeekBar.setProgress((int) (fontSize - smaller));
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Same lower bound as the smaller value above, read again when this listener is
            // created.
            float baseSize = getDialogResources().getDimensionPixelSize(R.dimen.font_smaller);

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fontSizeText.setText(Float.toString(baseSize + progress));
                if (seekBarListener != null) {
                    seekBarListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Only this bar forwards touch start and stop; the line-spacing bar forwards
                // progress changes only.
                if (seekBarListener != null) {
                    seekBarListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBarListener != null) {
                    seekBarListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }
}
