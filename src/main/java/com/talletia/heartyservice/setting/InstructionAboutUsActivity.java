/*
 * Shows the about screen: app version, update entry, forum link, chat-app shortcut and feedback,
 * each row routed through the single onClick handler. onCreate builds an UpdateInfo once and its
 * newVersionToUpdate flag sets how the update row looks. Tapping that row starts an update check
 * on a background executor unless a download is already running. The FeedbackManager is created on
 * first use, reused, and released in onDestroy.
 */
package com.talletia.heartyservice.setting;

import android.Manifest;
import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.feedback.sdk.FeedbackManager;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.main.UpdateInfo;
import com.talletia.heartyservice.update.NewCheckUpdateTask;
import com.talletia.mifavor.widget.AlertDialog;

public class InstructionAboutUsActivity extends ZTEMiFavorActivity implements
		View.OnClickListener {
	private static final String TAG = "AboutUsActivity";
	private TextView versionNumber;
	private SettingItemView sw_update;
	private UpdateInfo updateInfo;
	private View qqView;
	private View forumView;
	private View feedbackView;
	private FeedbackManager feedbackManager = null;

	/**
	 * Not read anywhere in the code shown here.
	 */
	private final static String downloadURL = "http://apps.vendor.example/index.html";
	private static final String forumURL = "http://forum.example/forum-327-1.html";

	/**
	 * Passed to checkPermissions in onCreate before update info is read.
	 */
	private String[] permissions = { Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instruction_about_us);
		// Requested before UpdateInfo is built and the rest of the screen is set up.
		checkPermissions(permissions);
		updateInfo = new UpdateInfo(this);

		versionNumber = (TextView) findViewById(R.id.version_name);
		sw_update = (SettingItemView) findViewById(R.id.sw_update);
		sw_update.setOnClickListener(this);
		setCurrentVersion();
		// A pending new version swaps the row title and shows the reminder dot; otherwise the
		// plain title with no dot.
		if (updateInfo.newVersionToUpdate) {
			sw_update.setTitle(R.string.softwareUpdate_new_verison);
			sw_update.setShowRemindingIcon(true);
		} else {
			sw_update.setTitle(R.string.sw_update_title);
			sw_update.setShowRemindingIcon(false);
		}

		TextView slogan = (TextView) findViewById(R.id.slogan);
		slogan.setTextColor(ThemeUtils.getCurrentThemeColor());

		forumView = findViewById(R.id.softwear_help_forum_view);
		qqView = findViewById(R.id.softwear_qq_view);
		feedbackView = findViewById(R.id.feedback);
		forumView.setOnClickListener(this);
		qqView.setOnClickListener(this);
		feedbackView.setOnClickListener(this);
		String title = getString(R.string.item_help_title_about_us);
		initActionBar(title, null);
	}

	private void setCurrentVersion() {
		// When the preset check is true, nothing is set and the layout's own version text stays.
		if (!XmlParseUtils.isPresetCTVersion()) {
			try {
				String verName = this.getPackageManager().getPackageInfo(
						"com.talletia.heartyservice", 0).versionName;
				if (StringUtils.hasText(verName)) {
					// Only names with this prefix are trimmed: a name containing
					// "_versionName|V1.2.3_b7" keeps "1.2.3_b7" after the marker, then "1.2.3"
					// before the next underscore.
					if (verName.startsWith("ZTE_")) {
						verName = verName.substring(verName
								.indexOf("_versionName|V")
								+ "_versionName|V".length());
						// With no further underscore, everything after the marker is kept.
						int startIndex = verName.indexOf('_');
						if (startIndex != -1) {
							verName = verName.substring(0, startIndex);
						}

					}
				}
				String tempVersion = getString(R.string.sw_update_summary)
						+ verName;
				// Shown as "V" plus the trimmed name, for example "V1.2.3".
				versionNumber.setText("V" + verName);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * show tips when unable to open URL
	 **/
	private void handleStartBrowserError() {
		AlertDialog.Builder forumBuilder = new AlertDialog.Builder(this);
		forumBuilder.setTitle(R.string.show_tips);
		forumBuilder.setMessage(getString(R.string.install_browser));
		forumBuilder.setPositiveButton(R.string.confirm_btn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface forumDialog, int which) {
						forumDialog.dismiss();
					}
				});
		forumBuilder.create().show();
	}

	private void startUpgrade() {
		int mode = 1;
		// Reset to 0 before every manual check.
		updateInfo.setLastInstallInformVersion(0);
		// A running download only gets a toast, so a second download is not started.
		if (AppUtils.isDownloadingNewVersion()) {
			Toast.makeText(this, R.string.downloading, Toast.LENGTH_LONG)
					.show();
			Log.i(TAG, "Robin startUpgrade IN 22222");

		} else {
			NewCheckUpdateTask updateTask;
			if (updateInfo.newVersionToUpdate) {
				updateTask = new NewCheckUpdateTask(this, mode, 1, true);
			} else {
				updateTask = new NewCheckUpdateTask(this, mode, 1, true);
			}
			updateTask.setActivity(this);
			// Runs on the shared thread pool instead of the default serial executor, so the check
			// does not wait behind other queued tasks.
			updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.sw_update:
			startUpgrade();
			break;
		case R.id.feedback:
			// Built lazily on the first feedback tap and kept until onDestroy releases it.
			if (feedbackManager == null) {
				feedbackManager = new FeedbackManager(this);
			}
			feedbackManager.feedback();
			break;
		case R.id.softwear_help_forum_view:
			// Asks for confirmation before leaving the app for the forum page.
			AlertDialog.Builder forumBuilder = new AlertDialog.Builder(this);
			forumBuilder.setTitle(R.string.item_help_title_forum);
			forumBuilder.setMessage(getString(R.string.item_help_title_forum_dialog));
			forumBuilder.setPositiveButton(R.string.item_help_btn_conet,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface forumDialog,
								int which) {
							forumDialog.dismiss();
							// startActivity throws if no app can handle the view intent; the catch
							// shows the install-browser tip instead.
							try {
								Uri uri = Uri.parse(forumURL);
								Intent intent = new Intent(
										Intent.ACTION_VIEW, uri);
								startActivity(intent);
							} catch (Exception e) {
								handleStartBrowserError();
							}

						}
					});
			forumBuilder.setNegativeButton(R.string.cancel_btn,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface forumDialog,
								int which) {
							forumDialog.dismiss();
						}
					});
			AlertDialog forumDialog = forumBuilder.create();
			forumDialog.show();

			break;

		case R.id.softwear_qq_view:
			// If this package is not installed, the launch intent is null, the start fails, and
			// the catch shows a not-found toast.
			final String packageName = "com.tencent.mobileqq";
			final String tipNotFind = getResources().getString(
					R.string.tip_dontfind_package);

			try {
				Intent intent = getPackageManager().getLaunchIntentForPackage(
						packageName);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), tipNotFind,
						Toast.LENGTH_LONG).show();
				break;
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The up arrow enabled in initActionBar behaves like the back key.
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Released before super.onDestroy and cleared so it is not released twice.
		if (null != feedbackManager) {
			feedbackManager.destroy();
			feedbackManager = null;
		}
		super.onDestroy();
	}

	protected void initActionBar(String title, Drawable icon) {
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(title);
		actionBar.setIcon(icon);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The mask limits the change to the home-as-up bit and leaves the other display options as
		// they are.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);
	}
}
