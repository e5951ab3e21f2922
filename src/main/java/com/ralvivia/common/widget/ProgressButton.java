package com.ralvivia.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that shows its work: while loading it is disabled and says so; when the work stops it
 * shows the text set for that.
 */
public class ProgressButton extends AppCompatButton {
    private boolean loading;
    private CharSequence idleText;
    private CharSequence stoppedText;

    public ProgressButton(Context context) {
        super(context);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoading(boolean loading) {
        if (loading && !this.loading) {
            idleText = getText();
            super.setText(getContext().getString(com.ralvivia.hondalink.connect.R.string.loading_label));
        } else if (!loading && this.loading) {
            super.setText(stoppedText != null ? stoppedText : idleText);
        }
        this.loading = loading;
        setEnabled(!loading);
    }

    public boolean isIdle() {
        return !loading;
    }

    /** Back to idle, with no stopped text. */
    public void reset() {
        loading = false;
        stoppedText = null;
        setEnabled(true);
    }

    public void setOnProgressStoppedText(String text) {
        stoppedText = text;
    }

    public void setEnableBackgroundDrawable(Drawable drawable) {
        setBackground(drawable);
    }
}
