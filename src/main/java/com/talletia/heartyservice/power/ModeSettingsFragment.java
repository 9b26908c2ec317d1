/*
 * Shows the power modes as a list with a radio image marking the selected one, and lets the user
 * select, open or delete a mode. The selected list position is kept in the "powermanager"
 * preferences as "radio_position" and the chosen mode id as "current_mode_id". onResume reads the
 * position back and rebuilds the adapter, so every row redraws against it. Tapping a row opens
 * DetailModeSettingsActivity, and onActivityResult applies the additions, deletions or mode
 * re-switches it reports. A battery receiver registered in onAttach refreshes the remaining-time
 * display when the level changes.
 */
package com.talletia.heartyservice.power;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;

import java.util.ArrayList;

public class ModeSettingsFragment extends Fragment {

	private ModeAdapter mAdapter;

	/**
	 * Backing list for the adapter. Indices 0–3 are filled by initialData, and entries added later
	 * are appended after them.
	 */
	private ArrayList<ModeRecords> mModeRecordsList = new ArrayList<ModeRecords>();

	private static final String tag = "ModeSettingsFragment";

	private TextView CurrentModeName;

	private View ModeNameTitle;

	private View mBatteryRemainingTime;

	private ListView modeList;

	private LayoutInflater mInflater;

	private myRadioButtonListener radioListener = new myRadioButtonListener();

	/**
	 * Selected list position. It stays -1 until onResume loads it from preferences, where it
	 * defaults to 3.
	 */
	private int radioPosition = -1;

	private ContentResolver mContentResolver;

	private static final int CUSTOM_RESULT_DELETE = 1;

	private static final int CUSTOM_RESULT_ADD = 2;

	private static final int NEW_MODE = 0;

	private static final int OPENE_EXISTMODE = 1;

	private static final int OPENE_EXISTMODE_DEFAULT = 1;
	
	private static final int OPENE_EXISTMODE_DEFAULT_MY = 2;

	private static final int OPEN_EXISTMODE_CUSTOM = 3;

	/**
	 * Mode id switched to when the selected mode is deleted. It is always paired with resetting
	 * the selection to position 3.
	 */
	private int DefaultModeId = 4;

	private Uri MODE_BASE_URI = Modes.ModeColumns.CONTENT_URI;

	private Activity mActivity;

	private SharedPreferences sp;

	private SharedPreferences.Editor editor;

	private levelReceiver mReceiver;

	private SwitchTools mSwitchTools;
	
	private Uri pofileUri = Uri.parse("content://settings/profile");
	
	private int profileId = -1;
	
	/**
	 * Toast texts indexed by radioPosition in the radio listener, so they cover positions 0–3
	 * only.
	 */
	private int[] baseMode = {
			R.string.long_standby_mode,
			R.string.general_mode,
			R.string.ultimate_mode,
			R.string.my_mode,
	};
	
	private Uri modifyUri;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.w(tag, "onCreate Enter");
		mActivity = getActivity();
		sp = mActivity.getSharedPreferences("powermanager",
				Context.MODE_PRIVATE);
		editor = sp.edit();
		mContentResolver = mActivity.getContentResolver();
		mSwitchTools = new SwitchTools(mActivity);
		if(sp.getBoolean("is_use_profile_mode", false)){
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.w(tag, "onStart Enter");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.w(tag, "on Hideedn changed");
	}

	@Override
	public void onResume() {
		Log.w(tag, "onResume Enter");
		super.onResume();
		
		// The selection is restored before bindData so the rebuilt rows draw the right radio
		// image.
		radioPosition = sp.getInt("radio_position", 3);
		// tempLevel is -1 until the battery receiver has stored a level, so the display is
		// refreshed here only once a level is known.
		if(tempLevel >= 0){
			UpdateRemainingTime(tempLevel);
		}
		bindData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.w(tag, "onSaveInstanceState Enter");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void setHasOptionsMenu(boolean hasMenu) {
		super.setHasOptionsMenu(hasMenu);
	}

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.w(tag, "onCreateView Enter");

		rootView = inflater.inflate(R.layout.modesettings_fragment, null);
		mBatteryRemainingTime = rootView.findViewById(R.id.time_amount);
		modeList = (ListView) rootView.findViewById(R.id.modesettings_list);
		mInflater = inflater;
		modeList.setOnItemClickListener(new MyListItemListener());
		// The list is filled here, but the adapter is attached only later, in bindData from
		// onResume.
		initialData();
		setHasOptionsMenu(true);
		return rootView;
	}

