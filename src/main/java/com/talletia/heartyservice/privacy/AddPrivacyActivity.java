/*
 * Takes one request to move a contact, SMS, call-log entry or file into the private space, and
 * picks the route from the intent action. onCreate turns away one user domain first. When no RSA
 * key pair exists yet, it sends the user to set a password and resumes from onActivityResult.
 * After that, permissions are checked before handleEncryptRequest dispatches. Each route confirms
 * with a dialog where needed and starts AsyncTasks that report into the shared mProgressDialog;
 * that dialog's dismiss listener finishes the activity, so the task hiding the dialog also ends
 * the screen. PrivacyModel "doing" flags block a second SMS, call-log or file import while one is
 * running.
 */
package com.talletia.heartyservice.privacy;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.ui.HSProgressDialog;
import com.talletia.heartyservice.common.utils.HSFileUtils;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.intercept.Tencent.CallLogUtil;
import com.talletia.heartyservice.intercept.Tencent.CallLogx;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.mifavor.widget.ActivityHTS;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class AddPrivacyActivity extends ActivityHTS {
	static final String TAG = "PrivacyCommTag";

	private static final String ADD_PRIVACY_CONTACT = "com.talletia.heartyservice.intent.action.ADD_PRIVACY_CONTACT";

	private static final String ADD_PRIVACY_SMS = "com.talletia.heartyservice.intent.action.ADD_PRIVACY_SMS";

	private static final String ADD_PRIVACY_CALLLOG = "com.talletia.heartyservice.intent.action.ADD_PRIVACY_CALLLOG";

	private static final String ADD_PRIVACY_FILE = "com.talletia.heartyservice.intent.action.ADD_PRIVACY_FILE";
	private static final String ADD_PRIVACY_IMAGE = "com.talletia.heartyservice.intent.action.ADD_PRIVACY_IMAGE";
	private static final String ADD_PRIVACY_VIDEO = "com.talletia.heartyservice.intent.action.ADD_PRIVACY_VIDEO";

	/**
	 * Set to this activity in onCreate; dialogs, toasts and the content resolver all use it.
	 */
	private Context mContext = null;

	/**
	 * At most one task of each kind per activity. A non-null field means a task is running, so a
	 * second request finishes the activity instead of starting another. Each field is cleared on
	 * cancel and in the task's own onPostExecute.
	 */
	protected ImportTask mImportTask = null;
	protected ImportSmsTask sImportSmsTask = null;
	protected ImportCalllogTask sImportCalllogTask = null;
	protected EncryptTask sEncryptTask = null;

	/**
	 * Shared horizontal progress dialog for every import and encrypt task. It is built lazily by
	 * whichever add method runs first, and it finishes the activity when dismissed.
	 * mProgressDialog3 is the separate spinner for contact analysis.
	 */
	private ProgressDialog mProgressDialog = null;
	private ProgressDialog mProgressDialog3 = null;

	/**
	 * Time in milliseconds when a progress dialog was shown, set in onPreExecute.
	 * hideDialogByDelay uses it to keep very short dialogs visible, and the delayed hide resets it
	 * to 0.
	 */
	private long dialogStartShowTime = 0;
	/**
	 * Created while the activity is constructed on the main thread, so delayed hide runnables run
	 * on the UI thread.
	 */
	private Handler dlgHandler = new Handler();

	/**
	 * Request code for the password-setup screen; onActivityResult matches it to resume or abandon
	 * the request.
	 */
	private static final int REQ_SET_PASSWORD = 12611;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// FLAG_SECURE keeps the window content out of screenshots and the recents thumbnail while
		// private data is on screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		// super.onCreate receives a fresh bundle carrying only IS_FROM_ADD_PRIVACY, so any
		// savedInstanceState is not passed to the base class.
		Bundle bundle = new Bundle();
		bundle.putBoolean("IS_FROM_ADD_PRIVACY", true);
		super.onCreate(bundle);
		// Must run before finish() can be called, because finish uses the animation ids loaded
		// here.
		onEnter();
		mContext = this;

		if (PortFunction.isTDomainUser(PortFunction.getUserId())) {
			Toast.makeText(AddPrivacyActivity.this, R.string.safety_space_hint, Toast.LENGTH_LONG).show();
			finish();

		} else if (!PrivacyFacade.getPrivacySQLiteOpenHelper().isRSAKeyPairExist()) {
			new AlertDialog.Builder(mContext).setTitle(R.string.privacy_protect)
					.setMessage(getString(R.string.init_privacy_message, getString(R.string.privacy_protect)))
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichBtn) {
							finish();
						}
					}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichBtn) {
							Intent set = new Intent("com.talletia.heartyservice.intent.action.ACTION_PRIVACY_SET_FROM_OUTTER");
							startActivityForResult(set, REQ_SET_PASSWORD);
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialogInterface) {
							finish();
						}
					}).show();
		} else {
			checkPermissionAndHandleRequest();
		}
	}

	/**
	 * Reads the theme's windowAnimationStyle, then resolves the close-enter and close-exit
	 * animations inside that style. A missing attribute gives 0, and overridePendingTransition
	 * then applies no animation for that side.
	 */
	private void onEnter() {
		TypedArray ta = getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowAnimationStyle });
		int windowAnimationStyle = ta.getResourceId(0, 0);
		ta.recycle();
		ta = getTheme().obtainStyledAttributes(windowAnimationStyle,
				new int[] { android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation });
		activityCloseEnterAnimation = ta.getResourceId(0, 0);
		activityCloseExitAnimation = ta.getResourceId(1, 0);
		ta.recycle();
	}

	protected int activityCloseEnterAnimation;
	protected int activityCloseExitAnimation;

	@Override
	public void finish() {
		Log.i(TAG, "finish");
		super.finish();
		// Must follow super.finish(); the override replaces the default transition with the
		// theme's close animations found in onEnter.
		overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged.");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.d(TAG, "isRequestFrmPermissionDialog=" + hasRequestFrmPermissionDialog);
		if (hasRequestFrmPermissionDialog) {
			if (hasUnGrantedPermissions(currentPerms)) {
				finish();

			} else {
				handleEncryptRequest();
			}
		}
	}

	/**
	 * Permission set for the current action, chosen in checkPermissionAndHandleRequest and
	 * rechecked in onResume. It stays null for actions that match neither group.
	 */
	private String[] currentPerms = null;
	private String[] commPerms = PrivacyFacade.COMMON_CONTACT_PERMS;
	private String[] filePerms = PrivacyFacade.ADD_FILE_PERMS;

	private void checkPermissionAndHandleRequest() {
		Intent intent = getIntent();
		String action = intent.getAction();

		// The three contact, SMS and call-log actions, plus the internal contact action, need the
		// common communication permissions; the file, image and video actions need the file
		// permissions.
		if (ADD_PRIVACY_CONTACT.equals(action) || ADD_PRIVACY_SMS.equals(action) || ADD_PRIVACY_CALLLOG.equals(action)
				|| "com.talletia.heartyservice.intent.action.ADD_PRIVACY_CONTACT_INTERNAL".equals(action)) {
			currentPerms = commPerms;

		} else if (ADD_PRIVACY_FILE.equals(action) || ADD_PRIVACY_IMAGE.equals(action) || ADD_PRIVACY_VIDEO.equals(action)) {
			currentPerms = filePerms;
		}

		if (hasPermissions(currentPerms)) {
			handleEncryptRequest();

		} else {
			// The base class asks for the missing permissions and later calls
			// doWhileAfterRequestSuccess or doWhileAfterRequestFailure.
			checkMyPermissions(currentPerms);
		}
	}

	@Override
	public void doWhileAfterRequestSuccess() {
		handleEncryptRequest();
	}

	@Override
	public void doWhileAfterRequestFailure() {
		finish();
	}

	/**
	 * Dispatches on the intent action. Each branch either starts work that finishes the activity
	 * when its dialog closes, or calls finish() directly for bad input, a busy task or an unknown
	 * action.
	 */
	private void handleEncryptRequest() {

		final Intent intent = getIntent();
		String action = intent.getAction();

		if ("com.talletia.heartyservice.intent.action.ADD_PRIVACY_CONTACT_INTERNAL".equals(action) || ADD_PRIVACY_CONTACT.equals(action)) {
			// The external contact action brings a single "contacts_id" string extra and a
			// "numbers_array" list. The internal action goes to ContactAnalysicTask, which reads
			// "contacts_id" as a string array.
			if (ADD_PRIVACY_CONTACT.equals(action)) {
				// Numbers are normalised before the empty check. A null extra becomes an empty
				// list, which leads to the number_empty toast.
				final ArrayList<String> numbers = getNumberFormatArrayList(intent.getStringArrayListExtra("numbers_array"));
				final String contactId = intent.getStringExtra("contacts_id");
				if (numbers != null && !numbers.isEmpty()) {
					AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle(R.string.privacy_protect).setMessage(R.string.add_privacy_contact_message)
							.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									((AlertDialog) dialog).setOnDismissListener(null);
									if (contactId != null) {
										// With a contact id, that contact's numbers come back from
										// addPrivacyContact and are imported. If none come back,
										// nothing is imported and the activity stays open.
										List<String> numberlist = PrivacyHelper.addPrivacyContact(contactId, null);
										if (StringUtils.hasChildren(numberlist)) {
											addPrivacyNumbers(numberlist);
										}

									} else {
										// Without an id, each number is mapped to its contact id
										// and duplicates are dropped. For example, numbers A and B
										// of one contact give a single id, so the contact is added
										// once.
										ArrayList<String> contactIdsNoRepeat = new ArrayList<String>();
										for (String number : numbers) {
											String id = "" + PrivacyHelper.getContactIdByNumber(number);
											Log.d(TAG, "id=" + id);
											if (!contactIdsNoRepeat.contains(id)) {
												contactIdsNoRepeat.add(id);
											}
										}

										Log.i(TAG, "contactIdsNoRepeat size=" + contactIdsNoRepeat);
										List<String> allNumbers = new ArrayList<String>();
										for (String contactIdNoRepeat : contactIdsNoRepeat) {
											List<String> numberlist = PrivacyHelper.addPrivacyContact(contactIdNoRepeat, null);
											if (StringUtils.hasChildren(numberlist)) {
												allNumbers.addAll(numberlist);
											}
										}
										if (!allNumbers.isEmpty()) {
											addPrivacyNumbers(allNumbers);

										} else {
											finish();
										}
									}
									PrivacyModel.getInstance().getCommDataObserver().setChanged();
									PrivacyModel.getInstance().getCommDataObserver().notifyObservers();
									// Runs only the first time on this device: the "user_enter"
									// setting is set, and the background is notified once with
									// false.
									if (!SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "user_enter", false)) {
										SettingUtils.putBooleanSetting(HeartyServiceApp.getDefault(), "user_enter", true);
										Log.d(TAG, "It's didn't enter HS main activity, so notify background!");
										PrivacyFacade.notifyBackProgress(false);
									}
								}
							}).show();

					// Covers Cancel, back and outside taps. The Add path has already removed this
					// listener before the dialog dismisses.
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							AddPrivacyActivity.this.finish();
						}
					});

					// Called as soon as the dialog is shown, whatever the user later picks.
					PrivacyFacade.stopMonitor();

				} else {
					Toast.makeText(mContext, getResources().getString(R.string.number_empty), Toast.LENGTH_LONG).show();
					finish();
				}

			} else {
				Log.d(TAG, "go add list path!");
				ContactAnalysicTask task = new ContactAnalysicTask(intent);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

		} else if (ADD_PRIVACY_SMS.equals(action)) {
			Uri uri = intent.getData();
			if (uri == null) {
				finish();
			} else {
				// Only one SMS import may run across the app; while another runs, the user sees
				// the encrypting toast and the activity closes.
				if (PrivacyModel.getInstance().isImportSmsTaskDoing()) {
					Toast.makeText(mContext, getResources().getString(R.string.encrypting), Toast.LENGTH_LONG).show();
					finish();
				} else {
					addPrivacySms(uri);
				}
			}

		} else if (ADD_PRIVACY_CALLLOG.equals(action)) {
			Uri uri = intent.getData();
			if (uri == null) {
				finish();
			} else {
				if (PrivacyModel.getInstance().isImportCalllogTaskDoing()) {
					Toast.makeText(mContext, getResources().getString(R.string.encrypting), Toast.LENGTH_LONG).show();
					finish();
				} else {
					addPrivacyCalllog(uri);
				}
			}

		} else if (ADD_PRIVACY_FILE.equals(action) || ADD_PRIVACY_IMAGE.equals(action) || ADD_PRIVACY_VIDEO.equals(action)) {
			// The order of checks matters: the device state check, then the isCanEncry check (the
			// chip-abnormal toast), then the busy flag, and only then the confirm dialog.
			if (!SysInfo.checkCanStartActivity()) {
				finish();

			} else {
				if (!PrivacyHelper.isCanEncry()) {
					Toast.makeText(mContext, R.string.zyt_chip_is_abnormal, Toast.LENGTH_SHORT).show();
					finish();

				} else if (PrivacyModel.getInstance().isEncryptTaskDoing()) {
					Toast.makeText(mContext, getResources().getString(R.string.encrypting), Toast.LENGTH_LONG).show();
					finish();

				} else {
					AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.privacy_protect).setMessage(R.string.encrypt_file_tip)
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
									finish();
								}
							}).setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, int which) {
									((AlertDialog) dialog).setOnDismissListener(null);
									addFile2Privacy(intent, action);
									dialog.dismiss();
								}
							}).show();

					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							AddPrivacyActivity.this.finish();
						}
					});
				}
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the password-setup result is handled here. RESULT_OK restarts the flow at the
		// permission check, so the key-pair branch of onCreate is not repeated; any other result
		// abandons the request.
		if (requestCode == REQ_SET_PASSWORD) {
			if (resultCode == RESULT_OK) {
				checkPermissionAndHandleRequest();
			} else {
				finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resolves the intent data into a File, rejects unusable files, then starts encryption with a
	 * FileType picked from the action.
	 */
	private void addFile2Privacy(Intent intent, String action) {
		File file = null;
		try {
			Log.d(TAG, "getScheme=" + intent.getData().getScheme());
			Log.d(TAG, "getData=" + intent.getData());
			boolean is3dOrLivePhoto = false;

			// Only "file" and "content" schemes are resolved. Any other scheme leaves file null,
			// and the validity check below rejects it.
			if (intent.getData().getScheme().equals("file")) {
				is3dOrLivePhoto = PrivacyFacade.is3dOrLivePhoto(intent.getData().getPath());
				file = new File(intent.getData().getPath());

			} else if (intent.getData().getScheme().equals("content")) {
				is3dOrLivePhoto = PrivacyFacade.is3dOrLivePhoto(intent.getData());
				file = new File(HSFileUtils.getPathFromContentUri(intent.getData()));
			}

			// 3D and live photos are refused before any other check, with their own toast.
			if (is3dOrLivePhoto) {
				Toast.makeText(mContext, getResources().getString(R.string.encrypt_3d_live_invalid), Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			Log.d(TAG, "file=" + file);
		} catch (Exception e) {
			Log.e(TAG, "addFile2Privacy2 ex=" + e.getMessage());
		}

		try {

			// The file is rejected if it is not an existing regular file that can be both read and
			// written, if its absolute path starts with SDUtils.getPDPath(), or if
			// PrivacyFacade.isFileterFiles matches it.
			if (file == null || !file.isFile() || !file.exists() || !file.canRead() || !file.canWrite()
					|| (SDUtils.getPDPath() != null && file.getAbsolutePath().startsWith(SDUtils.getPDPath()))
					|| PrivacyFacade.isFileterFiles(file.getAbsolutePath())) {
				Toast.makeText(mContext, getResources().getString(R.string.encrypt_file_invalid), Toast.LENGTH_LONG).show();
				finish();

			} else {
				Log.d(TAG, "action=" + action);
				// A ".raw" suffix forces IMAGE whatever the action. For example, ADD_PRIVACY_FILE
				// for /x/a.raw is encrypted as IMAGE, while /x/a.txt is encrypted as FILE.
				if (ADD_PRIVACY_IMAGE.equals(action) || file.getAbsolutePath().endsWith(".raw")) {
					addPrivacyFile(file, FilesActivity.FileType.IMAGE);

				} else if (ADD_PRIVACY_VIDEO.equals(action)) {
					addPrivacyFile(file, FilesActivity.FileType.VIDEO);

				} else {
					addPrivacyFile(file, FilesActivity.FileType.FILE);
				}
			}

		} catch (Exception e) {
			Log.w(TAG, "addFile2Privacy3 ex=" + e.getMessage());
			Toast.makeText(mContext, getResources().getString(R.string.encrypt_file_invalid), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Builds the shared dialog on first use. Cancelling it stops the SMS task and clears the
	 * global busy flag, and any dismissal finishes the activity.
	 */
	private void addPrivacySms(Uri uri) {
		if (mProgressDialog == null) {
			mProgressDialog = new HSProgressDialog(mContext);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (sImportSmsTask != null) {
						PrivacyModel.getInstance().setImportSmsTaskDoing(false);
						sImportSmsTask.cancel(true);
						sImportSmsTask = null;
					}
				}
			});

			mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					AddPrivacyActivity.this.finish();
				}
			});
		}

		if (sImportSmsTask == null) {
			List<Uri> list = new ArrayList<Uri>();
			list.add(uri);
			sImportSmsTask = new ImportSmsTask();
			// executeOnExecutor runs onPreExecute on this thread before returning, so the dialog
			// is already showing when the busy flag is set.
			sImportSmsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list);
			PrivacyModel.getInstance().setImportSmsTaskDoing(true);
		} else {
			finish();
		}
	}

	/**
	 * Same pattern as addPrivacySms, but for the call-log task and its own busy flag.
	 */
	private void addPrivacyCalllog(Uri uri) {
		if (mProgressDialog == null) {
			mProgressDialog = new HSProgressDialog(mContext);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (sImportCalllogTask != null) {
						PrivacyModel.getInstance().setImportCalllogTaskDoing(false);
						sImportCalllogTask.cancel(true);
						sImportCalllogTask = null;
					}
				}
			});

			mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					AddPrivacyActivity.this.finish();
				}
			});
		}

		if (sImportCalllogTask == null) {
			List<Uri> list = new ArrayList<Uri>();
			list.add(uri);
			sImportCalllogTask = new ImportCalllogTask();
			sImportCalllogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list);
			PrivacyModel.getInstance().setImportCalllogTaskDoing(true);
		} else {
			finish();
		}
	}

	/**
	 * Wraps the single file in a list, so EncryptTask gets max 1, and BaseTask then shows
	 * percent-based progress out of 100.
	 */
	private void addPrivacyFile(File file, FilesActivity.FileType fileType) {
		if (mProgressDialog == null) {
			mProgressDialog = new HSProgressDialog(mContext);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (sEncryptTask != null) {
						PrivacyModel.getInstance().setEncryptTaskDoing(false);
						sEncryptTask.cancel(true);
						sEncryptTask = null;
					}
				}
			});
			mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					AddPrivacyActivity.this.finish();
				}
			});
		}

		if (sEncryptTask == null) {
			ArrayList<File> list = new ArrayList<File>();
			list.add(file);
			sEncryptTask = new EncryptTask(list.size());
			sEncryptTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list, fileType);
			PrivacyModel.getInstance().setEncryptTaskDoing(true);
		} else {
			finish();
		}
	}

	/**
	 * Unlike the other add methods, cancelling here sets no busy flag; it only cancels the task
	 * and shows the background-switch toast. An empty list finishes at once.
	 */
	private void addPrivacyNumbers(List<String> list) {
		if (mProgressDialog == null) {
			mProgressDialog = new HSProgressDialog(mContext);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mImportTask != null) {
						mImportTask.cancel(true);
						mImportTask = null;
						Toast.makeText(mContext, R.string.task_swicth_to_background, Toast.LENGTH_SHORT).show();
					}
				}
			});
			mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					AddPrivacyActivity.this.finish();
				}
			});
		}

		if (mImportTask == null && !list.isEmpty()) {
			mImportTask = new ImportTask();
			mImportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list);
		} else {
			finish();
		}
	}

	/**
	 * A dialog shown less than one second ago stays up for a full extra 1000 ms, not the
	 * remainder. For example, shown 300 ms ago it closes at about 1300 ms; shown 1500 ms ago it
	 * closes immediately. Hiding it finishes the activity through its dismiss listener.
	 */
	private void hideDialogByDelay() {
		int delayTime = 0;
		if ((System.currentTimeMillis() - dialogStartShowTime) < 1000) {
			delayTime = 1000;
		}
		Log.i(TAG, "delayTime=" + delayTime);
		dlgHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				hideDialog0();
				dialogStartShowTime = 0;
			}
		}, delayTime);
	}

	@Override
	protected void onDestroy() {
		// Dismissing both dialogs here avoids leaking their windows when the activity is destroyed
		// with a task still running.
		hideDialog0();
		hideDialog3();
		super.onDestroy();
	}

	private void hideDialog3() {
		if (mProgressDialog3 != null && mProgressDialog3.isShowing()) {
			mProgressDialog3.dismiss();
		}
		mProgressDialog3 = null;
	}

	private void hideDialog0() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	/**
	 * Base for percent or count progress on mProgressDialog. A max of 1 means a single item whose
	 * progress is a percentage, shown on a 0 to 100 scale; any other max shows how many items are
	 * done. Callers must create mProgressDialog before executing.
	 */
	private abstract class BaseTask extends AsyncTask<Object, Object, Object> {
		protected int mMax = 1;

		public BaseTask(int max) {
			mMax = max;
		}

		@Override
		protected void onPreExecute() {
			if (mMax == 1) {
				mProgressDialog.setMax(100);
			} else {
				mProgressDialog.setMax(mMax);
			}
			mProgressDialog.show();
			dialogStartShowTime = System.currentTimeMillis();
			mProgressDialog.setProgress(0);
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// The values hold the 1-based item index, a percent string such as "42.5%", a file
			// name, and a format string resource that takes index, percent and name in that order.
			Integer index = (Integer) values[0];
			String percent = (String) values[1];
			String name = StringUtils.compressStr((String) values[2], 30);

			Integer msgRes = (Integer) values[3];

			if (mProgressDialog != null) {
				if (mMax == 1) {
					try {
						// For a single item the percent string sets the bar, for example "42.5%"
						// gives 42. A string that does not parse is logged, and the bar stays
						// where it was.
						mProgressDialog.setProgress(Double.valueOf(percent.replace("%", "")).intValue());
					} catch (Exception e) {
						Log.e(TAG, "onProgressUpdate ex=" + e.getMessage());
					}

				} else {
					// For several items the bar counts finished items: while item 3 of 5 is
					// running, progress is 2. Item 1 gives 0 and is skipped.
					int progress = index - 1;
					if (progress > 0) {
						mProgressDialog.setProgress(progress);
					}
				}
				mProgressDialog.setMessage(getString(msgRes, index, percent, name));
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
			    // The bar is forced full before the delayed hide, whatever the result.
			    if (mMax == 1) {
			        mProgressDialog.setProgress(100);
			    } else {
			        mProgressDialog.setProgress(mMax);
			    }
			    hideDialogByDelay();
			    
			    // Only encryption results produce a toast. A run that failed because space ran out
			    // gets none here.
			    if (result != null && result instanceof FilesActivity.EncryptResult) {
			    	FilesActivity.EncryptResult encryptResult = (FilesActivity.EncryptResult) result;
			    	if (((FilesActivity.EncryptResult) result).success) {
						Toast.makeText(mContext, R.string.encrypt_finish, Toast.LENGTH_SHORT).show();
					} else if (!encryptResult.isSpaceNotEnough) {
						Toast.makeText(mContext, R.string.encrypt_file_invalid, Toast.LENGTH_SHORT).show();
					}
			    }
			} catch (Exception e) {
			    Log.e(TAG, "BaseTask onPostExecute ex=" + e.getMessage());
			}
		}
	}

	/**
	 * Encrypts the files in params[0] as the FileType in params[1]. It stops at the first failure
	 * or cancellation, keeping the files done so far in result.extern.
	 */
	protected class EncryptTask extends BaseTask {

		public EncryptTask(int max) {
			super(max);
		}

		/**
		 * Passes each per-file progress callback from the helper to publishProgress, using the
		 * pd_encry_msg format.
		 */
		private UpdateProgressBar mUpdateProgressBar = new UpdateProgressBar() {
			@Override
			public void updatePDMsg(int index, String percent, String name) {
				publishProgress(index, percent, name, R.string.pd_encry_msg);
			}
		};

		@Override
		protected Object doInBackground(Object... params) {
			FilesActivity.EncryptResult result = new FilesActivity.EncryptResult();
			List<File> successList = new ArrayList<File>();
			result.extern = successList;

			List<File> list = (List<File>) params[0];
			FilesActivity.FileType fileType = (FilesActivity.FileType) params[1];

			if (list != null && list.size() > 0) {
				// 1-based index of the file being encrypted, passed to the helper. After the loop,
				// a value above 1 means at least one file succeeded.
				int encryIndex = 1;
				try {
					for (File src : list) {

						if (isCancelled()) {
							return result;
						}

						boolean ret = PrivacyHelper.encrypSigleFile(fileType, encryIndex, src, mUpdateProgressBar);
						if (!ret) {
							return result;
						}

						successList.add(src);
						encryIndex++;
					}
					result.success = true;

				} catch (DataSpaceException e) {
					result.isSpaceNotEnough = true;
					Log.e(TAG, "data space not enough! EX=" + e.getMessage());

				} finally {
					// Whenever at least one file was encrypted, even if a later one failed, the
					// grid and list are marked for refresh.
					if (encryIndex > 1) {
						result.refresh = true;
						PrivacyModel.getInstance().setNeedRefreshGrid(true);
						PrivacyModel.getInstance().setNeedRefreshList(true);
					}
				}
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage(getString(R.string.global_encryption));
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			// Clears the field and the global flag only if this is still the current task, leaving
			// alone a newer task that took its place.
			if (sEncryptTask == this) {
				PrivacyModel.getInstance().setEncryptTaskDoing(false);
				sEncryptTask = null;
			}

			if (result != null && result instanceof FilesActivity.EncryptResult) {
				List<File> successList = (List<File>) ((FilesActivity.EncryptResult) result).extern;
				if (successList != null) {
					for (File item : successList) {
						if (item != null) {
							// One result broadcast per encrypted file. From API 28 (P) the file
							// URI travels as a "file" string extra; below that, it is set as the
							// intent data.
							Intent intent = new Intent("com.talletia.heartyservice.intent.action.ADD_PRIVACY_FILE_RESULT");
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
								intent.putExtra("file", Uri.fromFile(item).toString());

							} else {
								intent.setData(Uri.fromFile(item));
							}
							Log.v(TAG, "sendBroadcast hs...");
							HeartyServiceApp.getDefault().sendBroadcast(intent);
						}
					}
				}
			}

			// Called last, so broadcasts go out before BaseTask fills the bar, hides the dialog
			// and shows the toast.
			super.onPostExecute(result);
		}

	}

	/**
	 * Moves the SMS rows named by the URIs in params[0] into the private database, or back to the
	 * SIM for SIM-bound messages. Each system row is deleted only after the move succeeded, and
	 * the task returns true if any message moved.
	 */
	private class ImportSmsTask extends AsyncTask<List<Uri>, Object, Boolean> {
		@Override
		protected void onPreExecute() {
			// The max of 1 is temporary; the first publishProgress in doInBackground sets the real
			// item count.
			mProgressDialog.setMax(1);
			mProgressDialog.setProgress(0);
			mProgressDialog.setMessage(getString(R.string.encrypt_sms));
			mProgressDialog.show();
			dialogStartShowTime = System.currentTimeMillis();
		}

		@Override
		protected Boolean doInBackground(List<Uri>... params) {
			boolean ret = false;
			Cursor cursor = null;

			// The loop only serves as a block that can be left with break; each path returns or
			// breaks on its first pass.
			while (true) {
				// Work continues only when this check returns true; otherwise the task returns
				// false without touching any message.
				if (!PrivacyFacade.checkIsDataSpaceNotEnoughAndShowToast()) {
					break;
				}

				List<Uri> list = params[0];
				if (list == null || list.size() <= 0) {
					break;
				}

				// The progress values are index, max, message resource and message argument, and
				// -1 means leave unchanged. This call resets the bar to 0 out of list.size().
				publishProgress(0, list.size(), -1, -1);
				int index = 0;

				ContentResolver resolver = mContext.getContentResolver();
				for (Uri item : list) {
					if (isCancelled()) {
						return false;
					}

					try {
						String id = item.getSchemeSpecificPart();
						Uri sendUri = Uri.parse("content://sms/" + id);
						cursor = resolver.query(sendUri, null, null, null, null);
						if (cursor != null) {
							// 0: the "service_date" column can be read, 1: it is skipped, other: not probed yet
							final int SERVICE_DATE_STATE_SUPPORTED = 0;
							final int SERVICE_DATE_STATE_UNSUPPORTED = 1;

							// The probed result is cached in PrivacyFacade and in shared
							// preferences, so the "service_date" column is probed only until a
							// state is stored.
							int state_sms_service_date = PrivacyFacade.getSmsServiceDateState();

							if (cursor.moveToFirst()) {
								long date = cursor.getLong(cursor.getColumnIndex("date"));
								long date_sent = 0;

								switch (state_sms_service_date) {
								case SERVICE_DATE_STATE_SUPPORTED:
									try {
										date_sent = cursor.getLong(cursor.getColumnIndexOrThrow("service_date"));
									} catch (Exception e) {
										Log.e(TAG, "ImportSmsTask ex=" + e.getMessage());
									}
									break;

								case SERVICE_DATE_STATE_UNSUPPORTED:
									break;

								// An unknown state probes the column once: a readable column
								// stores SUPPORTED and fills date_sent, and a missing column
								// stores UNSUPPORTED.
								case -1:
								default:
									state_sms_service_date = -1;
									try {
										date_sent = cursor.getLong(cursor.getColumnIndexOrThrow("service_date"));
										state_sms_service_date = SERVICE_DATE_STATE_SUPPORTED;
									} catch (Exception e) {
										state_sms_service_date = SERVICE_DATE_STATE_UNSUPPORTED;
										Log.e(TAG, "e =" + e);
									} finally {
										Log.e(TAG, "state_sms_service_date =" + state_sms_service_date);
										PrivacyFacade.setSmsServiceDateState(state_sms_service_date);
										SharedPreferences sp = SettingUtils.getSettingSharedPreferences(mContext);
										sp.edit().putInt("privacy_state_sms_service_date", state_sms_service_date).commit();
									}
									break;
								}

								String address = cursor.getString(cursor.getColumnIndex("address"));
								// A message without an address is skipped. This continue also
								// skips the progress update at the bottom of the loop.
								if (TextUtils.isEmpty(address)) {
									continue;
								}

								boolean isToSim = false;
								int type = cursor.getInt(cursor.getColumnIndex("type"));
								// inbox defaults to 2 and keeps the raw type only for 1, 7 and 8.
								// Type 6 is marked for the SIM path and keeps inbox 2. For
								// example, type 5 is stored with inbox 2.
								int inbox = 2;
								if ((type == 1) || (type == 7) || (type == 8)) {
									inbox = type;
								} else if (type == 6) {
									isToSim = true;
								}

								int read = cursor.getInt(cursor.getColumnIndex("read"));
								String subject = cursor.getString(cursor.getColumnIndex("subject"));
								String body = cursor.getString(cursor.getColumnIndex("body"));
								// Stays -1 unless a multi-SIM device exposes the subscription
								// column that PrivacyHelper looks up.
								int subscription = -1;

								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									if (SimManager.getInstance().isMultiSim()) {
										try {
											subscription = cursor.getInt(PrivacyHelper.getDBColumnIndex(cursor, PrivacyHelper.SMS_MODE_NAME));
										} catch (Exception e) {
											Log.w(TAG, "ImportSmsTask ex1=" + e.getMessage());
										}
									}

								} else if (StandardInterfaceUtils.isMsim()) {
									try {
										subscription = cursor.getInt(PrivacyHelper.getDBColumnIndex(cursor, PrivacyHelper.SMS_MODE_NAME));
									} catch (Exception e) {
										Log.w(TAG, "ImportSmsTask ex2=" + e.getMessage());
									}
								}

								// With the config flag set, messages on subscription 1 are left in
								// the system store.
								if (XmlParseUtils.isNotEncrySmsCallogOfCard2() && subscription == 1) {
									continue;
								}

								boolean moved;
								if (isToSim) {
									moved = PrivacyHelper.sendSms(address, body, date, date_sent, subscription);
								} else {
									// The private database stores an unknown subscription (-1) as
									// 0; the SIM path still passes -1.
									if (subscription == -1) {
										subscription = 0;
									}
									moved = PrivacyFacade.getPrivacySQLiteOpenHelper().insertSms(address, date, date_sent, read, inbox, subject,
											body, subscription);
								}
								if (moved) {
									// The system row is deleted only after the copy succeeded, so
									// a failed move leaves the original in place.
									resolver.delete(Uri.parse("content://sms/" + cursor.getLong(cursor.getColumnIndex("_id"))), null, null);
									ret = true;
								}
							}

							// Observers are notified after each processed URI whose cursor was not
							// null, even if nothing moved.
							PrivacyModel.getInstance().getCommDataObserver().setChanged();
							PrivacyModel.getInstance().getCommDataObserver().notifyObservers();
						}
					} catch (Exception e) {
						Log.w(TAG, "ImportSmsTask ex3=" + e.getMessage());
						return false;

					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					publishProgress(++index, -1, -1, -1);
				}
				// A single-item run pauses 500 ms before returning.
				if (list.size() <= 1) {
					SystemClock.sleep(500);
				}

				return ret;
			}

			return false;
		}

		/**
		 * -1 for max or index leaves the bar unchanged, and only a message resource greater than 0
		 * replaces the text.
		 */
		@Override
		protected void onProgressUpdate(Object... values) {
			Integer index = (Integer) values[0];
			Integer max = (Integer) values[1];
			Integer msgRes = (Integer) values[2];
			Integer deal = (Integer) values[3];

			if (max >= 0) {
				mProgressDialog.setMax(max);
			}
			if (index >= 0) {
				mProgressDialog.setProgress(index);
			}
			if (msgRes > 0) {
				mProgressDialog.setMessage(getString(msgRes, deal));
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Clears the task and busy flag before hiding, so a later request is not refused as
			// busy.
			sImportSmsTask = null;
			PrivacyModel.getInstance().setImportSmsTaskDoing(false);

			try {
				hideDialogByDelay();
				if (result) {
					Toast.makeText(mContext, R.string.encrypt_finish, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent("com.talletia.heartyservice.intent.action.ADD_PRIVACY_SMS_SUCCESS");
					AddPrivacyActivity.this.sendBroadcast(intent);
				}
			} catch (Exception e) {
				Log.e(TAG, "ImportSmsTask onPostExecute ex=" + e.getMessage());
			}
		}
	}

	/**
	 * Moves the call-log entries named by the URIs in params[0] into the private database. Each
	 * insert, recording move and system delete runs in one transaction, and the task returns true
	 * if any entry moved.
	 */
	private class ImportCalllogTask extends AsyncTask<List<Uri>, Object, Boolean> {
		@Override
		protected void onPreExecute() {
			mProgressDialog.setMax(1);
			mProgressDialog.setProgress(0);
			mProgressDialog.setMessage(getString(R.string.encrypt_calllog));
			mProgressDialog.show();
			dialogStartShowTime = System.currentTimeMillis();
		}

		@Override
		protected Boolean doInBackground(List<Uri>... params) {
			Log.i(TAG, "ImportCalllogTask   doInBackground");
			boolean ret = false;
			Cursor cursor = null;

			while (true) {
				if (!PrivacyFacade.checkIsDataSpaceNotEnoughAndShowToast()) {
					break;
				}

				List<Uri> list = params[0];
				if (list == null || list.size() <= 0) {
					break;
				}

				// Makes sure the private call table has the subscription id column before rows are
				// inserted with syssubscription.
				PrivacyFacade.getPrivacySQLiteOpenHelper().addSubscriptionIdColumnToPrivacyCall();

				publishProgress(0, list.size(), -1, -1);
				int index = 0;
				ContentResolver resolver = mContext.getContentResolver();

				for (Uri item : list) {
					if (isCancelled()) {
						return false;
					}

					try {
						String id = item.getSchemeSpecificPart();
						// The URI's scheme-specific part is used as the system call-log _id, and
						// only the first matching row is read.
						cursor = resolver.query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls._ID + "=?", new String[] { id }, null);
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
								String number = (cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));
								if (TextUtils.isEmpty(number)) {
									continue;
								}

								int duration = (cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION)));
								int type = (cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)));
								int isNew = (cursor.getInt(cursor.getColumnIndex(CallLog.Calls.NEW)));
								// These two columns are read with getColumnIndex. If a provider
								// lacks them, the index is -1 and the read fails, and the outer
								// catch ends the task with false.
								int record_count = (cursor.getInt(cursor.getColumnIndex("phone_record_count")));
								String record_uri_data = (cursor.getString(cursor.getColumnIndex("phone_records_uri")));

								// Unlike SMS, the call-log subscription defaults to 1 when it
								// cannot be read.
								int subscription = 1;
								String syssubscription = "";
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									if (SimManager.getInstance().isMultiSim()) {
										try {
											subscription = (cursor.getInt(PrivacyHelper.getDBColumnIndex(cursor, PrivacyHelper.CALL_LOG_MODE_NAME)));
										} catch (Exception e) {
											Log.w(TAG, "ImportCalllogTask ex=" + e.getMessage());
										}

										try {

											syssubscription = (cursor.getString(PrivacyHelper.getDBColumnIndex(cursor, PrivacyHelper.CALL_LOG_SUBSCRIPTION_ID)));
										} catch (Exception e) {
											Log.d(TAG, "ImportCalllogTask CALL_LOG_SUBSCRIPTION_ID ex=" + e.getMessage());
										}
									}

								} else if (StandardInterfaceUtils.isMsim()) {
									try {
										subscription = (cursor.getInt(PrivacyHelper.getDBColumnIndex(cursor, PrivacyHelper.CALL_LOG_MODE_NAME)));
									} catch (Exception e) {
										Log.w(TAG, "ImportCalllogTask ex1=" + e.getMessage());
									}
								}

								// With the config flag set, entries on subscription 1 stay in the
								// system log. The check runs only when CallLogUtil has no system
								// subscription column name, and read errors are only logged.
								if (XmlParseUtils.isNotEncrySmsCallogOfCard2()) {
									try {
										String mColumnSubscriptionId = CallLogUtil.getSysSubscriptionColumn();
										if (TextUtils.isEmpty(mColumnSubscriptionId)) {
											int callsubscription = cursor.getInt(cursor.getColumnIndex(CallLogx.COLUMN_SUBSCRIPTION));
											if (callsubscription == 1) {
												continue;
											}
										}
									} catch (Exception e) {
										Log.w(TAG, "ImportCalllogTask ex2=" + e.getMessage());
									}
								}

								long call_id = -1;
								try {
									// If the insert, the recording move or the system delete
									// throws, or the delete removes no row, the transaction is not
									// marked successful. endTransaction then rolls back the
									// private insert, so the entry stays only in the system log.
									PrivacyFacade.getPrivacySQLiteOpenHelper().getWritableDatabase().beginTransaction();

									call_id = PrivacyFacade.getPrivacySQLiteOpenHelper().insertCall(number, date, duration, type, isNew, subscription, syssubscription,
											record_count, record_uri_data);
									if (call_id >= 0) {
										PrivacyHelper.movePhoneRecorder2System(id, call_id);

										int count = mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?", new String[] { id });

										if (count != 0) {
											PrivacyFacade.getPrivacySQLiteOpenHelper().getWritableDatabase().setTransactionSuccessful();
											ret = true;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									PrivacyFacade.getPrivacySQLiteOpenHelper().getWritableDatabase().endTransaction();
								}
							}
						}
					} catch (Exception e) {
						Log.w(TAG, "ImportCalllogTask ex3=" + e.getMessage());
						return false;

					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					publishProgress(++index, -1, -1, -1);
				}
				// A single-item run pauses 500 ms before returning.
				if (list.size() <= 1) {
					SystemClock.sleep(500);
				}

				return ret;
			}

			return false;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			Integer index = (Integer) values[0];
			Integer max = (Integer) values[1];
			Integer msgRes = (Integer) values[2];
			Integer deal = (Integer) values[3];
			if (max >= 0) {
				mProgressDialog.setMax(max);
			}
			if (index >= 0) {
				mProgressDialog.setProgress(index);
			}
			if (msgRes > 0) {
				mProgressDialog.setMessage(getString(msgRes, deal));
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Unlike the SMS task, this one notifies the comm data observer after every run,
			// whether or not any entry moved.
			sImportCalllogTask = null;
			PrivacyModel.getInstance().setImportCalllogTaskDoing(false);

			try {
				hideDialogByDelay();
				if (result) {
					Toast.makeText(mContext, R.string.encrypt_finish, Toast.LENGTH_SHORT).show();

					Intent intent = new Intent("com.talletia.heartyservice.intent.action.ADD_PRIVACY_CALLLOG_SUCCESS");
					AddPrivacyActivity.this.sendBroadcast(intent);
				}

				PrivacyModel.getInstance().getCommDataObserver().setChanged();
				PrivacyModel.getInstance().getCommDataObserver().notifyObservers();
			} catch (Exception e) {
				Log.e(TAG, "ImportCalllogTask onPostExecute ex=" + e.getMessage());
			}
		}
	}

	/**
	 * Turns a list of phone numbers into a set of formatted numbers, then moves matching SMS and
	 * call logs into the private space and reports progress through mTaskUpdateCB. It returns true
	 * whenever the space check passes and the list is not empty.
	 */
	private class ImportTask extends AsyncTask<List<String>, Object, Boolean> {
		@Override
		protected void onPreExecute() {
			// When the activity is already finishing, the dialog is not shown; progress updates
			// still reach it because of the null check below.
			if (!isFinishing()) {
				mProgressDialog.setMax(1);
				mProgressDialog.setProgress(0);
				mProgressDialog.setMessage(getString(R.string.importing_contact, 0));
				mProgressDialog.show();
				dialogStartShowTime = System.currentTimeMillis();
			}
		}

		/**
		 * Translates helper callbacks into the four progress slots (index, max, message resource,
		 * argument). showPD resets to 0 with a new max, and updatePDMsg changes only the text.
		 */
		private MoveTaskUpdateCB mTaskUpdateCB = new MoveTaskUpdateCB() {
			@Override
			public void updatePD(int value) {
				publishProgress(value, -1, -1, -1);
			}

			@Override
			public void showPD(int relativeValue, int messageResId) {
				publishProgress(0, relativeValue, messageResId, 0);
			}

			@Override
			public void updatePDMsg(int deal, int messageResId) {
				publishProgress(-1, -1, messageResId, deal);
			}

			@Override
			public void dissmissPD() {
			}

		};

		@Override
		protected Boolean doInBackground(List<String>... params) {
			while (true) {
				if (!PrivacyFacade.checkIsDataSpaceNotEnoughAndShowToast()) {
					break;
				}

				List<String> list = params[0];
				if (list == null || list.size() <= 0) {
					break;
				}

				HashSet<String> acHashSet = new HashSet<String>();

				publishProgress(0, list.size(), -1, -1);
				int index = 0;

				// Numbers whose getNumberFormat result is empty are skipped. The rest are added to
				// the HashSet, so duplicates after formatting count once, while the shown count
				// still rises for each accepted entry.
				for (String numbers : list) {
					String numberformat = PrivacyHelper.getNumberFormat(numbers);
					if (!TextUtils.isEmpty(numberformat)) {
						String number = PrivacyHelper.getFormatNumber(numbers);
						acHashSet.add(number);
						publishProgress(++index, -1, R.string.importing_contact, index);
					}
				}

				// Call logs are moved, and the max handled call id updated, only after the SMS
				// move returns true for the same number set.
				if (acHashSet.size() > 0 && PrivacyHelper.moveSms2PrivatySpaceByPhone(acHashSet, true, -1, mTaskUpdateCB)) {
					PrivacyHelper.moveCallLog2PrivatySpace(acHashSet, true, -1, mTaskUpdateCB, false);
					PrivacyHelper.updateMaxHandledCallId();
				}

				// Only single-number runs notify observers here, followed by a 500 ms pause.
				if (list.size() <= 1) {
					PrivacyModel.getInstance().getCommDataObserver().setChanged();
					PrivacyModel.getInstance().getCommDataObserver().notifyObservers();
					SystemClock.sleep(500);
				}

				return true;
			}

			return false;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			Integer index = (Integer) values[0];
			Integer max = (Integer) values[1];
			Integer msgRes = (Integer) values[2];
			Integer deal = (Integer) values[3];

			if (mProgressDialog != null) {
				if (max >= 0) {
					mProgressDialog.setMax(max);
				}
				if (index >= 0) {
					mProgressDialog.setProgress(index);
				}
				if (msgRes > 0) {
					mProgressDialog.setMessage(getString(msgRes, deal));
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Clearing the field first lets a later addPrivacyNumbers call start a new task.
			mImportTask = null;
			try {
				hideDialogByDelay();
			} catch (Exception e) {
				Log.e(TAG, "onPostExecute ex=" + e.getMessage());
			}
		}
	}

	/**
	 * Formats each number with PrivacyHelper.getFormatNumber, keeping order and duplicates. A null
	 * input gives an empty list.
	 */
	private ArrayList<String> getNumberFormatArrayList(ArrayList<String> numberList) {
		ArrayList<String> numberFormatArrayList = new ArrayList<String>();
		if (numberList == null) {
			return numberFormatArrayList;
		}
		for (String numberstr : numberList) {
			numberFormatArrayList.add(PrivacyHelper.getFormatNumber(numberstr));
		}
		return numberFormatArrayList;
	}

	/**
	 * For the internal contact action, works out the numbers of the selected contacts off the UI
	 * thread with a cancellable spinner, then passes them to addPrivacyNumbers.
	 */
	private class ContactAnalysicTask extends AsyncTask<Void, Void, Void> {
		final String[] contactIds;
		final List<String> numberList;
		final List<String> numberlisttemp;
		final List<String> contactIdsNoRepeat;
		private Intent fromContactIntent;

		public ContactAnalysicTask(Intent data) {
			fromContactIntent = data;
			// Here "contacts_id" is read as a string array; the external action reads it as a
			// single string.
			contactIds = fromContactIntent.getStringArrayExtra("contacts_id");
			numberList = fromContactIntent.getStringArrayListExtra("numbers_array");
			numberlisttemp = new ArrayList<String>();
			contactIdsNoRepeat = new ArrayList<String>();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog3 = new HSProgressDialog(mContext);
			mProgressDialog3.setCancelable(true);
			mProgressDialog3.setCanceledOnTouchOutside(false);
			mProgressDialog3.setMessage(getString(R.string.contact_analysis_doing));
			mProgressDialog3.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the spinner cancels the task and closes the activity; a cancelled
					// AsyncTask does not run onPostExecute.
					ContactAnalysicTask.this.cancel(true);
					finish();
				}
			});
			Log.d(TAG, "has show dialog!");
			mProgressDialog3.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.v(TAG, "contactsId size=" + Arrays.toString(contactIds));
			// When contact ids are given, duplicates are dropped and each contact is added with a
			// null number list. When they are not, ids are resolved from the numbers, and
			// numberList is passed along with each id.
			if (contactIds != null) {
				for (String contactIdItem : contactIds) {
					if (!contactIdsNoRepeat.contains(contactIdItem)) {
						contactIdsNoRepeat.add(contactIdItem);
					}
				}

				if (isCancelled()) {
					return null;
				}
				for (String contactIdNoRepeat : contactIdsNoRepeat) {
					// This local shadows the field of the same name; the qualified field below
					// collects results across contacts.
					List<String> numberlisttemp = PrivacyFacade.getPrivacySQLiteOpenHelper().addPrivacyContact(contactIdNoRepeat, null);
					if (numberlisttemp != null) {
						ContactAnalysicTask.this.numberlisttemp.addAll(numberlisttemp);
					}

					if (isCancelled()) {
						break;
					}
				}

			} else {
				for (String number : numberList) {
					// The id is turned into a string so that contains() can drop repeats, as in
					// the external contact path.
					String id = "" + PrivacyHelper.getContactIdByNumber(number);
					Log.e(TAG, "id=" + id);
					if (!contactIdsNoRepeat.contains(id)) {
						contactIdsNoRepeat.add(id);
					}
				}

				if (isCancelled()) {
					return null;
				}
				Log.i(TAG, "contactIdsNoRepeat size=" + contactIdsNoRepeat);
				for (String contactIdNoRepeat : contactIdsNoRepeat) {
					List<String> numberlisttemp = PrivacyFacade.getPrivacySQLiteOpenHelper().addPrivacyContact(contactIdNoRepeat, numberList);
					if (numberlisttemp != null) {
						ContactAnalysicTask.this.numberlisttemp.addAll(numberlisttemp);
					}

					if (isCancelled()) {
						break;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The spinner closes before the import starts, so mProgressDialog can take over
			// without finishing the activity.
			AddPrivacyActivity.this.hideDialog3();

			Log.d(TAG, "numberList size=" + numberlisttemp.size());
			PrivacyModel.getInstance().getCommDataObserver().setChanged();
			PrivacyModel.getInstance().getCommDataObserver().notifyObservers();

			// Observers were notified already because contacts were added; an empty result means
			// there is nothing to import, so the activity closes.
			if (!numberlisttemp.isEmpty()) {
				AddPrivacyActivity.this.addPrivacyNumbers(numberlisttemp);

			} else {
				finish();
			}
		}
	}
}
