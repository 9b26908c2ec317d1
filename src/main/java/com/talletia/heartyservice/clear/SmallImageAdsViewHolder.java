/*
 * Holds one small-image ad row's views, an animated icon, title, description and download button,
 * so a RecyclerView adapter can bind them without repeated lookups.
 */
package com.talletia.heartyservice.clear;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zendalia.ssp.base.core.view.gif.GifView;
import com.talletia.heartyservice.R;
import com.talletia.mifavor.widget.ButtonZTE;

public class SmallImageAdsViewHolder extends RecyclerView.ViewHolder {

    public GifView adsIcon;
    public TextView title;
    public TextView describe;
    public ButtonZTE downloadBtn;

    /**
     * Each view is looked up once by id; an id absent from the layout leaves its field null.
     */
    public SmallImageAdsViewHolder(View itemView) {
        super(itemView);
        adsIcon = (GifView) itemView.findViewById(R.id.ads_small_icon);
        title = (TextView) itemView.findViewById(R.id.ads_title);
        describe = (TextView) itemView.findViewById(R.id.ads_describe);
        downloadBtn = (ButtonZTE) itemView.findViewById(R.id.download_btn);
    }
}
