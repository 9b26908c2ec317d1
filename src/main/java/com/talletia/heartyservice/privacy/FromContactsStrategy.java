/*
 * Drives the contacts view of the privacy screen: it fills each list row, builds the action dialog
 * and carries out the chosen action on the checked contacts. The dialog's radio group feeds
 * handleRadioEvent, which sets smsCallLogType, and handleConfirmEvent hands that choice with a
 * list of checked items to a StrategyTask on a thread pool. For TO_LOCAL or REMOVE the task
 * recovers or deletes every SMS and call record found by the contact's name and ac. After that it
 * deletes the contact itself. RETAIN_PRIVACY skips the records and only deletes the contact.
 * Progress goes to the activity's showPD, updatePDMsg and updatePD calls, and mStrategyTask holds
 * the running task until it finishes or is cancelled.
 */
package com.talletia.heartyservice.privacy;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.List;

public class FromContactsStrategy extends ConSmsCallLogStrategy {

	private RadioGroup smsCallLogRadioG;
	/**
	 * Action picked in the dialog and read once, when confirm builds the task; it is reset to
	 * TO_LOCAL whenever the dialog is created.
	 */
	private ConSmsCallLogType smsCallLogType;
	private ContactsSmsCallLogActivity mActivity;
	private ConSmsCallLogType contactType;
	/**
	 * The running task, or null when none; cancelTask and onPostExecute both clear it.
	 */
	private StrategyTask mStrategyTask = null;

	public FromContactsStrategy(ContactsSmsCallLogActivity activity,
			LayoutInflater listInflator) {
		super(listInflator);
		mActivity = activity;
	}
	public View setDivider(LayoutInflater inflater){
        // With a null root the inflated view gets no LayoutParams from a parent, so the caller's
        // container decides its size.
        View ScrollItemView = inflater.inflate(R.layout.scroll_divider,
                null);
        return ScrollItemView;
    }

