/*
 * Shows a preference screen of privacy password options and rebuilds it from XML on every resume.
 * Each rebuild removes entries that the device or the current password type cannot use, and sets
 * summaries and checkbox states from PrivacyFacade and PrivacyModel. Fingerprint and face-verify
 * checkboxes send their toggles into onPreferenceChange, which always refuses the direct change
 * and shows a toast or dialog instead. A dialog's OK handler stores the new state and re-runs the
 * matching update method, so the checkbox then shows the stored value. The pattern feedback dialog
 * keeps its choices in the shared mChecked array until OK saves them.
 */
package com.talletia.heartyservice.privacy;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.ui.CustomPreferenceFragment;
import com.talletia.mifavor.widget.AlertDialog;

public class PasswordSettingsFragment extends CustomPreferenceFragment
		implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	private static final String TAG = "PasswordSettingsFragment";
	/**
	 * Name of the shared preferences file, applied in onCreate, in which this screen's preferences
	 * are persisted.
	 */
	public static final String PW_SETTING_PREFERENCES = "privacy_pw_settings";
	public static final String PACKAGE_ZTE_FINGERPRINT = "com.talletia.fingerprints";
	public static final String ACTION_ZTE_FINGERPRINT_LIST = "com.talletia.fingerprint.LIST";
	public static final String ACTION_ZTE_FACEVERIFY_LIST = "com.talletia.faceverify.LIST";
	private static final String KEY_TOKEN = "token";
	/**
	 * Working copy of the two pattern feedback choices; the multi-choice dialog reads and writes
	 * this array directly.
	 */
	private boolean[] mChecked = { true, true };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onResume adds the XML preferences, so their persisted values go to the
		// PW_SETTING_PREFERENCES file and not the default one.
		getPreferenceManager().setSharedPreferencesName(PW_SETTING_PREFERENCES);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (view != null) {
			// Looks up the list by the platform id; if the layout has none, the default background
			// stays.
			View list = view.findViewById(android.R.id.list);
			if (list != null)
				list.setBackgroundColor(getContext().getColor(R.color.default_bg_color));
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		PreferenceScreen preferenceScreen = getPreferenceScreen();
		if (preferenceScreen != null) {
			// Clearing first stops repeated resumes from adding a second copy of every preference.
			// Rebuilding here also reloads states that changed while another settings screen was
			// open.
			preferenceScreen.removeAll();
		}
		addPreferencesFromResource(R.xml.password_settings_preferences);

		preferenceScreen = getPreferenceScreen();
		Preference prefPrivacyPatternFeedback = findPreference("privacy_pattern_feedback");
		prefPrivacyPatternFeedback.setOnPreferenceClickListener(this);
		// pattern feedback only applies to the pattern password type
		if(PrivacyFacade.getOldPasswordType() != PrivacyFacade.TYPE_PATTERN){
			preferenceScreen.removePreference(prefPrivacyPatternFeedback);
		}

		// The whole skyeye entry is removed when checkSkyEyeId fails. Otherwise each of its two
		// entries shows switch_on when usable, keeps its XML summary when not, and gets this click
		// listener for the toasts.
		Preference skyEyePref = findPreference(getString(R.string.key_skyeye_visit));
		if (!PrivacyFacade.checkSkyEyeId(getActivity())) {
			preferenceScreen.removePreference(skyEyePref);
		} else {
			Preference preference = findPreference(getString(R.string.key_skyeye_visit_applock));
			if (PrivacyFacade.isLockAppSkyEyeCanUse(getActivity())) {
				preference.setSummary(R.string.switch_on);
			}
			preference.setOnPreferenceClickListener(this);

			Preference privacyFref = findPreference(getString(R.string.key_skyeye_visit_privacy));
			if (PrivacyFacade.isPrivacySkyEyeCanUse(getActivity())) {
				privacyFref.setSummary(R.string.switch_on);
			}
			privacyFref.setOnPreferenceClickListener(this);
		}

		updateFingerPreference();

		updateFaceVerifyPreference();

		Preference passTypePre = findPreference("privacy_password_type");
		// Any type other than text or simple text, pattern included, is labelled as a pattern
		// password.
		if (PrivacyFacade.getOldPasswordType() == PrivacyFacade.TYPE_TEXT) {
			passTypePre.setSummary(R.string.word_password);
		} else if (PrivacyFacade.getOldPasswordType() == PrivacyFacade.TYPE_SIMPLE_TEXT) {
			passTypePre.setSummary(R.string.simple_word_password);
		} else {
			passTypePre.setSummary(R.string.pattern_password);
		}
	}

	/**
	 * Removes the fingerprint category when binding is impossible; otherwise sets each checkbox
	 * from the stored binding state. Called from onResume and again after a binding is confirmed,
	 * so the checkbox reflects the stored state rather than its own toggle.
	 */
	private void updateFingerPreference() {
		PreferenceScreen preferenceScreen = getPreferenceScreen();

		PreferenceCategory fingerPref = (PreferenceCategory) findPreference(getString(R.string.key_finger_visit));
		if (!PrivacyFacade.canBindWithFingerPrint()) {
			preferenceScreen.removePreference(fingerPref);
		} else {
			CheckBoxPreference preference = (CheckBoxPreference) findPreference(
					getString(R.string.key_finger_visit_applock));
			if (PortFunction.isNeedAppLock()) {
				preference.setChecked(PrivacyFacade.isAppLockCanUseFingerPrint());
				preference.setOnPreferenceClickListener(this);
			} else {
				fingerPref.removePreference(preference);
			}

			CheckBoxPreference privacyPref = (CheckBoxPreference) findPreference(
					getString(R.string.key_finger_visit_privacy));
			privacyPref.setChecked(PrivacyFacade.isPrivacyCanUseFingerPrint());
			privacyPref.setOnPreferenceClickListener(this);
			preference.setOnPreferenceChangeListener(this);
			privacyPref.setOnPreferenceChangeListener(this);
		}
	}

	/**
	 * Face-verify counterpart of updateFingerPreference; states are read from the PrivacyModel
	 * flags "applock" and "secret", the same names that updateFaceVerifySettings writes.
	 */
	private void updateFaceVerifyPreference() {
		PreferenceScreen preferenceScreen = getPreferenceScreen();

		PreferenceCategory faceVerifyPref = (PreferenceCategory) findPreference(getString(R.string.key_face_verify_visit));
		if (!PrivacyFacade.supportZteFaceverify()) {
			preferenceScreen.removePreference(faceVerifyPref);
		} else {
			CheckBoxPreference preference = (CheckBoxPreference) findPreference(
					getString(R.string.key_face_verify_visit_applock));
			if (PortFunction.isNeedAppLock()) {
				boolean supportApplock = PrivacyModel.getInstance().getIsOpenFaceVerify("applock");
				preference.setChecked(supportApplock);
				preference.setOnPreferenceClickListener(this);
			} else {
				faceVerifyPref.removePreference(preference);
			}

			CheckBoxPreference privacyPref = (CheckBoxPreference) findPreference(
					getString(R.string.key_face_verify_visit_privacy));
			boolean supportPrivacy = PrivacyModel.getInstance().getIsOpenFaceVerify("secret");
			privacyPref.setChecked(supportPrivacy);
			privacyPref.setOnPreferenceClickListener(this);
			preference.setOnPreferenceChangeListener(this);
			privacyPref.setOnPreferenceChangeListener(this);
		}
	}

	/**
	 * For fingerprint keys there are three outcomes: an existing binding gives a toast, a bindable
	 * device with enrolled fingers gets a dialog asking to bind, and anything else gets a dialog
	 * offering the system security settings.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		if (key != null) {
			if (getString(R.string.key_finger_visit_applock).equals(key)) {
				if (PrivacyFacade.isAppLockCanUseFingerPrint()) {
					Toast.makeText(getActivity(), R.string.finger_binded, Toast.LENGTH_LONG).show();
				} else if (PrivacyFacade.canBindWithFingerPrint() && PrivacyFacade.hasFingers()) {
					showFingerPrintRelatedDialog(true, preference);
				} else {
					towardFingerPrintSettingDialog(true);
				}
			} else if (getString(R.string.key_finger_visit_privacy).equals(key)) {
				if (PrivacyFacade.isPrivacyCanUseFingerPrint()) {
					Toast.makeText(getActivity(), R.string.finger_binded, Toast.LENGTH_LONG).show();
				} else if (PrivacyFacade.canBindWithFingerPrint() && PrivacyFacade.hasFingers()) {
					showFingerPrintRelatedDialog(false, preference);
				} else {
					towardFingerPrintSettingDialog(false);
				}
			} else if (getString(R.string.key_face_verify_visit_privacy).equals(key)) {
				showFaceVerifyDialog(false, preference);
			} else if (getString(R.string.key_face_verify_visit_applock).equals(key)) {
				showFaceVerifyDialog(true, preference);
			}
			// Returning false for every keyed preference stops the checkbox from flipping itself.
			// The checked state changes only when a dialog's OK handler stores it and refreshes
			// the category.
			return false;
		}
		// A preference without a key accepts the change as given.
		return true;
	}

	/**
	 * Returns false for every key except pattern feedback, so the framework still runs its own
	 * click handling for those keys. Returning true for pattern feedback ends handling once its
	 * dialog is shown.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if ("privacy_pattern_feedback".equals(key)) {
			showPatternFeedBackDialog();
			return true;
		} else if (getString(R.string.key_finger_visit_applock).equals(key)
				|| getString(R.string.key_finger_visit_privacy).equals(key)
				|| getString(R.string.key_face_verify_visit_privacy).equals(key)
				|| getString(R.string.key_face_verify_visit_applock).equals(key)) {
			if (preference instanceof CheckBoxPreference && preference.getOnPreferenceChangeListener() != this) {
				CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
				// Sends a click on a checkbox without this change listener through the change
				// logic above; with it, CheckBoxPreference has already called that logic before
				// this click listener. The value passed is not read there.
				onPreferenceChange(preference, !checkBoxPreference.isChecked());
			}
		} else if (getString(R.string.key_skyeye_visit_applock).equals(key)) {
			// Each skyeye toast names its feature. For app lock, the unbound state shows
			// eye_band_tip with app_lock inserted, and the bound state shows skyeye_binded.
			if (!PrivacyFacade.isLockAppSkyEyeCanUse(getActivity())) {
				String arg = getString(R.string.app_lock);
				Toast.makeText(getActivity(), getString(R.string.eye_band_tip, arg), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), getString(R.string.skyeye_binded), Toast.LENGTH_LONG).show();
			}
		} else if (getString(R.string.key_skyeye_visit_privacy).equals(key)) {
			if (!PrivacyFacade.isPrivacySkyEyeCanUse(getActivity())) {
				String arg = getString(R.string.privacy_protect);
				Toast.makeText(getActivity(), getString(R.string.eye_band_tip, arg), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), getString(R.string.skyeye_binded), Toast.LENGTH_LONG).show();
			}
		} 
		return false;
	}

	/**
	 * Maps the caller to a PrivacyModel key, "applock" for app lock and "secret" for privacy
	 * protect, and stores the state under that key.
	 */
	private void updateFaceVerifySettings(boolean isFromApp,boolean state){
		String typePath = "secret";
		if(isFromApp){
			typePath = "applock";
		}
		Log.e(TAG,"updateFaceVerifySettings: typePath = "+typePath + "state = "+state);
		PrivacyModel.getInstance().setOpenFaceVerify(typePath,state);
	}

	private void startFaceVerifySettings(){
		// setPackage limits the intent to that one app. If the app is missing, startActivity
		// throws ActivityNotFoundException, which is only logged, and the user stays on this
		// screen.
		Intent intent = new Intent(ACTION_ZTE_FACEVERIFY_LIST);
		intent.setPackage("com.talletia.faceverify");
		try {
			startActivity(intent);
		}catch (ActivityNotFoundException e){
			Log.e(TAG, "start zte face verify settings error!");
			e.printStackTrace();
		}
	}
	private void startFingerSettings(){
		try{
			// Opens the system security settings; on a device without that screen, the failure
			// only produces a log entry.
			Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
			startActivity(intent);
		}catch (ActivityNotFoundException e){
			Log.e(TAG, "start zte finger verify settings error!");
			e.printStackTrace();
		}
	}
	/**
	 * Shown when fingerprint binding is not possible yet. OK sends the user to the security
	 * settings, and the onResume rebuild refreshes the checkbox when they come back.
	 */
	private void towardFingerPrintSettingDialog(boolean isFromApp) {
		String arg = getString(R.string.privacy_protect);
		if (isFromApp) {
			arg = getString(R.string.app_lock);
		}
		// setCancelable(false) means back or an outside touch cannot dismiss the dialog, so one of
		// the two buttons must be pressed.
		new AlertDialog.Builder(getActivity()).setTitle(R.string.fingerprint_heartyservice_relate_dialog_title)
				.setMessage(getString(R.string.fingerprint_band_tip))
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startFingerSettings();
						dialog.dismiss();
					}
				}).setCancelable(false).show();
	}

	/**
	 * Asks to bind fingerprint to app lock or to privacy protect; the message names that feature
	 * through arg.
	 */
	private void showFingerPrintRelatedDialog(boolean isFromApp, Preference privacyPref) {
		String arg = getString(R.string.privacy_protect);
		if (isFromApp) {
			arg = getString(R.string.app_lock);
		}
		new AlertDialog.Builder(getActivity()).setTitle(R.string.fingerprint_heartyservice_relate_dialog_title)
				.setMessage(getString(R.string.fingerprint_heartyservice_relate_dialog_content, arg))
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The feature is passed as a flag: 4 for app lock, 2 for privacy protect.
						int flag = 2;
						if (isFromApp) {
							flag = 4;
						}
						PrivacyFacade.updateFingerPrintRelated(flag);
						// Re-reads the binding state so the checkbox, which onPreferenceChange
						// left unchanged, now shows it.
						updateFingerPreference();
						dialog.dismiss();
					}
				}).setCancelable(false).show();
	}

	private void showPatternFeedBackDialog() {
		// The dialog starts from the saved values each time, so any choices a cancelled dialog
		// left in mChecked are overwritten.
		mChecked[0] = PrivacyFacade.getPatternVibrate();
		mChecked[1] = PrivacyFacade.getPatternShowTrack();
		new AlertDialog.Builder(getActivity())
				.setMultiChoiceItems(R.array.password_feedback_type, mChecked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// Only the array changes while the dialog is open; nothing is saved until
						// OK.
						mChecked[which] = isChecked;
					}
				}).setTitle(R.string.pattern_feedback).setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is saved as vibrate and index 1 as show-track, the same order
						// used to load them.
						PrivacyFacade.setPatternVibrate(mChecked[0]);
						PrivacyFacade.setPatternShowTrack(mChecked[1]);
					}
				}).show();
	}

	private void showFaceVerifyDialog(boolean isFromApp,Preference preference) {
		String arg = getString(R.string.privacy_protect);
		if (isFromApp) {
			arg = getString(R.string.app_lock);
		}
		new AlertDialog.Builder(getActivity()).setTitle(R.string.type_face_verify)
				.setMessage(getString(R.string.faceverify_toward_dialog_content))
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Without an enrolled face, OK opens the face-verify settings app and
						// changes no stored state.
						boolean isFaceEntrolled = PrivacyModel.getInstance().getIsOpenFaceVerify("enroll_face");
						if(isFaceEntrolled){
							CheckBoxPreference checkBoxPreference = (CheckBoxPreference)preference;
							// The checkbox still holds its old value because onPreferenceChange
							// returned false, so its negation is the requested state; for example,
							// an unchecked box stores true.
							boolean newState = !checkBoxPreference.isChecked();
							updateFaceVerifySettings(isFromApp,newState);

						}else {
							startFaceVerifySettings();
						}
						// Runs on both paths. After the settings app opens it reloads unchanged
						// values, and onResume refreshes them again on return.
						updateFaceVerifyPreference();
						dialog.dismiss();
					}
				}).setCancelable(false).show();
	}

}
