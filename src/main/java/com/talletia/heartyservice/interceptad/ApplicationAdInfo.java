/*
 * Holds one installed app's package name, version, stored block flag and the ads detected in it,
 * and reads or changes whether that app is blocked. When privacy feature 3 is supported, blocking
 * means turning off the app's notifications through the notification service by reflection, with
 * the privacy service as a fallback. Otherwise the app's manifest is parsed for activities and
 * services; those matching each ad's keyword are disabled or reset, and the flag is saved to the
 * record database. When parcelled, only ad ids are written, and they are looked up again in
 * FeatureParser's id map when read back.
 */
package com.talletia.heartyservice.interceptad;

import android.app.INotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.intercept.Tencent.InterceptUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.privacy.IZTEPrivacyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;
import com.talletia.heartyservice.autorun.old.AutoRunOldUtils;
public class ApplicationAdInfo implements Parcelable {
    /**
     * Required by Parcelable; it hands each parcel to the Parcel constructor.
     */
    public static final Parcelable.Creator<ApplicationAdInfo> CREATOR = new Parcelable.Creator<ApplicationAdInfo>() {
        public ApplicationAdInfo createFromParcel(Parcel source) {
            return new ApplicationAdInfo(source);
        }

        public ApplicationAdInfo[] newArray(int size) {
            return new ApplicationAdInfo[size];
        }
    };

    public String packageName;

    public int versionCode;

    /**
     * 1 means blocked. It is read and written only on the component path, where it is also stored
     * in the database.
     */
    public int isblock;

    private static final String TAG = "ApplicationAdInfo";

    public List<AdInfo> adList = new ArrayList<AdInfo>();

    /**
     * Fetched on first use by isBlocked or setBlock and then reused.
     */
    private INotificationManager nm;

    public ApplicationAdInfo() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: name, version, flag, count,
     * then ids. An id that is missing from the map adds null to adList.
     */
    public ApplicationAdInfo(Parcel source) {
        packageName = source.readString();
        versionCode = source.readInt();
        isblock = source.readInt();
        int n = source.readInt();
        for (int i = 0; i < n; i++) {
            int _id = source.readInt();
            adList.add(FeatureParser.getInstance().getMapIds().get(String.valueOf(_id)));
        }
    }

    public int getAdCount() {
        return adList.size();
    }

