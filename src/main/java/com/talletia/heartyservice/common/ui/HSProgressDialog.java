/*
 * Progress dialog whose indeterminate indicator is replaced by a ProgressDrawable tinted with the
 * black_54 colour resource; the single-argument constructor delegates with theme id 0.
 */
package com.talletia.heartyservice.common.ui;

import android.content.Context;

import com.talletia.heartyservice.R;
import com.talletia.mifavor.widget.ProgressDialog;
import com.talletia.mifavor.widget.ProgressDrawable;

public class HSProgressDialog extends ProgressDialog {

    public HSProgressDialog(Context mContext) {
        this(mContext, 0);
    }

    public HSProgressDialog(Context mContext, int themeResId) {
        super(mContext, themeResId);
        ProgressDrawable mprogressdrawable = new ProgressDrawable();
        mprogressdrawable.setTint(mContext.getResources().getColor(R.color.black_54));
        setIndeterminateDrawable(mprogressdrawable);
    }
}
