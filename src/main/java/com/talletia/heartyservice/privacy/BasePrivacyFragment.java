/*
 * Base fragment for the privacy list screens: it keeps a list of checkable items, switches between
 * normal, delete and recovery selection modes through a bottom bar, and adds numbers to the
 * private space, either from the system contact picker or from a manual entry dialog. Deleting
 * checked items runs a DeletePrivacyTask, and importing runs a MoveSmsAndCallTask that moves SMS
 * and then call logs on a pool thread. Both kinds of work report progress through
 * showPD/updatePD/dissmissPD style methods, which only post messages to mHandler, so the two
 * progress dialogs are touched only on the thread that built the handler. The listItems list is
 * shared with the adapter, and fragmentState decides whether a finished dialog is released or kept
 * for reuse.
 */
package com.talletia.heartyservice.privacy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.ui.BottomBar;
import com.talletia.heartyservice.common.ui.HSProgressDialog;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.EditTextZTE;
import com.talletia.mifavor.widget.FragmentHTS;
import com.talletia.mifavor.widget.ProgressDialog;
import com.talletia.mifavor.widget.ProgressDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Subclasses supply handleBottomBarClick and must call initCommonComponent with their root view
 * before the bar, empty-view or selection methods run. listView is never assigned in this class,
 * yet updateEmptyLayout dereferences it, so a subclass has to set it.
 */
