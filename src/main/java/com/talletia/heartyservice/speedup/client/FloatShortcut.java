/*
 * An ImageView that reads an action string from the FloatView styleable attributes. When that
 * string is non-empty, each click starts an activity with an Intent for the action. Without it the
 * view gets no click listener.
 */
package com.talletia.heartyservice.speedup.client;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.talletia.heartyservice.R;

/**
 * 浮动框快捷菜单
 */
public class FloatShortcut extends ImageView {

    public FloatShortcut(Context context) {
        this(context, null);
    }

    public FloatShortcut(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatShortcut(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FloatView);
        // Index 0 is the first attribute of the FloatView styleable; null when the layout does not
        // set it.
        String action = a.getString(0);

        // Recycled right after reading, since the attribute values are not needed later.
        a.recycle();

        if (action != null && !action.equals("")) {
            // Built once in the constructor and reused for every click.
            final Intent intent = new Intent(action);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    getContext().startActivity(intent);
                }
            });
        }
    }
}
