/*
 * Backs a list of intercepted contacts: getView binds each Contact from a private copy of the list
 * to a recycled row showing name, number, an optional rule line and a delete button. Deleting goes
 * through a confirm dialog, which removes the number via AntiHarassHandler, drops it from the
 * local copy and refreshes the list. When the adapter's type is 1, a second dialog then offers to
 * restore every intercepted call log and SMS for that number on a background thread.
 */
package com.talletia.heartyservice.intercept.JallaRen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jallaren.antispam.controller.AntiHarassHandler;
import com.jallaren.antispam.model.Calllog;
import com.jallaren.antispam.model.Sms;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类用于显示拦截通讯录列表
 * 类型为1时显示拦截类型（电话、短信），点击拦截类型会跳到相应号码的拦截设置界面
 * 其他类型则不显示拦截类型
 * 
 */
public class ContactListAdapter extends BaseAdapter {

    public static final int TYPE_SINGLE_SELECT_LIST = 3;
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Contact> mListdata;
	private AntiHarassHandler mAntiHarassHandler;
	private ContactListAdapter mInstance;
	/**
	 * Only the value 1 shows the rule text, makes it clickable and prompts for restore after a
	 * delete; any other value leaves the rule line blank.
	 */
	private int mType;

    public ContactListAdapter(Context context, ArrayList<Contact> listData, int type) {
    	mContext = context;
        // Shallow copy: later changes to the caller's list don't show here, and removals on delete
        // don't touch it, though the Contact objects are shared.
        mListdata = (ArrayList<Contact>) listData.clone();
        mInflater = LayoutInflater.from(context);
        mAntiHarassHandler = AntiHarassHandler.getInstance(context);
        mInstance = this;
        mType = type;
    }

    /**
     * Replaces the copy without calling notifyDataSetChanged, so the caller must trigger the
     * redraw.
     */
    public void setData(ArrayList<Contact> listData) {
    	mListdata = (ArrayList<Contact>) listData.clone();
    }

    @Override
    public int getCount() {
        return mListdata.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Contact contact = mListdata.get(position);

        final BodyViewHolder holder;
        // A row is inflated only when none is passed in; its view lookups are cached in the tag so
        // reused rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_bwlist, null);
            holder = new BodyViewHolder();
            holder.mName = (TextView) convertView.findViewById(R.id.item_top);
            holder.mRule = (TextView) convertView.findViewById(R.id.item_info);
            holder.mNumber = (TextView) convertView.findViewById(R.id.item_bottomleft);
            holder.mDelBtn = (Button) convertView.findViewById(R.id.item_del);
            convertView.setTag(holder);
        } else {
            holder = (BodyViewHolder) convertView.getTag();
        }
        
        // A null or all-whitespace name falls back to the unknown_contact string.
        String name = contact.mName;
        
        //设置名字
        holder.mName.setText(((name==null || "".equals(name.trim()))?
        mContext.getString(R.string.unknown_contact):name));
        
        // Rule text joins the enabled channels: calls and SMS both on give intercept + ":" +
        // phone_call + "," + message, and neither on leaves the line blank.
        if (mType == 1) {
        	 String ruleStr = "";
        	 if (contact.enableForCalling) {
        		 if(contact.enableForSMS) {
        			 ruleStr = mContext.getString(R.string.phone_call) + "," + mContext.getString(R.string.message);
        		 } else {
        			 ruleStr = mContext.getString(R.string.phone_call);
        		 }
        	 } else if(contact.enableForSMS) {
        		 ruleStr = mContext.getString(R.string.message);
        	 }
        	 //设置拦截规则
             if(TextUtils.isEmpty(ruleStr)) {
            	 holder.mRule.setText("");
             } else {
            	 holder.mRule.setText(mContext.getString(R.string.intercept) + ":" + ruleStr);
             }
             
             // Set on every bind so a recycled row's listener refers to the contact now shown, not
             // the one it last held.
             holder.mRule.setOnClickListener(new View.OnClickListener() {

     			@Override
     			public void onClick(View v) {
     				Intent intent = new Intent("com.talletia.heartyservice.intent.action.BLACK_LIST_MODIFY");
     				intent.putExtra("number",contact.mNumber);
     				intent.putExtra("name",contact.mName);
     				// 拦截规则位：电话为2，短信为1
     				int iMode = 0;
     				if (contact.enableForCalling)
     					iMode |= 2;
     				if (contact.enableForSMS)
     					iMode |= 1;
     				intent.putExtra("rule",iMode);
     				StandardInterfaceUtils.startActivitySafe(mContext, intent);
     			}
     			
     		});
        } else {
       	 	holder.mRule.setText("");
        }
        
