/*
 * A Parcelable record of one app's auto-run data: package, version, stopped state, widget ids, and
 * receiver names mapped to their action lists. Instances cross process boundaries through
 * writeToParcel and the Parcel constructor, and they sort by stoppedState alone.
 */
package com.talletia.heartyservice.common.datatype;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 黑名单应用信息项
 *
 */
public class BackgroundAutoRunAppInfo implements Parcelable, Comparable<BackgroundAutoRunAppInfo> {

    public static int BOOTAUTORUN = 1;

    public static int BACKGROUNDAUTORUN = 2;

    /**
     * 3 combines the two flags above (1 | 2), meaning both boot and background auto-run.
     */
    public static int BOOTANDBACKGROUNDAUTORUN = 3;

    public String packageName;

    /** 版本号 */
    public int version;

    public int stoppedState;

    public List<Integer> widgetIds = new ArrayList<Integer>();

    public HashMap<String, List<String>> receivers = new HashMap<String, List<String>>();

    public int hasWidget;

    /**
     * The default 2 equals BACKGROUNDAUTORUN.
     */
    public int autoRunType = 2;//默认是后台自启状态

    public BackgroundAutoRunAppInfo() {
    }

    /**
     * The fields must be read in the same order writeToParcel writes them: a string, three ints,
     * then the list and the map.
     */
    public BackgroundAutoRunAppInfo(Parcel in) {
        packageName = in.readString();
        version = in.readInt();
        stoppedState = in.readInt();
        hasWidget = in.readInt();
        // This replaces the list created at declaration with the one read from the parcel.
        widgetIds = in.readArrayList(ClassLoader.getSystemClassLoader());
        // readMap adds the entries into the existing receivers map instead of creating a new one.
        in.readMap(receivers, ClassLoader.getSystemClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeInt(version);
        dest.writeInt(stoppedState);
        dest.writeInt(hasWidget);
        dest.writeList(widgetIds);
        dest.writeMap(receivers);
    }

    /**
     * Android finds this field by its name when it rebuilds instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new BackgroundAutoRunAppInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BackgroundAutoRunAppInfo [packageName=").append(packageName).append(", version=").append(version)
                .append(", stoppedState=").append(stoppedState).append(", hasWidget=").append(hasWidget)
                .append("\nwidgetIds:");
        for (Integer w : widgetIds) {
            sb.append("\n").append(w);
        }
        sb.append("\nreceivers:");
        Iterator<Map.Entry<String, List<String>>> iter = receivers.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, List<String>> entry = iter.next();
            String receiver = entry.getKey();
            List<String> actions = entry.getValue();
            sb.append("\n    ").append(receiver);
            for (String action : actions) {
                sb.append("\n        ").append(action);
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Only stoppedState is compared, so states 0 and 1 give -1, and an ascending sort puts lower
     * states first. Equal states return 0 even when the package names differ.
     */
    @Override
    public int compareTo(BackgroundAutoRunAppInfo other) {
        int back;
        if (this.stoppedState == other.stoppedState) {
            back = 0;
        } else if (this.stoppedState > other.stoppedState) {
            back = 1;
        } else {
            back = -1;
        }
        return back;
    }
}
