/*
 * Checks a remote version manifest in the background, then on the UI thread offers to download,
 * verify and install a newer APK. doInBackground fills the version fields, md5, APK name and
 * clear-data list from the first JSON object, or stores a negative error code in newVerCode.
 * onPostExecute compares that code with the installed version and with any APK already downloaded,
 * and picks a dialog. The download thread writes into the app's files directory and posts back
 * through handler; update() then checks the MD5, optionally deletes listed data and starts the
 * package installer. The download and the later install steps all use the same file name,
 * HeartyService_signed.apk.
 */
package com.talletia.heartyservice.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.PackageUtil;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateTask extends AsyncTask<Void, Void, Boolean> {
	private static final String TAG = "updateService";
	private Context mContext;
	/**
	 * Bound to the Looper of the thread that builds the task; done, downloadFailed and
	 * updateConfigs post UI work back through it.
	 */
	private Handler handler = new Handler();
	/**
	 * Holds the server version code, or PARSE_ERROR or NETWORK_ERROR after a failed check.
	 */
	private int newVerCode = 0;
	private String newVerName = "";
	/**
	 * Entries look like "databases/name", "files/name" or "shared_prefs/name"; clearDataAndUpdate
	 * reads them.
	 */
	private List<String> clearDataList = new ArrayList<String>();
	private String clearDataInfo = null;
	private String updateInfo = null;
	private String md5 = "";
	/**
	 * Zero means a silent check: the "already newest" and error dialogs are skipped, but update
	 * offers still appear.
	 */
	private int noticeFlag = 0;
	private String mApkName = null;
	/**
	 * Written on the UI thread by the progress dialog's cancel button or dismiss listener, and
	 * read by the download thread, so it is volatile.
	 */
	private volatile Boolean mQuit = false;
    private static final int PARSE_ERROR = -1;
    private static final int NETWORK_ERROR = -2;

	public CheckUpdateTask(Context context) {
		this.mContext = context;
	}

	public CheckUpdateTask(Context context, int flag) {
		this.mContext = context;
		this.noticeFlag = flag;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (getServerVerCode()) {
			return true;
		} else {
			return false;

		}
	}

	@Override
	protected void onPreExecute() {
		Toast.makeText(mContext, R.string.updating, Toast.LENGTH_SHORT).show();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Example: installed 10, server 12 and a downloaded APK of 11 gives a new download; a
		// downloaded APK of 12 is installed directly; server 10 reports no update.
		if (result) {
			int vercode = Config.getVerCode(mContext);
			// version of an APK already downloaded earlier, -1 if none
			int pkgVersion = getApkVersion();
			if ((newVerCode > vercode) && (newVerCode > pkgVersion)) {
				doNewVersionUpdate();
			} else if((newVerCode > vercode) && (newVerCode <= pkgVersion)) {
				doInstallApk();
			} else if(newVerCode <= vercode) {
				notNewVersionShow();
			} else if(newVerCode <0) {
				doExceptionShow();
			}
		} else {
			doExceptionShow();
		}
	}

	/**
	 * Returns true when the manifest fetch and parse succeed or the array is empty; in the empty
	 * case newVerCode stays 0.
	 */
	private boolean getServerVerCode() {
		try {
			String verjson = NetworkTool
					.getContent(System.getProperty("heartyservice.update.files", "https://updates.example") + "/download/tmpfile/number/manager/ver.json");
			JSONArray ja = new JSONArray(verjson);
			if (ja.length() > 0) {
				JSONObject jo = ja.getJSONObject(0);
				// verCode is read as a string and parsed, so a JSON number or non-numeric text
				// ends up in the JSONException or NumberFormatException path.
				newVerCode = Integer.parseInt(jo.getString("verCode"));
				newVerName = jo.getString("verName");

				md5 = jo.getString("md5");

				updateInfo = jo.getString("updateInfo");
				
				// A missing key for this device's signature set throws JSONException, which is
				// reported below as PARSE_ERROR.
				getApkName(jo);
				parseDataClear(jo);
				// A blocked device is reported the same way as a manifest that cannot be parsed.
				if (!allowUpdate(jo)){
                    newVerCode = PARSE_ERROR;
                    newVerName = "";
                    return false;
                }
			}
			return true;
		} catch (ClientProtocolException e) {
            newVerCode = PARSE_ERROR;
            newVerName = "";
			e.printStackTrace();
		} catch (IOException e) {
        	// An I/O failure with no active network counts as a network error; with a network
        	// present it counts as a parse error, which selects the message in doExceptionShow.
        	ConnectivityManager connectMgr = (ConnectivityManager)mContext.getSystemService(
        			Context.CONNECTIVITY_SERVICE);
        	NetworkInfo activeNetworkInfo = connectMgr.getActiveNetworkInfo();
        	if (activeNetworkInfo == null) {
        		newVerCode = NETWORK_ERROR;
        	}else{
        		newVerCode = PARSE_ERROR;
        	}
            newVerName = "";
			e.printStackTrace();
        } catch (JSONException e) {
            newVerCode = PARSE_ERROR;
            newVerName = "";
        }
		return false;
	}

	private void notNewVersionShow() {
		if (0 == noticeFlag) {
			return;
		}

		String verName = Config.getVerName(mContext);

		StringBuffer sb = new StringBuffer();
		sb.append(mContext.getString(R.string.current_version));
		sb.append(verName);
		sb.append(mContext.getString(R.string.is_newest_version));

		Dialog dialog = new CustomAlertDialog.CustomBuilder(mContext)
				.setIcon(R.drawable.app_icon)
				.setTitle(R.string.softwareUpdate).setMessage(sb.toString())
				.setPositiveButton(R.string.update_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();

		// The dialog needs a window token from mContext; when it has none, BadTokenException is
		// thrown and the dialog is silently not shown.
		try {
			dialog.show();
			setDialogButtonAppearance(dialog);
		} catch (WindowManager.BadTokenException e) {
		}
	}

	private void doNewVersionUpdate() {
		Dialog dialog;
		CustomAlertDialog.CustomBuilder mCustomBuilder = new CustomAlertDialog.CustomBuilder(
				mContext);
		LayoutInflater inflater = LayoutInflater.from(mCustomBuilder
				.getContext());
		View updateDialog = inflater.inflate(R.layout.update_dialog_layout,
				null);
		TextView tvMessage1 = (TextView) updateDialog
				.findViewById(R.id.message1);
		TextView tvMessage2 = (TextView) updateDialog
				.findViewById(R.id.message2);
		tvMessage1.setText(mContext
				.getString(R.string.update_message1, newVerName));
		tvMessage2.setText(updateInfo);
		dialog = mCustomBuilder
				.setIcon(R.drawable.app_icon)
				.setTitle(R.string.softwareUpdate_new_verison)
				.setView(updateDialog)
				.setPositiveButton(R.string.update_action,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Built here, and not in downFile, so that each download gets
								// fresh cancel and dismiss listeners that both set mQuit.
								pBar = new ProgressDialog(mContext);
								pBar.setTitle(R.string.downloading);
								pBar.setMessage(mContext
										.getString(R.string.please_wait));
								pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								pBar.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										mQuit = true;
									}
								});
								pBar.setButton(
										DialogInterface.BUTTON_POSITIVE,
										mContext.getString(R.string.cancel),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												mQuit = true;
											}
										});
								pBar.setCanceledOnTouchOutside(false);
								// Without an APK name from the manifest nothing is downloaded, but
								// configs are still refreshed.
								if(mApkName != null) {
									downFile(System.getProperty("heartyservice.update.files", "https://updates.example") + "/download/tmpfile/number/manager/"+ mApkName);
								}
								updateConfigs();
							}
						})
				.setNegativeButton(R.string.update_later,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();

		try {
			dialog.show();
			setDialogButtonAppearance(dialog);
		} catch (WindowManager.BadTokenException e) {
		}
	}

	private void doExceptionShow() {
		if (0 == noticeFlag) {
			return;
		}

        int mesId;
        // -1 selects the parse message; -2 and any other value fall to the network message.
        switch (newVerCode) {
            case PARSE_ERROR:
                mesId = R.string.update_parse_error;
                break;
            case NETWORK_ERROR:
            default:
                mesId = R.string.update_network_error;
                break;
        }
		Dialog dialog = new CustomAlertDialog.CustomBuilder(mContext)
				.setIcon(R.drawable.app_icon).setMessage(mesId)
				.setTitle(R.string.softwareUpdate)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();
		try {
			dialog.show();
			setDialogButtonAppearance(dialog);
		} catch (WindowManager.BadTokenException e) {
		}
	}
	/**
	 * Assigned in doNewVersionUpdate's click handler; downFile, done and downloadFailed assume it
	 * is already set.
	 */
	public ProgressDialog pBar;

	/**
	 * Runs the HTTP transfer on a plain thread and ends by calling done or downloadFailed, each of
	 * which posts to the UI thread.
	 */
	void downFile(final String url) {
		pBar.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					try {
					if (is != null) {

						// Below Android N the file is world-readable so the installer can open it
						// through a file URI; from N on it stays private and updateApk grants
						// access through FileProvider.
						fileOutputStream = mContext.openFileOutput(
								"HeartyService_signed.apk",
								Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE);

						byte[] buf = new byte[32 * 1024];
						int ch;
						int process = 0;
						// The cast binds before the division: 2,097,152 bytes gives a max of 2048
						// KB, and an unknown length of -1 gives 0.
						int max = (int) length / 1024;
						String format = "%d/%dKB";

						pBar.setMax(max);
						while ((ch = is.read(buf)) != -1) {
							// A cancel stops writing, leaving a partial file that later steps
							// detect by version parse or MD5 check.
							if (mQuit) {
								break;
							}
							fileOutputStream.write(buf, 0, ch);
							process += ch;
							pBar.setProgressNumberFormat(format);
							// Example: after 98,304 bytes the bar shows 96 of its max in KB.
							pBar.setProgress(process / 1024);
						}

					}
					fileOutputStream.flush();
					} finally {
						try {
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
						} finally {
							// On cancel the request is aborted rather than the stream closed,
							// since closing this client's content stream would read out the rest
							// of the body.
							if (mQuit) {
								get.abort();
							} else if (is != null) {
								is.close();
							}
						}
					}
					done();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					downloadFailed();
				} catch (IOException e) {
					e.printStackTrace();
					downloadFailed();
				}
				client.getConnectionManager().shutdown();
			}
		}.start();
	}

	/**
	 * Closing the progress bar and installing both run on the handler's thread; a cancelled
	 * download skips the install.
	 */
	void done() {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				if (!mQuit) {
					update();
				}
			}
		});
	}

	private void downloadFailed() {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				Toast.makeText(mContext, R.string.update_network_error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Hashes the downloaded file and compares it with the manifest's md5; any read or algorithm
	 * failure leaves the result false.
	 */
	private boolean verifyMd5() {
		boolean flag = false;
		InputStream in = null;
		try {
			byte[] buffer = new byte[1024];
			int numRead = 0;
			char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
					'9', 'a', 'b', 'c', 'd', 'e', 'f' };
			StringBuilder sb = new StringBuilder();
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();

			in = new FileInputStream(new File(mContext.getFilesDir(), "HeartyService_signed.apk"));
			while ((numRead = in.read(buffer)) != -1) {
				md.update(buffer, 0, numRead);
			}

			byte[] temp = md.digest();
			// MD5 digests are 16 bytes. Each byte becomes two lowercase hex digits, so 0xA7 gives
			// "a7" and the comparison below expects a 32-character lowercase value from the
			// manifest.
			for (int i = 0; i < 16; ++i) {
				sb.append(hexDigits[(temp[i] >>> 4) & 0x0f]);

				sb.append(hexDigits[(temp[i]) & 0x0f]);
			}
			String digestString = sb.toString();
			Log.d(TAG, "dev ------ verifyMd5 digestString:" + digestString);
			Log.e(TAG, "dev ------ verifyMd5 md5:" + md5);
			if (md5.equals(digestString)) {
				flag = true;
			} else {
				flag = false;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return flag;

	}

	void update() {

		// A bad or partial file is deleted so getApkVersion will not offer it again later.
		if (!verifyMd5()) {
			mContext.deleteFile("HeartyService_signed.apk");
			Dialog d = new CustomAlertDialog.CustomBuilder(mContext)
					.setIcon(R.drawable.app_icon)
					.setTitle(R.string.softwareUpdate_new_verison)
					.setMessage(R.string.update_md5_error)
					.setNegativeButton(R.string.cancel_update,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();

			d.show();
			setDialogButtonAppearance(d);
			return;
		}

		// With nothing to clear, the installer starts right away and no confirmation dialog is
		// shown.
		if (clearDataList.size() == 0) {
			updateApk();
			return;
		}
		Dialog dialog = new CustomAlertDialog.CustomBuilder(mContext)
				.setIcon(R.drawable.app_icon)
				.setTitle(R.string.softwareUpdate_new_verison)
				.setPositiveButton(R.string.clear_and_updata,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								clearDataAndUpdate();
							}
						})
				.setNegativeButton(R.string.cancel_update,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						})
				.setMessage(
						mContext.getString(R.string.update_clear_notice,
								clearDataInfo)).create();

		try {
			dialog.show();
			setDialogButtonAppearance(dialog);
		} catch (WindowManager.BadTokenException e) {
		}
	}

	/**
	 * Entries that do not split into exactly two parts, or whose first part is none of the three
	 * known folders, are skipped.
	 */
	void clearDataAndUpdate() {
		Iterator<String> it = clearDataList.iterator();
		while (it.hasNext()) {
			String pathsString = it.next();
			String paths[] = pathsString.split("/");
			if (paths.length == 2) {
				if ("databases".equals(paths[0])) {
					mContext.deleteDatabase(paths[1]);
				} else if ("files".equals(paths[0])) {
					mContext.deleteFile(paths[1]);
				} else if("shared_prefs".equals(paths[0])) {
					File sharedPrefsFile = mContext.getSharedPrefsFile(paths[1]);
					sharedPrefsFile.delete();
				}
			}
		}
		updateApk();
	}

	/**
	 * The FileProvider authority must match the provider the app declares, or getUriForFile
	 * throws.
	 */
	private void updateApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Log.e(TAG, "Install updated package from " + mContext.getFilesDir());
		File apk = new File(mContext.getFilesDir() , "HeartyService_signed.apk");
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			uri = FileProvider.getUriForFile(mContext, "com.talletia.heartyservice.fileProvider", apk);
		} else {
			uri = Uri.fromFile(apk);
		}
		intent.setDataAndType(uri,
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	// the APK name on the server is keyed by the installed package's signature set
	private void getApkName(JSONObject jo) throws JSONException {
		try { 
			PackageInfo pi = mContext.getPackageManager().getPackageInfo("com.talletia.heartyservice",PackageManager.GET_SIGNATURES);
			Signature [] sigs = pi.signatures ; 
			HashSet<Signature> signatureSet = new HashSet<Signature>(); 
			for(Signature sig :sigs) { 
				signatureSet.add(sig); 
			} 
			mApkName = jo.getString(signatureSet.toString()); 
		} catch (PackageManager.NameNotFoundException e) { 
		} 
	}

	/**
	 * Reads the version code from the APK left in the files directory by an earlier download.
	 */
	private int getApkVersion() {
		final File sourceFile = new File(mContext.getFilesDir(), "HeartyService_signed.apk" );
		PackageParser.Package pkg = PackageUtil.getPackageInfo(sourceFile);
		if (null == pkg){
			return PARSE_ERROR;
		} else {
			return pkg.mVersionCode;
		}
	}

	private void doInstallApk() {
		// Reloads the clear-data paths saved by parseDataClear so update() can offer to clear them
		// before installing.
		readClearDataFile();

		Dialog dialog = new CustomAlertDialog.CustomBuilder(mContext)
				.setIcon(R.drawable.app_icon)
				.setTitle(R.string.softwareUpdate)
				.setMessage(R.string.install_apk_directly)
				.setPositiveButton(R.string.install_button,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								update();
							}
						})
				.setNegativeButton(R.string.not_install_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();

		try {
			dialog.show();
			setDialogButtonAppearance(dialog);
		} catch (WindowManager.BadTokenException e) {
		}
	}

	/**
	 * A missing clearData key throws JSONException and is ignored, leaving the list empty and the
	 * saved file unchanged.
	 */
	private void parseDataClear(JSONObject jo) {
		try {
			String clearDataString = jo.getString("clearData");
			if(clearDataString == null || clearDataString.length() == 0) {
				return;
			}

			String paths[] = clearDataString.split(";");
			for (String path: paths) {
				clearDataList.add(path);
			}
			clearDataInfo = jo.getString("clearDataInfo");

			// The raw semicolon-separated string is saved so that a later run can rebuild the list
			// through readClearDataFile.
			File f = new File(mContext.getFilesDir(), "remove_data");
			if(f.exists()) {
				f.delete();
			}
			f.createNewFile();
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(clearDataString.getBytes());
			fos.close();
		} catch (JSONException e) {

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing file ends in the IOException handler and leaves the list unchanged; lines are
	 * trimmed and joined before splitting on semicolons.
	 */
	private void readClearDataFile() {
		try {
			File f = new File(mContext.getFilesDir(), "remove_data");
			BufferedReader br = new BufferedReader(new FileReader(f));

			StringBuilder sb = new StringBuilder();
			String s = "";
			while(s != null) {
				s = br.readLine();
				if(s == null) {
					break;
				}
				sb.append(s.trim());
			}
			br.close();
			String paths[] = sb.toString().split(";");
			for (String path: paths) {
				clearDataList.add(path);
			}
		} catch (IOException e) {
		}
	}
	
	/**
	 * Writes the manifest's process_filter text to the files/filter file; a missing key throws to
	 * the caller.
	 */
	private void getProcessFilter(JSONObject jo) throws JSONException {
		try {
			File f = new File(mContext.getFilesDir(), "filter");
			f.createNewFile();
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(jo.getString("process_filter").getBytes());
			fos.close();
		}catch(IOException e) {
			Log.e(TAG, "getProcessFilter IOException:" + e);
		}
	}
	
	private void getMediaAppSetting(JSONObject jo) throws JSONException {
		// Needs permission to write system settings; a missing key or non-integer value throws
		// JSONException to the caller.
		Settings.System.putInt(mContext.getContentResolver(), "heartyservice_mediaapp_key", jo.getInt("mediaapp_clear_on"));
	}

    /**
     * not_allow_devices is a semicolon-separated list of device types; a missing key, an empty
     * list or an unknown device type allows the update.
     */
    private boolean allowUpdate(JSONObject jo) {
        String device = XmlParseUtils.getDeviceType();
        Log.d(TAG,"dev debug deviceType:" + device);
        try {
            String notAllowedDevices = jo.getString("not_allow_devices");
            if (!"".equals(notAllowedDevices)){
                String[] devices = notAllowedDevices.split(";");
                for (String d : devices){
                    if (device != null && device.equals(d)){
                        return false;
                    }
                }
            }
        } catch (JSONException e) {
        }
        return true;
    }

	/**
	 * Runs on its own thread so the network call stays off the UI thread, then always posts
	 * setFilters, even when the fetch fails.
	 */
	private void updateConfigs() {
		new Thread() {
			public void run() {
		try {
			String verjson = NetworkTool
				.getContent(System.getProperty("heartyservice.update.files", "https://updates.example") + "/download/tmpfile/number/manager/configs.json");
			JSONArray ja = new JSONArray(verjson);
			if (ja.length() > 0) {
				JSONObject jo = ja.getJSONObject(0);
				
				// The filter file is written before the setting, so a failure in
				// getMediaAppSetting still leaves the new filter in place.
				getProcessFilter(jo);
				getMediaAppSetting(jo);
			}
		} catch (Exception e) {
			Log.e(TAG, "getConfigs Exception:" + e);
		}
		
		handler.post(new Runnable() {
			public void run() {
				HeartyServiceApp.setFilters(mContext);
			}
		});
			}
		}.start();
	}

	/**
	 * Applies the same text style to each button the dialog has; must run after show(), since
	 * AlertDialog buttons are created only then.
	 */
	private void setDialogButtonAppearance(Dialog dialog) {
		if(dialog instanceof AlertDialog) {
			Button btn = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
			if (btn != null) {
				btn.setTextAppearance(mContext, R.style.hearty_black_15dp);
			}
			btn = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
			if (btn != null) {
				btn.setTextAppearance(mContext, R.style.hearty_black_15dp);
			}
			btn = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
			if (btn != null) {
				btn.setTextAppearance(mContext, R.style.hearty_black_15dp);
			}
		}
	}
}
