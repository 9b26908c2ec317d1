/*
 * Shows a list of CommonItem rows that a background loader fills, with a checkbox on each row, and
 * lets the user pick rows and delete them. If the launching intent carries the select action,
 * onActivityCreated switches to STATE_SELECTED, remembers the passed id to preselect and turns on
 * the options menu. Each loader result replaces the adapter contents and clears the selection in
 * onLoadFinished, which preselects the remembered id once. Checkbox changes either edit
 * mSelectedList and the select-all flag, or, in normal state, open the selection screen for that
 * row. The delete menu opens a dialog, and confirming it hands a copy of the selection to the
 * subclass's deleteReal; the activity finishes if that succeeds.
 */
package com.talletia.heartyservice.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonItem;
import com.talletia.heartyservice.common.ui.SelectItemFragmentActivity;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.mifavor.widget.ListFragmentZTE;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses implement deleteReal and may change mItemRes, mIsDefaultLayout and handleItemClick;
 * mIsDefaultLayout must be set before onActivityCreated reads it.
 */
public abstract class DisguiseAbstractCommunicationFragment extends
		ListFragmentZTE implements View.OnClickListener,
		LoaderManager.LoaderCallbacks<List<CommonItem>> {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_SELECTED = 1;
	public static final String SELECTED_ID = "selected_id";
	protected LayoutInflater mInflater;
	protected ArrayAdapter<CommonItem> mAdapter = null;
	/**
	 * Holds each selected item at most once, because every add is guarded by contains, which
	 * compares with CommonItem.equals.
	 */
	protected ArrayList<CommonItem> mSelectedList = new ArrayList<CommonItem>();
	protected int mCurState = STATE_NORMAL;
	/**
	 * True only while every adapter item is selected; the all button toggles it and checkedChanged
	 * keeps it in step.
	 */
	private boolean mSelectAll = false;
	/**
	 * Id of the row to preselect after a load, or -1 for none; it is set back to -1 once matched.
	 */
	protected long mSelectedId = -1;
	protected int mItemRes = R.layout.privacy_sms_list_item;
	protected boolean mIsDefaultLayout = true;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.all_button:
			selectAll();
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mInflater = getLayoutInflater();
		Intent intent = getActivity().getIntent();
		String intentAction = intent.getAction();
		// checkedChanged sends this same action, so a fragment opened by it runs in selection mode
		// with the tapped row's id.
		if ("com.talletia.ui.SelectItemFragment".equals(intentAction)) {
			mCurState = STATE_SELECTED;
			mSelectedId = intent.getLongExtra(SELECTED_ID, -1);
			this.setHasOptionsMenu(true);
		}

		// The layout resource is 0 because getView is overridden, so the adapter never inflates a
		// view of its own.
		mAdapter = new ArrayAdapter<CommonItem>(getActivity(), 0) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return getItemView(position, convertView, parent);
			}
		};

		setListAdapter(mAdapter);
		if (mIsDefaultLayout) {
			// The list stays hidden until onLoadFinished shows it.
			setListShown(false);
		}

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				handleItemClick(arg0, arg1, arg2, arg3);
			};
		});
		// Starts or reconnects loader 0, whose results arrive in onLoadFinished.
		getLoaderManager().initLoader(0, null, this);
	}

	protected View getItemView(int position, View convertView, ViewGroup parent) {
		SelectListItem item = null;
		// Inflates and caches child views in a holder only for new rows; recycled rows reuse the
		// holder stored in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(mItemRes, parent, false);
			item = new SelectListItem();
			item.refName = (TextView) convertView.findViewById(R.id.ref_txt1);
			item.comment = (TextView) convertView.findViewById(R.id.ref_txt2);
			item.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			item.imageButton = (ImageButton) convertView
					.findViewById(R.id.call_icon);
			convertView.setTag(item);
		} else {
			item = (SelectListItem) convertView.getTag();
		}

		final CommonItem data = mAdapter.getItem(position);
		// Falls back to summary when the title is empty.
		if (!TextUtils.isEmpty(data.title)) {
			item.refName.setText(data.title);
		} else {
			item.refName.setText(data.summary);
		}
		// The old listener has to be removed first, or setChecked on a recycled row would fire it
		// with the previous row's data.
		item.checkBox.setOnCheckedChangeListener(null);
		item.checkBox.setChecked(mSelectedList.contains(data));
		item.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				checkedChanged(buttonView, isChecked, data);
			}
		});
		return convertView;
	}

	protected void handleItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
	}

	public abstract static class DisguisedLoader extends
			AsyncTaskLoader<List<CommonItem>> {
		private ForceLoadContentObserver mObserver = null;
		/**
		 * Caches the last delivered result so onStartLoading can hand it back at once.
		 */
		List<CommonItem> mList = null;

		/**
		 * The type argument is not used here.
		 */
		public DisguisedLoader(Context context, int type) {
			super(context);
		}

		/**
		 * Delivers cached data right away and starts a load when the content
		 * changed, nothing is cached yet or no observer is registered.
		 * 
		 * @see AsyncTaskLoader#onStartLoading
		 */
		protected void onStartLoading() {
			if (mList != null) {
				deliverResult(mList);
			}
			// Reloads when the observer reported a change, when nothing is cached yet, or on first
			// start when no observer exists.
			if (takeContentChanged() || mList == null
					|| mObserver == null) {
				if (mObserver == null) {
					// Start watching for changes in the data.
					mObserver = new ForceLoadContentObserver();
					// Registered once per loader and unregistered in onReset.
					DisguiseSQLiteOpenHelper.getInstance()
							.registerContentObserver(mObserver);
				}
				forceLoad();
			}
		}

		/**
		 * Called when there is new data to deliver to the client. The super
		 * class will take care of delivering it; the implementation here just
		 * adds a little more logic.
		 * 
		 * @see AsyncTaskLoader#deliverResult
		 */
		@Override
		public void deliverResult(List<CommonItem> mList) {
			if (isReset()) {
				// An async query came in while the loader is stopped. We
				// don't need the result.
				return;
			}
			// Cached even while stopped, so the next start can deliver it.
			this.mList = mList;

			if (isStarted()) {
				super.deliverResult(mList);
			}
		}

		/**
		 * Called when the loader is being asked to stop loading. The
		 * super class will take care of stopping the load task.
		 * 
		 * @see AsyncTaskLoader#onStopLoading
		 */
		@Override
		protected void onStopLoading() {
			// Attempt to cancel the current load task if possible.
			cancelLoad();
		}

		/**
		 * Called when the Loader is being reset for future loads. Drops the
		 * cached data and unregisters the content observer.
		 * 
		 * @see AsyncTaskLoader#onReset
		 */
		@Override
		protected void onReset() {
			super.onReset();
			// Ensure the loader is stopped
			onStopLoading();
			mList = null;
			DisguiseSQLiteOpenHelper.getInstance().unregisterContentObserver(
					mObserver);
			mObserver = null;
		}
	}

	/**
	 * Toggles the selection: with 3 rows and 1 selected, the other 2 are added and the flag turns
	 * true; pressing again clears all 3.
	 */
	private void selectAll() {
		if (mSelectAll) {
			mSelectedList.clear();
			mSelectAll = false;
		} else {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				final CommonItem data = mAdapter.getItem(i);
				if (!mSelectedList.contains(data))
					mSelectedList.add(mAdapter.getItem(i));
			}
			mSelectAll = true;
		}
		mAdapter.notifyDataSetChanged();
		updateActionBar();
	}

	@Override
	public void onLoadFinished(Loader<List<CommonItem>> loader,
			List<CommonItem> apps) {
		// Set the new data in the adapter.
		int selected = -1;
		// Every reload therefore drops the user's current selection.
		mAdapter.clear();
		mSelectedList.clear();
		mSelectAll = false;
		// For example, with mSelectedId 42 and the item at index 3 having id 42, selected becomes
		// 3 and that item is preselected. The id is reset so later reloads don't select it again.
		if (apps != null && mSelectedId != -1) {
			for (CommonItem item : apps) {
				if (item.id == mSelectedId) {
					selected = apps.indexOf(item);
					mSelectedList.add(item);
					mSelectedId = -1;
					break;
				}
			}
		}
		mAdapter.addAll(apps);
		if (selected != -1) { // scroll to selected position.
			// Puts the selected row 200 pixels below the top of the list, with a duration of 0.
			getListView().smoothScrollToPositionFromTop(selected, 200, 0);
		}

		// The list should now be shown.
		if (mIsDefaultLayout) {
			// Animates only when the fragment is resumed; otherwise the list appears without
			// animation.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
		}
		updateActionBar();
	}

	@Override
	public void onLoaderReset(Loader<List<CommonItem>> arg0) {
		mAdapter.clear();
		mSelectedList.clear();
	}

	enum DeleteType {
		REMOVE, TO_LOCAL, RETAIN_PRIVACY
	}

	protected void deleteSelect(DeleteType mode) {
		// Works on a snapshot, so deleteReal sees a fixed list even if mSelectedList changes.
		List<CommonItem> deleteList = new ArrayList<CommonItem>(mSelectedList);
		// Finishes the activity only when something was selected and deleteReal returns true.
		if (deleteList.size() > 0 && deleteReal(deleteList, mode)) {
			getActivity().finish();
		}
	}

	abstract protected boolean deleteReal(List<CommonItem> list,
			DeleteType mode);

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.delete_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		int id = item.getItemId();
		switch (id) {
		case R.id.delete:
			if (mSelectedList.size() > 0) {
				showDeleteDialog();
			}
			// The delete item counts as handled even when nothing is selected and no dialog opens.
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	protected void checkedChanged(CompoundButton buttonView, boolean isChecked,
			final CommonItem data) {
		if (mCurState == STATE_SELECTED) {
			if (isChecked) {
				if (!mSelectedList.contains(data)) {
					mSelectedList.add(data);
					if (!mSelectAll
							&& mSelectedList.size() == mAdapter.getCount()) {
						mSelectAll = true;
					}
				}
			} else {
				if (mSelectedList.contains(data)) {
					mSelectedList.remove(data);
					if (mSelectAll) {
						mSelectAll = false;
					}
				}
			}
			updateActionBar();
		} else {
			// In normal state, checking a row opens the selection screen for it and then unchecks
			// the box. The unchecking fires this method again with isChecked false, which does
			// nothing here.
			if (isChecked) {
				Intent intent = new Intent("com.talletia.ui.SelectItemFragment");
				intent.putExtra("fragment_name", getClass()
						.getCanonicalName());
				intent.putExtra(SELECTED_ID, data.id);
				StandardInterfaceUtils.startActivitySafe(getActivity(), intent);
				buttonView.setChecked(false);
			}
		}
	}

	private void updateActionBar() {
		Activity a = getActivity();
		// The count and select-all flag reach the action bar only when the host is a
		// SelectItemFragmentActivity.
		if (a instanceof SelectItemFragmentActivity) {
			((SelectItemFragmentActivity) a).updateActionBar(
					mSelectedList.size(), mSelectAll);
		}
	}

	protected void showDeleteDialog() {
		// The single-choice list starts at index 0 and has no listener; confirming always calls
		// deleteSelect with REMOVE.
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(
				R.string.delete).setSingleChoiceItems(R.array.delete_mode, 0,
				null).setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							int which) {
						deleteSelect(DeleteType.REMOVE);
					}

				}).setNegativeButton(R.string.cancel, null).show();
		setCustomAlertDialogStyle(dialog);
	}
}
