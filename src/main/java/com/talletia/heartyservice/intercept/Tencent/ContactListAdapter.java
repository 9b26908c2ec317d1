/*
 * Shows a list of contacts, each with a delete button and, when the list type is 0, a summary of
 * how many intercepted calls and messages exist for its number. Pressing delete opens a
 * confirmation dialog; confirming deletes the contact through the DAO layer, drops it from the
 * adapter's own copy of the list and redraws the list. For type 0 contacts a second dialog then
 * offers to restore every intercepted record for that number on a background thread. setData swaps
 * the list without redrawing, so callers follow it with notifyDataSetChanged.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.mifavor.widget.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends BaseAdapter {
	public static final int COMMAND_ADD_CONTACT = 1001;
	public final static int TYPE_SINGLE_SELECT_LIST = 3; // 单选联系人列表

	private Context mContext;
	private int mType;
	private LayoutInflater mInflater;
	private ArrayList<Contact> mListdata;
	private ContactListAdapter mInstance;
	private CallLogDao mCallLogDao;
	private SMSDao mSmsLogDao;

	public ContactListAdapter(Context context, ArrayList<Contact> Listdata,
			int type) {
		mContext = context;
		// A shallow copy, so removing a contact here leaves the caller's list untouched.
		mListdata = (ArrayList<Contact>) Listdata.clone();
		mInflater = LayoutInflater.from(context);
		mType = type;
		// Kept so the dialog's click listener can redraw the list after a removal.
		mInstance = this;
	}

	public void setData(ArrayList<Contact> Listdata) {
		mListdata = (ArrayList<Contact>) Listdata.clone();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Contact contact = mListdata.get(position);
		ContactListAdapter.BodyViewHolder holder;
		// Rows are recycled: the child views are looked up once and cached in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_bwlist, null);
			holder = new ContactListAdapter.BodyViewHolder();
			holder.mTitle = (TextView) convertView.findViewById(R.id.item_top);
			holder.mSummary = (TextView) convertView
					.findViewById(R.id.item_bottomleft);

			holder.mDelBtn = (Button) convertView.findViewById(R.id.item_del);
			convertView.setTag(holder);
		} else {
			holder = (ContactListAdapter.BodyViewHolder) convertView.getTag();
		}
		if (contact != null) {
			String name = contact.name;
			// With name "Ann" and number "123" the title is "Ann 123"; a null or blank name such
			// as "  " shows just "123".
			holder.mTitle.setText(name == null || "".equals(name.trim()) ? contact.phonenum
					: (name + " " + contact.phonenum));
			// Both counts are queried per bind, on the thread that draws the list.
			if(mType == 0) {
				int callLogNum = 0;
				int smsLogNum = 0;
				callLogNum = DaoCreator.createCallLogDao().getByAddress(contact.phonenum).size();
				smsLogNum = DaoCreator.createSMSDao()
						.getByAddress(contact.phonenum).size();
				holder.mSummary.setText(mContext.getString(
						R.string.intercept_msg,
						callLogNum, smsLogNum));
			} else {
				holder.mSummary.setVisibility(View.GONE);
			}
			
			// Set again on every bind so a recycled row deletes the contact it now shows.
			holder.mDelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showRemoveContactDialog(contact);
				}

			});
		}

		return convertView;
	}

	private static class BodyViewHolder {
		TextView mTitle;
		TextView mSummary;
		Button mDelBtn;
	}

	private void showRemoveContactDialog(final Contact contact) {

		Resources res = mContext.getResources();
		String infoDelFormatt = res.getString(R.string.confirm_to_del);
		String infoDelText = String.format(infoDelFormatt, contact.phonenum);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(infoDelText);
		builder.setTitle(res.getString(R.string.show_tips));
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						// When getInterceptSetingIsMitiCard() is false the number is also removed
						// through ContactDao.deleteFromList, using the contact's type and the
						// argument 1.
						DaoCreator.createContactDao().delete(contact);
						if(!ConfigDao.getInterceptSetingIsMitiCard()){
						ContactDao.deleteFromList(contact.type, contact.phonenum, 1);
						}
						// Removes by equals from the local copy, then redraws; the caller's list
						// is not changed.
						mListdata.remove(contact);
						mInstance.notifyDataSetChanged();
						dialog.dismiss();
						// Only contacts of type 0 lead to the restore prompt, which opens after
						// this dialog closes.
						if (0 == contact.type) {
							// 弹出恢复所有拦截的电话和短信对话框
							showRestoreAllDialogByAddress(contact.phonenum);
						}
						
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	// Ask whether to restore all intercepted call logs and messages of the address
	public void showRestoreAllDialogByAddress(final String address) {
		Resources res = mContext.getResources();
		String title = res.getString(R.string.HUI_FU_TONG_XUN_JI_LU);

		// The address is placed between two string resources to form the question.
		String message = res.getString(R.string.QUE_DING_HUI_FU_LIAN_XI_REN)
				+ address + res.getString(R.string.DE_SUO_YOU_TONG_XUN_JI_LU);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The queries and recovery run off the dialog's thread; the dialog closes
						// at once without waiting for them.
						new Thread(new Runnable() {
							@Override
							public void run() {
								mCallLogDao = DaoCreator.createCallLogDao();
								mSmsLogDao = DaoCreator.createSMSDao();
								List<CallLogx> calllogs = mCallLogDao
										.getByAddress(address);
								List<SmsLog> smslogs = mSmsLogDao
										.getByAddress(address);
								// Counted before recovery, so the toast reports how many records
								// were found. With 2 call logs and 3 messages the total is 5.
								int nRetNumber = calllogs.size()
										+ smslogs.size();
								// Only call logs are recovered here; restoring messages is
								// requested by a broadcast that carries the number in the
								// "phonenum" extra.
								mCallLogDao.recover(calllogs);
								Intent intent = new Intent(
										"com.talletia.heartyservice.intent.action.RECOVER_INTERCEPT_SMS");
								intent.putExtra("phonenum", address);
								mContext.sendBroadcast(intent);

								// A zero total uses the restore text plus a space; any other total
								// uses CHENG_GONG_HUI_FU. For 5 the toast reads CHENG_GONG_HUI_FU
								// + "5" + TIAO_TONG_XUN_JI_LU.
								String str = (nRetNumber == 0 ? mContext
										.getString(R.string.restore) + " " : mContext
										.getString(R.string.CHENG_GONG_HUI_FU))
										+ nRetNumber
										+ mContext
												.getString(R.string.TIAO_TONG_XUN_JI_LU);
								ToastUtil.ShowShortToast(mContext, str, true);
							}
						}).start();
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public int getCount() {
		return this.mListdata.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mListdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id.
		return 0;
	}
}
