package it.zenreno.ssidwifimanager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Colour picker of the widget style tab: a preview and one SeekBar per channel (alpha, red, green,
 * blue). OK hands the colour to the listener, Cancel or Back leave it, Default goes back to the
 * default colour without closing.
 */
public class WidgetColorDialog {

    public interface OnColorPickerListener {
        void onOk(WidgetColorDialog dialog, int color);
        void onCancel(WidgetColorDialog dialog);
    }

    public final AlertDialog dialog;
    public final TextView preview;
    // Channel bars in ARGB order; their values make up the colour
    public final SeekBar[] bars = new SeekBar[4];
    public final int defaultColor;

    public WidgetColorDialog(Context context, int color, int defaultColor, boolean supportsAlpha, String title, final OnColorPickerListener listener) {
        this.defaultColor = defaultColor;
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, 0);

        preview = new TextView(context);
        preview.setGravity(Gravity.CENTER);
        preview.setMinHeight(3 * pad);
        layout.addView(preview);

        String[] labels = {"A", "R", "G", "B"};
        for (int i = 0; i < 4; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView label = new TextView(context);
            label.setText(labels[i]);
            row.addView(label);
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            row.addView(bars[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            // Without alpha support the bar is hidden and the colour keeps its own alpha.
            if (i == 0 && !supportsAlpha) row.setVisibility(View.GONE);
            layout.addView(row);
        }
        setColor(color);

        SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showColor();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        };
        for (SeekBar bar : bars) bar.setOnSeekBarChangeListener(barListener);

        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (d, which) -> listener.onOk(this, getColor()))
                .setNegativeButton(android.R.string.cancel, (d, which) -> listener.onCancel(this))
                .setNeutralButton(R.string.colordialog_default, null)
                .setOnCancelListener(d -> listener.onCancel(this))
                .create();
    }

    public void show() {
        dialog.show();
        // Set after show, so that Default resets the bars and leaves the dialog open.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> setColor(defaultColor));
    }

    private int getColor() {
        return Color.argb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress());
    }

    private void setColor(int color) {
        bars[0].setProgress(Color.alpha(color));
        bars[1].setProgress(Color.red(color));
        bars[2].setProgress(Color.green(color));
        bars[3].setProgress(Color.blue(color));
        showColor();
    }

    // The preview shows the colour over white, so that alpha shows, and its code in black or white,
    // whichever reads on it.
    private void showColor() {
        int color = getColor();
        preview.setBackground(new LayerDrawable(new Drawable[] {new ColorDrawable(Color.WHITE), new ColorDrawable(color)}));
        preview.setText(String.format("#%08X", color));
        int light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114;
        light = (light * Color.alpha(color) + 255000 * (255 - Color.alpha(color))) / 255;
        preview.setTextColor(light > 128000 ? Color.BLACK : Color.WHITE);
    }
}
