/*
 * Builds the software settings screen and sends taps on its six items to their handlers: three
 * open other screens, one opens feedback, one checks for updates and one exits the app. The update
 * item's summary shows the installed version, except on preset CT builds. On those builds the
 * update check also asks for confirmation first. Exiting passes up to three gates in order: an
 * app-lock password check, a notice that blocks exit while speed-up widgets are placed, and a
 * final confirmation that finishes this screen and calls HeartyServiceMainActivity.clearUp.
 */
package com.talletia.heartyservice.setting;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.talletia.feedback.sdk.FeedbackManager;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.appwidget.refactor.SpeedupWidgetProvider;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.HeartyServiceMainActivity;
import com.talletia.heartyservice.privacy.PasswordSetting;
import com.talletia.heartyservice.privacy.PrivacyFacade;
import com.talletia.heartyservice.update.NewCheckUpdateTask;
import com.talletia.mifavor.widget.AlertDialog;

import java.util.List;

public class SettingsMainActivity extends AbstractHeartyActivity implements OnClickListener{
    private View general_settings;
    private View feedback;
    private View instruction_qa;
    private View about_us;
    private SettingItemView sw_update;
    private View app_exit;
    /**
     * Created on the first feedback tap and reused after that; released and cleared in onDestroy.
     */
    private FeedbackManager feedbackManager = null;
    /**
     * Request code for the password screen, matched again in onActivityResult.
     */
    private static final int CHECK_APP_LOCK_PASSWORD = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_main);
        initActionBar(getString(R.string.software_settings), null);
        // setupViews must run before setCurrentVersion, because that method writes into sw_update
        // and would hit a null view otherwise.
        setupViews();
        
        setCurrentVersion();
    }

    /*
     * Shows the installed version in the update item summary.
     */
    private void setCurrentVersion() {
        // the version is not shown for CT builds
        String packageName = "com.talletia.heartyservice";
        // Preset CT builds skip the whole block, so the summary stays as the layout defines it.
        if(!XmlParseUtils.isPresetCTVersion()){
            try {
                PackageInfo packInfo = getPackageManager().getPackageInfo(packageName, 0);
                String appVersion = packInfo.versionName;
                // A versionName with the recognised prefix is trimmed to the text after the marker
                // up to the next underscore. For example, "..._versionName|V2.1_b3" becomes "2.1",
                // since 14 is the marker's length.
                if(StringUtils.hasText(appVersion) && appVersion.startsWith("ZTE_")){
                    int tempIndex = appVersion.indexOf("_versionName|V");
                    appVersion = appVersion.substring(tempIndex + 14);
                    // If no underscore follows, the rest of the string is kept as it is.
                    tempIndex = appVersion.indexOf('_');
                    if(tempIndex != -1) {
                        appVersion = appVersion.substring(0, tempIndex);
                    }
                }
                // The version text is appended straight to the localized summary string. Any
                // exception, such as the package not being found, is swallowed and leaves the
                // summary unchanged.
                String summary = getString(R.string.sw_update_summary) + appVersion;
                sw_update.setSummary(summary);
            } catch (Exception ex) {
                 
            }
        }
    }
    protected void onResume() {
        super.onResume();
        HeartyServiceApp application = (HeartyServiceApp)getApplication();
    }
      
    @Override
    public void onDestroy(){
        // Destroyed before super.onDestroy and set to null, so the manager is released once and
        // never reused after teardown.
        if(feedbackManager != null) {
            feedbackManager.destroy();
            feedbackManager = null;
        }
        
        super.onDestroy();
    }

    private void setupViews() {
        general_settings = findViewById(R.id.general_settings);
        feedback = findViewById(R.id.feedback);
        instruction_qa = findViewById(R.id.instruction_qa);
        about_us = findViewById(R.id.about_us);
        sw_update = (SettingItemView) findViewById(R.id.sw_update);
        app_exit = findViewById(R.id.app_exit);
        // All six items share this activity as their listener; onClick tells them apart by view
        // id.
        general_settings.setOnClickListener(this);
        feedback.setOnClickListener(this);
        instruction_qa.setOnClickListener(this);
        about_us.setOnClickListener(this);
        sw_update.setOnClickListener(this);
        app_exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch(id) {
            case R.id.general_settings:
                Intent general = new Intent(SettingsMainActivity.this, GeneralSettingsFragmentActivity.class);
                startActivity(general);
                break;
            case R.id.feedback:
                // The same manager serves every later feedback tap while this screen lives.
                if(feedbackManager == null) {
                   feedbackManager = new FeedbackManager(this);
                 }
                feedbackManager.feedback(); 
                break;
            case R.id.sw_update:
                startUpgrade();
                break;
            case R.id.instruction_qa:
                Intent qaintent = new Intent(SettingsMainActivity.this, QAActivity.class);
                startActivity(qaintent);
                break;
            case R.id.about_us:
                Intent intentAboutUs = new Intent(SettingsMainActivity.this, InstructionAboutUsActivity.class);
                startActivity(intentAboutUs);
                break;
            case R.id.app_exit:
                exitHeartyServiceComplete();
                break;
            default:break;
        }
    }

    private void startUpgrade() {
        NewCheckUpdateTask updateTask = null;
        // CT builds show a confirmation dialog and start the check only on OK; other builds start
        // it at once. Only the non-CT path calls setActivity on the task.
        if (XmlParseUtils.isPresetCTVersion()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name_label);
            builder.setMessage(R.string.app_update_name_change);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Built inside the listener with the activity as context, so cancelling the
                    // dialog never creates a task.
                    NewCheckUpdateTask updateTask = new NewCheckUpdateTask(SettingsMainActivity.this,
                            1, 1, true);
                    // THREAD_POOL_EXECUTOR lets the check run in parallel with other AsyncTasks
                    // rather than waiting in the default serial queue.
                    updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        } else {
            updateTask = new NewCheckUpdateTask(this, 1, 1, true);
            updateTask.setActivity(this);
            updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
    private void exitHeartyServiceComplete() {
        List<String> packageNames = StandardInterfaceUtils.getAllLockedPackages();
        // The password check is needed only when at least one package is locked and an RSA key
        // pair exists; a null list counts as no locked packages.
        if (packageNames != null && packageNames.size() > 0 && PrivacyFacade.getPrivacySQLiteOpenHelper().isRSAKeyPairExist()) {

            // if exit all, we should verify app lock 
            Intent intent = new Intent(SettingsMainActivity.this, PasswordSetting.class);
            try {
                startActivityForResult(intent, CHECK_APP_LOCK_PASSWORD);
               
            } catch (Exception e) {
                // If the password screen cannot be started, exit goes on to the dialog without
                // verification.
                showAppExitDialog();
                e.printStackTrace();
            }
        } else {
            showAppExitDialog();
        }
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case CHECK_APP_LOCK_PASSWORD:
            // Only RESULT_OK moves on to the exit dialog; any other result ends the exit attempt.
            // stopMonitor runs in both cases.
            if (resultCode == RESULT_OK) {
                showAppExitDialog();
            }
            PrivacyFacade.stopMonitor();
            break;
        default:
            // Other request codes fall through to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    private void showAppExitDialog() {
        Context context = getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Looks up the placed instances of SpeedupWidgetProvider.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                SpeedupWidgetProvider.class));
        // When any such widget exists, this dialog offers only Cancel. Exit cannot go on until the
        // widgets are removed.
        if(appWidgetIds != null && appWidgetIds.length > 0) {
            new AlertDialog.Builder(this).setTitle(R.string.app_exit_title)
                .setMessage(R.string.app_exit_widget_summary)
                .setNegativeButton(R.string.cancel, null)
                .show();
        } else {
            showAppExitDialogReal();
        }
    }
    
    private void showAppExitDialogReal() {
        // Final confirmation; only the positive button stops the service, and Cancel just
        // dismisses.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.app_exit_title)
                .setMessage(R.string.app_exit_warring_msg)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int button) {
                                stopHeartyService();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }
    
    private void stopHeartyService() {
        // Finishes this screen first, then calls the main activity's static clean-up.
        finish();
        HeartyServiceMainActivity.clearUp();
    }

}
