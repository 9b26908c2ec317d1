/*
 * The platform progress dialog, with a new ProgressDrawable set as its indeterminate drawable in
 * both constructors. The static show overloads each fill in defaults and delegate to the
 * six-argument one: not indeterminate, not cancelable and no cancel listener. That last overload
 * builds the dialog, sets every value, shows it and returns it.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The mifavor progress dialog: the platform one, whose spinner is a ProgressDrawable.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
        setIndeterminateDrawable(new ProgressDrawable());
    }

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
        setIndeterminateDrawable(new ProgressDrawable());
    }

    public static ProgressDialog show(Context context, CharSequence title, CharSequence message) {
        return show(context, title, message, false);
    }

    public static ProgressDialog show(Context context, CharSequence title, CharSequence message,
            boolean indeterminate) {
        return show(context, title, message, indeterminate, false, null);
    }

    public static ProgressDialog show(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }

    public static ProgressDialog show(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        // Uses the one-argument constructor, so dialogs from these helpers get the default theme.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        // Set even when null, so such a dialog has no cancel listener.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