	@Override
	public View updateAddViewInfo(final CommonListItem listItem, int position,
			View convertView, ViewGroup parent) {
		View view = initConvertView(convertView, parent,
				R.layout.privacy_callog_list_item);

		final ContactSmsCallLogItem conSmsCallLogItem = (ContactSmsCallLogItem) listItem;
		// The returned view carries a SelectListItem holder as its tag, which is what makes this
		// cast and the field access below work.
		selectListItem = (SelectListItem) view.getTag();
		// Detached first so restoring the item's state on a recycled row does not reach the
		// activity as a user toggle; it is attached again just before returning.
		selectListItem.checkBox.setOnCheckedChangeListener(null);
		selectListItem.checkBox.setChecked(conSmsCallLogItem.isChecked());
		// Ties the checkbox to this row's current item, so a listener that reads the tag sees the
		// right item after recycling.
		selectListItem.checkBox.setTag(conSmsCallLogItem);
		// A contact with a name shows name over number, and one without shows the number as title
		// and "-" below.
		if (StringUtils.hasText(conSmsCallLogItem.getRefName())) {
			selectListItem.refName.setText(conSmsCallLogItem.getRefName());
			selectListItem.comment.setText(conSmsCallLogItem.getNumber());
		} else {
			selectListItem.refName.setText(conSmsCallLogItem.getNumber());
			selectListItem.comment.setText("-");
		}
		// A new listener is bound on every call, so a recycled row always calls the number of the
		// item it now shows.
		selectListItem.imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrivacyHelper.callNumber(mActivity,
						conSmsCallLogItem.getNumber());
			}
		});
		selectListItem.checkBox.setOnCheckedChangeListener(mActivity);
		return view;
	}

	@Override
	public void createAndShowDialog() {
		super.createAndShowDialog(R.layout.privacy_contact_delete_dlg, mActivity);

		smsCallLogType = ConSmsCallLogType.TO_LOCAL;
		contactType = ConSmsCallLogType.TO_LOCAL;
		smsCallLogRadioG = (RadioGroup) dialog
				.findViewById(R.id.smsCallLogGroup);
		smsCallLogRadioG.setOnCheckedChangeListener(this);
	}

	@Override
	public void handleRadioEvent(int checkedId) {
		// Unknown ids leave the previous choice in place.
		if (checkedId == R.id.smsCallLog_to_local) {
			smsCallLogType = ConSmsCallLogType.TO_LOCAL;
		} else if (checkedId == R.id.smsCallLog_to_delete) {
			smsCallLogType = ConSmsCallLogType.REMOVE;
		} else if (checkedId == R.id.smsCallLog_to_retain) {
			smsCallLogType = ConSmsCallLogType.RETAIN_PRIVACY;
		}
	}

	@Override
	public void handleConfirmEvent() {
		List<CommonListItem> list = mActivity.getListItems();
		// Checked items are gathered on the calling thread into a new list, so the task iterates
		// this list and not the activity's.
		List<ContactSmsCallLogItem> checked_list = new ArrayList<ContactSmsCallLogItem>();
		if (list.size() > 0) {
			for (CommonListItem item : list) {
				ContactSmsCallLogItem contactItem = (ContactSmsCallLogItem) item;
				if (contactItem.isChecked()) {
					checked_list.add(contactItem);
				}
			}
		}
		mStrategyTask = new StrategyTask(smsCallLogType, checked_list);
		// The thread pool lets this run alongside other AsyncTasks instead of waiting behind them
		// on the default serial executor.
		mStrategyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public List<CommonListItem> listInit() {
		return PrivacyFacade.getPrivacySQLiteOpenHelper().getContacts(null);
	}

	@Override
	public void cancelTask() {
		if (mStrategyTask != null) {
			// With cancel(true) the thread is interrupted and isCancelled becomes true, so the
			// loop stops at its next check. AsyncTask then skips onPostExecute, which is why the
			// field is cleared here.
			mStrategyTask.cancel(true);
			mStrategyTask = null;
		}

	}

	@Override
	public Boolean doInBackground(CommonListAdapter.LoadDataTask task, Void... params) {
		// The LoadDataTask is passed through for the loader to use, the return value is dropped,
		// and true is returned in every case.
		PrivacyFacade.getPrivacySQLiteOpenHelper().getContacts(task);
		return true;
	}

	@Override
	public void updateView(boolean isEmpty) {
		mActivity.updateView(isEmpty);
	}

	/**
	 * Works through the checked contacts one at a time.
	 */
	private class StrategyTask extends AsyncTask<Void, Void, Void> {
		private ConSmsCallLogType type = ConSmsCallLogType.TO_LOCAL;
		private List<ContactSmsCallLogItem> checked_list = null;

		public StrategyTask(ConSmsCallLogType type,
				List<ContactSmsCallLogItem> checked_list) {
			this.type = type;
			this.checked_list = checked_list;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			mActivity.showPD(checked_list.size(),
					R.string.selected_contact);
			int index = 1;
			int list_size = checked_list.size();
			for (ContactSmsCallLogItem item : checked_list) {
				PrivacyContactListItem contactListItem = (PrivacyContactListItem) item;
				String name = contactListItem.getRefName();
				// Only a null name falls back to the number; an empty name is passed to the
				// queries as it is.
				if (name == null) {
					name = contactListItem.getNumber();
				}
				String ac = contactListItem.getAc();
				if (type != ConSmsCallLogType.RETAIN_PRIVACY) {
					List<CommonListItem> sms_list = PrivacyFacade
							.getPrivacySQLiteOpenHelper().getSmsInThread(name,
									ac);
					// The counters are 1-based: with 3 messages the calls pass 1, 2 and 3 with
					// total 3.
					int smsDone = 1;
					int total = sms_list.size();
					if (total > 0)
						for (CommonListItem smsItem : sms_list) {
							PrivacySmsRecordListItem smsRecord = (PrivacySmsRecordListItem) smsItem;
							if (type == ConSmsCallLogType.TO_LOCAL) {
								PrivacyFacade.getPrivacySQLiteOpenHelper()
										.recoverSmsById(smsRecord.get_ID());
								mActivity.updatePDMsg(name, smsDone++, total,
										R.string.recover_sms);
							} else if (type == ConSmsCallLogType.REMOVE) {
								PrivacyFacade.getPrivacySQLiteOpenHelper()
										.deleteSmsById(smsRecord.get_ID());
								mActivity.updatePDMsg(name, smsDone++, total,
										R.string.delete_sms);
							}
							// Checked after every record, so a cancel in the middle of a contact's
							// records returns before that contact is deleted.
							if (isCancelled()) {
								return null;
							}
						}

					List<CommonListItem> call_list = PrivacyFacade
							.getPrivacySQLiteOpenHelper().getCallInThread(
									null, name, ac);
					int callDone = 1;
					total = call_list.size();
					if (total > 0)
						for (CommonListItem callItem : call_list) {
							PrivacyCallRecordListItem callRecord = (PrivacyCallRecordListItem) callItem;

							if (type == ConSmsCallLogType.TO_LOCAL) {
								PrivacyFacade
										.getPrivacySQLiteOpenHelper()
										.recoverCallById(
												callRecord.get_ID());
								mActivity.updatePDMsg(name, callDone++,
										total, R.string.recover_calllog);
							} else if (type == ConSmsCallLogType.REMOVE) {
								PrivacyFacade
										.getPrivacySQLiteOpenHelper()
										.deleteCallById(callRecord.get_ID());
								mActivity.updatePDMsg(name, callDone++,
										total, R.string.delete_calllog);
							}

							if (isCancelled()) {
								return null;
							}
						}
				}

				// the contact itself is always removed from the privacy list
				PrivacyFacade.getPrivacySQLiteOpenHelper()
						.deleteContectById(contactListItem.get_ID());
				// index is the 1-based position of the contact among the checked ones.
				mActivity.updatePDMsg(name, index, list_size,
						R.string.delete_contact);

				// Post-increment: updatePD gets the current position, and then index moves to the
				// next contact.
				mActivity.updatePD(index++);
				if (isCancelled()) {
					return null;
				}
			}

			// Reached only when every checked contact has been handled; a cancelled run returns
			// before this.
			mActivity.dissmissPD();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after normal completion only; it clears the task and reloads
			// the screen.
			mStrategyTask = null;
			mActivity.refreshActivity();
			mActivity.resetActionBar(0);
		}

	}

}
