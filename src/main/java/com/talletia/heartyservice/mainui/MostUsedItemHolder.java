package com.talletia.heartyservice.mainui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talletia.heartyservice.R;

/**
 * A row of the most-used apps list: icon, name, time in front and its share as a bar.
 */
public class MostUsedItemHolder extends RecyclerView.ViewHolder {
    public ImageView appIcon;
    public TextView appName;
    public TextView appDuration;
    public ProgressBar durationProgress;

    public MostUsedItemHolder(View rootView) {
        super(rootView);
        appIcon = (ImageView) rootView.findViewById(R.id.app_icon);
        appName = (TextView) rootView.findViewById(R.id.app_name);
        appDuration = (TextView) rootView.findViewById(R.id.duration);
        durationProgress = (ProgressBar) rootView.findViewById(R.id.progress);
    }
}
