/*
 * Static helpers build AlertDialogs that consume the search key. The public overloads either
 * resolve string resource ids through the context or take ready text, then hand off to the private
 * msgDlgOK or msgDlgOKCancel methods, which build and show the dialog at once. Only
 * getAlertMessageDialog returns a dialog without showing it.
 */
package com.jallaren.antivirus.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Common dialogs definition.
 */
public class CommonDialog {
	
	/**
	 * Disable the search key for the AlertDialog.
	 */
	public static AlertDialog.Builder getAlertDialogBuilderDisableSearch(final Context context) {
		// Returning true marks the search key as handled so the dialog ignores it; every other key
		// returns false and keeps its default handling.
		return new AlertDialog.Builder(context).setOnKeyListener(
				new DialogInterface.OnKeyListener() {
	                @Override
	                public boolean onKey(DialogInterface dialog, int keyCode,
	                        KeyEvent event) {
	                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
	                        return true;
	                    }
	                    return false;
	                }
	            });
	}
	
	/**
	 * The dialog is created but not shown, so the caller must call show() on it.
	 */
	public static AlertDialog getAlertMessageDialog(
			final Context context,
			final int messageRId, 
			final int titleRId
			) {
		AlertDialog.Builder builder = getAlertDialogBuilderDisableSearch(context);
		builder.setTitle(titleRId);
		builder.setMessage(messageRId);
		// With a null listener the OK button only dismisses the dialog.
		builder.setPositiveButton(android.R.string.ok, null);
		return builder.create();
	}
	
	/**
	 * Unlike messageDialogOKCancel, this lets the caller pick both button labels by resource id;
	 * the message is already text and is not resolved.
	 */
	public static void messageDialogAssignButtonName(
			final Context context, 
			final String messageString,
			final int titleRId,
			final int positiveButtonNameRId,
			final int nagativeButtonNameRId,
			final DialogInterface.OnClickListener positiveButtonClickListener,
            final DialogInterface.OnClickListener nagativeButtonClickListener
			) {		
	    msgDlgOKCancel(context, messageString, titleRId, positiveButtonNameRId, nagativeButtonNameRId,
				positiveButtonClickListener, nagativeButtonClickListener);
	}
	
	public static void messageDialogOK(final Context context, final int messageRId,
			final int titleRId) {
		// getString throws Resources.NotFoundException for an id that does not exist.
		String messageString = context.getString(messageRId);
		msgDlgOK(context, messageString, titleRId, null, null);
    }

    public static void messageDialogOK(final Context context, final int messageRId,
            final int titleRId, final DialogInterface.OnClickListener positiveButtonClickListener, 
            DialogInterface.OnKeyListener onKeyListener) {
        String messageString = context.getString(messageRId);
        msgDlgOK(context, messageString, titleRId, positiveButtonClickListener, onKeyListener);
    }

	public static void messageDialogOK(final Context context, final CharSequence messageString,
			final int titleRId) {
		msgDlgOK(context, messageString, titleRId, null, null);
    }
	
	public static void messageDialogOK(final Context context, final CharSequence messageString,
            final int titleRId, final DialogInterface.OnClickListener positiveButtonClickListener,
            final DialogInterface.OnKeyListener onKeyListener) {
		msgDlgOK(context, messageString, titleRId, positiveButtonClickListener, onKeyListener);
    }
	
	public static void messageDialogOK(final Context context, final String messageString,
			final int titleRId,
			final DialogInterface.OnClickListener positiveButtonClickListener) {
		msgDlgOK(context, messageString, titleRId, positiveButtonClickListener, null);
    }
	
	/**
	 * Taking the title as text routes this call to the msgDlgOK overload that accepts a
	 * CharSequence title.
	 */
	public static void messageDialogOK(final Context context, final String messageString,
			final String titleString,
			final DialogInterface.OnClickListener positiveButtonClickListener) {
		msgDlgOK(context, messageString, titleString, positiveButtonClickListener, null);
    }
	
	/**
	 * Uses the platform's own OK and Cancel labels for the two buttons.
	 */
	public static void messageDialogOKCancel(final Context context, final int messageStringRId,
            final int titleRId,
            final DialogInterface.OnClickListener positiveButtonClickListener,
            final DialogInterface.OnClickListener nagativeButtonClickListener
            ) {
        String messageString = context.getString(messageStringRId); 
        msgDlgOKCancel(
        		context, messageString, titleRId, 
        		android.R.string.ok, android.R.string.cancel,
            	positiveButtonClickListener, nagativeButtonClickListener);
    }
	
    public static void messageDialogOKCancel(final Context context, final CharSequence messageString,
            final int titleRId,
            final DialogInterface.OnClickListener positiveButtonClickListener,
            final DialogInterface.OnClickListener nagativeButtonClickListener
            ) {
        msgDlgOKCancel(
        		context, messageString, titleRId, 
        		android.R.string.ok, android.R.string.cancel,
            	positiveButtonClickListener, nagativeButtonClickListener);
    }
	
	/**
	 * builder.show() creates and displays the dialog in one step, so nothing is returned to the
	 * caller.
	 */
	private static void msgDlgOK(
			final Context context,
			final CharSequence messageString,
			final int titleRId,
			DialogInterface.OnClickListener positiveButtonClickListener,
			DialogInterface.OnKeyListener onKeyListener
			) {
		AlertDialog.Builder builder = getAlertDialogBuilderDisableSearch(context);
		
		builder.setTitle(titleRId);
		builder.setMessage(messageString);
		builder.setPositiveButton(android.R.string.ok, positiveButtonClickListener);
		// setOnKeyListener replaces the search-blocking listener, so a supplied key listener
		// decides on its own whether the search key is ignored.
		if (onKeyListener != null) {
			builder.setOnKeyListener(onKeyListener);
		}
		builder.show();
    }
	
	/**
	 * Same steps as the overload above, except that the title is given as text rather than a
	 * resource id.
	 */
	private static void msgDlgOK(
			final Context context,
			final CharSequence messageString,
			final CharSequence titleString,
			DialogInterface.OnClickListener positiveButtonClickListener,
			DialogInterface.OnKeyListener onKeyListener
			) {
		AlertDialog.Builder builder = getAlertDialogBuilderDisableSearch(context);
		
		builder.setTitle(titleString);
		builder.setMessage(messageString);
		builder.setPositiveButton(android.R.string.ok, positiveButtonClickListener);
		if (onKeyListener != null) {
			builder.setOnKeyListener(onKeyListener);
		}
		builder.show();
    }
	
    private static void msgDlgOKCancel(
    		final Context context,
    		final CharSequence messageString,
    		final int titleRId,
    		final int positiveButtonId,
    		final int negativeButtonId,
            final DialogInterface.OnClickListener positiveButtonClickListener,
            final DialogInterface.OnClickListener nagativeButtonClickListener) {
    	
        AlertDialog.Builder builder = getAlertDialogBuilderDisableSearch(context);
        builder.setTitle(titleRId);
        builder.setMessage(messageString);
        builder.setPositiveButton(positiveButtonId, positiveButtonClickListener);
        // A null negative listener leaves that button only dismissing the dialog.
        builder.setNegativeButton(negativeButtonId, nagativeButtonClickListener);
        builder.show();
        
    }
	
}
