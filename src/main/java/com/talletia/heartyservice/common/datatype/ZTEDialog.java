/*
 * Dialog subclass whose constructor sets the framework title TextView's text size to 22
 * density-independent pixels; the one-argument constructor passes theme 0 to the two-argument one.
 */
package com.talletia.heartyservice.common.datatype;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class ZTEDialog extends Dialog{

    public ZTEDialog(Context context) {
        this(context, 0);
    }
    
    public ZTEDialog(Context context, int theme) {
        super(context, theme);
        TextView title = (TextView) findViewById(android.R.id.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
    }
}
