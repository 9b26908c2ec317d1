/*
 * Runs the password-book screen: a row that toggles whether this package's autofill service is the
 * system's selected one, a row that opens the app-account list, and a button that opens the manual
 * password book. The switch state is always read back from the secure "autofill_service" setting
 * rather than trusted from the UI. That state is mirrored into the "privacy_auto_fill_enable"
 * preference and governs whether the app-account row is usable. onCreate wires the views and the
 * database helper, and onResume refreshes the switch and the button each time the screen returns.
 */
package com.talletia.heartyservice.privacy.password.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.autofill.AutofillManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.privacy.AbstractPrivacyActivity;
import com.talletia.heartyservice.privacy.PasswordProtectorActivity;
import com.talletia.heartyservice.privacy.PrivacyFacade;
import com.talletia.heartyservice.privacy.PrivacySQLiteOpenHelper;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ButtonZTE;
import com.talletia.heartyservice.common.ui.SwitchZTE;

import java.util.List;

public class PasswordMainActivity extends AbstractPrivacyActivity {
    private static final String TAG = "PasswordMainActivity";
    ButtonZTE mTowardManualPasswordBook;
    RelativeLayout mAppAccountLayout;
    PrivacySQLiteOpenHelper mPrivacySQLiteOpenHelper;
    SwitchZTE mAutofillManagerSwitch;
    private AutofillManager mAutofillManager;
    /**
     * Holds "privacy_auto_fill_enable", a copy of whether this package's service is the selected
     * autofill service; it defaults to false when absent.
     */
    private SharedPreferences privacyPref =
            HeartyServiceApp.getDefault().getSharedPreferences("privacy_settings",
                    MODE_PRIVATE);
    public static final String AUTOFILL_SERVICE = "autofill_service";
    /**
     * The setting may store the component either fully qualified or in the shorthand form with a
     * leading dot, so both strings are compared when reading it back.
     */
    public static final String MY_AUTOFILL_SERVICE =
            "com.talletia.heartyservice/com.talletia.heartyservice.privacy.password.MyAutofillService";
    private static final String MY_AUTOFILL_SERVICE_2 =
            "com.talletia.heartyservice/.privacy.password.MyAutofillService";
    /**
     * Used with queryIntentServices to find services that declare the platform autofill service
     * interface.
     */
    static final Intent AUTOFILL_PROBE = new Intent(android.service.autofill.AutofillService.SERVICE_INTERFACE);
    private static final int REQUEST_CODE_SET_DEFAULT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autofill_password_main_layout);
        initActionBar(getString(R.string.main_privacy_group_password), null);
        mAutofillManager =
                HeartyServiceApp.getContext().getSystemService(AutofillManager.class);
        RelativeLayout autofillManagerLayout = findViewById(R.id.autofill_switch_layout);
        mAutofillManagerSwitch = (SwitchZTE) findViewById(R.id.autofill_manager_switch);
        // The switch itself ignores taps so that the whole row handles them and every change goes
        // through setService.
        mAutofillManagerSwitch.setClickable(false);
        autofillManagerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The requested state is the inverse of what the switch shows now; for example, a
                // checked switch asks to disable.
                boolean enableService = !mAutofillManagerSwitch.isChecked();
                setService(enableService);
                // Only disabling is recorded here at once; enabling is recorded after the dialog
                // is confirmed, when initAutoFillSwitchState reads the setting back.
                if (!enableService) {
                    privacyPref.edit().putBoolean("privacy_auto_fill_enable", false).apply();
                }
            }
        });
        mAppAccountLayout = (RelativeLayout) findViewById(R.id.app_account_layout);
        mAppAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    Intent toAppListIntent = new Intent(getContext(), PasswordAppListActivity.class);
                    startActivity(toAppListIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mTowardManualPasswordBook = (ButtonZTE) findViewById(R.id.toward_manul_password_book);
        mTowardManualPasswordBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getContext(), PasswordProtectorActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Must be set before onResume, which reads the password record count from it.
        mPrivacySQLiteOpenHelper = PrivacyFacade.getPrivacySQLiteOpenHelper();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-read every resume because the autofill service may have been changed elsewhere while
        // this screen was hidden.
        initAutoFillSwitchState();
        int count = mPrivacySQLiteOpenHelper.getPasswordRecordCount();
        // The manual password book button is hidden while there are no stored records, for example
        // a count of 0 gives GONE.
        mTowardManualPasswordBook.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Derives the switch state from the secure setting, updates the preference only when it
     * differs, then redraws the dependent views.
     */
    private void initAutoFillSwitchState() {
        String service = Settings.Secure.getString(getContentResolver(), AUTOFILL_SERVICE);
        Log.e(TAG, "setService: service = " + service);
        boolean enableService = false;
        enableService = MY_AUTOFILL_SERVICE.equalsIgnoreCase(service);
        // A null setting makes both equalsIgnoreCase calls return false, so the state becomes off.
        enableService = enableService | MY_AUTOFILL_SERVICE_2.equalsIgnoreCase(service);
        if (enableService != privacyPref.getBoolean("privacy_auto_fill_enable", false)) {
            privacyPref.edit().putBoolean("privacy_auto_fill_enable", enableService).apply();
        }
        updateAutoFillSwitch(enableService);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: resultCode = " + resultCode);
        switch (requestCode) {
            // Only this request code is handled; results for any other code are ignored.
            case REQUEST_CODE_SET_DEFAULT:
                onDefaultServiceSet(resultCode);
                break;
        }
    }

    /**
     * Enabling needs confirmation through a dialog, while disabling takes effect immediately and
     * updates the views without one.
     */
    private void setService(boolean enableService) {
        String service = Settings.Secure.getString(getContentResolver(), AUTOFILL_SERVICE);
        Log.e(TAG, "setService: service = " + service);
        if (enableService) {
            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.show_tips))
                    .setMessage(getString(R.string.password_book_desc))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Writes the setting first so the following read-back sees the new
                            // value; if the write selected nothing, the switch stays off.
                            startEnableService();
                            initAutoFillSwitchState();
                            // Passes the state actually read back, not the requested one, so an
                            // event is sent only when enabling really succeeded.
                            trackEvent(mAutofillManagerSwitch.isChecked());
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling changes nothing, so the switch keeps its previous
                            // unchecked state.
                            dialog.dismiss();
                        }
                    }).setCancelable(true).create();
            dialog.show();
        } else {
            disableService();
            // Uses false directly instead of reading the setting back, which also means no
            // analytics event is sent.
            updateStateWithTrack(false);
        }
    }

    private void updateStateWithTrack(boolean enableService) {
        updateAutoFillSwitch(enableService);
        trackEvent(enableService);
    }

    /**
     * Greys out and disables the app-account row, its text, description and icon when autofill is
     * off, and checks or unchecks the switch to match.
     */
    private void updateAutoFillSwitch(boolean enableService) {
        mAppAccountLayout.setEnabled(enableService);
        TextView appAccountTextView = (TextView) findViewById(R.id.app_account);
        appAccountTextView.setEnabled(enableService);
        if (enableService) {
            appAccountTextView.setTextColor(getColor(R.color.medium_text));
        } else {
            appAccountTextView.setTextColor(getColor(R.color.mfvc_primary_foreground_color_transp_54));
        }
        findViewById(R.id.app_account_des).setEnabled(enableService);
        findViewById(R.id.app_account_icon).setEnabled(enableService);
        mAutofillManagerSwitch.setChecked(enableService);

    }


    private void trackEvent(boolean autofillServiceIsEnabled) {
        Log.d(TAG, "trackEvent: enableService = " + autofillServiceIsEnabled);
        // Only the switch being turned on is reported; a false value sends nothing.
        if (autofillServiceIsEnabled) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("switch_status", autofillServiceIsEnabled);
            ZteTrackManager.getInstance().sendEvent("SE_auto_fill", bundle);
        }
    }

    /**
     * Clears the selected autofill service for the current user, which turns off any service, not
     * only this package's.
     */
    private void disableService() {
        Settings.Secure.putString(getContentResolver(), AUTOFILL_SERVICE, "");
    }

    private void startEnableService() {
        // hasEnabledAutofillServices returns true when the enabled service belongs to the calling
        // package, so nothing is rewritten in that case; a missing manager also ends the attempt.
        if (mAutofillManager == null || mAutofillManager.hasEnabledAutofillServices()) {
            Log.d("PrivacyCommTag","Sample service already enabled.");
            return;
        }
        List<ResolveInfo> resolveInfos = getPackageManager().queryIntentServices(AUTOFILL_PROBE,
                PackageManager.GET_META_DATA);
        // Every service of this package that declares the autofill interface and requires
        // BIND_AUTOFILL_SERVICE is written in turn. When several match, the last in the list wins. The value has the form
        // "package/class".
        for (ResolveInfo info : resolveInfos) {
            String permission = info.serviceInfo.permission;
            Log.d(TAG,"setService: permission = " + permission + ", packageName = "
                    + info.serviceInfo.packageName + ", info.serviceInfo.name = " + info.serviceInfo.name);
            // Both checks must pass: the service must require the autofill bind permission and
            // belong to this package, which excludes other providers in the query result.
            if (Manifest.permission.BIND_AUTOFILL_SERVICE.equals(permission)
                    && getPackageName().equals(info.serviceInfo.packageName)) {
                String packageName = info.serviceInfo.packageName;
                Settings.Secure.putString(getContentResolver(), AUTOFILL_SERVICE,
                        packageName + "/" + info.serviceInfo.name);
            }
        }
    }


    /**
     * Handles the result of a request to set the default autofill service: success shows a
     * confirmation toast, cancellation unchecks the switch and shows a not-set toast.
     */
    private void onDefaultServiceSet(int result) {
        switch (result) {
            case RESULT_OK:
                Toast.makeText(HeartyServiceApp.getContext(), R.string.settings_autofill_service_set,
                        Toast.LENGTH_SHORT).show();
                break;
            case RESULT_CANCELED:
                // Looks the switch up again in case it has not been assigned yet, so the uncheck
                // cannot hit a null field.
                if(mAutofillManagerSwitch == null) {
                    mAutofillManagerSwitch = (SwitchZTE) findViewById(R.id.autofill_manager_switch);
                }
                mAutofillManagerSwitch.setChecked(false);
                Toast.makeText(HeartyServiceApp.getContext(), R.string.settings_autofill_service_not_set,
                        Toast.LENGTH_SHORT).show();
                break;
            // Any other result code leaves the switch and toasts untouched.
            default:
                break;
        }

    }
}
