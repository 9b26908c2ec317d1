/*
 * Holds one shortcut item in a RelativeLayout. Its only added behavior is setTitle, which looks up
 * the child with id item_app and sets its text when that child is a FeatureTextViewForToolGrid or
 * a FeatureTextView.
 */
package com.talletia.heartyservice.mainui.shortcutpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.mainui.FeatureTextView;
import com.talletia.heartyservice.mainui.FeatureTextViewForToolGrid;

public class ShortcutItemView extends RelativeLayout {
    private static final String TAG = "ShortcutItemView";

    public ShortcutItemView(Context context) {
        this (context, null, 0);
    }

    public ShortcutItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortcutItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * If no child has id item_app, or it is of neither type, the title is not shown anywhere. The
     * two type checks are independent, so each matching type gets the text.
     */
    public void setTitle(CharSequence title) {
        View titleView = findViewById(R.id.item_app);
        if(titleView instanceof FeatureTextViewForToolGrid){
            FeatureTextViewForToolGrid ftForToolGrid = (FeatureTextViewForToolGrid) titleView;
            ftForToolGrid.setText(title);
        }
        if(titleView instanceof FeatureTextView){
            FeatureTextView featureTextView = (FeatureTextView) titleView;
            featureTextView.setText(title);
        }
    }
}
