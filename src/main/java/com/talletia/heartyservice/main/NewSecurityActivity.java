/*
 * Runs a protection settings screen with two switches, one for URL safety and one for shopping
 * safety, plus a button that opens a QR scanner. Both switches share one listener that branches on
 * the view id. Turning a switch off opens a confirmation dialog, and only the confirm button
 * stores the off state. Turning URL safety on may open a dialog that downloads or installs a
 * browser, and HeartyServiceApp statics hold the stored state. onResume reloads both switches from
 * those statics, and scan results come back through onActivityResult, which may offer a
 * home-screen shortcut.
 */
package com.talletia.heartyservice.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.P3Switch;
import com.talletia.heartyservice.net.NetTrafficSettingDatas;
import com.talletia.heartyservice.update.NetworkTool;
import com.zxing.activity.CaptureActivity;

/**
 * Uses currentTheme and setCustomAlertDialogStyle without declaring them here, so both come from
 * AbstractHeartyActivity.
 */
public class NewSecurityActivity extends AbstractHeartyActivity implements View.OnClickListener {
    private ImageView qrBtn;
    /**
     * One listener for both switches, dispatching on the view id. onResume detaches it while it
     * loads the stored values, so it reacts only to changes made after that load.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    switch (buttonView.getId()) {
                    case R.id.unsafe_website_switch:
                        // An uncheck is not stored here; the confirmation dialog decides whether
                        // the off state is kept.
                        if(!isChecked){
                            closeUrlSafeDlg(isChecked, buttonView);
                        } else {
                            url_Text.setText(R.string.url_safe_des_open);
                            // When canOpenUrlSafe() is false, nothing is stored on this path.
                            // downloadUmewebDlg either stores true from its positive button or
                            // unchecks the switch again.
                            if (!HeartyServiceApp.canOpenUrlSafe()) {
                                downloadUmewebDlg(buttonView);
                            }else{
                                HeartyServiceApp.setUrlSafeDefault(isChecked);
                            }
                        }
                        break;
                    case R.id.shopping_safe_switch:
                        HeartyServiceApp app =(HeartyServiceApp)getApplication();
                        // On SDK 19 or lower with the accessibility service not running, the
                        // change is not stored and LaunchAccessibilitySetting opens instead. The
                        // switch keeps its flipped look until onResume reloads it. On newer SDKs
                        // the else branch runs whatever the accessibility state, for example SDK
                        // 21 with the service stopped.
                        if (!app.checkIfAccessibilityRunning() && getSystemVersion() <= 19) {
                            if (getSystemVersion() <= 19) {
                                Intent intentAcc = new Intent(NewSecurityActivity.this, LaunchAccessibilitySetting.class);
                                startActivity(intentAcc);
                            }
                        }else{
                            if(!isChecked){
                                closeShoppingSafeDlg(isChecked, buttonView);
                            }else {
                                // isChecked is always true in this branch.
                                HeartyServiceApp.setShoppingSafe(isChecked);
                                shopping_Text.setText(R.string.shopping_safe_on);
                            }
                        }
                        break;
                    default:

                        break;
                    }

                }

    };
    /**
     * Holds the QR scan counter that onActivityResult reads; it is assigned at the end of init.
     */
    NetTrafficSettingDatas netSettingDatas;
    /**
     * Points to this activity and is used as the context for the dialog built in onActivityResult.
     */
    Context mContext;
    /**
     * Each label's text follows its switch and is changed by the listener and the dialogs. A label
     * keeps its layout text until something sets it.
     */
    TextView url_Text;
    TextView shopping_Text;
    private Button scanCenter;
    private P3Switch unsafeWebSwitch;
    private P3Switch safeShoppingWebSwitch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run after setContentView, because every findViewById call in it needs the
        // inflated layout.
        super.onCreate(savedInstanceState);
        mContext = this;
        initActionBar(getString(R.string.main_label_surf_safe),null);
        setContentView(R.layout.new_security_activity);
        init();
    }

    /**
     * currentTheme values 0 to 3 each pick a colored drawable. Any other value leaves the
     * background from the layout unchanged.
     */
    private void setScanBtnTheme(){
        switch (currentTheme) {
        case 0:
            scanCenter.setBackgroundResource(R.drawable.scan_btn_blue);
            break;
        case 1:
            scanCenter.setBackgroundResource(R.drawable.scan_btn_gold);
            break;            
        case 2:
            scanCenter.setBackgroundResource(R.drawable.scan_btn_green);
            break;
        case 3:
            scanCenter.setBackgroundResource(R.drawable.scan_btn_purple);
            break;
        }
    }
    /**
     * Builds the screen state once per creation. It starts the QR animation, wires both switches
     * to the shared listener, and sets the "on" label text for each setting that is stored as
     * enabled. It does not set the checked state of either switch; onResume does that, because it
     * runs after onCreate and on every return to the screen.
     */
    private void init(){
        qrBtn = (ImageView)findViewById(R.id.scan_center);
        qrBtn.setBackgroundResource(R.anim.scan_qrcode);
        // The cast only works because R.anim.scan_qrcode gives an AnimationDrawable background;
        // the animation starts right away and keeps running.
        AnimationDrawable anim = (AnimationDrawable)qrBtn.getBackground();
        anim.start();
        scanCenter = (Button)findViewById(R.id.scan_step);
        scanCenter.setOnClickListener(this);
        setScanBtnTheme();
        url_Text = (TextView) findViewById(R.id.url_safe_id);
        shopping_Text = (TextView) findViewById(R.id.shopping_safe_id);
        unsafeWebSwitch = (P3Switch) findViewById(R.id.unsafe_website_switch);
        unsafeWebSwitch.setOnCheckedChangeListener(mSwitchCheckedChangeListener);
        if (HeartyServiceApp.getUrlSafeDefault()) {
            url_Text.setText(R.string.url_safe_des_open);
        }
        safeShoppingWebSwitch = (P3Switch) findViewById(R.id.shopping_safe_switch);
        safeShoppingWebSwitch.setOnCheckedChangeListener(mSwitchCheckedChangeListener);
        if (HeartyServiceApp.getShoppingSafe()) {
            shopping_Text.setText(R.string.shopping_safe_on);
        }

        // Assigned last and used only when a scan result arrives.
        netSettingDatas = NetTrafficSettingDatas.getInstance(this);
    }

    @Override
    public void onResume(){
        // Also runs on return from LaunchAccessibilitySetting or the package installer. A switch
        // flip that was never stored, such as the accessibility redirect, is therefore undone
        // here.
        super.onResume();
        // sync switches without triggering the listener
        unsafeWebSwitch.setOnCheckedChangeListener(null);
        unsafeWebSwitch.setChecked(HeartyServiceApp.getUrlSafeDefault());
        unsafeWebSwitch.setOnCheckedChangeListener(mSwitchCheckedChangeListener);
        safeShoppingWebSwitch.setOnCheckedChangeListener(null);
        safeShoppingWebSwitch.setChecked(HeartyServiceApp.getShoppingSafe());
        safeShoppingWebSwitch.setOnCheckedChangeListener(mSwitchCheckedChangeListener);
    }

    /**
     * close url safe switch, pop dialog to make sure
     * @param isChecked
     * @param buttonView
     */
    private void closeUrlSafeDlg(final boolean isChecked , final CompoundButton buttonView) {

        // Three outcomes: Cancel and the back key both put the switch back to checked. Only the
        // positive button stores false and shows the off description; the isChecked parameter is
        // not read.
        Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.url_safe_option).setMessage(R.string.turn_off_url_safe_notice)
                .setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked Cancel */
                        buttonView.setChecked(true);
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.confirm_btn, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HeartyServiceApp.setUrlSafeDefault(false);
                        url_Text.setText(R.string.url_safe_des);
                        dialog.dismiss();
                    }
                }).create();
        // keep dialog open on outside touch
        dialog.setCanceledOnTouchOutside(false);
        // With outside touches disabled, this handler covers the back key. It restores the checked
        // state the same way Cancel does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                buttonView.setChecked(true);
                dialog.dismiss();

            }
        });

        // Styling comes after show(), when AlertDialog has built its content views.
        dialog.show();
        setCustomAlertDialogStyle((AlertDialog) dialog);

    }


    /**
     * Follows the same pattern as closeUrlSafeDlg. Cancel and the back key re-check the switch,
     * and only the positive button changes anything stored.
     */
    private void closeShoppingSafeDlg(final boolean isChecked , final CompoundButton buttonView) {
        Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.shopping_safe_option).setMessage(R.string.turn_off_shopping_safe_notice)
                .setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked Cancel */
                        buttonView.setChecked(true);
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.confirm_btn, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // isChecked is false here, because this dialog opens only from the
                        // listener's uncheck branch. The two skip flags are cleared together with
                        // the stored setting.
                        HeartyServiceApp.setShoppingSafe(isChecked);
                        HeartyServiceApp.skipExit = false; // if user disable shopping safe, reset skip entries
                        HeartyServiceApp.skipEnter = false; // if user disable shopping safe, reset skip entries
                        shopping_Text.setText(R.string.shopping_safe_option_close);
                        dialog.dismiss();
                    }
                }).create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                buttonView.setChecked(true);
                dialog.dismiss();
            }
        });
        dialog.show();
        setCustomAlertDialogStyle((AlertDialog) dialog);
    }

    /**
     *  asks to download or install the browser needed for url safe,
     *  depending on the current download status.
     *
     * @param buttonView
     */
    private void downloadUmewebDlg(final CompoundButton buttonView){

        // The positive button's label is chosen once, when the dialog is built. The download
        // status is read again when the button is clicked, so the action follows the status at
        // click time.
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.url_safe_option)
                .setMessage(R.string.turn_on_url_safe_notice)
                .setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked Cancel */
                        resetUrlSafeSwitch(buttonView);
                        dialog.dismiss();
                    }
                }).setPositiveButton(
                        getPositiveButtonStr(),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Status 0 starts a download and records its id so a later
                                // status-2 click can find the file. Status 1, or any other value,
                                // matches no case and does nothing here. In every case except a
                                // failed install attempt, the code falls through and stores URL
                                // safety as on.
                                switch(HeartyServiceApp.getUmeDownloadStatus()) {
                                case 0: // not installed
                                    String serverPath = "http://umeweb.cn/p20n/UmeBrowser.apk";
                                    long umeDownloadId = NetworkTool.download(serverPath, null, "UmeBrowser.apk", R.string.ume_browser, null);
                                    HeartyServiceApp.setUmeDownloadId(umeDownloadId);
                                    break;
                                case 2: // download finished
                                    // Any exception ends this path the same way: a null uri, a
                                    // missing DOWNLOAD_SERVICE, or no activity able to handle the
                                    // intent. The switch is reset and the method returns before
                                    // storing true.
                                    try {
                                        DownloadManager downloadManager = (DownloadManager) HeartyServiceApp
                                                .getDefault().getSystemService(Context.DOWNLOAD_SERVICE);
                                        Uri uri = downloadManager.getUriForDownloadedFile(HeartyServiceApp.getUmeDownloadId());
                                        if (uri == null) {
                                            throw new IllegalStateException("downloaded file missing");
                                        }
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setType("application/vnd.android.package-archive");
                                        intent.setData(uri);
                                        // This is the call that leaves both the uri and the
                                        // package MIME type on the intent. setType and setData
                                        // each clear the other field.
                                        intent.setDataAndType(
                                                uri, "application/vnd.android.package-archive");
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        resetUrlSafeSwitch(buttonView);
                                        dialog.dismiss();
                                        return;
                                    }
                                    break;
                                }
                                HeartyServiceApp.setUrlSafeDefault(true);
                                dialog.dismiss();
                            }
                        }).create();


        dialog.setCanceledOnTouchOutside(false);
        // The back key ends the same way as Cancel, unchecking the switch and restoring the off
        // text.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                resetUrlSafeSwitch(buttonView);
                dialog.dismiss();

            }
        });

        dialog.show();
        setCustomAlertDialogStyle((AlertDialog) dialog);

    }

    /**
     * Shared by every path that abandons turning URL safety on. It only changes the switch and the
     * label, because none of those paths stored true beforehand.
     */
    private void resetUrlSafeSwitch(CompoundButton buttonView) {
        buttonView.setChecked(false);
        url_Text.setText(R.string.url_safe_des);
    }

    /**
     * Status 1 maps to the downloading text and status 2 to the install text. Every other value,
     * for example 0, keeps the default label.
     */
    private int getPositiveButtonStr() {
        int ret = R.string.downAliveshow;
        switch(HeartyServiceApp.getUmeDownloadStatus()) {
        case 1: // downloading
            ret = R.string.url_safe_downloading;
            break;
        case 2: // download finished
            ret =  R.string.url_safe_install;
            break;
        }
        return ret;
    }

    /**
     * Only the scan button is registered with this listener. Request code 0 is passed, and
     * onActivityResult does not check it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
        case R.id.scan_step:
            Intent openCameraIntent = new Intent(this,CaptureActivity.class); 
            startActivityForResult (openCameraIntent, 0);
            break;
        default:
            break;
        }       
    }

    // create shortcuts for scanCheck
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 20 counts as a scan. Each one updates the counter through
        // setQRCodeState. The prompt shows when hasShortcut() is false and getQRCodeState() is a
        // multiple of five, for example 5 or 10.
        if (20 == resultCode) {
            netSettingDatas.setQRCodeState();
            if (!hasShortcut() && netSettingDatas.getQRCodeState() % 5 == 0) {
                AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage(
                        mContext.getResources().getString(R.string.create_shortcut_qrcode)).setTitle(
                                mContext.getResources()
                                .getString(R.string.scan_qrcode)).setPositiveButton(
                                        mContext.getResources().getString(R.string.create_shortcut),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                addShortcut();
                                                dialog.dismiss();
                                            }
                                        })

                .setNegativeButton(
                        mContext.getResources().getString(R.string.not_create_shortcut),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                // Called after show() so the dialog's views already exist when the style is
                // applied.
                setCustomAlertDialogStyle(dialog);
            }
        }

        // super runs for every result, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data);

    }

    // add shortcuts on desktop of phone
    private void addShortcut(){        
        // The shortcut is requested by broadcasting to the launcher's install-shortcut action.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // shortcut name
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.scan_qrcode));  
        // Whether to allow repeated operation of the shortcuts
        shortcut.putExtra("duplicate", false); 


        // specify the start bearing shortcuts Intent
        ComponentName comp = new ComponentName("com.talletia.heartyservice", "com.zxing.activity.CaptureActivity");  
        // The component uses a literal package name. The shortcut therefore opens CaptureActivity
        // only when the installed package matches that string.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));  

        // Set the shortcut icon 
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this,
                R.drawable.saomiao); 
        // The icon is given as a resource of this app, so the launcher loads it from the app's
        // package.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);  
        // Broadcast Add Shortcut
        sendBroadcast(shortcut); 

    }

    // always reports a shortcut, so the create-shortcut prompt is never shown
    private boolean hasShortcut() {
        return true;
    }
    /**
     * Gives the SDK level that the shopping switch compares with 19 to decide on the accessibility
     * redirect.
     */
    private int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }
}
