/*
 * Builds a grid of ways to share this app and launches the chosen one. init resolves which known
 * packages can receive a plain-text send and stores a package and activity name for each target.
 * onCreate turns these into icons and labels and shows one cell per resolved target, plus a QR
 * code cell that is always present. It records in funOrderInGridview which target index each
 * visible cell stands for, and ItemClickListener maps a clicked position back through that array
 * to a share method. Text targets receive a string resource, while the Bluetooth and aliveshare
 * paths send the APK picked by getHeartyServiceAPK as a file stream.
 */
package com.talletia.heartyservice.setting;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class NewPackageShare extends AbstractHeartyActivity {
    /**
     * Labels indexed by target index 0 to 7, parallel to images; filled in onCreate after init has
     * run.
     */
    private String[] texts = null;

    /**
     * Maps a visible grid position to its target index; only the first funIndex entries are
     * written, and the length of 8 equals the number of targets, so the fill loop cannot overrun
     * it.
     */
    private int funOrderInGridview[] = new int[8];
    private Drawable[] images = null;
    /**
     * Each package/class pair is set by init only when a matching activity is found; a null class
     * name is how onCreate and the share methods tell that a target is unavailable.
     */
    private String smsPkgName = null;
    private String smsClassName = null;
    private String bluetoothPkgName = null;
    private String bluetoothClassName = null;

    private String emailPkgName = null;
    private String emailClassName = null;

    private String alivesharePkgName = null;
    private String aliveshareClassName = null;

    private String weiboPkgName = null;

    private String weiboClassName = null;

    private String weixinPkgName = null;
    private String weixinClassName = null;
    private String yixinPkgName = null;
    private String yixinClassName = null;

    /**
     * Candidate package names per target; init takes the first resolved activity whose package is
     * in a list, in the order the package manager returns them, not the order of the array.
     */
    private String[] bluetoothName = {"com.mediatek.bluetooth", "com.android.bluetooth"};
    private String[] emailName = {"com.android.email"};

    private String[] smsName = {"com.android.mms"};

    /**
     * Compared against application package names in the same way as the other lists.
     */
    private String[] aliveshareName = {"cuuca.sendfiles.Activity"};
    private String[] weiboName = {"com.sina.weibog3",
            "com.sina.weibo",
    };
    private String[] weixinName = {"com.tencent.mm"};
    private String[] yixinName = {"im.yixin"};
    /**
     * Looks up the launcher icon for a package; when lookup throws NameNotFoundException the stack
     * trace is printed and null is returned. Cells for targets init did not resolve are skipped,
     * so such a null is never shown.
     */
    public Drawable getAppIcon(String packname) {

        Drawable icon = null;
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packname, 0);
            icon = info.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return icon;
    }
    /**
     * Same lookup as getAppIcon but returns the application label as a String, or null when the
     * package is not found.
     */
    public String getAppName(String packname) {

        String appName = null;
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packname, 0);
            appName = info.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }
    /**
     * Runs one package-manager query and then scans its results once per target, seven times in
     * all, filling each target's package and activity name fields.
     */
    private void init() {

        // Find the activity of each supported share target that handles a plain text send
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "http://apps.example/share/index.html");

        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which are the
        // ones an implicit startActivity could reach.
        List<ResolveInfo> appList = getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        List<String> blueList = Arrays.asList(bluetoothName);
        List<String> gmailList = Arrays.asList(emailName);
        List<String> smsList = Arrays.asList(smsName);
        List<String> weiboList = Arrays.asList(weiboName);
        List<String> weixinList = Arrays.asList(weixinName);
        List<String> yixinList = Arrays.asList(yixinName);

        List<String> aliveshareList = Arrays.asList(aliveshareName);
        ResolveInfo info = null;
        String pkgName = null;

        // The break keeps the first match, so when both Bluetooth package names resolve, whichever
        // appears earlier in appList is used.
        for (ResolveInfo in : appList) {
            pkgName = in.activityInfo.applicationInfo.packageName;
            if (smsList.contains(pkgName)) {
                info = in;
                smsPkgName = pkgName;
                Log.d("share smsPkgName", smsPkgName);
                break;
            }
        }
        // The class name is set only on a match; otherwise it stays null and the sms cell is
        // hidden.
        if (info != null) {
            smsClassName = info.activityInfo.name;

        }
        // Resetting info stops the previous target's match from being taken as a match for the
        // next target.
        info = null;
        pkgName = null;
        for (ResolveInfo in : appList) {
            pkgName = in.activityInfo.applicationInfo.packageName;
            if (blueList.contains(pkgName)) {
                info = in;
                bluetoothPkgName = pkgName;
                Log.d("share bluetoothPkgName", bluetoothPkgName);
                break;
            }
        }
        if (info != null) {
            bluetoothClassName = info.activityInfo.name;

        }
        info = null;
        pkgName = null;
        for (ResolveInfo in : appList) {
            pkgName = in.activityInfo.applicationInfo.packageName;
            if (gmailList.contains(pkgName)) {
                info = in;
                emailPkgName = pkgName;
                Log.d("share emailPkgName", emailPkgName);
                break;
            }
        }
        if (info != null) {
            emailClassName = info.activityInfo.name;

        }
        info = null;
        pkgName = null;
        for (ResolveInfo in : appList) {
            pkgName = in.activityInfo.applicationInfo.packageName;
            if (weiboList.contains(pkgName)) {
                info = in;
                weiboPkgName = pkgName;
                Log.d("share weiboPkgName", weiboPkgName);
                break;
            }
        }
        if (info != null) {
            weiboClassName = info.activityInfo.name;

        }
        info = null;
        pkgName = null;
        for (ResolveInfo in : appList) {
            pkgName = in.activityInfo.applicationInfo.packageName;
            if (weixinList.contains(pkgName)) {
                info = in;
                weixinPkgName = pkgName;
                Log.d("share weixinPkgName", weixinPkgName);
                break;
            }
        }
        if (info != null) {
            weixinClassName = info.activityInfo.name;

        }
        info = null;
        pkgName = null;
        for (ResolveInfo in : appList) {
            pkgName = in.activityInfo.applicationInfo.packageName;
            if (yixinList.contains(pkgName)) {
                info = in;
                yixinPkgName = pkgName;
                Log.d("share yixinPkgName", yixinPkgName);
                break;
            }
        }
        if (info != null) {
            yixinClassName = info.activityInfo.name;

        }
        info = null;
        pkgName = null;
        for (ResolveInfo in : appList) {
            pkgName = in.activityInfo.applicationInfo.packageName;
            if (aliveshareList.contains(pkgName)) {
                info = in;
                alivesharePkgName = pkgName;
                Log.d("share alivesharePkgName", alivesharePkgName);
                break;
            }
        }
        if (info != null) {
            aliveshareClassName = info.activityInfo.name;

        }
    }
    /**
     * Fills the name fields, builds the grid and attaches the click listener; init must run before
     * the images and texts arrays, because those lookups read the package names it sets.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.package_share_main);
        initActionBar(getString(R.string.title_share_install), null);

        init();

        // Array index is the target index: 0 Bluetooth, 1 QR code, 2 sms, 3 email, 4 aliveshare, 5
        // weixin, 6 weibo, 7 yixin. This order must match the cases in ItemClickListener.
        images = new Drawable[] {
        		getAppIcon(bluetoothPkgName),
                getResources().getDrawable(R.drawable.qr_code),
                getAppIcon(smsPkgName),
        		getAppIcon(emailPkgName), getAppIcon(alivesharePkgName), getAppIcon(weixinPkgName),
                getAppIcon(weiboPkgName),
                getAppIcon(yixinPkgName)};
        // Same index order as images; index 1 comes from a string resource rather than a package
        // label.
        texts = new String[] {
        		getAppName(bluetoothPkgName),
                getResources().getString(R.string.share_by_qrcode),
                getAppName(smsPkgName),
        		getAppName(emailPkgName), getAppName(alivesharePkgName), getAppName(weixinPkgName),
                getAppName(weiboPkgName), getAppName(yixinPkgName)
        };
        GridView gridview = (GridView)findViewById(R.id.gridview);
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        int funIndex = 0;

        // Skip targets that are not installed; remember which function each grid cell maps to
        for (int i = 0; i < 8; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // Index 1 has no condition, so the QR code cell is always added.
            if (i == 0 && bluetoothClassName == null)
            	continue;
            else if (i == 2 && smsClassName == null)
                continue;
            else if (i == 3 && emailClassName == null)
            	continue;
            else if (i == 4 && aliveshareClassName == null)
            	continue;
            else if (i == 5 && weixinClassName == null)
            	continue;
            else if (i == 6 && weiboClassName == null)
            	continue;
            else if (i == 7 && yixinClassName == null)
            	continue;
            else {
            	// funIndex counts cells added so far, so it is the grid position of this cell.
            	funOrderInGridview[funIndex] = i;
            	funIndex++;
	            map.put("itemImage", images[i]);//Set picture
	            map.put("itemText", texts[i]);//Add text
	            lstImageItem.add(map);
            }
        }

        // Binds each map's itemImage and itemText values to the views with those ids in
        // package_share_item.
        SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem, R.layout.package_share_item,
                new String[] {
                        "itemImage", "itemText", // keys of each item map
                },
                new int[] {
                        R.id.itemImage, R.id.itemText, // views bound to those keys
                });
        gridview.setAdapter(saImageItems);
        // SimpleAdapter's default binding cannot put a Drawable object into an ImageView, so this
        // binder sets it directly; returning false for any other pair leaves the default binding
        // to set the text.
        saImageItems.setViewBinder(new SimpleAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View view, Object data,
                    String textRepresentation) {
                boolean bind = false;
                if ((view instanceof ImageView) & (data instanceof Drawable)) {
                    ImageView iv = (ImageView)view;
                    iv.setImageDrawable((Drawable)data);
                    bind = true;
                }
                return bind;
            }
        });
        // Clicks go to ItemClickListener, which needs funOrderInGridview already filled by the
        // loop above.
        gridview.setOnItemClickListener(new ItemClickListener());//Add Item click listener
    }

    /**
     * Chooses the APK file to send. It tries the fixed system paths in order and falls back to the
     * /data/app path even when that file does not exist. Any installed package whose sourceDir
     * starts with "/data/app/com.talletia.heartyservice" then overrides the choice, so an updated copy
     * wins over the system one. The returned file may not exist.
     */
    private File getHeartyServiceAPK() {
        // Default result when none of the system paths below exists.
        File f = new File("/data/app/HeartyService.apk");
        File fSys = new File("/system/app/HeartyService.apk");
        File fSysPriv = new File("/system/priv-app/HeartyService.apk");
        File fSysPrivDir = new File("/system/priv-app/HeartyService/HeartyService.apk");
        File fSysOperator = new File("/system/vendor/operator/app/HeartyService/HeartyService.apk");

        // The first existing system path in this order wins.
        if (fSys.exists()) {
            f = fSys;
        } else if (fSysPriv.exists()) {
            f = fSysPriv;
        } else if (fSysPrivDir.exists()) {
            f = fSysPrivDir;
        } else if (fSysOperator.exists()) {
            f = fSysOperator;
        }

        // Scans every installed package; a match found here replaces any system path picked above.
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            // This is a prefix match, so suffixed install directories such as
            // "/data/app/com.talletia.heartyservice-1/..." also match.
            if (packageInfo.applicationInfo.sourceDir.startsWith("/data/app/" + "com.talletia.heartyservice")) {

                // sourceDir is the path of the installed APK itself, so that file is what gets
                // sent.
                f = new File(packageInfo.applicationInfo.sourceDir);

                break;
            }
        }
        // Logs the chosen path with an empty tag.
        Log.d("", "f to string" + f.toString());
        return f;
    }
    /**
     * Translates a clicked grid position into a share action.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
                // The item is the HashMap that onCreate added to lstImageItem for this position.
                HashMap<String, Object> item = (HashMap<String, Object>)parent.getItemAtPosition(position);
                String itemText = (String)item.get("itemText");
                Object itemImage = item.get("itemImage");//Acquire corresponding item according to user click

                // Position is not the target index once cells are skipped; funOrderInGridview
                // converts it. With Bluetooth missing, position 0 maps to 1 and opens the QR code
                // screen.
                switch (funOrderInGridview[position]) {
                    case 0:
                        // bluetooth
                        Log.d("share", "share by bluetooth");
                        shareByBluetooth();
                        break;
                    case 1:
                        // qrcode
                        Log.d("share", "share by qrcode");
                        shareByQRCode();
                        break;
                    case 2:
                        // sms
                        Log.d("share", "share by sms");
                        shareBySms();
                        break;
                    case 3:
                        // email
                        Log.d("share", "share by email");
                        shareByEmail();
                        break;
                    case 4:
                        // aliveshare
                        Log.d("share", "share by aliveshare");
                        shareByAliveShare();
                        break;
                    case 5:
                        // weixin
                        Log.d("share", "share by weixin");
                        shareByWeixin();
                        break;
                    case 6:
                        // sina
                        Log.d("share", "share by sinaweibo");
                        shareBySinaWeibo();
                        break;
                    case 7:
                        // yixin
                        Log.d("share", "share by Yixin");
                        shareByYixin();
                        break;
                    default:
                        break;
                }
        }
    }
    private void shareByBluetooth() {
        File f = getHeartyServiceAPK();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("*/*");
        // Uri.fromFile gives a file: URI pointing at the path chosen by getHeartyServiceAPK.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));

        String pkgName = null;
        ResolveInfo targetResolve = null;
        List<ResolveInfo> appList = getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        List<String> blueList = Arrays.asList(bluetoothName);
        for (ResolveInfo in : appList) {
            pkgName = in.activityInfo.applicationInfo.packageName;
            Log.d("xxx", pkgName);
            if (blueList.contains(pkgName)) {
                targetResolve = in;
                break;
            }
        }
        if (targetResolve == null) {
            Log.d("xxx", "No bluetooth ");
        } else {
            Log.d("xxx", "info.activityInfo.name" + targetResolve.activityInfo.name);
            // After the break, pkgName still holds the matched package, so setClassName makes the
            // intent explicit to that activity.
            intent.setClassName(pkgName, targetResolve.activityInfo.name);
            startActivity(intent);
        }

    }
    /**
     * Opens the QRCodeDownload activity in this app; no package lookup is involved.
     */
    private void shareByQRCode() {
    	Intent intentQR = new Intent(this,QRCodeDownload.class);
        startActivity(intentQR);
    }
    /**
     * Opens an sms composer with no recipient and the share_info text prefilled through the
     * sms_body extra. It does not use the names found by init, but its cell is shown only when
     * init resolved an sms package.
     */
    private void shareBySms() {

        Uri smsToUri = Uri.parse("smsto:");
  
        // ACTION_VIEW on an empty smsto: URI together with the mms-sms type selects a messaging
        // composer.
        Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW, smsToUri); 
        sendIntent.putExtra("sms_body", getResources().getString(R.string.share_info));   
        sendIntent.setType("vnd.android-dir/mms-sms");   
        startActivity(sendIntent); 
    }

    /**
     * Sends the share_info text to the first resolved activity from an email package; it
     * re-queries rather than using the names stored by init, and only logs when nothing matches.
     */
    private void shareByEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_info));

        String pkgName = null;
        ResolveInfo targetResolve = null;
        List<ResolveInfo> appList = getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        List<String> emailList = Arrays.asList(emailName);
        for (ResolveInfo in : appList) {
            pkgName = in.activityInfo.applicationInfo.packageName;
            Log.d("share", pkgName);
            if (emailList.contains(pkgName)) {
                targetResolve = in;
                break;
            }

        }
        if (targetResolve == null) {
            Log.d("xxx", "No email ");
        } else {
            Log.d("xxx", "info.activityInfo.name" + targetResolve.activityInfo.name);
            intent.setClassName(pkgName, targetResolve.activityInfo.name);
            startActivity(intent);
        }
    }

    private void shareByAliveShare() {
        File f = getHeartyServiceAPK();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));

        String pkgName = null;
        ResolveInfo targetResolve = null;
        List<ResolveInfo> appList = getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        List<String> AliveShareList = Arrays.asList(aliveshareName);
        for (ResolveInfo in : appList) {
            pkgName = in.activityInfo.applicationInfo.packageName;
            Log.d("xxx", pkgName);
            if (AliveShareList.contains(pkgName)) {
                targetResolve = in;
                break;
            }

        }
        // No activity from the aliveshare package accepts the file intent, so the user is asked
        // whether to open the download page.
        if (targetResolve == null) {

                // AliveShare is not installed: offer to download it
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.downAliveShowMessage))
                        .setTitle(getResources().getString(R.string.hint))
                        .setPositiveButton(
                                getResources().getString(R.string.downAliveshow),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Log.d("xxx", "No AliveShare ");
                                        // Opens the page with any ACTION_VIEW handler; with none,
                                        // ActivityNotFoundException is caught and nothing else
                                        // happens.
                                        Uri uri = Uri.parse("http://cloud.example/appupgrade/pmd?ni=AliveShare");
                                        Intent downLoadintent = new Intent(Intent.ACTION_VIEW, uri);
                                        try {
                                            startActivity(downLoadintent);
                                        } catch (ActivityNotFoundException e) {
                                        }
                                    }
                                }).setNegativeButton(
                                getResources().getString(R.string.nodownAliveshow),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        // The custom style is applied to the dialog returned by show(), after it
                        // is already on screen.
                        DialogActivity.setCustomAlertDialogStyle(dialog);



        } else {
            Log.d("xxx", "info.activityInfo.name" + targetResolve.activityInfo.name);
            intent.setClassName(pkgName, targetResolve.activityInfo.name);
            startActivity(intent);
        }

    }

    /**
     * Sends the share_info text straight to the activity init stored for weixin, without a new
     * query; it only logs when that class name is null.
     */
    private void shareByWeixin() {


        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_info));


        if (weixinClassName == null) {
            Log.d("xxx", "No weixin ");
        } else {
            Log.d("xxx", "info.activityInfo.name" + weixinClassName);
            intent.setClassName(weixinPkgName, weixinClassName);
            startActivity(intent);
        }
    }

    /**
     * Same pattern as shareByWeixin, using the weibo package and class names stored by init.
     */
    private void shareBySinaWeibo() {
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_info));


        if (weiboClassName == null) {
            Log.d("share", "No sinaweibo ");
        } else {
            Log.d("share", "info.activityInfo.name" + weiboClassName);
            intent.setClassName(weiboPkgName, weiboClassName);
            startActivity(intent);
        }
    }
    /**
     * Same pattern as shareByWeixin, using the yixin package and class names stored by init.
     */
    private void shareByYixin() {
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_info));

        if (yixinClassName == null) {
            Log.d("share", "No yixin ");
        } else {
            Log.d("share", "info.activityInfo.name" + yixinClassName);
            intent.setClassName(yixinPkgName, yixinClassName);
            startActivity(intent);
        }
    }
}
