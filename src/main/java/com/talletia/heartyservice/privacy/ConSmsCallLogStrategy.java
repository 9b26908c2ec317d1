/*
 * Base for dialog-driven actions on list rows, leaving the choice, confirm, row and dialog logic
 * to subclasses. Both prebuilt dialogs send OK to handleConfirmEvent and keep the shown dialog in
 * the dialog field. Choices from the single-choice dialog or from a RadioGroup both go to
 * handleRadioEvent. The load callbacks and listInit are defaults for subclasses to override.
 */
package com.talletia.heartyservice.privacy;

import android.app.Activity;
import com.talletia.mifavor.widget.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.ui.DialogActivity;

import java.util.List;

public abstract class ConSmsCallLogStrategy implements
		RadioGroup.OnCheckedChangeListener,CommonListAdapter.LoadDataTaskCallBacks {
	/**
	 * Actions a confirm can carry; CallLogFragment records REMOVE for delete and TO_LOCAL for
	 * decryption.
	 */
	static enum ConSmsCallLogType {

        REMOVE,

        TO_LOCAL,

        RETAIN_PRIVACY,

        FORWORD

    }

	protected LayoutInflater listInflator;

	/**
	 * Holds the most recently shown dialog; each createAndShowDialog overload replaces it.
	 */
	protected Dialog dialog;

	/**
	 * Holder of the row last built by initConvertView, replaced on every call.
	 */
	protected SelectListItem selectListItem;

	public ConSmsCallLogStrategy(LayoutInflater inflator) {
		listInflator = inflator;
	}

	/**
	 * Shows the given layout under a delete title; Cancel has no listener, so only OK reaches
	 * handleConfirmEvent, and the custom style is applied after show().
	 */
	public void createAndShowDialog(int layoutId, Activity mActivity) {
		View view = LayoutInflater.from(mActivity).inflate(layoutId, null);
		AlertDialog dlg = new AlertDialog.Builder(mActivity)
				.setTitle(R.string.delete)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								handleConfirmEvent();
							}
						}).setNegativeButton(R.string.cancel, null)
				.setView(view).show();
		DialogActivity.setCustomAlertDialogStyle(dlg);
		dialog = dlg;
	}

	/**
	 * Shows the choices of the given array with one checked. Picking one passes its index to
	 * handleRadioEvent; OK runs handleConfirmEvent.
	 */
	public void createAndShowDialog(int arrayId, int checkedItem, Activity mActivity) {
		AlertDialog dlg = new AlertDialog.Builder(mActivity)
				.setSingleChoiceItems(arrayId, checkedItem,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								handleRadioEvent(which);
							}
						})
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								handleConfirmEvent();
							}
						}).setNegativeButton(R.string.cancel, null).show();
		DialogActivity.setCustomAlertDialogStyle(dlg);
		dialog = dlg;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Here handleRadioEvent gets the checked button's view id, while the single-choice dialog
		// passes a list index, so an implementation must know which source it serves.
		handleRadioEvent(checkedId);
	}

	/**
	 * convertView is not reused: a new row is inflated from layoutId on every call, its holder is
	 * stored in the view's tag, and no listeners are attached.
	 */
	protected View initConvertView(View convertView, ViewGroup parent,
			int layoutId) {
		selectListItem = null;
		View view = listInflator.inflate(layoutId, parent, false);
		selectListItem = new SelectListItem();
		selectListItem.refName = (TextView) view.findViewById(R.id.ref_txt1);
		selectListItem.comment = (TextView) view.findViewById(R.id.ref_txt2);
		selectListItem.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
		selectListItem.imageButton = (ImageButton) view.findViewById(R.id.call_icon);
		view.setTag(selectListItem);
		return view;
	}

	public abstract void handleRadioEvent(int checkedId);

	public abstract View updateAddViewInfo(CommonListItem listItem,
			int position, View convertView, ViewGroup parent);

	public abstract void handleConfirmEvent();

	public abstract void createAndShowDialog();

	/**
	 * Returns null unless a subclass supplies the items.
	 */
	public List<CommonListItem> listInit() {
		return null;
	}

	/** Stops the strategy's running task; none by default. */
	public void cancelTask() {
	}

    @Override
    public Boolean doInBackground(CommonListAdapter.LoadDataTask task, Void... params) {
        // The default load does no work and reports false.
        return false;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onPostExecute() {
    }

    @Override
    public void updateView(boolean isEmpty) {
    }

}
