/*
 * Hosts three action-bar tabs for disguised contacts, messages and call records, and imports
 * chosen numbers into the private store behind DisguiseSQLiteOpenHelper. The add menu item opens a
 * mode list: manual entry builds one ContactItem directly, while the other modes launch a phone
 * picker whose result comes back through onActivityResult. Both paths end in startImport, which
 * runs ImportTask on the thread pool. ImportTask inserts new numbers into the contact table, then
 * copies matching SMS and call-log rows, reporting progress to the shared ProgressDialog. Only one
 * import runs at a time, guarded by mImportTask.
 */
package com.talletia.heartyservice.privacy;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.common.ui.FragmentTabs;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 此Activity为联系人、短信、通话记录的主窗口。
 */
public class DisguiseCommunicationFragmentTabs extends FragmentTabs {


    /**
     * Positions in the disguise_add_mode item list; the clicked position is also passed as the
     * picker request code, so onActivityResult matches on these same values.
     */
    private static final int MANUAL = 0;
    private static final int FROM_CONTACT = 1;
    private static final int FROM_CALL_LOG = 2;
    private static final int FROM_SMS = 3;

	/**
	 * Shared helper from DisguiseSQLiteOpenHelper.getInstance(), used from ImportTask's background
	 * thread for both existence checks and inserts.
	 */
	private DisguiseSQLiteOpenHelper mDisguiseSQLiteOpenHelper;

	private ActionBar mActionBar = null;

	/**
	 * One number to import plus an optional display name; name is null for multi-picker results
	 * and is filled in later during insertion when possible.
	 */
	public class ContactItem {
		String number = null;
		String name = null;

		ContactItem(String number, String name) {
			this.number = number;
			this.name = name;
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDisguiseSQLiteOpenHelper = DisguiseSQLiteOpenHelper.getInstance();
        mActionBar = this.getActionBar();

        // Each tab gets a TabListener bound to its fragment class and tagged with the same
        // localized title shown on the tab.
        TabListener<DisguiseContactFragment> tabListener1 = new TabListener<DisguiseContactFragment>(
                this, this.getString(R.string.contact), DisguiseContactFragment.class);
        ActionBar.Tab tab1 = mActionBar.newTab().setText(R.string.contact).setTabListener(tabListener1);
        TabListener<DisguiseSmsFragment> tabListener2 = new TabListener<DisguiseSmsFragment>(
                this, this.getString(R.string.sms), DisguiseSmsFragment.class);
        ActionBar.Tab tab2 = mActionBar.newTab().setText(R.string.sms).setTabListener(tabListener2);
        TabListener<DisguiseCalllogFragment> tabListener3 = new TabListener<DisguiseCalllogFragment>(
                this, this.getString(R.string.call_record),
                DisguiseCalllogFragment.class);
        ActionBar.Tab tab3 = mActionBar.newTab().setText(R.string.call_record)
                .setTabListener(tabListener3);

        mActionBar.addTab(tab1);
        mActionBar.addTab(tab2);
        mActionBar.addTab(tab3);

		// valueOf needs the select_tab extra to match a ContactType constant name exactly;
		// FROM_PHONE_SIM and any unlisted constant open the contact tab.
		ContactType type = ContactType.valueOf(getIntent().getStringExtra(
				"select_tab"));
		switch (type) {
		case FROM_PHONE_SIM:
			mActionBar.selectTab(tab1);
			break;
		case FROM_SMS:
			mActionBar.selectTab(tab2);
			break;
		case FROM_CALLLOG:
			mActionBar.selectTab(tab3);
			break;

		default:
			mActionBar.selectTab(tab1);
			break;
		}

        // Created once here and reused by every ImportTask; it cannot be cancelled, so it stays up
        // until onPostExecute dismisses it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add item is handled, and the method returns false in every case.
        switch (item.getItemId()) {
            case R.id.add:
                showAddDialog();
                break;
            default:
                break;
        }
        return false;

    }

