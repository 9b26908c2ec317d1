/*
 * Shows a system-overlay dialog saying an app was blocked from mobile data or Wi‑Fi, and offers
 * forbid, allow and, usually, allow-once buttons. The constructor reads the package name and type,
 * then builds the buttons, the title, the message and the window placement. onClick then acts on
 * the pressed button's id. Allow sends a broadcast, forbid can store a do-not-remind flag, and
 * once grants one-time access by uid. Each of the three choices dismisses the dialog.
 */
package com.talletia.heartyservice.net;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.ui.BottomBar;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.CheckBoxZTE;

public class NetDeniedDialog1 extends Dialog implements View.OnClickListener {
    private static final String TAG = "NetDeniedDialog1";
    /**
     * Values for mType; any value other than WLAN is handled as the data case, both in the text
     * and in the once branch.
     */
    public static final int DATA = 0;
    public static final int WLAN = 1;
    CheckBoxZTE mCheckBox;
    private Context mContext;
    private int mType;
    private WifiDataBaseAdapter mDBHelper;
    private String packageName;
    private BottomBar mMenuBtns;
    public NetDeniedDialog1(Context context , String pkg , int type) {
        super(context,R.style.ThemeHeartyService2_Dialog_NetDeniedDialog);
        Log.i(TAG,"NetDeniedDialog1____pkg="+pkg+"___type="+type) ;
        mContext = context;
        mDBHelper = WifiDataBaseAdapter.getInstance();
        packageName = pkg;
        mType = type;
        setContentView(R.layout.net_denied_dialog);

        TextView titleView = (TextView)findViewById(R.id.title);
        TextView messageView = (TextView)findViewById(R.id.message);
        mMenuBtns = (BottomBar) findViewById(R.id.bottom_bar_panel);
        if (mMenuBtns != null) {
            mMenuBtns.setBtnOnClickListener(this);
            // Each button's id is its string resource id, which is why onClick switches on
            // R.string constants.
            mMenuBtns.addItem(R.string.forbid, mContext.getString(R.string.forbid), 0, 0, 2);
            mMenuBtns.addItem(R.string.allow, mContext.getString(R.string.allow), 0, 0, 1);
            // The launcher package gets no once button, so it is offered only forbid and allow.
            if (!"com.talletia.mifavor.launcher".equals(pkg)) {
                mMenuBtns.addItem(R.string.once, mContext.getString(R.string.once), 0, 0, 1);
            }
            mMenuBtns.refresh();
        }
        mCheckBox = (CheckBoxZTE)findViewById(R.id.checked);
        ThemeUtils.getCurrentThemeColor();
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) { 
                // While the do-not-remind box is checked, allow and once are disabled, so a
                // remembered choice can only be a denial; refresh is called after every change so
                // the bar shows the new state.
                if (checked) {
                    mMenuBtns.setItemEnabled(R.string.allow, false);
                    mMenuBtns.setItemEnabled(R.string.once, false);
                    mMenuBtns.refresh();
                } else {
                     mMenuBtns.setItemEnabled(R.string.allow, true);
                     mMenuBtns.setItemEnabled(R.string.once, true);
                     mMenuBtns.refresh();
                }
            }
        });
        
        // Starts as the raw package name and stays that way if the label lookup throws, for
        // example when the package is not installed, because the exception is swallowed.
        String appTitle = packageName;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            appTitle = info.applicationInfo.loadLabel(pm).toString();
        } catch (Exception e) {
        }

        // The data strings are the default and are replaced only when mType equals WLAN; the title
        // follows the same pattern below.
        String message =context.getResources().getString(R.string.data_permission_denied_hint, appTitle);
        if(mType == WLAN) {
            message =context.getResources().getString(R.string.wifi_permission_denied_hint, appTitle);
        }

        
        String title = context.getResources().getString(R.string.data_permission_denied_title);
        if(mType == WLAN) {
            title = context.getResources().getString(R.string.wifi_permission_denied_title);
        }
        titleView.setText(title);
        messageView.setText(message);
        
        Window window = getWindow();
        // The dialog needs an overlay window type to appear outside an activity; from API 26
        // TYPE_SYSTEM_ALERT must be replaced by TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT >= 26){
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }else{
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        
        // With BOTTOM gravity, params.y lifts the window up from the screen's bottom edge by the
        // medium padding.
        WindowManager.LayoutParams params = window.getAttributes();
        params.y = context.getResources().getDimensionPixelSize(R.dimen.mfvc_medium_padding);
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

    }
    @Override
    public void show() {
        super.show();

        Log.i(TAG,"show") ;
    }

    @Override
    public void hide() {
        super.hide();
        Log.i(TAG,"hide") ;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        Log.i(TAG,"dismiss") ;
    }

    @Override
    public void onClick(View v) {
         switch (v.getId()) {
            case R.string.allow: {
                Log.i(TAG,"onClick____ok clicked____mType="+mType);
                
                // Passes the type and package under the extras "type" and "packagename"; this
                // dialog changes nothing itself on allow.
                Intent intent = new Intent("com.talletia.heartyservice.intent.action.SWITCH_INTERNET_PERMISSON");
                intent.putExtra("type", mType);
                intent.putExtra("packagename", packageName);
                mContext.sendBroadcast(intent);
                dismiss();
                break;
            }

            case R.string.forbid: {
                Log.i(TAG,"onClick____forbid clicked____mType="+mType);
                // The do-not-remind flag is saved only when the box is checked; an unchecked
                // forbid just closes the dialog.
                if(mCheckBox.isChecked()){
                    NetTrafficUtils.setNetDeniedNotRemind(packageName, mType, true);
                }
                dismiss();
            } break;

            case R.string.once: {
                Log.i(TAG,"onClick____once clicked____mType="+mType);
                // The one-time grant is keyed by the app's uid, taken from the cached package
                // info, while the timestamp below is stored by package name and type.
                PackageInfo pi = InstalledPackages.getPackageInfo(packageName);
                if(mType == WLAN) {
                    NetTrafficContoler.getInstance().allowWifiInternetPermissonOnce(HeartyServiceApp.getDefault(), pi.applicationInfo.uid, false);
                } else {
                    NetTrafficContoler.getInstance().allowAppInternetPermissonOnce(HeartyServiceApp.getDefault(), pi.applicationInfo.uid, false);
                }
                NetTrafficUtils.setNetAllowOnce(packageName, mType, System.currentTimeMillis());
                dismiss();
            } break;

        }
    }
}
