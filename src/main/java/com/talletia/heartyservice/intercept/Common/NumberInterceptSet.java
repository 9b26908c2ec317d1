/*
 * Lets the user add a phone number to, or remove it from, the block list and the allow list from a
 * short-lived activity. onCreate cleans the number with fomatNumber, asks ContactDao which list
 * holds it, and builds a two-item menu to match, titled with the contact name if one is found.
 * Picking an item calls the contact DAO; adding to the block list goes through addToBlackList,
 * which can chain to showOpenInterceptDialog when interception is off. An ACTION_BLACK_LIST_MODIFY
 * intent skips the menu and rewrites the stored rules of a number already blocked. Each path ends
 * in finish(), either directly or when a dialog is dismissed.
 */
package com.talletia.heartyservice.intercept.Common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.intercept.Tencent.ContactDao;
import com.talletia.heartyservice.intercept.Tencent.DaoCreator;
import com.talletia.heartyservice.intercept.Tencent.InterceptUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.net.NetTrafficUtils;
import com.talletia.mifavor.widget.ActivityHTS;
import com.talletia.mifavor.widget.AlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberInterceptSet extends ActivityHTS {
    
    private static final String TAG = "NumberInterceptSet";
    
    /**
     * Values for mNumberType, which chooses the menu labels and what each menu item does.
     */
    private static final int NOT_IN_LIST = 0;
    private static final int IN_BLACK_LIST = 1;
    private static final int IN_WHITE_LIST = 2;
    public static final String ACTION_BLACK_LIST_MODIFY = "com.talletia.heartyservice.intent.action.BLACK_LIST_MODIFY";
	public static final String NUMBER = "number";
	public static final String NAME = "name";
	public static final String RULE = "rule";
	private Context mContext;	
	private String mNumber;
	private String mName;
	/**
	 * Rule flags read from the RULE extra: index 0 maps to bit 1 and index 1 to bit 2 of the
	 * stored rule mask.
	 */
	private boolean[] mChecked ={true,true,true};
	private InterceptUtils mUtils = InterceptUtils.getInstance();

    /**
     * Stays -1 until onCreate has checked which list holds the number.
     */
    private int mNumberType = -1;
    /**
     * True only for the ACTION_BLACK_LIST_MODIFY path; addToBlackList then stores the rule mask
     * instead of 0.
     */
    private boolean mIsModify = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mContext = this;
        Intent mIntent = getIntent();
        // Cleaning runs before the empty check, so a number made only of characters that
        // fomatNumber strips becomes "" and is rejected here.
        mNumber = fomatNumber(mIntent.getStringExtra(NUMBER));
        
        Log.e(TAG, "onCreate____action=" + mIntent.getAction() + "___mNumber=" + mNumber);
        
        if(TextUtils.isEmpty(mNumber)){
            Toast.makeText(mContext, getResources().getString(R.string.number_empty), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        
        // Single-SIM devices query the lists with slot -1, and multi-SIM devices with slot 0.
        int simid = -1;
        if(SimManager.getInstance().isMultiSim()){
            simid = 0;
        }
        
        Log.e(TAG, "simid=" + simid);
        String[] select = new String[2];
		// The white list is checked first, so a number in both lists is treated as white-listed.
		if(ContactDao.isInWhiteList(mNumber, simid)){//in whitelist
			select[0] = getString(R.string.add_number_to_blacklist);
			select[1] = getString(R.string.remove_number_from_whitelist);
			mNumberType = IN_WHITE_LIST;
		}else{
			if(ContactDao.isInBlackList(mNumber, simid)){//in blacklist
				select[0] = getString(R.string.remove_number_from_blacklist);
				select[1] = getString(R.string.add_number_to_whitelist);
				mNumberType  = IN_BLACK_LIST;
			}else{//not in list
				select[0] = getString(R.string.add_number_to_blacklist);
				select[1] = getString(R.string.add_number_to_whitelist);
				mNumberType = NOT_IN_LIST;
			}
		}
		
        mName = mIntent.getStringExtra(NAME);
		if (TextUtils.isEmpty(mName)) {
        	mName = StandardInterfaceUtils.getNumberName(mNumber);
		}
		final String message;
		// A missing name becomes "" rather than null before it is passed to the DAO add calls.
		if (TextUtils.isEmpty(mName)) {
			message = mNumber;
			mName = "";
		} else {
			message = mName + ":" + mNumber;
		}
		
		Log.e(TAG, "mNumberType=" + mNumberType);
		
		if (ACTION_BLACK_LIST_MODIFY.equals(mIntent.getAction())) {
    		if (mNumberType == IN_BLACK_LIST) {
    		    Log.e(TAG, "set mIsModify = true");
        		mIsModify = true;
        		// A missing extra defaults to 3, which sets both flags; for example, rules = 2
        		// gives mChecked[0] = false and mChecked[1] = true.
        		int rules = mIntent.getIntExtra(RULE, 3);
        		mChecked[0] = (rules & 1) == 0 ? false : true;
        		mChecked[1] = (rules & 2) == 0 ? false : true;
        		// Because mIsModify is set, addToBlackList stores these rules, skips the toast and
        		// the prompts and finishes directly.
        		addToBlackList();//modify add in blacklist
        	} else {
        		finish();
        	}
        	return;
    	}
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		AlertDialog dialog = builder.setTitle(message)
				.setItems(select, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					    // Item 0 removes the number from the block list if it is already blocked;
					    // otherwise it adds it.
					    if (which == 0) {
					        if (mNumberType == IN_BLACK_LIST) {
					            if (DaoCreator.createContactDao().removeFromBlackList(mNumber)) {
					                Toast.makeText(mContext, getResources().getString(R.string.remove_number_from_blacklist_success), Toast.LENGTH_SHORT).show();
					            }
					        } else {
					            ((Dialog)dialog).setOnDismissListener(null);
					            // The finish-on-dismiss listener was cleared on the previous line,
					            // so the dismiss below keeps the activity open and addToBlackList
					            // decides whether to finish or show the intercept prompt.
					            addToBlackList();//add in blacklist
					        }
                        } else if (which == 1) {
                            // Item 1 removes the number from the white list if it is already
                            // there; otherwise it adds it.
                            if (mNumberType == IN_WHITE_LIST) {
                                if (DaoCreator.createContactDao().removeFromWhiteList(mNumber)) {
                                    Toast.makeText(mContext, getResources().getString(R.string.remove_number_from_whitelist_success), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (DaoCreator.createContactDao().addToWhiteList(mNumber, mName)) {
                                    Toast.makeText(mContext, getResources().getString(R.string.add_number_to_whitelist_success), Toast.LENGTH_SHORT).show();
                                }
                            }
				        }
						dialog.dismiss();
					}

				}).show();
		// The listener is attached after show(), and any dismissal, whether by a pick or by
		// cancelling, finishes the activity.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }
    
    private void addToBlackList() {
        // A normal add stores rule mask 0, while the modify path packs the flags, for example both
        // set gives 1 | 2 = 3. The toast and the follow-up prompts run only for a successful
        // normal add; a failed add or a modify goes to the else branch and finishes.
        if (DaoCreator.createContactDao().addToBlackList(mNumber, mName, mIsModify ? (mChecked[0] ? 1 : 0) | (mChecked[1] ? 2 : 0) : 0) && !mIsModify) {
            Toast.makeText(mContext, getResources().getString(R.string.add_number_to_blacklist_success), Toast.LENGTH_SHORT).show();
            
            Log.e(TAG, "addToBlackList___isMultiSim=" + SimManager.getInstance().isMultiSim());
            
            // The "user_enter" setting is the one SecurityTestHintDialogActivity sets to true on
            // confirm.
            if(XmlParseUtils.isSecurityTestVersion() && !SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "user_enter", false)){
       			NetTrafficUtils.showSecurityTestDialog();
       		}
            
            // A single SIM uses intercept slot -1; with multiple SIMs the prompt appears unless
            // slots 0 and 1 are both enabled.
            if (!SimManager.getInstance().isMultiSim()) {
                if (!ConfigDao.getInterceptOpen(-1)) {
                    showOpenInterceptDialog();
                } else {
                    finish();
                }
            } else {
                Log.e(TAG, ConfigDao.getInterceptOpen(0) + "___" + ConfigDao.getInterceptOpen(1));
                if (ConfigDao.getInterceptOpen(0) && ConfigDao.getInterceptOpen(1)) {
                    finish();
                } else {
                    showOpenInterceptDialog();
                }
            }
        } else {
            finish();
        }
    }

	
	/**
	 * Asks the user to turn interception on. OK enables the same slots that addToBlackList
	 * checked; either button or a cancel dismisses the dialog and so finishes the activity.
	 */
	private void showOpenInterceptDialog() {
		Log.e(TAG, "showOpenInterceptDialog");
		AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.show_tips)
                .setMessage(R.string.intercept_mode_closed_hint)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichBtn) {
                        if(SimManager.getInstance().isMultiSim()){
                            ConfigDao.setInterceptOpen(true, 0);   
                            ConfigDao.setInterceptOpen(true, 1);
                        }else{
                            ConfigDao.setInterceptOpen(true, -1);
                        }                                 
                    }
                })  
                .setNegativeButton(getResources().getString(R.string.cancel),null)  
                .show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			    finish();
			}
		});
	}
	
	/**
	 * Keeps only digits, '+' and '*', then drops a leading "+86" when more characters follow. For
	 * example, "+86 138-0000-1111" becomes "+8613800001111" and then "13800001111". A null input
	 * returns null.
	 */
	public static String fomatNumber(String number) {
		String strResult;
		if (number == null) {
			return null;
		}
		
		Pattern pattern = Pattern.compile("[^0-9\\+\\*]");
        Matcher matcher = pattern.matcher(number);
        strResult = matcher.replaceAll("").toString();
        
        // The check needs more than three characters, so a bare "+86" is returned unchanged.
        if (strResult.length() > 3) {
        	if (strResult.substring(0, 3).equals("+86")) {
        		strResult = strResult.substring(3);
			}
		}
        return strResult;
    }  
}