    // 添加联系人
    public void showAddDialog() {
        AlertDialog dialog = new AlertDialog.Builder(mContext).setItems(R.array.disguise_add_mode, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case MANUAL:
                        showManualDialog();
                        break;
                    // Contact, call-log and SMS modes all open the same phone picker; only the
                    // request code differs, and onActivityResult treats the three codes alike.
                    case FROM_CONTACT:
                        selectPhonesFromContact(DisguiseCommunicationFragmentTabs.this, which);
                        break;
                    case FROM_CALL_LOG:
                        selectPhonesFromContact(DisguiseCommunicationFragmentTabs.this, which);
                        break;
                    case FROM_SMS:
                        selectPhonesFromContact(DisguiseCommunicationFragmentTabs.this, which);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        })
                .setNegativeButton(R.string.cancel, null).show();

		DialogActivity.setCustomAlertDialogStyle(dialog);
    }

    public void showManualDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(builder.getContext()).inflate(R.layout.privacy_add_contact_dlg,
                null);
        final EditText tvPhoneNumber = (EditText) view.findViewById(R.id.et_phone_number);
        final EditText tvContactName = (EditText) view.findViewById(R.id.et_contact_name);

        final AlertDialog dialog = builder.setTitle(R.string.add).setView(view)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null).show();

		DialogActivity.setCustomAlertDialogStyle(dialog);
		// The positive button gets its own listener after show() rather than through
		// setPositiveButton, so an empty number can return early and leave the dialog open; a
		// setPositiveButton listener would be followed by dismissal regardless.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (PrivacyHelper.checkEditTextIsEmpty(
								tvPhoneNumber, mContext, R.string.num_not_null)) {

							return;
						}
						String number = tvPhoneNumber.getText().toString()
								.trim();
						String name = tvContactName.getText().toString().trim();
						// A blank name falls back to the number itself, e.g. number 12345 with an
						// empty name is stored with name 12345.
						if (TextUtils.isEmpty(name)) {
							name = number;
						}

						ArrayList<ContactItem> aiList = new ArrayList<ContactItem>();
						ContactItem phone_name = new ContactItem(number, name);
						aiList.add(phone_name);
						startImport(aiList);
						dialog.dismiss();
					}
				});
    }

    /**
     * Tries the multi-select phone picker action first and falls back to the single ACTION_PICK
     * phone picker when no activity handles it; requestCode is passed through unchanged.
     */
    public static void selectPhonesFromContact(Activity what, int requestCode) {
        Intent intent = new Intent("com.android.contacts.action.GET_MULTIPLE_PHONES_SINGLE_LIST");
        try {
            what.startActivityForResult(intent, requestCode);
        } catch (android.content.ActivityNotFoundException ex) {
            selectPhoneFromContact(what, requestCode);
        }
    }

    public static void selectPhoneFromContact(Activity what, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("vnd.android.cursor.dir/phone_v2");

        try {
            what.startActivityForResult(intent, requestCode);
        } catch (android.content.ActivityNotFoundException ex) {
            // If no picker exists either, nothing is launched and only the stack trace is printed,
            // so onActivityResult is not reached for this request.
            ex.printStackTrace();
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no result data nothing is imported and startImport is not called.
		if (data == null) {
			return;
		}

		ArrayList<ContactItem> aiList = new ArrayList<ContactItem>();
		Cursor cursor = null;
		
		switch (requestCode) {
			case FROM_CONTACT:
			case FROM_CALL_LOG:
			case FROM_SMS:
			    // numbers_array marks a multi-select result; the strings from the PHONE_URIS extra
			    // are stored as the numbers, with no names.
			    boolean isMulti = data.getBooleanExtra("numbers_array", false);
			    if(isMulti) {
			        String[] numbersArray = data.getStringArrayExtra("com.android.contacts.extra.PHONE_URIS");
			        // A missing or empty array breaks out with an empty list, which ImportTask
			        // rejects in doInBackground.
			        if(numbersArray == null || numbersArray.length <= 0) {
			            break;
			        }
			        for(String phoneNumber : numbersArray) {
			            ContactItem i = new ContactItem(phoneNumber, null);
			            aiList.add(i);
			        }
			        
			    } else {

			        
			        // A single pick returns a row URI; its first row supplies data1 as the number
			        // and display_name as the name.
			        Uri uri = data.getData();
			        try {
			            cursor = getContentResolver().query(uri, null, null, null, null);
			            if (cursor != null && cursor.moveToFirst()) {
			                ContactItem i = new ContactItem(cursor.getString(cursor.getColumnIndex("data1")),
			                                cursor.getString(cursor.getColumnIndex("display_name")));
			                aiList.add(i);
			            }
			        } catch (Exception e) {
			            // Query failures are logged and leave the list empty; the cursor is closed
			            // in finally either way.
			            e.printStackTrace();
			        } finally {
			            if (cursor != null) {
			                cursor.close();
			            }
			        }
			    }
				break;
			default:
				break;
		}
		// Unknown request codes also reach here, with an empty list.
		startImport(aiList);

	}

	/**
	 * 开始导入联系人
	 */
	private void startImport(ArrayList<ContactItem> aiList) {
		// A call while an import is still running is dropped along with its items; mImportTask is
		// reset only in onPostExecute.
		if (mImportTask == null) {
			mImportTask = new ImportTask();
			// THREAD_POOL_EXECUTOR lets this task run without queuing behind other AsyncTasks on
			// the serial executor.
			mImportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					aiList);
		}

	}

	// importing
	private ImportTask mImportTask = null;

	private ProgressDialog mProgressDialog = null;

	private class ImportTask extends
	        AsyncTask<ArrayList<ContactItem>, Object, Boolean> {

		@Override
		protected Boolean doInBackground(ArrayList<ContactItem>... contactItems) {
			// Only the first varargs list is used.
			ArrayList<ContactItem> aiList = contactItems[0];

			// Empty input returns false before any database or provider access.
			if (aiList == null || aiList.size() <= 0) {
				return false;
			}

			return insertContactToDisguise(aiList);
		}

		@Override
		protected void onPreExecute() {
			// Starts at 0 of 1 with a count of 0 until the first publishProgress replaces max and
			// message.
			mProgressDialog.setMax(1);
			mProgressDialog.setProgress(0);
			mProgressDialog.setMessage(getString(
					R.string.importing_contact,
					0));
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Object... p) {
		    // Values arrive as progress, max, message string id, and the count formatted into that
		    // message; every publishProgress call in this class uses that order.
		    int progress = (Integer) p[0];
		    int max = (Integer) p[1];
		    int rid = (Integer) p[2];
		    int deal = (Integer) p[3];

			mProgressDialog.setMax(max);
			mProgressDialog.setProgress(progress);
			mProgressDialog.setMessage(getString(
					rid, deal));

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Cleared first so a later startImport can launch a new task even if dismissing the
			// dialog throws; the result value is not used.
			mImportTask = null;
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {

			}
			
		}

		/**
		 * 将联系人导入保密箱
		 */
		private boolean insertContactToDisguise(ArrayList<ContactItem> aiList) {

			// Inserts each new number into the contact table, collects the keys of every usable
			// item, then copies matching SMS and call-log rows; returns true only if both copies
			// succeed.
			boolean ret = false;
			String ac;

			// Holds keys of all listed numbers, whether newly inserted or already stored, so
			// history is copied for both.
			HashSet<String> acHashSet = new HashSet<String>();

			try {
				// max counts null and unusable items too; they advance progress but skip
				// publishProgress, so the bar can jump, e.g. with items 1 and 3 valid out of 3 it
				// reports 1/3 then 3/3.
				int max = aiList.size();
				int progress = 0;

				for (ContactItem i : aiList) {
				    progress++;
					if (i == null) {
						continue;
					}
					// The key from getNumberFormat is what the contact, sms and calllog tables are
					// matched on; an empty key skips the item entirely.
					ac = PrivacyHelper.getNumberFormat(i.number);
					if (TextUtils.isEmpty(ac)) {
						continue;
					}

					// The key is quoted with sqlEscapeString before going into the where clause;
					// an existing row is left untouched and its name is not updated.
					if (!mDisguiseSQLiteOpenHelper.isItemExist("contact", 
					        "ac=" + DatabaseUtils.sqlEscapeString(ac))) {
						// 添加到保密箱中
						ContentValues values = new ContentValues();
						values.put("number", i.number);
						// A picked or typed name is stored as is; otherwise
						// StandardInterfaceUtils.getNumberName is tried, and the name column is
						// left unset if that is empty too.
						if (!TextUtils.isEmpty(i.name)) {
						    values.put("name", i.name);
						} else {
						    String name = StandardInterfaceUtils.getNumberName(i.number);
						    if (!TextUtils.isEmpty(name)) {
						        values.put("name", name);
						    }
						}
						values.put("ac", ac);
						mDisguiseSQLiteOpenHelper.insert("contact", 
						        null, values);
					}

	                acHashSet.add(ac);
			        publishProgress(progress, max, R.string.importing_contact, progress);
				}

				
			} catch (Exception e) {
				// An exception stops the loop but keeps the keys gathered so far, and the SMS and
				// call-log copies still run with them.
				e.printStackTrace();
			}
			
			// An empty key set makes insertSmsToDisguise return false, so the call-log step is
			// skipped and the whole import reports false.
			if(!insertSmsToDisguise(acHashSet)) {
			    return ret;
			}
			
			if(!insertCalllogToDisguise(acHashSet)) {
                return ret;
            }
			ret = true;
			return ret;
		}

		private boolean insertSmsToDisguise(HashSet<String> acHashSet) {
		    boolean ret = false;
		    // No keys means nothing can match, so the provider is not queried.
		    if(acHashSet.size() <= 0) {
		        return ret;
		    }
		    
		    Cursor cursor = null;
            String ac;
            try {
                // Every message in the provider is read oldest first and matched in Java against
                // the key set.
                cursor = getContentResolver().query(Telephony.Sms.CONTENT_URI, null, null, null,
                        "date asc");
                if (cursor != null && cursor.moveToFirst()) {
                    int phoneIndex = cursor.getColumnIndex(Telephony.Sms.ADDRESS);
                    int dateIndex = cursor.getColumnIndex(Telephony.Sms.DATE);
                    int readIndex = cursor.getColumnIndex(Telephony.Sms.READ);
                    int typeIndex = cursor.getColumnIndex(Telephony.Sms.TYPE);
                    int subjectIndex = cursor.getColumnIndex(Telephony.Sms.SUBJECT);
                    int bodyIndex = cursor.getColumnIndex(Telephony.Sms.BODY);
                    long date = 0;
                    int simId = -1;
                    int count = cursor.getCount();
                    int deal = 0;
                    int progress = 0;
                    // The SIM column name comes from PrivacyHelper; when it is absent the index is
                    // -1 and sim_id is left out of the row.
                    int simIdIndex = PrivacyHelper.getDBColumnIndex(cursor, PrivacyHelper.SMS_MODE_NAME);
                    do {
                        String number = cursor.getString(phoneIndex);
                        ac = PrivacyHelper.getNumberFormat(number);
                        // Rows whose key is not in the set are skipped but still count toward
                        // progress.
                        if(acHashSet.contains(ac)) {
                            date = cursor.getLong(dateIndex);
                            // The same key plus timestamp marks a message already copied, so
                            // repeating an import does not duplicate it.
                            if(!mDisguiseSQLiteOpenHelper.isItemExist("sms", 
                                    "ac=" + DatabaseUtils.sqlEscapeString(ac) + " and " + 
                                            "date" + "=" + date)) {
                                // 添加到保密箱中
                                ContentValues values = new ContentValues();
                                values.put("number", number);
                                values.put("date", date);
                                values.put("read",
                                        cursor.getInt(readIndex));
                                values.put("type",
                                        cursor.getInt(typeIndex));
                                values.put("subject",
                                        cursor.getString(subjectIndex));
                                values.put("body",
                                        cursor.getString(bodyIndex));
                                if(simIdIndex != -1) {
                                    simId = cursor.getInt(simIdIndex);
                                    values.put("sim_id", simId);
                                }
                               
                                values.put("ac", ac);
                                // deal counts only rows inserted in this run while progress counts
                                // every scanned row: with 200 messages and 5 new matches the last
                                // update is 200 of 200 with 5 in the message.
                                deal++;
                                
                                mDisguiseSQLiteOpenHelper.insert("sms", null, values);
                            }
                        }

                        publishProgress(++progress, count, R.string.moving_sms, deal);
                    } while (cursor.moveToNext());
                    
                }
            } catch (Exception e) {
                // Any provider or database failure logs and returns false, which makes
                // insertContactToDisguise skip the call-log step; rows inserted before the failure
                // stay.
                e.printStackTrace();
                return ret;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            ret = true;
            return ret;
		}
		
		private boolean insertCalllogToDisguise(HashSet<String> acHashSet) {
		    boolean ret = false;
		    if(acHashSet.size() <= 0) {
		        return ret;
		    }
		    
		    Cursor cursor = null;
            String ac;
            try {
                // Scans the whole call log oldest first, matching in Java the same way the SMS
                // copy does.
                cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                        null, null, null, "date asc");
                if (cursor != null && cursor.moveToFirst()) {
                    int phoneIndex = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                    int dateIndex = cursor.getColumnIndex(CallLog.Calls.DATE);
                    // The provider's NEW flag is copied into the new column.
                    int hasReadeIdex = cursor.getColumnIndex(CallLog.Calls.NEW);
                    int typeIndex = cursor.getColumnIndex(CallLog.Calls.TYPE);
                    int durationIdex = cursor.getColumnIndex(CallLog.Calls.DURATION);
                    int simIdIndex = PrivacyHelper.getDBColumnIndex(cursor, PrivacyHelper.CALL_LOG_MODE_NAME);
                    int simId = -1;
                    long date=0;
                    int count = cursor.getCount();
                    int progress = 0;
                    int deal = 0;
                    
                    do {
                        String number = cursor.getString(phoneIndex);
                        ac = PrivacyHelper.getNumberFormat(number);
                        if(acHashSet.contains(ac)) {
                            date = cursor.getLong(dateIndex);
                            // A call counts as already copied when a calllog row has the same key
                            // and date.
                            if(!mDisguiseSQLiteOpenHelper.isItemExist("calllog", 
                                    "ac=" + DatabaseUtils.sqlEscapeString(ac) + " and " + 
                                            "date" + "=" + date)) {
                                // 添加到保密箱中
                                ContentValues values = new ContentValues();
                                values.put("number", number);
                                values.put("date",
                                        date);
                                values.put("duration",
                                        cursor.getInt(durationIdex));
                                values.put("type",
                                        cursor.getInt(typeIndex));
                                values.put("new",
                                        cursor.getInt(hasReadeIdex));

                                values.put("ac", ac);
                                if(simIdIndex != -1) {
                                    simId = cursor.getInt(simIdIndex);
                                    values.put("sim_id", simId);
                                }
                                mDisguiseSQLiteOpenHelper.insert("calllog", null, values);
                                // Incremented after the insert here, whereas the SMS copy
                                // increments before it; in both, deal counts rows inserted.
                                deal++;
                            }
                        }
                        
                        // Each scanned call record advances progress, matched or not, under the
                        // moving_calllog message.
                        publishProgress(++progress, count, R.string.moving_calllog, deal);
                    } while (cursor.moveToNext());
                    
                }
            } catch (Exception e) {
                // Failures return false after logging; the cursor is still closed in finally.
                e.printStackTrace();
                return ret;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            ret = true;
            return ret;
        }
	
	}

}
