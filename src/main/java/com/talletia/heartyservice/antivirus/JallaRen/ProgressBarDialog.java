/*
 * Wraps an AlertDialog around a custom layout that has a title text, a message text and a progress
 * bar. The constructor inflates the layout, finds the three views and builds a cancelable dialog
 * from the library's builder. After that, the setters update the views directly, while show,
 * dismiss and isShowing act on the dialog. show applies the app's custom dialog style after the
 * dialog appears.
 */
package com.talletia.heartyservice.antivirus.JallaRen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallaren.security.adapter.AntiVirusAdapter;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.DialogActivity;

public class ProgressBarDialog
{
    private TextView messageTv;
    private AlertDialog alert;
    private View dialogView;
    private TextView proMsgTv;
    private ProgressBar proBar;
    private Context mContext;

    /**
     * tile becomes the dialog's own title, and listener runs when the user cancels, for example
     * with the back key.
     */
    public ProgressBarDialog( Context context, String tile, DialogInterface.OnCancelListener listener ){
        mContext = context;
        dialogView = LayoutInflater.from( context ).inflate(R.layout.netq_progressbardialog , null );
        messageTv = (TextView) dialogView.findViewById( R.id.progressbardialog_title );
        proMsgTv = (TextView) dialogView.findViewById( R.id.progressbardialog_text );
        proBar = (ProgressBar) dialogView.findViewById( R.id.progressbardialog_bar );
        
        AlertDialog.Builder builder = AntiVirusAdapter.getAlertDialogBuilderDisableSearch(mContext);
        
        builder.setTitle( tile )
            .setView( dialogView );
        builder.setCancelable( true );
        builder.setOnCancelListener( listener );
        alert = builder.create();
    }

    public AlertDialog getDialog() {
        return alert;
    }


    /**
     * Changes the text view inside the layout, which is separate from the dialog title passed to
     * the constructor.
     */
    public void setTitle( String titleMsg ){
        messageTv.setText( titleMsg );
    }


    public void setProgressMsg( String msg ){
        proMsgTv.setText( msg );
    }


    /**
     * The value is read against the progress bar's maximum from the layout.
     */
    public void setProgress( int progress ){
        proBar.setProgress( progress );
    }


    public void dismiss(){
        if( alert!=null ){
            alert.dismiss();
        }
    }


    public  void show(){
        if( alert!=null ){
            alert.show();
            // The style is applied only after the dialog has been shown.
            DialogActivity.setCustomAlertDialogStyle(alert);
        }
    }


    public boolean isShowing(){
        // Reports false when no dialog exists.
        return alert==null?false:alert.isShowing();
    }
}
