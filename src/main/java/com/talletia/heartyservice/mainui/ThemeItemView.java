/*
 * A frame layout that inflates theme_item_view into itself and keeps its color swatch, check icon
 * and title. Tint calls reach only the swatch. The selected state sets the check icon's visibility
 * before the normal selected handling runs.
 */
package com.talletia.heartyservice.mainui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;

public class ThemeItemView extends FrameLayout {
    private ImageView theme_color;
    private ImageView confirm_icon;
    private TextView title;

    public ThemeItemView(Context context){
        this(context, null);
    }

    public ThemeItemView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public ThemeItemView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        // attachToRoot set to true adds the layout's views as children of this frame, which is why
        // the findViewById lookups below can find them.
        LayoutInflater.from(context).inflate(R.layout.theme_item_view, this, true);
        theme_color = (ImageView)findViewById(R.id.theme_color);
        confirm_icon = (ImageView)findViewById(R.id.theme_confirm);
        title = (TextView)findViewById(R.id.title);
    }

    @Override
    public void setBackgroundTintList(ColorStateList tint) {
        // Overrides the frame's own tint, so only the swatch image gets colored and this view's
        // background does not.
        theme_color.setBackgroundTintList(tint);
    }

    public void setShowTitle(boolean showTitle){
        // INVISIBLE keeps the title's space in the layout, so an item has the same size whether or
        // not its title shows.
        if(showTitle)
            title.setVisibility(VISIBLE);
        else
            title.setVisibility(INVISIBLE);
    }

    @Override
    public void setSelected(boolean selected) {
        if(selected){
            confirm_icon.setVisibility(VISIBLE);
        }else{
            // GONE, unlike the title's INVISIBLE, also gives up the icon's space in the layout.
            confirm_icon.setVisibility(GONE);
        }
        super.setSelected(selected);
    }
}
