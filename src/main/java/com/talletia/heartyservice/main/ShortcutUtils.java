/*
 * Builds two lists of shortcut items from string-array resources of intent actions. Only actions
 * that resolve to an activity in this app, and whose activity declares an icon and a label, are
 * kept. Each list is built on first request and cached in a static field; later calls return the
 * same list. For the second list, the resource is chosen by the hand-service flag at the time of
 * that first build.
 */
package com.talletia.heartyservice.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.indicator.NoticeProvider;
import com.talletia.heartyservice.privacy.PrivacyFacade;

import java.util.ArrayList;
import java.util.List;

public class ShortcutUtils {
    public static List<ShortCutItem> shortCutList1 = null;
    public static List<ShortCutItem> shortCutList2 = null;
    
    public static List<ShortCutItem> getShortCutItems1() {
        if (shortCutList1 != null) {
            return shortCutList1;
        }
        shortCutList1 = getShortCutItems(R.array.shortcut_ations_new3);
        return shortCutList1;
    }
    
    public static List<ShortCutItem> getShortCutItems2() {
        if (shortCutList2 != null) {
            return shortCutList2;
        }
        if (XmlParseUtils.isHandServiceEnable()) {
        	shortCutList2 = getShortCutItems(R.array.shortcut_ations_new5);
        } else {
        	shortCutList2 = getShortCutItems(R.array.shortcut_ations_new4);
        }
        
        return shortCutList2;
    }
    
    /**
     * For example, "X.PERMISSION_SCANNER.HS_ENTRY" that resolves in this app is stored as
     * "X.PERMISSION_SCANNER" and becomes a PermissionShortCutItem. An action ending in
     * ".HS_CHECKENTRY" is kept only if its shortened form also resolves.
     */
    private static List<ShortCutItem> getShortCutItems(int id) {
        List<ShortCutItem> shortcutList = new ArrayList<ShortCutItem>();
        Context context = HeartyServiceApp.getDefault();
        PackageManager pm = context.getPackageManager();

        String[] shortcutActions = context.getResources().getStringArray(id);
        for (String action : shortcutActions) {
            if (action == null) {
                continue;
            }
            Intent intent = new Intent(action);
            // Restricts resolution to this app's own activities.
            intent.setPackage(context.getPackageName());
            List<ResolveInfo> infoList = pm.queryIntentActivities(intent, 0);
            if (infoList != null && infoList.size() > 0) {
                // The first match supplies the icon, logo and label ids.
                ResolveInfo r = infoList.get(0);
                if (r != null) {
                    if (action.endsWith(".HS_CHECKENTRY")) {
                        action = action.replace(".HS_CHECKENTRY", "");
                        // This second query sets no package, so any app's activity satisfies it.
                        List<ResolveInfo> infos = pm.queryIntentActivities(
                                new Intent(action), 0);
                        if (null == infos || infos.isEmpty()) {
                            continue;
                        }
                    }
                    action = action.replace(".HS_ENTRY", "");
                    ShortCutItem item;
                    if ("com.talletia.heartyservice.intent.action.startActivity.ad_intercept".equals(action)) {
                        item = new AdShortCutItem();
                    } else if ("com.talletia.heartyservice.intent.action.startActivity.PERMISSION_SCANNER".equals(action)) {
                        item = new PermissionShortCutItem();
                    } else if ("com.talletia.heartyservice.intent.action.startActivity.HARASSMENT_INTERCEPT".equals(action)) {
                        item = new InterceptShortCutItem();
                    } else if ("com.talletia.heartyservice.intent.action.startActivity.PRIVACY_LOGIN".equals(action)
                            || "com.talletia.heartyservice.intent.action.startActivity.PRIVACY_START".equals(action)) {
                        item = new PrivacyShortCutItem();
                        // Privacy items register with NoticeProvider and refresh their notice as
                        // soon as they are created.
                        NoticeProvider.registerCallback(item);
                        item.updateNotice();
                    } else if ("com.talletia.heartyservice.intent.action.startActivity.VIRUS_SCANNER".equals(action)) {
                        item = new VirusShortCutItem();
                    } else {
                        item = new ShortCutItem();
                    }
                    item.action = action;
                    item.icon = r.activityInfo.icon;
                    item.logo = r.activityInfo.logo;
                    item.label = r.activityInfo.labelRes;
                    // Items whose icon or label resource id is 0 are left out of the list.
                    if (0 != item.icon && 0 != item.label) {
                        if ("com.talletia.heartyservice.intent.action.startActivity.PRIVACY_START".equals(item.action)) {
                            String name = PrivacyFacade.getEnterName();
                            // An empty entry name leaves the item's default name in place.
                            if (!TextUtils.isEmpty(name)) {
                                item.name = name;
                            }
                        }
                        shortcutList.add(item);
                    }
                }
            }
        }
        return shortcutList;
    }


}
