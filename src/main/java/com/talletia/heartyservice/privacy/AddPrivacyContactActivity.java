/*
 * Takes a list of phone numbers from its launching intent, asks the user to confirm, then imports
 * them as privacy contacts on a background task that also moves their SMS and call logs into the
 * privacy space. onCreate picks one of two dialogs. If no RSA key pair exists, the dialog offers
 * PasswordSetting. Otherwise it offers to add the numbers, and its Add button calls
 * addPrivacyNumbers, which builds the progress dialog and starts ImportTask. The task reports
 * through a four-integer progress tuple, and every dialog ends by finishing the activity on
 * dismissal.
 */
package com.talletia.heartyservice.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Add a privacy contact to the privacy space.
 * 
 */
public class AddPrivacyContactActivity extends Activity 
{
    //Extra key for the number list in the intent.
    private static final String NUMBERS_ARRAY = "numbers_array";
    
    //Action key for this component.
    private static final String ADD_PRIVACY_CONTACT = "com.talletia.heartyservice.intent.action.ADD_PRIVACY_CONTACT";
    
    //Activity context.
    private Context mContext = null;
    
    //The task to import privacy numers.
    private ImportTask mImportTask = null;
    
    //The progress dialog for movement.
    private ProgressDialog mProgressDialog = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The listener further down captures this intent and forwards it unchanged to
        // PasswordSetting as the "target_intent" extra.
        Intent i = getIntent();
        
        //get numbers from intent.
        ArrayList<String> numbers = i.getStringArrayListExtra(NUMBERS_ARRAY);
        