public abstract class BasePrivacyFragment extends FragmentHTS implements
		CommonListAdapter.LoadDataTaskCallBacks,
		CommonListAdapter.ListViewCallBacks, ContactsSmsCallLogFragmentActivity.OnAllBtnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Request code used by both contact pickers and matched again in onActivityResult.
	 */
	protected static final int FROM_CONTACT = 1;
	protected final static String TAG = "PrivacyCommTag";

	/**
	 * Fragment type ids, stored by the constructor and returned by FragmentType().
	 */
	public final static int CONTACT_FRAGMENT = 0;
	public final static int SMS_FRAGMENT = 1;
	public final static int CALLLOG_FRAGMENT = 2;

	/**
	 * Selection modes compared in initBottomBar and modifyModel; any value other than delete or
	 * recovery is handled as normal.
	 */
	public static final int MODE_NORMAL = 0x1241;
	public static final int MODE_DELETE = 0x1242;
	public static final int MODE_RECOVERY = 0x1243;
	protected ContactsSmsCallLogFragmentActivity mActivity;

	/**
	 * The first dialog belongs to the delete flow, since cancelling it cancels mStrategyTask; the
	 * second belongs to the import flow and cancelling it cancels mMoveSmsAndCallTask. onPause or
	 * a dismiss message can null either one, and the show handlers rebuild it on demand.
	 */
	private ProgressDialog mProgressDialog = null;
	private ProgressDialog mProgressDialog2 = null;
	/**
	 * Time each dialog was last shown, used to keep a dialog on screen for at least 1000 ms; reset
	 * to 0 once the dialog goes away.
	 */
	private long dialogStartShowTime = 0;
	private long dialogStartShowTime2 = 0;
	/**
	 * Non-null only while an import task may be running; it is cleared in onPostExecute, on dialog
	 * cancel and in onDestroy.
	 */
	private MoveSmsAndCallTask mMoveSmsAndCallTask = null;
	/**
	 * Given to the adapter in onCreate. Every selection method casts each element to
	 * ContactSmsCallLogItem, so only that type may be stored here.
	 */
	protected List<CommonListItem> listItems = new ArrayList<CommonListItem>();
	/**
	 * Passed to DeletePrivacyTask; this class never assigns it, so a subclass has to set it before
	 * a delete is confirmed.
	 */
	protected ConSmsCallLogStrategy.ConSmsCallLogType smsCallLogType;
	protected ListView listView;
	protected BottomBar mBottomBtns;
	protected View mEmptyContainer;
	protected TextView emptyView;
	protected ImageView emptyImage;

	protected DeletePrivacyTask mStrategyTask = null;
	protected final int mFragmentType;

	/**
	 * Only OnPause changes behaviour: the dismiss messages release a dialog when the fragment is
	 * paused and only hide it otherwise.
	 */
	private enum FragmentState {
		OnCreate, OnPause, OnResume
	};

	private FragmentState fragmentState;

	/**
	 * Last mode applied by modifyModel; it is compared there so that the adapter is refreshed only
	 * on a real change.
	 */
	protected int currentMode = MODE_NORMAL;
	/**
	 * Both ids must be set before updateEmptyLayout runs, because it applies them without
	 * checking.
	 */
	protected int mEmptyStrId;
	protected int mEmptyImageResId;

	protected ProgressBar mLoadingView;
	protected CommonListAdapter adapter;

	protected BasePrivacyFragment(int type) {
		mFragmentType = type;
	}

	/**
	 * Reloads the list through the adapter and passes this fragment as the LoadDataTaskCallBacks
	 * receiver.
	 */
	protected void updateUI() {
		if (adapter != null) {
			adapter.loadData(this);
		}
	}

	/**
	 * Calls cancel(true), which may interrupt the worker thread, and then drops the reference so
	 * that a later confirm starts a fresh task. Called from the delete dialog's cancel listener
	 * and from onDestroy.
	 */
	private void cancelDeleteRecordsTask() {
		if (null != mStrategyTask) {
			mStrategyTask.cancel(true);
			mStrategyTask = null;
		}
	}

	/**
	 * Finds the empty-state views again for the current orientation, for example after a rotation.
	 * The old container is hidden first: going from portrait to landscape hides emptyContainer and
	 * shows emptyContainer_land, so only one is ever visible. Returns early when
	 * initCommonComponent has not run yet.
	 */
	protected void updateEmptyLayout() {
		if (null == mContainerView) {
			return;
		}
		mEmptyContainer.setVisibility(View.GONE);
		mEmptyContainer = mContainerView
				.findViewById(isLandspace() ? R.id.emptyContainer_land
						: R.id.emptyContainer);
		emptyView = (TextView) mContainerView
				.findViewById(isLandspace() ? R.id.empty_view_land
						: R.id.empty_view);
		emptyImage = (ImageView) mContainerView
				.findViewById(isLandspace() ? R.id.empty_image_land
						: R.id.empty_image);
		emptyView.setText(mEmptyStrId);
		emptyImage.setImageResource(mEmptyImageResId);
		mEmptyContainer.setVisibility(View.VISIBLE);
		listView.setEmptyView(mEmptyContainer);
	}

	/**
	 * Builds both progress dialogs (model 0) and the adapter, then starts loading data before any
	 * view exists; the view-based methods therefore depend on initCommonComponent having been
	 * called by the time results are shown.
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		fragmentState = FragmentState.OnCreate;

		mActivity = (ContactsSmsCallLogFragmentActivity) getActivity();
		makeProgressDialog(0);

		adapter = new CommonListAdapter(getActivity());
		adapter.setItems(listItems);
		adapter.setListViewCallBacks(this);
		adapter.loadData(this);

	}

	public void onResume() {
		fragmentState = FragmentState.OnResume;
		super.onResume();
	}

	/**
	 * Dismisses and nulls a dialog only if it is showing and its progress has reached max. For
	 * example, max 10 and progress 10 is released, while 4 of 10 stays on screen across the pause.
	 * Any exception is only logged.
	 */
	public void onPause() {
		fragmentState = FragmentState.OnPause;
		super.onPause();
		try {
			if (mProgressDialog != null
					&& mProgressDialog.getProgress() == mProgressDialog.getMax()
					&& mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			if (mProgressDialog2 != null
					&& mProgressDialog2.getProgress() == mProgressDialog2.getMax()
					&& mProgressDialog2.isShowing()) {
				mProgressDialog2.dismiss();
				mProgressDialog2 = null;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "Exception onResume =" + e.getMessage());
		}

	}

	/**
	 * Returning false makes the bar listener call onBackPressed on the activity.
	 */
	protected abstract boolean handleBottomBarClick(View view);

	/**
	 * Rebuilds the bar from empty. Cancel is always added first; in delete or recovery mode the
	 * single action button starts disabled until an item is checked, and the options menu and
	 * pager swiping are turned off so the user stays in the selection.
	 */
	protected void initBottomBar(int mode) {
		mBottomBtns.clearItems();
		mBottomBtns.addItem(R.string.cancel, getString(R.string.cancel), 0, 0,
				2);
		if (mode == MODE_DELETE) {
			mActivity.setShowOptionMenu(false);
			mActivity.getViewPager().setCanSelectPage(false);
			mBottomBtns.addItem(R.string.file_delete,
					getString(R.string.file_delete), 0, 0, 1);
			mBottomBtns.setItemEnabled(R.string.file_delete, false);
			mBottomBtns.setBtnOnClickListener(bottomBarListener);
		} else if (mode == MODE_RECOVERY) {
			mActivity.setShowOptionMenu(false);
			mActivity.getViewPager().setCanSelectPage(false);
			mBottomBtns.addItem(R.string.global_decryption,
					getString(R.string.global_decryption), 0, 0, 1);
			mBottomBtns.setItemEnabled(R.string.global_decryption, false);
			mBottomBtns.setBtnOnClickListener(bottomBarListener);
		} else {
			mActivity.setShowOptionMenu(true);
			mActivity.getViewPager().setCanSelectPage(true);
			mBottomBtns.setItemVisible(R.string.file_delete, View.GONE);
			mBottomBtns.setItemVisible(R.string.global_decryption, View.VISIBLE);
			mBottomBtns.setItemVisible(R.string.cancel, View.GONE);
			mBottomBtns.setBtnOnClickListener(null);
			clearSelectedListViewItem();
		}
		mBottomBtns.refresh();
	}

	/**
	 * Shared by the delete and recovery bars; a click the subclass does not consume is treated as
	 * a back press.
	 */
	View.OnClickListener bottomBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!handleBottomBarClick(v)) {
				mActivity.onBackPressed();
			}
		}
	};
	/**
	 * Null until initCommonComponent runs; updateEmptyLayout uses it as its readiness check.
	 */
	private View mContainerView = null;

	/**
	 * Stores the root and picks the landscape or portrait ids for the empty state. The loading
	 * spinner is tinted and made visible here; hiding it is left to other code.
	 */
	protected void initCommonComponent(View containerView) {
		mContainerView = containerView;
		mEmptyContainer = containerView
				.findViewById(isLandspace() ? R.id.emptyContainer_land
						: R.id.emptyContainer);
		emptyView = (TextView) containerView
				.findViewById(isLandspace() ? R.id.empty_view_land
						: R.id.empty_view);
		emptyImage = (ImageView) containerView
				.findViewById(isLandspace() ? R.id.empty_image_land
						: R.id.empty_image);
		mBottomBtns = (BottomBar) containerView.findViewById(R.id.bottom_bar_panel);
		mLoadingView = (ProgressBar) containerView.findViewById(R.id.progress);

		ProgressDrawable progressDrawable = new ProgressDrawable();
		progressDrawable.setTint(this.getResources().getColor(
                R.color.black_54));
		mLoadingView.setIndeterminateDrawable(progressDrawable);
		mLoadingView.setVisibility(View.VISIBLE);
	}

	public int FragmentType() {
		return mFragmentType;
	}

	/**
	 * model 0 builds both dialogs, 1 only the first and 2 only the second. Both can be cancelled
	 * with back but not by touching outside, so cancel always goes through the listeners below.
	 */
	private void makeProgressDialog(int model) {
		if (model == 0 || model == 1) {
			mProgressDialog = new HSProgressDialog(getActivity());
			// 1: horizontal progress style
			mProgressDialog.setProgressStyle(1);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);

			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							cancelDeleteRecordsTask();
						}
					});
		}
		if (model == 0 || model == 2) {
			mProgressDialog2 = new HSProgressDialog(getActivity());
			mProgressDialog2.setProgressStyle(1);
			mProgressDialog2.setCancelable(true);
			mProgressDialog2.setCanceledOnTouchOutside(false);

			mProgressDialog2
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (mMoveSmsAndCallTask != null) {
								mMoveSmsAndCallTask.cancel(true);
								mMoveSmsAndCallTask = null;
								Toast.makeText(getActivity(),
										R.string.task_swicth_to_background, Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
		}
	}

	/**
	 * The parameter shadows the mActivity field and is used only to build the dialog. The positive
	 * button starts the delete flow; the negative button only closes the dialog.
	 */
	protected void showDeleteDialog(final Activity mActivity, String msg1,
			String title) {
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.privacy_contact_delete_dlg, null);
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mActivity);
		dlgBuilder.setTitle(title);

		dlgBuilder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handleDeleteConfirmEvent();
					}
				});

		dlgBuilder.setNegativeButton(R.string.cancel, null);

		dlgBuilder.setView(view);
		TextView tipsOne = (TextView) view.findViewById(R.id.tips_line_one);
		tipsOne.setText(msg1);

		dlgBuilder.show();
	}

	/**
	 * Collects the checked items in list order and hands them on. An empty selection still starts
	 * a task, with an empty list.
	 */
	protected void handleDeleteConfirmEvent() {
		List<CommonListItem> list = listItems;
		List<ContactSmsCallLogItem> checkedList = new ArrayList<ContactSmsCallLogItem>();
		if (list.size() > 0) {
			for (CommonListItem item : list) {
				ContactSmsCallLogItem contactSmsCallLogItem = (ContactSmsCallLogItem) item;
				if (contactSmsCallLogItem.isChecked()) {
					checkedList.add(contactSmsCallLogItem);
				}
			}
		}
		handleConfirmEventCallback(checkedList);
	}

	/**
	 * Runs on the shared pool executor, so it can run alongside other AsyncTasks. A new confirm
	 * replaces mStrategyTask without cancelling an earlier task.
	 */
	private void handleConfirmEventCallback(
			List<ContactSmsCallLogItem> checkedList) {
		mStrategyTask = new DeletePrivacyTask(this, smsCallLogType, checkedList);
		mStrategyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Returns false when the fragment is not attached. Otherwise it first tries the multi-phone
	 * picker action and, if no activity handles it, falls back to the single pick in getPhone; the
	 * result is true when some picker was launched.
	 */
	protected boolean getMultiPhones() {
		boolean isOk = true;

		if (!isAdded()) {
			LogUtil.w(TAG, "Fragment didn't attach to activity!");
			isOk = false;
		} else {
			try {
				Intent intent = new Intent(
						"com.android.contacts.action.GET_MULTIPLE_PHONES_SINGLE_LIST");
				PrivacyFacade.setOutIntent(intent);
				startActivityForResult(intent, FROM_CONTACT);
			} catch (ActivityNotFoundException ex) {

				LogUtil.e(TAG, "ActivityNotFoundException ex=" + ex.getMessage());
				isOk = getPhone();
			}
		}

		return isOk;
	}

	/**
	 * Standard ACTION_PICK over phone entries; returns false only when no activity can handle it.
	 */
	private boolean getPhone() {
		boolean result = true;
		try {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
			PrivacyFacade.setOutIntent(intent);
			startActivityForResult(intent, FROM_CONTACT);
		} catch (ActivityNotFoundException ex) {
			result = false;
		}
		return result;
	}

	/**
	 * A null data intent, as when the picker is left without a choice, is ignored. The multi
	 * picker marks its result with numbers_array and returns number strings; otherwise the single
	 * result URI is queried for Phone.NUMBER. contactsId may be null, and the import is still
	 * called when the number list is empty.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			switch (requestCode) {
			case FROM_CONTACT:
				ArrayList<String> list = new ArrayList<String>();
				String[] contactsId = data.getStringArrayExtra("contacts_id");
				if (data.getBooleanExtra("numbers_array", false)) {
					String[] numbers = data
							.getStringArrayExtra("com.android.contacts.extra.PHONE_URIS");
					if (StringUtils.hasChildren(numbers)) {
						Collections.addAll(list, numbers);
					}
				} else {
					Uri uri = data.getData();
					Cursor cursor = null;
					try {
						cursor = getActivity().getContentResolver().query(uri,
								null, null, null, null);
						// Only the first row is read, so a single-pick result adds at most one
						// number.
						if (cursor != null && cursor.moveToFirst()) {
							String num = cursor.getString(cursor
									.getColumnIndex(Phone.NUMBER));
							list.add(num);
						}
					} catch (Exception e) {
						Log.e(TAG, "onActivityResult e=" + e.getMessage());
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
				// Runs on the main thread once per picker result.
				PrivacyFacade.importPrivacyNumbers(getActivity(), list, contactsId);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Positive-button rules: an empty trimmed number shows a toast and closes; a number whose
	 * converted form already exists shows a toast and closes; otherwise a blank name falls back to
	 * getNumberName. The dialog closes on every branch, even when the space check fails and
	 * nothing is saved.
	 */
	protected void createNewContactDlg(final Activity activity) {
		final View addContactView = LayoutInflater.from(activity).inflate(
				R.layout.privacy_add_contact_dlg, null);
		final EditTextZTE tvPhoneNumber = (EditTextZTE) addContactView
				.findViewById(R.id.et_phone_number);
		tvPhoneNumber.requestFocus();
		final EditTextZTE tvContactName = (EditTextZTE) addContactView
				.findViewById(R.id.et_contact_name);

		int themeColor = ThemeUtils.getCurrentThemeColor();
		tvPhoneNumber.SetColor(themeColor);
		tvContactName.SetColor(themeColor);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle(activity.getResources()
				.getString(R.string.add));
		dialogBuilder.setView(addContactView);
		dialogBuilder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						String phoneNumber = tvPhoneNumber.getText().toString()
								.trim();
						if (phoneNumber.length() == 0) {
							Toast.makeText(activity,
									getString(R.string.num_not_null),
									2000).show();
							AppUtils.hideInputMethod(activity, tvPhoneNumber);
							dialog.dismiss();
						} else if (PrivacyFacade.getPrivacySQLiteOpenHelper()
								.isPhoneNumberExist(
										PrivacyHelper
												.convertNumberToAC(phoneNumber))) {
							Toast.makeText(activity, R.string.number_exist,
									1000).show();
							AppUtils.hideInputMethod(activity, tvPhoneNumber);
							dialog.dismiss();
						} else {
							String contactName = tvContactName.getText()
									.toString().trim();
							if (TextUtils.isEmpty(contactName)) {
								contactName = StandardInterfaceUtils
										.getNumberName(phoneNumber);
							}
							// Saving, the import task and the UI refresh happen only when this
							// call returns true.
							if (PrivacyFacade.checkIsDataSpaceNotEnoughAndShowToast()) {
								HashSet<String> acHashSet = new HashSet<String>();

								long contactId = PrivacyHelper
										.getContactIdByNumber(phoneNumber);
								// -1 means no contact matches the number, so a new raw contact is
								// built from two data rows that share one id: a structured name
								// row and a phone row.
								if (contactId == -1) {
									ArrayList<ContactDataItem> dataItems = new ArrayList<ContactDataItem>();
									long rawContactId = PrivacyFacade.getPrivacySQLiteOpenHelper()
											.buildRawContactId();

									ContactDataItem dataItem = new ContactDataItem();
									dataItem.rawContactId = rawContactId;
									dataItem.mimetype = StructuredName.CONTENT_ITEM_TYPE;
									dataItem.data1 = contactName;
									dataItems.add(dataItem);

									dataItem = new ContactDataItem();
									dataItem.rawContactId = rawContactId;
									dataItem.mimetype = Phone.CONTENT_ITEM_TYPE;
									dataItem.data1 = phoneNumber;
									dataItems.add(dataItem);

									PrivacyFacade.getPrivacySQLiteOpenHelper()
											.insertContactData(dataItems);
									acHashSet.add(PrivacyHelper
											.getFormatNumber(phoneNumber));
								} else {
									// For an existing contact, the numbers returned by
									// addPrivacyContact are the ones whose SMS and calls get
									// moved; a null or empty result leaves the set empty.
									List<String> numberList = new ArrayList<String>();
									numberList.add(phoneNumber);
									List<String> numberlist = PrivacyHelper
											.addPrivacyContact(
													String.valueOf(contactId),
													numberList);
									if (null != numberlist
											&& numberlist.size() > 0) {
										for (String number : numberlist) {
											acHashSet
													.add(PrivacyHelper
															.getFormatNumber(number));
										}
									}
								}

								mMoveSmsAndCallTask = new MoveSmsAndCallTask(
										acHashSet);
								mMoveSmsAndCallTask
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								// mActivity is still null if onCreate has not run, so the activity
								// passed in is used instead.
								if(mActivity == null){
								    mActivity = (ContactsSmsCallLogFragmentActivity)activity;
								}
								mActivity.updateAllUI();
							}
							AppUtils.hideInputMethod(activity, tvPhoneNumber);
							dialog.dismiss();
						}
					}
				});
		dialogBuilder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						AppUtils.hideInputMethod(activity, tvPhoneNumber);
						dialog.dismiss();
					}
				});
		// setCanceledOnTouchOutside is applied to the dialog returned by show(). The keyboard is
		// then opened for the number field, which already has focus.
		dialogBuilder.show().setCanceledOnTouchOutside(false);
		AppUtils.showInputMethod(activity, tvPhoneNumber);
	}

	/**
	 * Rewrites the stored contact identified by ac and then offers to import again. On confirm,
	 * the move task gets the converted form from convertNumberToAC, whereas createNewContactDlg
	 * uses getFormatNumber. An empty number only shows a toast.
	 */
	@Deprecated
	protected void createModifyContactDlg(String name, String number,
			final String ac) {
		final View addContactView = LayoutInflater.from(getActivity()).inflate(
				R.layout.privacy_add_contact_dlg, null);
		final EditText tvPhoneNumber = (EditText) addContactView
				.findViewById(R.id.et_phone_number);
		tvPhoneNumber.setText(number);
		final EditText tvContactName = (EditText) addContactView
				.findViewById(R.id.et_contact_name);
		tvContactName.setText(name);
		new AlertDialog.Builder(getActivity()).setTitle(
				getResources().getString(R.string.edit)).setView(
				addContactView).setPositiveButton(R.string.sure,

				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						final String phoneNumber = tvPhoneNumber.getText()
								.toString().trim();
						if (phoneNumber.length() == 0) {
							Toast.makeText(getActivity(),
											getString(R.string.num_not_null),
											2000).show();
						} else {
							String tmpcontactName = tvContactName.getText()
									.toString().trim();
							if (TextUtils.isEmpty(tmpcontactName)) {
								tmpcontactName = StandardInterfaceUtils
										.getNumberName(phoneNumber);
							}
							final String contactName = tmpcontactName;
							if (PrivacyFacade.checkIsDataSpaceNotEnoughAndShowToast()) {
								PrivacyFacade.getPrivacySQLiteOpenHelper()
										.modifyContact(contactName, phoneNumber,
												ac);

								new AlertDialog.Builder(getActivity())
										.setMessage(
												getResources().getString(
														R.string.is_import_again,
														contactName == null ? phoneNumber
																: contactName))
										.setPositiveButton(
												R.string.sure,
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int which) {
														HashSet<String> acHashSet = new HashSet<String>();
														acHashSet
																.add(PrivacyHelper
																		.convertNumberToAC(phoneNumber));
														mMoveSmsAndCallTask = new MoveSmsAndCallTask(
																acHashSet);
														mMoveSmsAndCallTask
																.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

														updateUI();
														dialog.dismiss();
													}
												}).setNegativeButton(
												R.string.cancel, null).show();
							}
							dialog.dismiss();
						}
					}
				}).setNegativeButton(R.string.cancel,
				null).show();
	}

	/**
	 * Moves SMS for the numbers in the set and continues with call logs only when the SMS step
	 * returns true. The set is a raw HashSet and is passed unchanged to both helpers.
	 */
	public class MoveSmsAndCallTask extends AsyncTask<Void, Void, Void> {
		private HashSet mHashSet = null;

		public MoveSmsAndCallTask(HashSet hashSet) {
			super();
			this.mHashSet = hashSet;
		}

		protected Void doInBackground(Void... params) {
			boolean isRead = PrivacyHelper
					.moveSms2PrivatySpaceByPhone(
							mHashSet, true, -1,
							mMoveTaskUpdateCB);
			if(isRead){
    			PrivacyHelper.moveCallLog2PrivatySpace(
    					mHashSet, true, -1,
    					mMoveTaskUpdateCB, false);
    			// Runs only after a successful SMS move and call-log move.
    			PrivacyHelper.updateMaxHandledCallId();
			}
			return null;
		};

		/**
		 * AsyncTask does not call onPostExecute for a cancelled task, which is why every cancel
		 * path nulls the field itself.
		 */
		protected void onPostExecute(Void result) {
			mMoveSmsAndCallTask = null;
		}

		/**
		 * Called from the worker thread and forwarded to the posting *2 methods. The isCancelled
		 * checks stop a cancelled task from reopening or updating the dialog.
		 */
		private MoveTaskUpdateCB mMoveTaskUpdateCB = new MoveTaskUpdateCB() {
			@Override
			public void showPD(int max, int strID) {
				if (!isCancelled()) {
					BasePrivacyFragment.this.showPD2(max, strID);
				}
			}

			@Override
			public void updatePD(int n) {
				if (!isCancelled()) {
					BasePrivacyFragment.this.updatePD2(n);
				}
			}

			@Override
			public void updatePDMsg(int num, int strID) {
				if (!isCancelled()) {
					BasePrivacyFragment.this.updatePDMsg2(num, strID);
				}
			}

			@Override
			public void dissmissPD() {
				if (!isCancelled()) {
					BasePrivacyFragment.this.dissmissPD2();
				}
			}
		};
	}

	/**
	 * Message codes 1 to 4 drive the first dialog and 5 to 8 the second; they must stay distinct
	 * because one handler serves both.
	 */
	private static final int MsgShowPD = 1;
	private static final int MsgUpdatePD = 2;
	private static final int MsgUpdatePDMsg = 3;
	private static final int MsgDissmissPD = 4;

	private static final int MsgShowPD2 = 5;
	private static final int MsgUpdatePD2 = 6;
	private static final int MsgUpdatePDMsg2 = 7;
	private static final int MsgDissmissPD2 = 8;

	/**
	 * Can be called from any thread because it only posts a message; max and the message string id
	 * travel in the bundle.
	 */
	public void showPD(int max, int strID) {
		Message msg = mHandler.obtainMessage(MsgShowPD);
		Bundle data = new Bundle();
		data.putInt("max", max);
		data.putInt("strID", strID);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	/**
	 * The progress value travels in arg1.
	 */
	public void updatePD(int n) {
		Message msg = mHandler.obtainMessage(MsgUpdatePD);
		msg.arg1 = n;
		mHandler.sendMessage(msg);
	}

	/**
	 * strID must name a format string that takes the name, the current count and the total, in
	 * that order.
	 */
	public void updatePDMsg(String name, int num, int total, int strID) {
		Message msg = mHandler.obtainMessage(MsgUpdatePDMsg);
		Bundle data = new Bundle();
		data.putString("name", name);
		data.putInt("num", num);
		data.putInt("total", total);
		data.putInt("strID", strID);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	/**
	 * Keeps the dialog up for at least one second. Shown at t=0 and dismissed at 300 ms, the
	 * message is posted with a 1000 ms delay and lands at 1300 ms; dismissed at 1500 ms, it runs
	 * at once. A start time of 0 always gives an immediate dismiss.
	 */
	public void dissmissPD() {
		int delayTime = 0;
		if ((System.currentTimeMillis() - dialogStartShowTime) < 1000) {
			delayTime = 1000;
		}
		LogUtil.i(TAG,"dissmissPD delayTime=" + delayTime);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MsgDissmissPD),
				delayTime);
	}

	/**
	 * Same as showPD but for the import dialog, whose message is formatted with a count of 0 when
	 * shown.
	 */
	public void showPD2(int max, int strID) {
		Message msg = mHandler.obtainMessage(MsgShowPD2);
		Bundle data = new Bundle();
		data.putInt("max", max);
		data.putInt("strID", strID);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	/**
	 * Progress value for the import dialog, carried in arg1.
	 */
	public void updatePD2(int n) {
		Message msg = mHandler.obtainMessage(MsgUpdatePD2);
		msg.arg1 = n;
		mHandler.sendMessage(msg);
	}

	/**
	 * strID must name a format string with one numeric argument.
	 */
	public void updatePDMsg2(int num, int strID) {
		Message msg = mHandler.obtainMessage(MsgUpdatePDMsg2);
		Bundle data = new Bundle();
		data.putInt("num", num);
		data.putInt("strID", strID);

		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	/**
	 * Same one-second minimum as dissmissPD, measured from dialogStartShowTime2.
	 */
	public void dissmissPD2() {
		int delayTime = 0;
		if ((System.currentTimeMillis() - dialogStartShowTime2) < 1000) {
			delayTime = 1000;
		}
		LogUtil.i(TAG,"dissmissPD2 delayTime=" + delayTime);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MsgDissmissPD2),
				delayTime);
	}

	/**
	 * Closes both dialogs, cancels the delete and import tasks and stops adapter loading. An
	 * import still in progress shows the same toast as a user cancel.
	 */
	public void onDestroy() {
		super.onDestroy();
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (mProgressDialog2 != null) {
				mProgressDialog2.dismiss();
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "Exception onDestroy =" + e.getMessage());
		}
		cancelDeleteRecordsTask();
		if (mMoveSmsAndCallTask != null) {
			mMoveSmsAndCallTask.cancel(true);
			mMoveSmsAndCallTask = null;
			Toast.makeText(getActivity(), R.string.task_swicth_to_background, Toast.LENGTH_SHORT)
					.show();
		}
		adapter.cancelLoadData();
	}

	/**
	 * Built without an explicit Looper, so it handles messages on the thread that created the
	 * fragment; every dialog call below therefore runs there, in posting order.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MsgShowPD: {
				Bundle data = msg.getData();
				int max = data.getInt("max");
				int strID = data.getInt("strID");
				// The dialog may have been released by onPause or by a dismiss message, so it is
				// rebuilt here.
				if (mProgressDialog == null) {
					makeProgressDialog(1);
				}
				// getString needs the fragment to be attached; when it is detached, the old
				// message is kept.
				if (isAdded()) {
					mProgressDialog.setMessage(getString(strID));
				}
				// The show time is recorded after show() so that the one-second minimum counts
				// from when the dialog actually appears.
				mProgressDialog.show();
				dialogStartShowTime = System.currentTimeMillis();
				mProgressDialog.setMax(max);
				mProgressDialog.setProgress(0);
				break;
			}
			case MsgUpdatePD: {
				// Relies on a show message having been handled first; a null dialog here would
				// throw.
				mProgressDialog.setProgress(msg.arg1);
				break;
			}
			case MsgUpdatePDMsg: {
				Bundle data = msg.getData();
				String name = data.getString("name");
				int num = data.getInt("num");
				int total = data.getInt("total");
				int strID = data.getInt("strID");
				if (isAdded()) {
					mProgressDialog.setMessage(getString(strID, name, num, total));
				}
				break;
			}
			case MsgDissmissPD: {
				try {
					// While paused, the dialog is dismissed and released; otherwise it is only
					// hidden so the same window can be shown again. The catch covers a dialog that
					// is already null.
					if (fragmentState == FragmentState.OnPause) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					} else {
						mProgressDialog.hide();
					}
					dialogStartShowTime = 0;
				} catch (Exception e) {
					LogUtil.e(TAG, new StringBuilder(
							"BasePrivacyFragment MsgDissmissPD mHandler=")
							.append(e.getMessage()).toString());
				}
				break;
			}
			case MsgShowPD2: {
				Bundle data = msg.getData();
				int max = data.getInt("max");
				int strID = data.getInt("strID");

				if (mProgressDialog2 == null) {
					makeProgressDialog(2);
				}
				if (isAdded()) {
					// The initial message reports a count of 0.
					mProgressDialog2.setMessage(getString(strID, 0));
				}
				mProgressDialog2.show();
				dialogStartShowTime2 = System.currentTimeMillis();
				mProgressDialog2.setMax(max);
				mProgressDialog2.setProgress(0);
				break;
			}
			case MsgUpdatePD2: {
				mProgressDialog2.setProgress(msg.arg1);
				break;
			}

			case MsgUpdatePDMsg2: {
				Bundle data = msg.getData();
				int num = data.getInt("num");
				int strID = data.getInt("strID");
				if (isAdded()) {
					mProgressDialog2.setMessage(getString(strID, num));
				}
				break;
			}

			case MsgDissmissPD2: {
				try {
					if (fragmentState == FragmentState.OnPause) {
						mProgressDialog2.dismiss();
						mProgressDialog2 = null;
					} else {
						mProgressDialog2.hide();
					}
					dialogStartShowTime2 = 0;
				} catch (Exception e) {
					LogUtil.e(TAG, new StringBuilder(
							"BasePrivacyFragment MsgDissmissPD2 mHandler=")
							.append(e.getMessage()).toString());
				}
				break;
			}

			default:
				break;
			}
		}
	};

	/**
	 * Checks or unchecks every item to match the flag. Cancel stays enabled in both cases, and all
	 * three buttons are made visible before the bar refreshes and the count is pushed to the
	 * activity.
	 */
	@Override
	public void onAllBtnClick(View v, boolean selectAllMultiChoice) {
		Log.i(TAG, "onAllBtnClick selectAllMultiChoice=" + selectAllMultiChoice);
		for (CommonListItem item : listItems) {
			ContactSmsCallLogItem CSCItem = (ContactSmsCallLogItem) item;
			CSCItem.setChecked(selectAllMultiChoice);
		}
		if (selectAllMultiChoice) {
			mBottomBtns.setItemEnabled(R.string.file_delete, true);
			mBottomBtns.setItemEnabled(R.string.cancel, true);
			mBottomBtns.setItemEnabled(R.string.global_decryption, true);
		} else {
			mBottomBtns.setItemEnabled(R.string.file_delete, false);
			mBottomBtns.setItemEnabled(R.string.cancel, true);
			mBottomBtns.setItemEnabled(R.string.global_decryption, false);
		}
		mBottomBtns.setItemVisible(R.string.file_delete, View.VISIBLE);
		mBottomBtns.setItemVisible(R.string.cancel, View.VISIBLE);
		mBottomBtns.setItemVisible(R.string.global_decryption, View.VISIBLE);

		mBottomBtns.refresh();

		adapter.notifyDataSetChanged();
		mActivity.setSelectCountTextView(getCheckedItemCount());
	}

	/**
	 * Linear scan over listItems each time it is called.
	 */
	protected int getCheckedItemCount() {
		int checkedCount = 0;
		for (CommonListItem item : listItems) {
			ContactSmsCallLogItem cSCItem = (ContactSmsCallLogItem) item;
			if (cSCItem.isChecked()) {
				checkedCount++;
			}
		}
		return checkedCount;
	}

	/**
	 * Returns early when nothing is checked, which avoids an unneeded adapter refresh.
	 */
	protected void clearSelectedListViewItem() {
		if (listItems == null || getCheckedItemCount() == 0) {
			return;
		}
		for (CommonListItem item : listItems) {
			ContactSmsCallLogItem cSCItem = (ContactSmsCallLogItem) item;
			cSCItem.setChecked(false);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Toggles both the row's checkbox and the model flag so they stay in sync, then updates the
	 * count and the bar.
	 */
	protected void checkedChanged(ContactSmsCallLogItem contactListItem,
			SelectListItem viewHolder) {
		viewHolder.checkBox.toggle();
		contactListItem.setChecked(!contactListItem.isChecked());
		mActivity.setSelectCountTextView(getCheckedItemCount());
		modifySelectActionBar();
	}

	/**
	 * The action buttons are enabled exactly when at least one item is checked. The all button is
	 * set to selected only when every item is checked and the list is not empty: 3 of 3 checked
	 * gives true, while 0 of 0 gives false.
	 */
	private void modifySelectActionBar() {
		int checkedCount = getCheckedItemCount();
		if (checkedCount == 0) {
			mBottomBtns.setItemEnabled(R.string.file_delete, false);
			mBottomBtns.setItemEnabled(R.string.global_decryption, false);
		} else if (checkedCount > 0) {
			mBottomBtns.setItemEnabled(R.string.file_delete, true);
			mBottomBtns.setItemEnabled(R.string.global_decryption, true);
		}
		mBottomBtns.refresh();
		if (checkedCount == listItems.size() && checkedCount > 0) {
			mActivity.changeAllButtonUI(true);
		} else {
			mActivity.changeAllButtonUI(false);
		}
	}

	/**
	 * Does nothing until mActivity is set. The bar is rebuilt on every call, but the adapter is
	 * notified only when the mode actually changes; afterwards the menu is invalidated and the all
	 * button is reset.
	 */
	public void modifyModel(int mode) {
		if (mActivity != null) {
			if (mode == MODE_DELETE) {
				initBottomBar(MODE_DELETE);
			} else if (mode == MODE_RECOVERY) {
				initBottomBar(MODE_RECOVERY);
			} else {
				initBottomBar(MODE_NORMAL);
			}
			if (currentMode != mode) {
				adapter.notifyDataSetChanged();
				currentMode = mode;
			}
			getActivity().invalidateOptionsMenu();
			mActivity.changeAllButtonUI(false);
		}
	}

	public int getCurrentMode() {
		return currentMode;
	}

	public int getListItemCount() {
		return listItems.size();
	}
	/**
	 * Starts an activity by its action string, with name, ac and number bundled under the
	 * message_name_ac extra.
	 */
	protected void startCommDetail(ContactSmsCallLogItem smsCallLogItem) {

		Intent callLogIntent = new Intent(
				"intent.action.startActivity.PRIVACY_CALLLOG_BROWER");
		Bundle cllgBundle = new Bundle();
		cllgBundle.putString("name", smsCallLogItem.getRefName());
		cllgBundle.putString("ac", smsCallLogItem.getAc());
		cllgBundle.putString("number", smsCallLogItem.getNumber());
		callLogIntent.putExtra("message_name_ac", cllgBundle);

		startActivity(callLogIntent);

	}

	/**
	 * Every orientation other than portrait, including undefined, selects the landscape views.
	 */
	private boolean isLandspace() {
		return getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
	}

}
