/*
 * Shows the software-management menu as a list. onCreate sets the toolbar, checks whether the
 * system default-apps settings screen exists, builds the list items and sends an analytics event.
 * Each item carries an Icon whose drawable id decides both how its row is drawn and which screen a
 * tap opens, so the drawable acts as the item's identity. The adapter calls back into
 * updateViewInfo to bind rows. The installed-software row recounts apps each time it is bound, and
 * onResume redraws the rows so the count refreshes.
 */
package com.talletia.heartyservice.main;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.apksmanager.SoftwareMoveFragmentActivity;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements ListViewCallBacks so that CommonListAdapter hands row binding to updateViewInfo.
 */
public class SoftWareActivityNew extends AbstractHeartyActivity implements CommonListAdapter.ListViewCallBacks {

    private static final String TAG = "SoftWareActivityNew";
    /**
     * Label text plus count, rebuilt by getInstalledStrCount.
     */
    private String appInstalledCount = null;
    private CommonListAdapter mListAdapter;
    private ListView mListView;
    private boolean hasDefaultAppActivity = false;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "Jason __start__00_");
        setContentView(R.layout.new_software_layout);
        initToolbar(getString(R.string.software_label));

        // This must be set before init(). initListView uses it to decide whether to add the
        // default-apps row, and the click handler checks it again.
        hasDefaultAppActivity = AppUtils.isAppInstalledByAction(this,
                                                 "android.settings.MANAGE_DEFAULT_APPS_SETTINGS");
        init();

        Log.i(TAG, "Jason __start__11_");

        // Sends one analytics event per creation. The default-apps tap reuses the same event name
        // with a different function_name.
        Bundle bundle = new Bundle();
        bundle.putString("function_name", "Appmanager");
        bundle.putString("path", "Optimize");
        ZteTrackManager.getInstance().sendEvent("SE_main_function", bundle);
    }

    private void initToolbar(String title) {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle(title);
        // setActionBar makes this toolbar the activity's action bar, so the layout must contain
        // the toolbar id.
        setActionBar(toolbar);
    }

    private void init() {
        initListView();
        // Fills appInstalledCount up front; updateViewInfo recounts again whenever it binds the
        // installed row.
        getInstalledStrCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "Jason __resume___00__");

        // Rebinding the rows reruns updateViewInfo, which recounts installed apps, so installs or
        // removals made elsewhere show up after returning here.
        mListAdapter.notifyDataSetChanged();

        Log.i(TAG, "Jason __resume___11__");
    }

    /**
     * init listview
     */
    private void initListView() {
        // loading listitems
        List<CommonListItem> listData = new ArrayList<CommonListItem>();

        //installed software
        CommonListItem listItem = new CommonListItem();
        // The click handler later matches rows by drawable id, and updateViewInfo matches them by
        // this label text, so changing either resource breaks that match.
        listItem.setRefName(getString(R.string.installed_software_label));
        // A color id of 0 means the drawable becomes the row's frame background. A nonzero id
        // means the drawable goes into the icon view, tinted with that color.
        Icon icon = new Icon(R.drawable.ic_install_apps, 0);
        listItem.setTag(icon);
        listData.add(listItem);

        //app move
        if(isExitSD()) {
            // Added only when isExitSD reports removable storage. Its nonzero color sends it
            // through the tinted-icon path when drawn.
            listItem = new CommonListItem();
            icon = new Icon(R.drawable.ic_app_moving, R.color.orange_backgroun_color);
            listItem.setRefName(getString(R.string.software_move));
            listItem.setTag(icon);
            listData.add(listItem);
        }

        //package manager
        listItem = new CommonListItem();
        icon = new Icon(R.drawable.ic_package_manager, 0);
        listItem.setRefName(getString(R.string.install_package_label));
        listItem.setTag(icon);
        listData.add(listItem);

        //default progress
        if (hasDefaultAppActivity) {
            // Added only when the default-apps settings activity exists, so no row is offered
            // whose target is missing.
            listItem = new CommonListItem();
            icon = new Icon(R.drawable.ic_default_apps, 0);
            listItem.setRefName(getString(R.string.default_progress_label));
            listItem.setTag(icon);
            listData.add(listItem);
        }

        //app frozen
        listItem = new CommonListItem();
        icon = new Icon(R.drawable.ic_app_freezing, 0);
        listItem.setRefName(getString(R.string.software_app_frozen_title));
        listItem.setTag(icon);
        listData.add(listItem);

        //default floating
        boolean notShowFlowingWindow = false;
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // resolveActivity confirms that some activity handles the overlay-permission action before
        // this row can be offered.
        if (notShowFlowingWindow && getPackageManager().resolveActivity(intent, 0) != null) {
            listItem = new CommonListItem();
            icon = new Icon(R.drawable.ic_app_floating_window, R.color.float_manager_background_color);
            listItem.setRefName(getString(R.string.default_floating_label));
            listItem.setTag(icon);
            listData.add(listItem);
        }

        // Which optional rows were added decides the positions, which is why the click handler
        // switches on the drawable rather than on the position.
        mListAdapter = new CommonListAdapter(this, listData);
        mListAdapter.setListViewCallBacks(this);
        mListView = (ListView) findViewById(R.id.softListView);
        mListView.setAdapter(mListAdapter);

        // set listener
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                //do onClick
                Icon icon = ((Icon)mListAdapter.getItem(pos).getTag());
                int drawableId = icon.drawableResId;
                // Each case accepts two drawable ids for the same screen. A drawable with no case
                // leaves the tap without effect.
                switch(drawableId) {
                    case R.drawable.app_done:
                    case R.drawable.ic_install_apps:
                        Intent mIntent = new Intent();
                        mIntent.setAction("com.talletia.heartyservice.intent.action.startActivity.INSTALLED_SOFTWARE");
                        startActivity(mIntent);
                        break;
                    case R.drawable.ic_app_freeze:
                    case R.drawable.ic_app_freezing:
                        mIntent = new Intent();
                        mIntent.setAction("com.talletia.heartyservice.intent.action.startActivity.APPS_CLEAN");
                        startActivity(mIntent);
                        break;
                    case R.drawable.ic_app_apk:
                    case R.drawable.ic_package_manager:
                        mIntent = new Intent();
                        mIntent.setAction("com.talletia.heartyservice.intent.action.startActivity.PACKAGE_MANAGEMENT");
                        startActivity(mIntent);
                        break;
                    case R.drawable.ic_app_default:
                    case R.drawable.ic_default_apps:
                        // The analytics event is sent only after the settings screen has been
                        // started.
                        if (hasDefaultAppActivity) {
                            Intent intent = new Intent("android.settings.MANAGE_DEFAULT_APPS_SETTINGS");
                            startActivity(intent);

                            Bundle bundle = new Bundle();
                            bundle.putString("function_name", "defaultapp");
                            bundle.putString("path", "Optimize");
                            ZteTrackManager.getInstance().sendEvent("SE_main_function", bundle);
                        }
                        break;
                    case R.drawable.ic_app_floating_window:
                        Intent intent_floating_window = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        startActivity(intent_floating_window);
                        break;
                    // App move opens an explicit activity class, while the other in-app rows use
                    // implicit actions.
                    case R.drawable.ic_app_moving:
                        Intent mAppMoveIntent = new Intent(getApplicationContext(),
                                                           SoftwareMoveFragmentActivity.class);
                        startActivity(mAppMoveIntent);
                }
            }
        });
    }

    // count installed apps, skipping system apps that were never updated
    private void getInstalledStrCount() {
        // Both maps go through the same filter, so a package counts unless it is a system app that
        // has never been updated.
        Set<Map.Entry<String, PackageInfo>> appSetOfTPP = InstalledPackages.getInstance().getThirdPartPackages().entrySet();
        Set<Map.Entry<String, PackageInfo>> appSetOfSPP = InstalledPackages.getInstance().getSystemPackages().entrySet();

        int appNum = 0;
        for (Map.Entry<String, PackageInfo> h : appSetOfTPP) {
            PackageInfo appinfo = h.getValue();
            // Example: FLAG_SYSTEM without FLAG_UPDATED_SYSTEM_APP is skipped, FLAG_SYSTEM with
            // FLAG_UPDATED_SYSTEM_APP counts, and neither flag counts.
            if (((appinfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
                            && ((appinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                continue;
            }
            appNum++;
        }

        for (Map.Entry<String, PackageInfo> h : appSetOfSPP) {
            PackageInfo appinfo = h.getValue();
            if (((appinfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
                            && ((appinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                continue;
            }
            appNum++;
        }

        // If 37 packages pass the filter, this gives the label followed by " (37)".
        appInstalledCount = new StringBuilder().append(getString(R.string.installed_software_label))
                            .append(" (").append(appNum).append(")").toString();
    }

    /**
     * Reports whether removable storage is present. For products starting with the listed prefixes
     * it asks PortFunction about a fixed storage path. For all others it treats non-emulated
     * primary external storage as present.
     */
    private static boolean isExitSD() {
        boolean is;
        Log.v("xxxlll","isExitSD--phone-PRODUCT="+Build.PRODUCT);
        if(Build.PRODUCT.startsWith("P839A01") ||  Build.PRODUCT.startsWith("P894A02")
                || Build.PRODUCT.startsWith("P852A01") || Build.PRODUCT.startsWith("msm8916")) {
            try {
                File file = new File("/storage/sdcard1");
                is = PortFunction.getStorageState(file);
            } catch(Exception e) {
                // If checking the first path throws, the second path is checked instead.
                File file = new File("/storage/sdcard0");
                is = PortFunction.getStorageState(file);
            }
            Log.v("xxxlll","isExitSD--if---is="+is);
        }else {
            is =  Environment.isExternalStorageEmulated() == false;
            Log.v("xxxlll","isExitSD-----is="+is);
        }

        // This product prefix always reports no removable storage, overriding either result above.
        if(Build.PRODUCT.startsWith("P635T39")) {
            is = false;
        }
        return is;
    }

    @Override
    public View updateViewInfo(CommonListItem object, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Log.v("lsy","updateViewInfo---backs");
        // A view with no ViewHolder tag is inflated afresh, so only views built here are reused.
        if(convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(this).inflate(R.layout.package_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imgLayout = (FrameLayout)convertView.findViewById(R.id.img);
            viewHolder.summeryTxt = (TextView)convertView.findViewById(R.id.title_text);
            viewHolder.iconImg = (ImageView)convertView.findViewById(R.id.title_icon);
            viewHolder.iconBg = (ImageView)convertView.findViewById(R.id.title_icon_bg);
            viewHolder.type = 0;
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // The installed row is recognised by its label string; its text is replaced with the
        // freshly recounted label and count.
        if(object.getRefName().equals(getString(R.string.installed_software_label))) {
            getInstalledStrCount();
            viewHolder.summeryTxt.setText(appInstalledCount);

        }else {
            viewHolder.summeryTxt.setText(object.getRefName());
        }
        Icon icon = (Icon)object.getTag();
        // A color of 0 sets the drawable as the frame background. Otherwise the drawable goes into
        // the icon image, tinted with the resolved color.
        if (icon.backgroundColorId == 0) {
            viewHolder.imgLayout.setBackground(getDrawable(icon.drawableResId));
        } else {
            viewHolder.iconImg.setImageResource(icon.drawableResId);
            viewHolder.iconImg.setImageTintList(ColorStateList.valueOf(getResources().
                    getColor(icon.backgroundColorId)));
        }
        return convertView;
    }

    /**
     * Keeps a row's child views as the convertView tag, so rebinding skips the repeated
     * findViewById lookups.
     */
    public static class ViewHolder{
        FrameLayout imgLayout;
        TextView summeryTxt;
        ImageView iconImg;
        ImageView iconBg;
        int type;
    }

    /**
     * Pairs a drawable resource id with an optional color resource id, where 0 means no tint. It
     * is stored as each item's tag.
     */
    private class Icon {
        int drawableResId;
        int backgroundColorId;
        public Icon(int drawableId, int colorId) {
            this.drawableResId  = drawableId;
            this.backgroundColorId = colorId;
        }
    }
}