	/**
	 * Maps a row to the open type passed to the detail activity: positions 0–2 give 1, position 3
	 * gives 2, and anything higher gives 3. For example, position 5 gives OPEN_EXISTMODE_CUSTOM
	 * (3).
	 */
	public int getOpenType(int position) {
		int type;
		if (position < 3) {
			type = OPENE_EXISTMODE_DEFAULT;
		} else if (position == 3) {
			type = OPENE_EXISTMODE_DEFAULT_MY;
		} else {
			type = OPEN_EXISTMODE_CUSTOM;
		}
		return type;
	}

	/**
	 * Setting a new adapter makes every visible row rebind against the current list and
	 * radioPosition.
	 */
	public void bindData() {
		Log.e(tag, "dddddddddddddddddd");
		mAdapter = new ModeAdapter();
		modeList.setAdapter(mAdapter);
	}

	/**
	 * The list is cleared first so that recreating the view does not duplicate the four base
	 * entries.
	 */
	public void initialData() {
		mModeRecordsList.clear();
		mModeRecordsList.add(new ModeRecords(getResources().getString(
				R.string.long_standby_mode), null));
		mModeRecordsList.add(new ModeRecords(getResources().getString(
				R.string.general_mode), null));
		mModeRecordsList.add(new ModeRecords(getResources().getString(
				R.string.ultimate_mode), null));
		mModeRecordsList.add(new ModeRecords(getResources()
				.getString(R.string.my_mode), null));
	}

	private class ModeAdapter extends BaseAdapter {
		private static final String tag = "ModeAdapter";

		private static final int BASEMODE = 0;
		private static final int CUSTOMMODE = 1;

		@Override
		public int getCount() {

			Log.d(tag, "getCount = " + mModeRecordsList.size());
			return mModeRecordsList.size();
		}

		@Override
		public Object getItem(int position) {
			return mModeRecordsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Positions 0–3 map to BASEMODE (0) and any higher position maps to CUSTOMMODE (1).
			return position > 3 ? 1 : 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.w(tag, "getView Enter");
			final int type = getItemViewType(position);
			// Only base rows are built; a CUSTOMMODE position falls through to the exception.
			switch (type) {
			case BASEMODE:
				return getBaseView(convertView, position);
			case CUSTOMMODE:
			default:
				throw new IllegalStateException("Invalid view type ID " + type);
			}
		}

		private View getBaseView(View convertView, int position) {

			Log.e(tag, "getBaseView Enter");
			View view;
			BaseModeHolder baseModeHolder;
			// Recycled rows reuse the holder stored in the view tag. The click listener is
			// attached only on inflation because it reads the row position from the tag at click
			// time.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.base_mode_item, null);
				baseModeHolder = new BaseModeHolder(view);
				view.setTag(baseModeHolder);
				baseModeHolder.checkArea.setOnClickListener(radioListener);
			} else {
				view = convertView;
				baseModeHolder = (BaseModeHolder) view.getTag();
			}

			baseModeHolder.title.setText(mModeRecordsList.get(position).modeName);

			BatteryInfoFragment.setModeDetail(view, position, null);

			// The radio image's view id is set to the position so the radio listener can find the
			// previously selected image with findViewById(radioPosition).
			baseModeHolder.radioButton.setId(position);

			// The radio listener reads this tag as the clicked row's position.
			baseModeHolder.checkArea.setTag(position);

			Log.i(tag, "getBaseView position = " + position
					+ "; radioPosition = " + radioPosition);
			if(position == radioPosition){
				Log.i(tag, "getBaseView set raido Selected Id = " + position);
				baseModeHolder.radioButton.setBackgroundResource(R.drawable.radio_on);
			}else{
				Log.i(tag, "getBaseView set raido UnSelected Id = " + position);
				baseModeHolder.radioButton.setBackgroundResource(R.drawable.radio);
			}

			return view;
		}

