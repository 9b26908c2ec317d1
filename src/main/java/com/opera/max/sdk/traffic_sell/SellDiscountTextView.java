/*
 * A TextView whose paint draws all its text with a strike-through line.
 */
package com.opera.max.sdk.traffic_sell;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SellDiscountTextView extends TextView {

    public SellDiscountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.getPaint().setStrikeThruText(true);
    }

}