    /**
     * Picks one source for the answer: the global switch in the new view, the notification state
     * when feature 3 is supported, and the stored flag otherwise. Notifications switched off count
     * as blocked.
     */
    public boolean isBlocked(Context context) {
        boolean ret = true;
        if (InterceptUtils.showNewInterceptAdView) {
            ret = HeartyServiceApp.isInterceptadOpen();
        } else {
            if (ZTEPrivacyManagerUtils.checkFeatureSupport(3)) {
                if (nm == null) {
                    nm = INotificationManager.Stub.asInterface(ServiceManager
                            .getService("notification"));
                }
                Method isEnabled;
                try {
                    // The method is looked up by name; if it does not exist, the privacy service
                    // is asked instead. Any other reflective or remote failure falls through to
                    // false.
                    isEnabled = nm.getClass().getMethod("ZTEAreNotificationsEnabledForPackage",
                            String.class);
                    final Boolean _ret = (Boolean) isEnabled.invoke(nm, packageName);
                    ret = !_ret;
                    return ret;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    try {
                        final IZTEPrivacyManager privacyService = IZTEPrivacyManager.Stub
                                .asInterface(ServiceManager.getService("privacy"));
                         final boolean _ret = privacyService.areNotificationEnabled(packageName);
                         ret = !_ret;
                         return ret;
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                // the notification state could not be read
                ret = false;
            } else {
                ret = isblock == 1 ? true : false;
            }
        }
        return ret;
    }

    /**
     * block is unboxed. Blocking passes !block, so true turns the app's notifications off.
     */
    public void setBlock(Context context, Boolean block) {
        if(ZTEPrivacyManagerUtils.checkFeatureSupport(3)) {
            if (nm == null) {
                nm = INotificationManager.Stub.asInterface(ServiceManager
                        .getService("notification"));
            }
            Method isEnabled;
            try {
                isEnabled = nm.getClass().getMethod(
                        "ZTESetNotificationsEnabledForPackage",
                        String.class, boolean.class);
                isEnabled.invoke(nm, packageName, !block);
            } catch (NoSuchMethodException e) {
                try {
                    final IZTEPrivacyManager privacyService = IZTEPrivacyManager.Stub
                            .asInterface(ServiceManager.getService("privacy"));
                            privacyService.setNotificationsEnabled(packageName, !block);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                    e.printStackTrace();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            List<String> components = new ArrayList<String>();
            // If the manifest yields no components, nothing is toggled, but the flag is still
            // saved.
            analysis(packageName, components);

            if (components.size() > 0) {
                // Blocking disables the component; unblocking resets it to DEFAULT, its state as
                // declared in the manifest.
                int setting = (block) ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
                for (AdInfo ad : adList) {

                    // Each ad chooses how its keyword is matched; any other type value is ignored.
                    switch (ad.interceptType) {
                        case 1:
                            doInterceptType_1(ad.keyword, components, setting);
                            break;
                        case 2:
                            doInterceptType_2(ad.keyword, components, setting);
                            break;
                        case 3:
                            doInterceptType_3(ad.keyword, components, setting);
                            break;
                        case 4:
                            doInterceptType_4(ad.keyword, components, setting);
                            break;
                        default:
                             break;
                    }
    
                }
            }
            isblock = (block.booleanValue()) ? 1 : 0;
            ContentValues cv = new ContentValues();
            cv.put("isblock", isblock);
            // The row is matched on both package and version, so a record for another version of
            // the app stays unchanged.
            FeatureParser.getInstance().getRecordDBHelper().update(cv, "pkgname = ? AND version = ?",
                    new String[] { packageName, Integer.toString(versionCode) });
        }
    }

    /**
     * Substring match. With keyword "ads", both "com.a.ads.Banner" and "com.a.loads.Main" match.
     */
    private void doInterceptType_4(String keyword, List<String> components, int setting) {

        for (String component : components) {
            if (component.contains(keyword)) {
                try {
                    ComponentName cn = new ComponentName(packageName, component);
                    HeartyServiceApp.getDefault()
                            .ZTE_setComponentEnabledSetting(cn, setting, 0);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Matches a whole dot-separated part of the name. With keyword "ads", "com.a.ads.Banner"
     * matches but "com.a.loads.Main" does not; break stops after the first match, so each
     * component is set only once.
     */
    private void doInterceptType_3(String keyword, List<String> components, int setting) {

        for (String component : components) {
            String[] keys = component.split("\\.");

            for (String key : keys) {
                if (key.equals(keyword)) {

                    try {
                        ComponentName cn = new ComponentName(packageName, component);
                        HeartyServiceApp.getDefault()
                                .ZTE_setComponentEnabledSetting(cn, setting, 0);
                    } catch (Exception e) {

                    }


                    break;
                }
            }
        }
    }

    /**
     * The keyword is a class name: that class itself is set first, then every manifest component
     * whose class extends or implements it. An exception for one component is ignored and the loop
     * goes on.
     */
    private void doInterceptType_2(String keyword, List<String> components, int setting) {

        // means himself as father class
        try {
            ComponentName cn = new ComponentName(packageName, keyword);
            HeartyServiceApp.getDefault().ZTE_setComponentEnabledSetting(cn, setting, 0);
        } catch (Exception e) {

        }

        for (String component : components) {

            if (true == isFather(keyword, component)) {
                try {
                    ComponentName cn = new ComponentName(packageName, component);
                    HeartyServiceApp.getDefault().ZTE_setComponentEnabledSetting(cn, setting, 0);
                } catch (Exception e) {

                }
            }

        }

    }

    /**
     * Loads both classes with the target app's own class loader, so its code must be included in
     * the package context. Any failure gives false.
     */
    private boolean isFather(String superclass, String subclass) {

        boolean isFather = false;

        try {
            Context remoteCtx = HeartyServiceApp.getDefault().createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
            ClassLoader classLoader = remoteCtx.getClassLoader();
            Class<?> superClass = classLoader.loadClass(superclass);
            Class subClass = classLoader.loadClass(subclass);
            isFather = superClass.isAssignableFrom(subClass);
        } catch (Exception e) {

        }

        return isFather;
    }

    /**
     * The keyword is taken as a single component class name; the components list is not used here.
     */
    private void doInterceptType_1(String keyword, List<String> components, int setting) {
        try {
            ComponentName cn = new ComponentName(packageName, keyword);
            HeartyServiceApp.getDefault().ZTE_setComponentEnabledSetting(cn, setting, 0);
        } catch (Exception e) {

        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeInt(versionCode);
        dest.writeInt(isblock);
        int n = getAdCount();
        dest.writeInt(n);
        for (int i = 0; i < n; i++) {
            dest.writeInt(adList.get(i)._id);
        }
    }

    /**
     * Collects the names of activities and services declared in the app's manifest. Event types 1,
     * 2 and 3 are XmlPullParser's END_DOCUMENT, START_TAG and END_TAG. A name is added at its
     * closing tag only if it resolved to an existing component at its opening tag.
     */
    private void analysis(String packageName, List<String> components) {
        XmlResourceParser xmlResourceParser = null;
        try {
            xmlResourceParser = HeartyServiceApp.getDefault().createPackageContext(packageName, 0)
                    .getAssets().openXmlResourceParser("AndroidManifest.xml");
            boolean serviceflag = false;
            String serviceName = null;

            boolean activityflag = false;
            String activityName = null;
            while (xmlResourceParser.getEventType() != 1) {

                if (xmlResourceParser.getEventType() == 2
                        && xmlResourceParser.getName().equalsIgnoreCase("service")) {
                    serviceName = xmlResourceParser.getAttributeValue(
                            "http://schemas.android.com/apk/res/android", "name");

                    // In package com.a, ".Svc" becomes "com.a.Svc". A bare "Svc" is tried as it is
                    // and then as "com.a.Svc"; if neither exists the tag is skipped and its flag
                    // stays false.
                    if (serviceName.startsWith(".")) {
                        serviceName = packageName + serviceName;
                    }
                    if (!(AutoRunOldUtils.isComponentExist(packageName, serviceName))) {
                        serviceName = packageName + "." + serviceName;
                        if (!(AutoRunOldUtils.isComponentExist(packageName, serviceName))) {
                            xmlResourceParser.next();
                            continue;
                        }
                    }
                    serviceflag = true;

                }

                if (xmlResourceParser.getEventType() == 3
                        && xmlResourceParser.getName().equalsIgnoreCase("service")) {
                    if (serviceflag) {
                        serviceflag = false;
                        components.add(serviceName);
                    }
                }

                if (xmlResourceParser.getEventType() == 2
                        && xmlResourceParser.getName().equalsIgnoreCase("activity")) {
                    activityName = xmlResourceParser.getAttributeValue(
                                    "http://schemas.android.com/apk/res/android", "name");
                    if (activityName.startsWith(".")){
                        activityName = packageName + activityName;
                    }
                    if (!(AutoRunOldUtils.isComponentExist(packageName, activityName))) {
                        activityName = packageName + "." + activityName;
                        if (!(AutoRunOldUtils.isComponentExist(packageName, activityName))) {
                            xmlResourceParser.next();
                            continue;
                        }
                    }
                    activityflag = true;
                }
                if (xmlResourceParser.getEventType() == 3
                        && xmlResourceParser.getName().equalsIgnoreCase("activity")) {
                    if (activityflag) {
                        activityflag = false;
                        components.add(activityName);
                    }
                }

                xmlResourceParser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (xmlResourceParser != null) {
                xmlResourceParser.close();
            }
        }
    }
}