		private View getCustomView(View convertView, final int position) {

			Log.e(tag, "getCustomView Enter");
			View view;
			CustomModeHolder customModeHolder;
			if (convertView == null) {
				view = mInflater.inflate(R.layout.custom_mode_item, null);
				customModeHolder = new CustomModeHolder(view);
				view.setTag(customModeHolder);
			} else {
				view = convertView;
				customModeHolder = (CustomModeHolder) view.getTag();
			}

			customModeHolder.title.setText(mModeRecordsList.get(position).modeName);
			customModeHolder.icon.setBackgroundResource(R.drawable.ic_delete);

			Log.i(tag, "getBaseView set raido Id = " + position);
			customModeHolder.radioButton.setId(position);

			customModeHolder.radioButton.setOnClickListener(radioListener);

			if(position == radioPosition){
				Log.i(tag, "getCustomView set raido Selected Id = " + position);
				customModeHolder.radioButton.setBackgroundResource(R.drawable.radio_on);
			}else{
				Log.i(tag, "getBaseView set raido UnSelected Id = " + position);
				customModeHolder.radioButton.setBackgroundResource(R.drawable.radio);
			}

			final int deletePosition = position;
			customModeHolder.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.w(tag, "customView DeleteIcon OnClick Enter");
					new AlertDialog.Builder(getActivity())
							.setTitle(R.string.delete)
							.setCancelable(false)
							.setMessage(R.string.delete_dialog_alert_message)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											// The list position is converted to the stored mode id
											// before the row is deleted from the modes provider.
											int modeId = mSwitchTools.convertPositionToId(deletePosition);
											mContentResolver
													.delete(MODE_BASE_URI,
															"_id=?",
															new String[] { String
																	.valueOf(modeId) });
											
											// If the deleted mode was the selected one, the code
											// switches to the default mode id and persists
											// position 3 before the list is rebuilt.
											if(deletePosition == radioPosition){
												mSwitchTools.switchingMode(DefaultModeId);
												radioPosition = 3;
												editor.putInt("radio_position", 3).commit();
											}

											// Removing by position shifts every later row down by
											// one index.
											mModeRecordsList.remove(deletePosition);
											bindData();
										}
									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			});
			
			return view;
		}

	}

	public class BaseModeHolder {
		public BaseModeHolder(View view) {
			title = (TextView) view.findViewById(R.id.text_title);
			radioButton = (ImageView) view.findViewById(R.id.radio_button);
			checkArea = view.findViewById(R.id.check_area);
		}

		private TextView title;
		private ImageView radioButton;
		private View checkArea;
	}

	public class CustomModeHolder {
		public CustomModeHolder(View view) {
			title = (TextView) view.findViewById(R.id.text_title);
			radioButton = (ImageView) view.findViewById(R.id.radio_button);
			icon = (ImageView) view.findViewById(R.id.custom_mode_icon);
		}

		private TextView title;
		private TextView summary;
		private ImageView radioButton;
		private ImageView icon;
	}

	public class MyListItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			// Every row opens with request code OPENE_EXISTMODE. The row's type travels as
			// "open_type" and its index as "position".
			int openType = getOpenType(position);
			int Position = position;
			Intent intent = new Intent(mActivity,
					DetailModeSettingsActivity.class);
			intent.putExtra("open_type", openType);
			intent.putExtra("position", Position);
			startActivityForResult(intent, OPENE_EXISTMODE);
		}
	}

	public class ModeRecords {
		public ModeRecords(String name, String summary) {
			modeName = name;
			modeSummary = summary;
		}

		public String modeName;
		public String modeSummary;
	}

	private void addCustomMode() {
		Intent intent = new Intent(mActivity, DetailModeSettingsActivity.class);
		intent.putExtra("open_type", NEW_MODE);
		startActivityForResult(intent, NEW_MODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For new modes, only CUSTOM_RESULT_ADD has an effect: it appends the returned
		// "add_mode_name" as a new row and rebinds.
		if (requestCode == NEW_MODE) {
			Log.w(tag, "ActivityResult New mode");
			if (resultCode == Activity.RESULT_OK) {
				Log.i(tag, "New Mode Result Ok");
			} else if (resultCode == Activity.RESULT_CANCELED) {

			} else if (resultCode == CUSTOM_RESULT_DELETE) {

			} else if (resultCode == CUSTOM_RESULT_ADD) {
				Log.i(tag, "New Mode Result ADD");
				String name = data.getStringExtra("add_mode_name");
				mModeRecordsList.add(new ModeRecords(name, null));
				bindData();
			}
		} else if (requestCode == OPENE_EXISTMODE) {
			if (resultCode == Activity.RESULT_OK) {
				Log.e(tag, "on Activity Result: Open_ExistMode: Result_Ok");
				// If the extra is missing, the position defaults to OPEN_EXISTMODE_CUSTOM (3).
				int position = data.getIntExtra("position",
						OPEN_EXISTMODE_CUSTOM);
				Log.e(tag, "position = " + position + "; radio_position = " + sp.getInt("radio_position", 3));
				// The edited mode is re-applied only when it is the persisted selection. For
				// example, editing position 2 while "radio_position" is 3 switches nothing.
				if(sp.getInt("radio_position", 3) == position){
					Log.e(tag, "Enter if Radio Position == position");
					mSwitchTools.switchingMode(mSwitchTools.convertPositionToId(position));
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {

			} else if (resultCode == CUSTOM_RESULT_DELETE) {
				// If the extra is absent, this defaults to DefaultModeId (4), which is then used
				// as the list index to remove.
				final int deletePosition = data.getIntExtra("delete_position",
						DefaultModeId);

					mModeRecordsList.remove(deletePosition);
					if(deletePosition == radioPosition){
						mSwitchTools.switchingMode(DefaultModeId);
						radioPosition = 3;
						editor.putInt("radio_position", 3).commit();
					}
					bindData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(mReceiver);
	}

	private class myRadioButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// The tag holds the row position. Only positions 0–3 that differ from the current
			// selection are acted on.
			int id = (Integer) v.getTag();
			int mode_id;
			if (id != radioPosition && id >= 0 && id <= 3) {

				// The previous radio image is looked up across the whole activity by id, which
				// works because radio ids equal row positions.
				ImageView ivLast = (ImageView) mActivity.findViewById(radioPosition);
				if (ivLast != null) {
					ivLast.setBackgroundResource(R.drawable.radio);
				}

				Log.w(tag, "ImageRadio CurrentId = " + id);

				ImageView iv = (ImageView) v.findViewById(id);
				if (iv != null) {
					iv.setBackgroundResource(R.drawable.radio_on);
				}

				radioPosition = id;
				// The mode id is read from the provider row at the same index as the list
				// position, so the provider's row order must match the list order.
				Cursor cr = mContentResolver.query(MODE_BASE_URI, null, null, null, null);
				cr.moveToPosition(radioPosition);
				mode_id = cr.getInt(cr.getColumnIndexOrThrow("_id"));
				cr.close();
				// Both values are committed before the broadcast is sent, so they are already
				// stored when it goes out.
				editor.putInt("radio_position", radioPosition).commit();
				editor.putInt("current_mode_id", mode_id).commit();
				Toast.makeText(mActivity, baseMode[radioPosition], Toast.LENGTH_SHORT).show();

				// Broadcasts the chosen mode id under "switch_id".
				Intent intent = new Intent("zte.com.powermanager.SWITCH_MODE");
				intent.putExtra("switch_id", mode_id);
				mActivity.sendBroadcast(intent);

			}

		}

	}

	/**
	 * Last battery level seen by levelReceiver. The value -1 means no level has been received yet.
	 */
	private int tempLevel = -1;

	/**
	 * Reads the current mode id from preferences (default 4), asks RemainingTimeCalculate for the
	 * hours left at this level, and passes the seconds to Utils.setTimeAmount. For example, 2.5
	 * hours becomes 9000 seconds, and the int cast drops any fraction of a second.
	 */
	private void UpdateRemainingTime(int currentLevel) {
		RemainingTimeCalculate remainingTimeCal = RemainingTimeCalculate
				.getInstance(mActivity);
		int currentMode = sp.getInt("current_mode_id", 4);
		remainingTimeCal
				.setPowerMode(currentMode);
		double RemainingTime = remainingTimeCal.getRemainingTime(currentLevel);
		// Remaining time is in hours; convert to seconds
		Utils.setTimeAmount(mBatteryRemainingTime,(int) (RemainingTime * 60 * 60));
	}

	private class levelReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(tag, "action = " + action);
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				int currentLevel = intent.getIntExtra("level", -1);
				// Battery-changed broadcasts can repeat the same level, so the display is
				// recomputed only on a change. A missing "level" extra gives -1, which matches the
				// initial tempLevel and causes no update.
				if (currentLevel != tempLevel) {
					tempLevel = currentLevel;
					UpdateRemainingTime(currentLevel);
				}
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		
		// Registered against the host activity here and unregistered through mActivity in
		// onDestroy. Because ACTION_BATTERY_CHANGED is sticky, registering delivers the current
		// level straight away.
		IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		mReceiver = new levelReceiver();
		activity.registerReceiver(mReceiver, receiverFilter);
	}
}
