/*
 * Checks a server for newer builds of up to three apps, chosen by bit flags in mode, and then
 * offers to download or install a newer build of the main app. doInBackground builds a request
 * array, sends it through NetworkTool.checkMultiUpdate, compares each returned versionCode with
 * the installed one, and records an outcome code in ret. onPostExecute then routes that code to
 * the update flow, an "already newest" dialog or an error dialog; the last two appear only when
 * noticeFlag is nonzero. doNewVersionUpdate looks for a downloaded apk on external and internal
 * storage, then shows either a download dialog or an install prompt. Registered OnUpdateListeners
 * receive each dialog's outcome along with the shared UpdateInfo. Fields filled in the background
 * pass are read later on the UI thread, which AsyncTask orders after doInBackground.
 */
package com.talletia.heartyservice.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.ColorCheckBoxZTE;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.PackageUtil;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.main.OnUpdateListener;
import com.talletia.heartyservice.main.UpdateInfo;
import com.talletia.mifavor.widget.ActivityHTS;
import com.talletia.mifavor.widget.AlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCheckUpdateTask extends AsyncTask<Void, Void, Boolean>{
	
	private static final String TAG = "NewCheckUpdateTask";
	/**
	 * Bit flags OR-ed into mode, where each set bit adds one package to the request; for example
	 * ModeHeartyService | ModeRetrieve = 0x05 queries two packages.
	 */
	public static final int ModeHeartyService = 0x01;
	public static final int ModeBackup = 0x02;
	public static final int ModeRetrieve = 0x04;
	/**
	 * Scratch slot holding the server entry being examined, reused by both the parsing loop and
	 * doNewVersionUpdate.
	 */
	private JSONObject mInfo = null;
	private JSONObject heartyservice = null;
	private JSONObject heartyserviceFromZtems = null;
	private JSONObject backup = null;
	private JSONObject retrieve = null;

	/**
	 * Outcome codes written to ret by doInBackground and read by onPostExecute and
	 * doExceptionShow; 0 means no outcome has been set yet.
	 */
	private static final int HAS_UPDATE = 1;
	private static final int NO_UPDATE = 2;
	private static final int PARSE_ERROR = 3;
	private static final int NETWORK_ERROR = 4;
	private static final int SERVER_ERROR = 5;
	private static final int CHOOSE_OTHER = 6;
	private int ret = 0;
	
	private int mode = 0;
	/**
	 * Nonzero makes the check visible to the user, adding the "checking" toast, the "already
	 * newest" dialog and error dialogs; the new-version dialog does not depend on it.
	 */
	private int noticeFlag = 0;
	/**
	 * Each flag is set when the server versionCode is greater than the installed one;
	 * doNewVersionUpdate clears the main-app flag before showing any dialog.
	 */
	private boolean heartyserviceHasupdate = false;
	private boolean backupHasupdate = false;
	private boolean retrieveHasupdate = false;
	private Context mContext = null;
	
	private String packageName = null;
	private String versionName = null;
	/**
	 * Apk file name built in doNewVersionUpdate; getApkVersion, updateApk and the download handler
	 * all read it, so it must be set before they run.
	 */
	private String saveName = null;
	/**
	 * String resource id of the app label, passed to the download call and used in the install
	 * prompt text.
	 */
	private int appLable = 0;
	
	private Boolean mQuit = false;
	private Handler handler = new Handler();
	private ActivityHTS activity = null;
	private HeartyServiceApp app;
	private UpdateInfo updateInfo;
	private ArrayList<OnUpdateListener> onUpdateListeners ;
	/**
	 * Creates its own UpdateInfo, so dialog choices are stored in an object that only this task
	 * holds.
	 */
	public NewCheckUpdateTask(Context context, int mode, int noticeFlag) {
		mContext = context;
		this.mode = mode;
		this.noticeFlag = noticeFlag;
		app = HeartyServiceApp.getDefault();
		updateInfo = new UpdateInfo(mContext);
		onUpdateListeners = new ArrayList<OnUpdateListener>();
	}
	
	/**
	 * Uses the caller's UpdateInfo, so version data and "don't remind" choices made in the dialogs
	 * land in that shared object.
	 */
	public NewCheckUpdateTask(Context context, int mode, int noticeFlag,UpdateInfo updateInfo) {
		mContext = context;
		this.mode = mode;
		this.noticeFlag = noticeFlag;
		app = HeartyServiceApp.getDefault();
		this.updateInfo = updateInfo;
		onUpdateListeners = new ArrayList<OnUpdateListener>();
	}
	
	/**
	 * Delegates to the first constructor, then marks the check as manual, which lets the dialog
	 * appear even for a version the user chose to skip.
	 */
	public NewCheckUpdateTask(Context context, int mode, int noticeFlag,boolean isManualUpdate) {
		this(context, mode, noticeFlag);
		updateInfo.isManualUpdate = isManualUpdate;
	}

	/**
	 * A null listener is ignored; duplicates are kept and each copy is notified.
	 */
	public void addOnUpdateListener(OnUpdateListener listener) {
		if (listener != null) {
			Log.i("NewCheckUpdateTask", "Robin Update addOnUpdateListener listener=" + listener);
			onUpdateListeners.add(listener);
		}
	}
	
	public void setActivity(ActivityHTS activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		// The toast is shown only for user-visible checks; silent checks show nothing until a
		// newer version is found.
		if (noticeFlag != 0) {
			Toast.makeText(mContext, R.string.checking_update, Toast.LENGTH_SHORT).show();
		}
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Inner handlers set ret to a specific error code and rethrow, so the outer catch returns
		// false with the cause already recorded.
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject;
			// The literal masks equal ModeHeartyService, ModeBackup and ModeRetrieve.
			if ((mode & 0x01) == 0x01) {
				jsonObject = generateJSONObject("com.talletia.heartyservice");
				// generateJSONObject returns null on failure, which leaves that package out of the
				// request; the array is sent even if it ends up empty.
				if (jsonObject != null) {
					jsonArray.put(jsonObject);
				}
			}
			if ((mode & 0x02) == 0x02) {
				jsonObject = generateJSONObject("com.talletia.backup.mmi");
				if (jsonObject != null) {
					jsonArray.put(jsonObject);
				}
			}
			if ((mode & 0x04) == 0x04) {
				jsonObject = generateJSONObject("com.talletia.retrieve");
				if (jsonObject != null) {
					jsonArray.put(jsonObject);
				}
			}
			// Default outcome, which becomes HAS_UPDATE only when some returned entry is newer
			// than the installed build.
			ret = NO_UPDATE;
			JSONArray infos = null;
			try {
				// A FileNotFoundException is classified as a server error, and any other exception
				// as a network error.
				infos = NetworkTool.checkMultiUpdate(jsonArray);
			} catch (FileNotFoundException e) {
				ret = SERVER_ERROR;
				throw e;
			} catch (Exception e) {
				ret = NETWORK_ERROR;
				throw e;
			}
			try {
				int versionCodeFromServer = 0;
				int versionCodeInPhone = 0;
				// Any exception in this loop, such as a missing "versionCode" key or a null infos,
				// is reported as a parse error.
				for (int i = 0; i < infos.length(); i++) {
					mInfo = infos.getJSONObject(i);
					String pkgName = mInfo.getString("pkgName");
					if (pkgName.equalsIgnoreCase("com.talletia.heartyservice")) {
						heartyservice = mInfo;
						versionCodeFromServer = mInfo.getInt("versionCode");
						versionCodeInPhone = getVersionCode("com.talletia.heartyservice");
						// getVersionCode returns -1 for a package that is not installed, so any
						// server code counts as newer; for example, server 120 against installed
						// -1 sets the flag.
						if (versionCodeFromServer > versionCodeInPhone) {
							heartyserviceHasupdate = true;
							ret = HAS_UPDATE;
						}
					} else if (pkgName.equalsIgnoreCase("com.talletia.backup.mmi")) {
						backup = mInfo;
						versionCodeFromServer = mInfo.getInt("versionCode");
						versionCodeInPhone = getVersionCode("com.talletia.backup.mmi");
						if (versionCodeFromServer > versionCodeInPhone) {
							backupHasupdate = true;
							ret = HAS_UPDATE;
						}
					} else if (pkgName.equalsIgnoreCase("com.talletia.retrieve")) {
						retrieve = mInfo;
						versionCodeFromServer = mInfo.getInt("versionCode");
						versionCodeInPhone = getVersionCode("com.talletia.retrieve");
						if (versionCodeFromServer > versionCodeInPhone) {
							retrieveHasupdate = true;
							ret = HAS_UPDATE;
						}
					}
					Log.d("cxd", "pkgName =" + pkgName + "\n versionCodeFromServer =" + versionCodeFromServer 
							+ "\n versionCodeInPhone =" + versionCodeInPhone);
				}
			} catch (Exception e) {
				ret = PARSE_ERROR;
				throw e;
			}

			return true;
		} catch (Exception e) {
		      // Fallback path: if an entry is held in heartyserviceFromZtems, its "verCode" string
		      // is compared with the installed build and the check counts as successful; otherwise
		      // false leads to doExceptionShow.
		      if (heartyserviceFromZtems != null) {
		          ret = NO_UPDATE;
		          try {
		            int versionCodeFromServer = Integer.parseInt(heartyserviceFromZtems.getString("verCode"));
		            int versionCodeInPhone = getVersionCode("com.talletia.heartyservice");
		            if (versionCodeFromServer > versionCodeInPhone) {
		              heartyserviceHasupdate = true;
		              ret = HAS_UPDATE;
		            }
		            return true;
		          } catch (Exception e2) {
		            ret = PARSE_ERROR;
		          }
		        }
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// On false, the error dialog is chosen by ret; on true, CHOOSE_OTHER does nothing.
		if (result) {
			switch(ret) {
			case HAS_UPDATE:
				// Persists whether an update is pending so other screens can read the "has_update"
				// setting.
				SettingUtils.putBooleanSetting("has_update",true);
				doNewVersionUpdate();
				break;
			case NO_UPDATE:
				SettingUtils.putBooleanSetting("has_update",false);
				notNewVersionShow();
				break;
			case CHOOSE_OTHER:
				break;
			}
		} else {
			doExceptionShow();
		}
	}
	/**
	 * Runs on the UI thread and is re-entered from the dialog buttons and updateApk. Those later
	 * calls return at the first check, because the flag is cleared before any dialog is built.
	 */
	private void doNewVersionUpdate() {
		
		Log.i("Robin","Robin Update doNewVersionUpdate __IN___" + "heartyserviceHasupdate="+heartyserviceHasupdate );
		if (heartyserviceHasupdate && heartyservice != null) {
			int versionCodeFromServer;
			String downloadUrl;
			String pkgName;
			String apkMD5;
			String versionNameFromServer;
			String oneWordsAppDesc;
			String releaseNotes;
			String appName;
			boolean isNotification;
			boolean isNewInstall;
			String apkSize;
			try {
				mInfo = heartyservice;
				versionCodeFromServer = mInfo.getInt("versionCode");
				versionNameFromServer = mInfo.getString("version");
				// Latest version data is stored before any dialog appears; the checkbox handler
				// reads it back through UpdateInfo.getLatestVersionNumber.
				updateInfo.setLatestVersion(versionCodeFromServer);
				updateInfo.setLatestVersionName(versionNameFromServer);
				downloadUrl = mInfo.getString("downloadURL");
				pkgName = mInfo.getString("pkgName");
				apkMD5 = mInfo.getString("apkMD5");
				oneWordsAppDesc = mInfo.getString("oneWordsAppDesc");
				releaseNotes = mInfo.getString("releaseNotes");
				appName = mInfo.getString("appName");
				isNotification = mInfo.getBoolean("isNotification");
				isNewInstall = mInfo.getBoolean("isNewInstall");
				apkSize = mInfo.getString("apkSize");
				Log.i("Robin","Robin Update doNewVersionUpdate __IN_apkSize=" + apkSize);
				updateInfo.setLatestVersionSize(mContext, updateInfo.parseSize(apkSize));
			} catch (JSONException e) {
				// A missing key ends the flow without a dialog, without notifying listeners and
				// without clearing the flag.
				e.printStackTrace();
				return;
			}
			saveName = "HeartyService";
			appLable = R.string.hearty_service_name;
			heartyserviceHasupdate = false;
			// The file name embeds the server versionCode; for example, 120 gives
			// "HeartyService_versionCode_120.apk".
			saveName += "_versionCode_" + versionCodeFromServer + ".apk";
			// Each lookup returns -1 when the storage root is null, there is no Download folder,
			// or the file cannot be parsed, so the max is -1 only when neither copy exists.
			int versionCodeFromExternalSD = getApkVersion(SDUtils.getExternalSD());
			int versionCodeFromInternalSD = getApkVersion(SDUtils.getInternalSD());
			int versionCodeFromSD = Math.max(versionCodeFromExternalSD, versionCodeFromInternalSD);
			Log.i(TAG, "Robin Update saveName =" + saveName + ", versionCodeFromSD=" + versionCodeFromSD); 
			int lastInstallInformVersion = updateInfo.getLastInstallInformVersion();
			// The download dialog is offered when no saved apk exists or the saved one is older
			// than the server build; otherwise the install branch is taken.
			if (versionCodeFromSD == -1 || versionCodeFromServer > versionCodeFromSD) {
				
				int lastDontUpdateVersionCode = updateInfo.getLastDontUpdateVersionNumber();
				Log.i(TAG, "Robin update doNewVersionUpdate lastVersion ="+lastDontUpdateVersionCode +", serverVersion = "+versionNameFromServer );
				// A skipped version at or above the server build silences automatic checks, while
				// manual ones still show the dialog. A newer build clears the skip; for example,
				// with 120 skipped and the server at 121, the flag is reset.
				if (updateInfo.getDontUpdateThisVersionValue()) {
					if (lastDontUpdateVersionCode >= versionCodeFromServer) {
						Log.i(TAG, "Robin update doNewVersionUpdate don't update this version");
						if (!updateInfo.isManualUpdate) {
							return;
						}
					}else{
						updateInfo.setDontUpdateThisVersion(false);
					}
				}

				// Final copies so the anonymous click listener can capture them.
				final String relDownloadVersionName = versionNameFromServer;
				final String selectedUrl = downloadUrl;
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.softwareUpdate_new_verison);
				builder.setPositiveButton(R.string.update_action, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The download Uri comes from saveName. The returned id and Uri are
							// stored with commit() under "download_id" and "download_uri" in the
							// "download_manager" preferences.
							Uri fileUri = NetworkTool.getDownLoadFileUri(saveName);
							long downloadId = NetworkTool.download(selectedUrl, fileUri, appLable, relDownloadVersionName);
							Toast.makeText(mContext, R.string.version_update_toast, Toast.LENGTH_SHORT).show();
							SharedPreferences sharedPreferences = HeartyServiceApp.getDefault().getSharedPreferences("download_manager", Context.MODE_PRIVATE);
							sharedPreferences.edit().putLong("download_id", downloadId).putString("download_uri", fileUri.toString()).commit();
							
						} catch (Exception e) {
							e.printStackTrace();
							informListeners(false);
							return;
						}

						dialog.dismiss();
						updateInfo.setLastUpdateDate(updateInfo.getCurrentDate());
						informListeners(true);
						// Returns at once, because the main-app flag was already cleared above.
						doNewVersionUpdate();
					}
				});
				builder.setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Log.i(TAG, "Robin Update dialog negativebutton updateinfo =" + updateInfo);
						informListeners(false);
						dialog.dismiss();
						// Declining only reports false; no skip preference is written here, so the
						// next automatic check will ask again.
						doNewVersionUpdate();
					}
				});
				View layout = LayoutInflater.from(builder.getContext()).inflate(R.layout.update_dialog_layout, null);
				builder.setView(layout);
				TextView text2 = (TextView) layout.findViewById(R.id.message2);
				int currentColor = ThemeUtils.getCurrentThemeColor();
				TextView text1 = (TextView) layout.findViewById(R.id.message1);
				TextView newVersionCode = (TextView) layout.findViewById(R.id.the_latest_version);
				newVersionCode.setText(mContext.getString(R.string.the_latest_version,versionNameFromServer));
				TextView sizeOfVersion = (TextView) layout.findViewById(R.id.the_size_of_new_version);
				String size = updateInfo.parseSize(apkSize);
				sizeOfVersion.setText(mContext.getString(R.string.the_size_of_new_version,size));
				text1.setTextColor(currentColor);
				newVersionCode.setTextColor(currentColor);
				sizeOfVersion.setTextColor(currentColor);
				text2.setText(releaseNotes);
				// Ticking the box stores the skip flag along with the version read back from
				// UpdateInfo; unticking clears only the flag and keeps the stored version.
				ColorCheckBoxZTE checkBox = (ColorCheckBoxZTE)layout.findViewById(R.id.dont_remind);
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
						Log.i(TAG, "Robin update onCheckedChanged ischecked ="+isChecked);
						updateInfo.setDontUpdateThisVersion(isChecked);
						if (isChecked) {
							int serverCode = UpdateInfo.getLatestVersionNumber(HeartyServiceApp.getDefault());
							Log.i(TAG, "Robin update onCheckedChanged serverCode ="+serverCode);
							updateInfo.setLastDontUpdateVersion(serverCode);
						}
					}
				});




				// A BadTokenException means the context's window is gone; the dialog is then not
				// shown and listeners are not notified.
				try {
					AlertDialog dialog = builder.create();
					// Outside touches are ignored, but the back key cancels, which reports false
					// to listeners.
					dialog.setCanceledOnTouchOutside(false);
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialogInterface) {
						    Log.i(TAG, "Robin Update dialog onCancel IN _____");
						    informListeners(false);
						}
					});
					dialog.show();
				} catch (WindowManager.BadTokenException e) {
				}


			} else if (lastInstallInformVersion != versionCodeFromSD) {
				// A downloaded apk at least as new as the server version is already on storage
				updateInfo.setLastInstallInformVersion(versionCodeFromSD);
				// The found version is recorded before prompting, so each saved file prompts once.
				// For example, with 0 recorded and 120 found, the user is prompted and 120 is
				// stored; the next check finds 120 recorded and stays silent. When both copies
				// match, the external one is preferred.
				if (lastInstallInformVersion < versionCodeFromSD) {
					if (versionCodeFromSD == versionCodeFromExternalSD) {
						doInstallApk(SDUtils.getExternalSD());
					} else {
						doInstallApk(SDUtils.getInternalSD());
					}
				}
			}
		}
	}
	
	/**
	 * newVersionToUpdate is recomputed before each callback, so every listener gets current state;
	 * with no listeners, nothing runs.
	 */
	private void informListeners(boolean updated) {
		for (int i = 0; i < onUpdateListeners.size(); i++) {
			OnUpdateListener listener = onUpdateListeners.get(i);
			Log.i(TAG, "Robin Update informListeners updated=" +  updated);
			updateInfo.newVersionToUpdate = updateInfo.IsThereNewVersionNotUpdated(mContext);
			listener.onUpdate(updated, updateInfo);
		}
	}
	
	/**
	 * Hands the saved apk to the system installer. From Android N on, file Uris cannot be exposed
	 * to other apps, so a FileProvider content Uri with a read grant is used; the authority must
	 * match the provider declared for the app.
	 */
	private void updateApk(File dir) {
		File downloadDir = new File(dir, "Download");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// setFlags replaces all flags, so it has to come before addFlags; NEW_TASK allows starting
		// from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Log.i(TAG, "Robin updateApk provider ");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			uri = FileProvider.getUriForFile(mContext, "com.talletia.heartyservice.fileProvider", new File(downloadDir, saveName));
		} else {
			uri = Uri.fromFile(new File(downloadDir, saveName));
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		mContext.startActivity(intent);
		doNewVersionUpdate();
	}
	
	/**
	 * Reads the versionCode of the saved apk named by saveName under dir/Download; any failure
	 * leaves the result at -1.
	 */
	private int getApkVersion(File dir) {
		int versionCode = -1;
		try {
			if (dir != null) {
				File downloadDir = new File(dir, "Download");
				if (downloadDir.exists()) {
					File sourceFile = new File(downloadDir, saveName);
					PackageParser.Package pkg = PackageUtil.getPackageInfo(sourceFile);
					if (pkg != null) {
						versionCode = pkg.mVersionCode;
					}
				}
			}
		} catch (Exception e) {

		}
		return versionCode;
	}

	/**
	 * Prompts to install an apk already on storage. Install, decline and cancel all record today's
	 * date and report true to listeners.
	 */
	private void doInstallApk(final File dir) {
		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.softwareUpdate)
				.setMessage(mContext.getString(R.string.install_apk_directly, mContext.getString(appLable))).setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateApk(dir);
						updateInfo.setLastUpdateDate(updateInfo.getCurrentDate());
						informListeners(true);
					}
				}).setNegativeButton(R.string.not_install_button, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						doNewVersionUpdate();
						updateInfo.setLastUpdateDate(updateInfo.getCurrentDate());
						informListeners(true);
					}
				}).create();
		try {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					updateInfo.setLastUpdateDate(updateInfo.getCurrentDate());
					informListeners(true);				}
			});
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
		}
	}
	
	/**
	 * Builds one line per selected package followed by the "newest" message; for example, mode
	 * 0x03 lists the main app and backup, then that message.
	 */
	private void notNewVersionShow() {
		if (noticeFlag != 0) {
			StringBuffer sb = new StringBuffer();
			if ((mode & ModeHeartyService) == ModeHeartyService) {
				sb.append(mContext.getString(R.string.app_name)).append(' ');
				sb.append(mContext.getString(R.string.current_version));
				sb.append(getVersionName("com.talletia.heartyservice")).append('\n');
			}
			if ((mode & ModeBackup) == ModeBackup) {
				sb.append(mContext.getString(R.string.data_backup)).append(' ');
				sb.append(mContext.getString(R.string.current_version));
				sb.append(getVersionName("com.talletia.backup.mmi")).append('\n');
			}
			if ((mode & ModeRetrieve) == ModeRetrieve) {
				sb.append(mContext.getString(R.string.phone_find_back)).append(' ');
				sb.append(mContext.getString(R.string.current_version));
				sb.append(getVersionName("com.talletia.retrieve")).append('\n');
			}
			sb.append(mContext.getString(R.string.is_newest_version));
			AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.softwareUpdate).setMessage(sb.toString())
					.setPositiveButton(R.string.update_confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			try {
				dialog.show();
			} catch (WindowManager.BadTokenException e) {
			}
		}
	}
	
	/**
	 * ret values not matched here, such as 0, fall back to the network-error text.
	 */
	private void doExceptionShow() {
		Log.i(TAG, "Robin startUpgrade doExcetionShow noticeFlag =" + noticeFlag + ", ret =" + ret);
		if (noticeFlag != 0) {
			int mesId;
			switch (ret) {
			case PARSE_ERROR:
				mesId = R.string.update_parse_error;
				break;
			case NETWORK_ERROR:
				mesId = R.string.update_network_error;
				break;
			case SERVER_ERROR:
				mesId = R.string.update_server_error;
				break;
			default:
				mesId = R.string.update_network_error;
				break;
			}
			AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage(mesId).setTitle(R.string.softwareUpdate)
					.setPositiveButton(R.string.ok, null).create();
			try {
				dialog.show();
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns -1 when the package is not installed or cannot be queried.
	 */
	private int getVersionCode(String packageName) {
		int relVerCode = -1;
		try {
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
			relVerCode = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return relVerCode;
	}
	
	/**
	 * A name with the four-character prefix is cut after "_versionName|" (13 characters) up to the
	 * next underscore; for example, "..._versionName|2.1.0_x" gives "2.1.0". The result then gets
	 * a V if it lacks one, so "3.0" becomes "V3.0" and an empty name becomes "V". On failure it
	 * returns the value reached so far.
	 */
	private String getVersionName(String packageName) {
		String relVerName = "";
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(packageName, 0);
			String localVersionName = info.versionName;
			if (StringUtils.hasText(localVersionName) && localVersionName.startsWith("ZTE_")) {
				localVersionName = localVersionName.substring(localVersionName.indexOf("_versionName|") + 13);
				int lastIndex = localVersionName.indexOf('_');
				if (lastIndex == -1) {
					relVerName = localVersionName;
				} else {
					relVerName = localVersionName.substring(0, lastIndex);
				}
			}else{
				relVerName = localVersionName;
			}
			if (!(relVerName.startsWith("V") || relVerName.startsWith("v"))) {
				relVerName = "V" + relVerName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return relVerName;
	}
	
	/**
	 * Returns null if construction throws, and callers then leave the package out of the request.
	 */
	private JSONObject generateJSONObject(String packageName) {
		ZTEJSONObject object = null;
		try {
			object = new ZTEJSONObject(packageName);
		} catch (Exception e2) {
		}
		return object;
	}
	
	/**
	 * Strips the prefix and splits on underscores. The first five segments are key|value pairs
	 * matched against known keys, and later segments become numbered custom pairs; for example,
	 * the sixth segment "a|b" gives customName1=a and customValue1=b, since k/2+1 counts 1, 2, 3.
	 */
	private JSONObject generateJSONObjectFromZTEApp(String versionName, int versionCode) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		String[] infos = versionName.replace("ZTE_", "").split("_");
		jsonObject.put("versionCode", versionCode);
		for (int i = 0; i < infos.length; i++) {
			if (i <= 4) {
				String[] kValues = infos[i].split("\\|");
				if (kValues[0].equalsIgnoreCase("appName")) {
					jsonObject.put("appName", kValues[1]);
				} else if (kValues[0].equalsIgnoreCase("operator")) {
					jsonObject.put("operator", kValues[1]);
				} else if (kValues[0].equalsIgnoreCase("country")) {
					jsonObject.put("country", kValues[1]);
				} else if (kValues[0].equalsIgnoreCase("versionName")) {
					jsonObject.put("versionName", kValues[1]);
				} else if (kValues[0].equalsIgnoreCase("device")) {
					jsonObject.put("device", kValues[1]);
				}
			}
		}
		for (int i = 5, k = 0; i < infos.length; i++, k+=2) {
			String[] kValues = infos[i].split("\\|");
			jsonObject.put("customName" + (k/2 + 1), kValues[0]);
			jsonObject.put("customValue" + (k/2 + 1), kValues[1]);
		}
		jsonObject.put("client_locale", Locale.getDefault().getLanguage());
		return jsonObject;
	}
	
	/**
	 * Reads the "appDescription" string from the package's meta-data; any exception, including an
	 * absent meta-data bundle, logs a warning and yields null.
	 */
	private String getPackageAppDescription(PackageInfo packageInfo) {
		String description = null;
		try {
			ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(packageInfo.packageName, PackageManager.GET_META_DATA);
			description = appInfo.metaData.getString("appDescription");
		} catch (Exception e) {
			Log.w("AliveUpdateService", "getVersionName [" + packageInfo.packageName + "] not found meta-appDescription");
		}
		return description;
	}
	
}