        AlertDialog.Builder builder = null;
        //if the number list is null or empty, show toast and finish this activity.
        if(numbers != null && !numbers.isEmpty())
        {
            // Without a key pair no import happens here; the user can only go to PasswordSetting
            // or cancel.
            if(!PrivacyFacade.getPrivacySQLiteOpenHelper().isRSAKeyPairExist())
            {
                builder = new AlertDialog.Builder(mContext);
                builder.setIcon(R.drawable.app_icon)
                       .setTitle(R.string.privacy_protect)
                       .setMessage(getString(R.string.init_privacy_message, getString(R.string.privacy_protect)))
                       .setNegativeButton(R.string.cancel, null)
                       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
                       {
                           @Override
                           public void onClick(DialogInterface dialog, int whichBtn) 
                           {
                               Intent intent = new Intent(mContext, PasswordSetting.class);
                               intent.putExtra("target_intent", i);
                               StandardInterfaceUtils.startActivitySafe(mContext, intent);
                           }
                       });
                // The dismiss listener is attached after show(), and either button dismisses the
                // dialog, so the activity finishes whether the user picks OK or Cancel.
                AlertDialog tmpDialog = builder.show();
                tmpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
                {
                    @Override
                    public void onDismiss(DialogInterface dialog) 
                    {
                        finish();
                    }
                });
            }
            else
            {
                String action = i.getAction();
                {
                    builder = new AlertDialog.Builder(mContext);
                    builder.setIcon(R.drawable.app_icon)
                           .setTitle(R.string.privacy_protect)
                           .setMessage(R.string.add_privacy_contact_message)
                           .setNegativeButton(R.string.cancel, null)
                           .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() 
                           {
                               @Override
                               public void onClick(DialogInterface dialog, int whichBtn) 
                               {
                                   //reset the OnDismissListener, finish this activity in addPrivacyNumbers method
                                   ((AlertDialog)dialog).setOnDismissListener(null);
                                   // From here the activity lives on until the progress dialog is
                                   // dismissed, or until addPrivacyNumbers finishes it directly.
                                   addPrivacyNumbers(numbers);
                               }
                           });
                    AlertDialog tmpDialog = builder.show();
                    tmpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog) 
                        {
                            finish();
                        }
                    });
                    
                    // stopMonitor runs only for launches carrying this action;
                    // importPrivacyNumbers sets no action, so launches made through it skip the
                    // call.
                    if(ADD_PRIVACY_CONTACT.equals(action))
                    {
                        PrivacyFacade.stopMonitor();
                    }
                }
            }
        }
        else
        {
            Toast.makeText(mContext, getResources().getString(R.string.number_empty), Toast.LENGTH_LONG).show();
            finish();
        }
    }
    
    /**
     * Add privacy number to privacy space.
     * 
     * @param list the number list.
     */
    private void addPrivacyNumbers(ArrayList<String> list)
    {
        // The progress dialog and its listeners are built once and reused if this method runs
        // again.
        if(mProgressDialog == null)
        {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The back key can cancel the dialog, but touches outside it cannot.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface arg0)
                {
                    // Cancelling a dialog also dismisses it, so the dismiss listener below still
                    // finishes the activity after this runs.
                    if(mImportTask != null) 
                    {
                        //cancel the task.
                        mImportTask.cancel(true); 
                        
                        mImportTask = null;
                        // The application context is used because this activity is about to
                        // finish.
                        Toast.makeText(HeartyServiceApp.getDefault(), R.string.task_swicth_to_background, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            
            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    // Fires both when onPostExecute dismisses the dialog and when the user cancels
                    // it.
                    finish();
                }
            });
        }
        
        // A second call while a task is still referenced, or an empty list, finishes the activity
        // instead of starting another import.
        if(mImportTask == null && !list.isEmpty())
        {
            mImportTask = new ImportTask();
            // The thread pool lets this import run alongside other AsyncTasks rather than queuing
            // on the serial default executor; the array makes the list arrive as params[0].
            mImportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList[] { list });
        }
        else
        {
            finish();
        }
    }
    
    /**
     * Import the numbers to privacy space.
     * 
     * @param activity the origin activity.
     * @param numbers the privacy number list
     */
    public static void importPrivacyNumbers(Activity activity, ArrayList<String> numbers)
    {
        // The intent carries no action, so the stopMonitor branch in onCreate is never taken for
        // launches made this way.
        Intent i = new Intent(HeartyServiceApp.getDefault(), AddPrivacyContactActivity.class);
        i.putExtra(NUMBERS_ARRAY, numbers);
        StandardInterfaceUtils.startActivitySafe(activity, i);
    }
    
    /**
     * Async task to import privacy numbers.
     *
     */
    private class ImportTask extends AsyncTask<ArrayList<String>, Object, Boolean> 
    {
        /**
         * Adapts PrivacyHelper's progress callbacks to the tuple (progress, max, message resource,
         * message argument), in which -1 means leave unchanged; for example, updatePD(5) publishes
         * (5,-1,-1,-1) and moves only the bar.
         */
        private MoveTaskUpdateCB mTaskUpdateCB = new MoveTaskUpdateCB() 
        {
            @Override
            public void showPD(int max, int resID) 
            {
                ImportTask.this.publishProgress(0, max, resID, 0);
            }
            
            @Override
            public void updatePD(int n) 
            {
                ImportTask.this.publishProgress(n, -1, -1, -1);
            }
            
            @Override
            public void updatePDMsg(int n, int resID) 
            {
                ImportTask.this.publishProgress(-1, -1, resID, n);
            }
            
            // The progress dialog is closed in onPostExecute instead.
            @Override
            public void dissmissPD() 
            {
                //not used in this case.
            }
        };
        
        @Override
        protected Boolean doInBackground(ArrayList<String>... params) 
        {
            //Any more space for record infos check.
            if(!PrivacyFacade.checkIsDataSpaceNotEnoughAndShowToast()) 
            {
                // No number is inserted when the space check fails; onPostExecute ignores the
                // result, so the dialog is dismissed and the activity finishes either way.
                return false;
            }
            
            ArrayList<String> list = params[0];
            if(list != null && list.size() > 0 )
            {
                int count = 0; // number of imported contacts.
                HashSet<String> acHashList = new HashSet<String>();
                
                // Sets the bar's maximum to the list size while leaving the message alone, since
                // -1 skips it.
                publishProgress(0, list.size(), -1, -1);
                for(String number : list)
                {
                    String numberFormat = PrivacyHelper.getNumberFormat(number);
                    // Numbers whose formatted form is empty are skipped and not counted, so
                    // progress can stop below max; three numbers with one empty format end at 2 of
                    // 3.
                    if(!TextUtils.isEmpty(numberFormat))
                    {
                        //insert to the privacy contact list.
                        PrivacyFacade.getPrivacySQLiteOpenHelper().insertContact(StandardInterfaceUtils.getNumberName(number), number);
                        // The set collapses numbers that convert to the same value, so the SMS and
                        // call-log moves receive each value once.
                        acHashList.add(PrivacyHelper.convertNumberToAC(number));
                        ++ count;
                        publishProgress(count, -1, R.string.importing_contact, count);
                    }
                }
                
                if(acHashList.size() > 0)
                {
                    // Call logs are moved only if the SMS move returns true; on false, only the
                    // handled-SMS marker is updated.
                    if(true == PrivacyHelper.moveSms2PrivatySpace(acHashList, true, -1, mTaskUpdateCB))
                    {
                        PrivacyHelper.updateMaxHandledSmsId();
                        PrivacyHelper.moveCallLog2PrivatySpace(acHashList, true, -1, mTaskUpdateCB, true);
                        PrivacyHelper.updateMaxHandledCallId();
                    }
                    else
                    {
                        PrivacyHelper.updateMaxHandledSmsId();
                    }
                }
            }
            else
            {
                return false;
            }
            
            return true;
        }
        
        @Override   
        protected void onPreExecute()
        {
            // The bar starts at 0 of 1, and the message is formatted with 0, until the first
            // progress update sets the real maximum.
            mProgressDialog.setMax(1);
            mProgressDialog.setProgress(0);
            mProgressDialog.setMessage(getString(R.string.importing_contact, 0));
            mProgressDialog.show();
        }
        
        @Override
        protected void onProgressUpdate(Object... values) 
        {
            Integer progress = (Integer) values[0];
            Integer max = (Integer) values[1];
            Integer msgRes = (Integer) values[2];
            Integer deal = (Integer) values[3];
            // Negative fields are skipped, so each tuple updates only the parts it names.
            if (max >= 0) 
            {
                mProgressDialog.setMax(max);
            }
            if (progress >= 0) 
            {
                mProgressDialog.setProgress(progress);
            }
            // Both -1 and 0 leave the message untouched; only a positive resource id replaces it.
            if (msgRes > 0) 
            {
                // The fourth value fills the resource's format argument; for example,
                // importing_contact with deal 4 shows the fourth import.
                String msg = getString(msgRes, deal);
                mProgressDialog.setMessage(msg);
            }
        }
        
        @Override   
        protected void onPostExecute(Boolean result)
        {
            // The reference is cleared first so addPrivacyNumbers no longer treats an import as
            // running; the dismiss that follows finishes the activity through the listener set in
            // addPrivacyNumbers.
            mImportTask = null;
            try
            {
                mProgressDialog.dismiss();
            }
            catch(Exception e)
            {
                //Ignore exception.
            }
        }
    }
}
