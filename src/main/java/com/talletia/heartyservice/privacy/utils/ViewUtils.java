/*
 * Static helpers that swap checkbox and select-all images and recolour or replace the compound
 * drawables of bottom action buttons. initCheckBox sets a still image, while setCheckBox sets an
 * animated one and starts it.
 */
package com.talletia.heartyservice.privacy.utils;

import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ImageView;

import com.talletia.heartyservice.R;

public class ViewUtils {

    public static void initCheckBox(ImageView checkBox, boolean isChecked) {
        if (isChecked) {
            checkBox.setImageResource(R.drawable.checkboxhalfon);
        } else {
            checkBox.setImageResource(R.drawable.checkboxhalfoff);
        }
    }

    public static void setCheckBox(ImageView checkBox, boolean isChecked) {
        if (isChecked) {
            checkBox.setImageResource(R.drawable.checkbox_half_on);
        } else {
            checkBox.setImageResource(R.drawable.checkbox_on_half);
        }
        Drawable drawable = checkBox.getDrawable();
        ((AnimatedVectorDrawable) drawable).start();
    }

    public static void setCheckBoxAll(ImageView selectAll, boolean isSelectAll) {
        // The mapping is reversed on purpose: true shows done_all_off and false shows done_all.
        if (isSelectAll) {
            selectAll.setImageResource(R.drawable.done_all_off);
        } else {
            selectAll.setImageResource(R.drawable.done_all);
        }
    }

    public static void updateBottomButtonColor(Context context, Button button, boolean enabled) {
        if (null == context || null == button) {
            return;
        }
        // Enabled buttons get a 70% text colour and a 97% icon tint; disabled ones use 30% for
        // both.
        if (enabled) {
            button.setTextColor(context.getColor(R.color.mfvc_primary_foreground_color_transp_70));
            setButtonDrawableColor(button, context.getColor(R.color.mfvc_primary_foreground_color_transp_97));
        } else {
            button.setTextColor(context.getColor(R.color.mfvc_primary_foreground_color_transp_30));
            setButtonDrawableColor(button, context.getColor(R.color.mfvc_primary_foreground_color_transp_30));
        }
    }

    private static void setButtonDrawableColor(Button button, int color) {
        Drawable[] drawables = button.getCompoundDrawables();
        // Tints all four compound drawables (start, top, end, bottom) and skips the sides that
        // have none.
        for (int i = 0, size = drawables.length; i < size; i++) {
            if (null != drawables[i]) {
                drawables[i].setTint(color);
            }
        }
    }

    public static void updateBottomButtonTopDrawable(Context context, Button button, int resId){
        // A resId of zero or less is treated as no drawable and leaves the button unchanged.
        if (null == context || null == button || resId <= 0){
            return;
        }
        Drawable drawable = context.getResources().getDrawable(resId,context.getTheme());
        // Sets only the top drawable and clears the other three sides.
        button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

}
