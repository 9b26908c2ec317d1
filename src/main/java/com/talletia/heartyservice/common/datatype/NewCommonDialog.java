/*
 * Android dialog that keeps the Context it was built with; the second constructor also applies a
 * theme.
 */
package com.talletia.heartyservice.common.datatype;

import android.app.Dialog;
import android.content.Context;

public class NewCommonDialog extends Dialog{
    /**
     * Package-private, so classes in this package can read it directly.
     */
    Context context;
	public NewCommonDialog(Context context ) {
		super(context);
	    this.context = context;
	}
	public NewCommonDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }
}