        // 显示号码信息
        holder.mNumber.setText(contact.mNumber);

        // 设置删除按钮
        holder.mDelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showRemoveContactDialog(contact);
			}
		});

        return convertView;
    }

    // 删除
    private void showRemoveContactDialog(final Contact contact){
    	// The contact's number is formatted into the confirm_to_del string.
    	Resources res = mContext.getResources();
		//取得删除拦截通讯录的信息
    	String infoDelFormatt = res.getString(R.string.confirm_to_del);
		String infoDelText = String.format(infoDelFormatt, contact.mNumber);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(infoDelText);
		builder.setTitle(res.getString(R.string.show_tips));
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes from storage first, then removes the same Contact object from the copy
				// by identity (Contact does not override equals) and notifies so the row
				// disappears.
				mAntiHarassHandler.deleteOneBlackWhiteList(contact.mNumber);
				mListdata.remove(contact);
				mInstance.notifyDataSetChanged();
				dialog.dismiss();
				// The restore prompt follows only for type 1, after this dialog is dismissed.
				if (mType == 1) {
					showRestoreAllDialogByAddress(contact.mNumber);
				}
			}
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
		DialogActivity.setCustomAlertDialogStyle(dialog);
    }
    
    /**
     * Confirming starts a background thread and dismisses the dialog at once, without waiting for
     * the restores to finish.
     */
    public void showRestoreAllDialogByAddress(final String address) {  
    	Resources res = mContext.getResources();
		String title = res.getString(R.string.HUI_FU_TONG_XUN_JI_LU);
		String message = res.getString(R.string.QUE_DING_HUI_FU_LIAN_XI_REN)
		    + address + res.getString(R.string.DE_SUO_YOU_TONG_XUN_JI_LU);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Fetching and restoring each record runs on a new Thread so the UI thread is not
				// blocked; nothing is posted back to the UI.
				new Thread(new Runnable() {
					@Override
					public void run() {
						AntiHarassHandler antiHarassController = 
							AntiHarassHandler.getInstance(mContext);
						List<Calllog> calllogs = antiHarassController
								.getAllCalllogByAddress(address);
						List<Sms> smslogs = antiHarassController
								.getAllSmsByAddress(address);
						// counter totals the records found, e.g. 2 call logs and 3 SMS give 5;
						// zero selects the restore string, otherwise CHENG_GONG_HUI_FU.
						int counter = 0;
						counter += calllogs.size();
						counter += smslogs.size();
						for (Calllog Calllog : calllogs){
							antiHarassController.resotreOneCallLog(Calllog);
						}
						for (Sms sms : smslogs){
							antiHarassController.restoreOneSms(sms);
						}
						String restoreString = null;
						if (counter == 0){
							restoreString = mContext.getString(R.string.restore);
						}
						else{
							restoreString = mContext.getString(R.string.CHENG_GONG_HUI_FU);
						}
						
					}
				}).start();
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
		DialogActivity.setCustomAlertDialogStyle(dialog);
	}
    
    /**
     * Holds a row's four views in the row's tag.
     */
    private static class BodyViewHolder {
        TextView mName;
        TextView mRule;
        TextView mNumber;
        Button mDelBtn;
    }
}
