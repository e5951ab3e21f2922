/*
 * RelativeLayout that inflates a single progress-bar layout into itself when constructed. It
 * exposes ways to set the fuel level, either with a color-coded progress drawable or as a plain
 * progress update.
 */
package com.ralvivia.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.ralvivia.hondalink.connect.R;

public class HydrogenProgressBarView extends RelativeLayout {
    private Context context;
    private ProgressBar progressBar;

    public HydrogenProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView(context);

    }

    private void initView(Context context){
        LayoutInflater layoutInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout directly to this view.
        View chargingTimeView=layoutInflater.inflate(R.layout.layout_incrental_progressbar_2gx, this);
        progressBar=chargingTimeView.findViewById(R.id.progressbar_fuel_level);
    }

    public void updateFuelLevel(String progressBarIndicatorColor, Double progressValue) {
        // The color must be non-null and match "Red", "Amber" or "Green" exactly, case included.
        // Any other string leaves both the progress and the drawable unchanged. intValue()
        // truncates, so 67.9 becomes 67.
        switch (progressBarIndicatorColor) {
            case "Red":
                progressBar.setProgress(progressValue.intValue());
                progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_drawable_red));
                break;
            case "Amber":
                progressBar.setProgress(progressValue.intValue());
                progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_drawable_amber));
                break;
            case "Green":
                progressBar.setProgress(progressValue.intValue());
                progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_bar_drawable_green));
                break;
        }
    }

    /**
     * Changes only the progress value and keeps whatever drawable is current.
     */
    public void setProgress(int fuelLevel) {
        progressBar.setProgress(fuelLevel);
    }
}
