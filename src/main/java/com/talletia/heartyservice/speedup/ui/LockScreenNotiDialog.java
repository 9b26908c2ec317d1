/*
 * Shows a dialog listing the apps whose package names arrive in the launching intent's "pkglist"
 * extra, and lets the user tap an app to whitelist it and drop it from the list. The activity sets
 * no content view of its own: onResume builds the dialog the first time and shows the cached one
 * after that, onStop hides it and onDestroy dismisses it. initLockScreenDialog fills the shared
 * mBackAppList, the grid adapter reads it by position, and the tap handlers shrink it. Confirming
 * saves the checkbox state as a 0/1 setting, and any dismissal finishes the activity.
 */
package com.talletia.heartyservice.speedup.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
import com.talletia.heartyservice.speedup.client.ShortcutSpeedupItem;
import com.talletia.heartyservice.strategy.StratigyParser;
import com.talletia.mifavor.widget.ActivityHTS;
import com.talletia.mifavor.widget.AlertDialog;

import java.util.LinkedList;
import java.util.List;

public class LockScreenNotiDialog extends ActivityHTS {

    private final static String TAG = "LockScreenNotiDialog";
    /**
     * Holds the entries shown in the grid and is the adapter's only data source, so each change to
     * it must be followed by notifyDataSetChanged.
     */
    private LinkedList<ShortcutSpeedupItem> mBackAppList = new LinkedList<ShortcutSpeedupItem>();
    private Context mContext;
    private LayoutInflater mInflater;
    private GridView mGridAppView;
    private TextView careful_clean_tip;
    /**
     * Whitelist size shown in careful_clean_tip; it is read from settings when the dialog is
     * built, then raised by one per tap instead of being read again.
     */
    private int protectedCount = 0;
    /**
     * Stays null until a dialog has been built; after that, onResume shows this same instance
     * again, so the intent is read only once.
     */
    private AlertDialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity itself is the context, so the dialog builder gets a window-capable activity
        // context.
        mContext = LockScreenNotiDialog.this;
        mInflater = getLayoutInflater();
    }

    /**
     * Finishes without showing anything when the extra is missing or empty, or when every entry is
     * skipped, for example a list holding only empty strings.
     */
    private void initLockScreenDialog() {
        if (dialog != null) {
            dialog.show();
            return;
        }
        Intent intent = getIntent();
        List<String> killedPkgList = intent.getStringArrayListExtra("pkglist");
        if (null == killedPkgList || 0 == killedPkgList.size()) {
            finish();
            return ;
        }
        Log.d(TAG," 2 killedPkgList="+killedPkgList.toString());

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        // Inflating through the builder's context makes the layout use the dialog's theme.
        LayoutInflater inflaterDl = LayoutInflater.from(dialogBuilder.getContext());
        View layout = inflaterDl.inflate(R.layout.dialog_lockscreen_clean, null);
        LinearLayout whitelist_set = (LinearLayout) layout.findViewById(R.id.whitelist_set);
        mGridAppView = (GridView) layout.findViewById(R.id.grid_apps);
        mGridAppView.setAdapter(new GridViewAdapter());
        LinearLayout clean_remains_ll = (LinearLayout) layout.findViewById(R.id.clean_remains_ll);
        CheckBox clean_remains_cb = (CheckBox) layout.findViewById(R.id.clean_remains_cb);
        TextView text_content = (TextView) layout.findViewById(R.id.text_content);
        careful_clean_tip = (TextView) layout.findViewById(R.id.careful_clean_tip);
        protectedCount = SpeedupSettingUtils.getWhiteListCount(LockScreenNotiDialog.this);
        careful_clean_tip.setText(getString(R.string.setting_white_name_count, protectedCount));
        // Starts checked, so confirming without touching the checkbox stores 1.
        clean_remains_cb.setChecked(true);

        whitelist_set.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LockScreenNotiDialog.this, ClearAppSettingsActivity.class);
                // NEW_TASK lets the settings screen start apart from this activity's task; the
                // dismissal below then finishes this activity through the dismiss listener.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                if(dialog != null){
                    dialog.dismiss();
                }
            }
        });

        clean_remains_ll.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
       	       // The whole row toggles the checkbox, not just the box itself.
       	       clean_remains_cb.setChecked(!clean_remains_cb.isChecked());
            }
        });

        // Cleared before filling so that entries are not duplicated if this method runs again.
        mBackAppList.clear();
        for (String appInfo : killedPkgList) {
            try {
                // Empty names are skipped, and exceptions are caught per entry so that one failing
                // package does not drop the rest.
                if (!TextUtils.isEmpty(appInfo)) {
                    String label = InstalledPackages.getAppName(appInfo);
                    Drawable icon = InstalledPackages.getIcon(appInfo);
                    if (icon == null) {
                        // Falls back to a generic icon when the package has none.
                        icon = HeartyServiceApp.getApplication().getResources().getDrawable(R.drawable.ic_android_os);
                    }
                    ShortcutSpeedupItem item = new ShortcutSpeedupItem(label, icon, getResources().getDrawable(R.drawable.delete_selector), null);
                    // The tap handler needs the package name in order to whitelist the app.
                    item.pkgName = appInfo;
                    mBackAppList.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG,"mBackAppList="+mBackAppList.toString());
        // Nothing usable is left to show, so the activity closes.
        if (mBackAppList.isEmpty()) {
            finish();
            return ;
        }
        // Avoids opening a window for an activity that is already finishing.
        if (!isFinishing()) {
            // The count is the filtered size: three names with one empty string gives 2.
            text_content.setText(Html.fromHtml(getString(R.string.lockscreen_clean_remind, mBackAppList.size())));
            if (null == mGridAppView) {
                mGridAppView = (GridView) findViewById(R.id.grid_apps);
                mGridAppView.setAdapter(new GridViewAdapter());
            }
            ((BaseAdapter) (mGridAppView.getAdapter())).notifyDataSetChanged();
            dialog = new AlertDialog.Builder(mContext).setTitle(R.string.lock_clean_notification_title)
                    .setView(layout)
                    .setNegativeButton(R.string.confirm_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null && !isFinishing()) {
                                dialog.dismiss();
                            }
                            // Remember whether the user wants this dialog after future lock screen cleanups
                            SharedPreferences settings = SettingUtils.getSharedPreferences("settings");
                            // Stores 1 when the checkbox is checked and 0 otherwise, under the
                            // "settings" preferences.
                            SettingUtils.putIntSetting(settings,"show_lockscreen_cleanup_dialog", clean_remains_cb.isChecked() ? 1 : 0);
                            finish();
                        }
                    }).show();

            // Every dismissal, whether from the confirm button, the whitelist link or any other
            // way the dialog closes, ends the activity so it never stays open without its dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.d(TAG, "onDismiss");
                    if (dialog != null && !isFinishing()) {
                        dialog.dismiss();
                    }
                    finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        initLockScreenDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        if (dialog != null) {
            // hide keeps the dialog instance, so the next onResume can show it again without
            // reading the intent.
            dialog.hide();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy,dialog== null? "+dialog);
        if (dialog != null) {
            // Dismisses the dialog so its window is not left behind when the activity goes away.
            dialog.dismiss();
        }
    }

    /**
     * Shows one icon per entry of mBackAppList.
     */
    private class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mBackAppList.size();
        }

        @Override
        public Object getItem(int i) {
            return mBackAppList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position, so ids shift once entries are removed.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled views are reused; only new ones are inflated.
                convertView = mInflater.inflate(R.layout.lockscreen_pop_item, parent, false);
            }
            RelativeLayout add = (RelativeLayout) convertView.findViewById(R.id.app_icon_add);
            ImageView icon = (ImageView) convertView.findViewById(R.id.app_icon);
            if (!mBackAppList.isEmpty()) {
                // The click listener is set again on every call, so a recycled view always acts on
                // its current item.
                final ShortcutSpeedupItem info = mBackAppList.get(position);
                icon.setImageDrawable(info.getAppIcon());
                // Tapping an app adds it to the whitelist and removes it from the cleaned list
                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Adds the package to the whitelist, removes it from the list, bumps the
                        // counter and updates the tip, then redraws the grid so the app
                        // disappears.
                        StratigyParser.getInstance().addWhiteApp(info.pkgName);
                        mBackAppList.remove(info);
                        protectedCount++;
                        careful_clean_tip.setText(getString(R.string.setting_white_name_count, protectedCount));
                        notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }
    }

}
