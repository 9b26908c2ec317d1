/*
 * Compound settings row that inflates setting_item_view into itself and configures the title,
 * summary, left, right and reminding icons from SettingItemView attributes, falling back to
 * R.style.SettingItemViewStyle. Without attributes, the summary, right icon and reminding icon are
 * hidden and the left icon is shown. The setters change text and images afterwards; only
 * setShowRemindingIcon changes visibility.
 */
package com.talletia.heartyservice.setting;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;

public class SettingItemView extends RelativeLayout {

    private TextView item_titile;
    private TextView item_summary;
    private ImageView left_icon;
    private ImageView right_icon;
    private ImageView reminding_icon;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyle) {
        // Every constructor ends here, so the superclass always receives defStyle together with
        // R.style.SettingItemViewStyle as the default style resource.
        super(context, attrs, defStyle, R.style.SettingItemViewStyle);
        // Attaching to this layout makes the inflated children its own, so the findViewById calls
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.setting_item_view, this, true);

        item_titile = (TextView) findViewById(R.id.item_titile);
        item_summary = (TextView) findViewById(R.id.item_summary);
        left_icon = (ImageView) findViewById(R.id.left_icon);
        right_icon = (ImageView) findViewById(R.id.right_icon);
        reminding_icon = (ImageView)findViewById(R.id.reminding_icon);

        // Passing the same defStyle and style resource lets each value fall back to the style when
        // the XML omits it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.SettingItemView, defStyle, R.style.SettingItemViewStyle);

        String title = typedArray.getString(1);
        item_titile.setText(title);

        boolean summaryVisible = typedArray.getBoolean(2, false);
        // The summary text is set only when it is shown; setSummary later changes text but leaves
        // a hidden summary hidden.
        if (summaryVisible) {
            String summary = typedArray.getString(0);
            item_summary.setText(summary);
            item_summary.setVisibility(View.VISIBLE);
        } else {
            item_summary.setVisibility(View.GONE);
        }

        boolean rightIconVisible = typedArray.getBoolean(3, false);
        if (rightIconVisible) {
            Drawable right_res = typedArray.getDrawable(4);
            // A null drawable keeps whatever image the layout already gives the icon, while the
            // icon is still shown.
            if (right_res !=null) {
                right_icon.setImageDrawable(right_res);
            }
            right_icon.setVisibility(View.VISIBLE);
        } else {
            right_icon.setVisibility(View.GONE);
        }

        boolean leftIconVisible = typedArray.getBoolean(5, true);
        if (leftIconVisible) {
            Drawable left_res = typedArray.getDrawable(6);
            if (left_res !=null) {
                // Set as background rather than image, which is the layer setThemeColor tints.
                left_icon.setBackground(left_res);
            }
            left_icon.setVisibility(View.VISIBLE);
        } else {
            left_icon.setVisibility(View.GONE);
        }

        boolean remindingIconVisible = typedArray.getBoolean(7, false);
        if (remindingIconVisible) {
            reminding_icon.setVisibility(View.VISIBLE);
        } else {
            reminding_icon.setVisibility(View.GONE);
        }
        // Recycled only after every attribute has been read.
        typedArray.recycle();
    }
    
    public void setShowRemindingIcon(boolean show){
    	if(show){
    		reminding_icon.setVisibility(View.VISIBLE);
    	}else{
    		reminding_icon.setVisibility(View.GONE);
    	}
    }

    /**
     * Tints the left icon's background, so the left drawable from the attributes takes the given
     * color.
     */
    public void setThemeColor(int color) {
        if (left_icon != null) {
            left_icon.setBackgroundTintList(ColorStateList.valueOf(color));
        }
    }

    public void setTitle(int strRes){
        item_titile.setText(strRes);
    }

    public void setTitle(CharSequence str){
        item_titile.setText(str);
    }

    public void setSummary(int resId){
        item_summary.setText(resId);
    }

    public void setSummary(CharSequence str){
        item_summary.setText(str);
    }

    public void setRightIconImageResource(int resid){
        right_icon.setImageResource(resid);
    }
}
