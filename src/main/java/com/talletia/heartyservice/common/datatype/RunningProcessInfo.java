/*
 * Holds what is known about one running process: package, memory use, services, selection state,
 * media use, importance, pid and uid. It is Parcelable, but only ten fields cross a parcel; label,
 * icon, appname, cpuRatio and isTopApp come back as their defaults after the round trip. compareTo
 * ranks entries by selection state and then by memory, largest first.
 */
package com.talletia.heartyservice.common.datatype;

import android.app.ActivityManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class RunningProcessInfo implements Parcelable, Comparable<RunningProcessInfo> {
    public static final String TAG = "RunningProcessInfo";

    public String label; // 本地化lable

    public Drawable icon; // application icon

    public String packageName;// 所有进程的packagename

    public String appname;// application name

    public long memory = 0;// 本app的Memory资源占有率

    public float cpuRatio = 0;// 本app的cpu资源占有率

    public String[] services; // 表示这个app package下的全部运行中的service

    // 媒体使用标识
    public int mediaFlag = IS_MEDIA_NO_USED;
    public static final int IS_MEDIA_NO_USED = 0;// 播放没使用
    public static final int IS_AUDIO_USED = 1;// audio正在使用
    public static final int IS_NAVIGATION_USED = 2;// 导航使用标识
    public static final int IS_CURRENT_DESKTOP = 3;// 当前图标
    public static final int IS_AUDIO_USED_PROBABLE = 4;// audio可能在使用
    public static final int IS_FREQUENCY_USED = 5;// 用户频繁使用的程序

    public static final int EXPLICIT_DEFAULT = -1;// 默认选中
    public static final int EXPLICIT_UNCHECKED = 0; // 用户没有选中，参与排序
    public static final int EXPLICIT_CHECKED = 1; // 用户显式的选中
    public static final int EXPLICIT_CHECKED_LOW = 2; // 具有内存依赖的选中程序，在用户无效选择时进行选中
    public static final int IMPORTANT = 3; // 更新下载等重要应用
    public static final int AUTO_NOT_KILLED = 4; // 系统标识，四大组件在用，或有前台服务
    public static final int AUTO_KILLED = 5;

    /**
     * Takes one of the EXPLICIT_*, IMPORTANT or AUTO_* values above; compareTo treats the two
     * AUTO_* values specially.
     */
    public int is_checked = EXPLICIT_UNCHECKED;

    public int app_type_id = 255; // app的总类的ID。
    public int importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;// 进程重要性
    public boolean isTopApp = false; // 当前显示的APP

    public String processName; // 进程名
    public int pid; // 进程的id
    public int uid; // 进程对应的用户的ID

    public RunningProcessInfo() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any field added to one must
     * be added at the same position in the other.
     */
    public RunningProcessInfo(Parcel source) {
        packageName = source.readString();
        memory = source.readLong();
        services = source.createStringArray();
        is_checked = source.readInt();
        mediaFlag = source.readInt();
        importance = source.readInt();
        processName = source.readString();
        pid = source.readInt();
        uid = source.readInt();
        app_type_id = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(packageName);
        parcel.writeLong(memory);
        parcel.writeStringArray(services);
        parcel.writeInt(is_checked);
        parcel.writeInt(mediaFlag);
        parcel.writeInt(importance);
        parcel.writeString(processName);
        parcel.writeInt(pid);
        parcel.writeInt(uid);
        parcel.writeInt(app_type_id);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("RunningProcessInfo [packageName=");
        sb.append(packageName);
        sb.append(", services=");
        sb.append(Arrays.toString(services));
        sb.append(", useMemory=");
        sb.append(memory);
        sb.append(", is_checked=");
        sb.append(is_checked);
        sb.append(", app_type_id=");
        sb.append(app_type_id);
        sb.append(", importance=");
        sb.append(importance);
        sb.append(", mediaFlag=");
        sb.append(mediaFlag);
        sb.append(", uid=");
        sb.append(uid);
        sb.append(", pid=");
        sb.append(pid);
        sb.append("]");
        return sb.toString();
    }

    public static final Parcelable.Creator CREATOR = new RunningProcessInfoCreator();

    /**
     * Exposes memory, boxed as a Long, as the sort key.
     */
    public Long getOrder() {
        return memory;
    }

    @Override
    public int compareTo(RunningProcessInfo runningAppInfo) {
        int order = -1;
        int runOther = runningAppInfo.is_checked;
        int runthis = this.is_checked;
        // Maps AUTO_NOT_KILLED (4) to 0 and AUTO_KILLED (5) to 1, so they rank level with
        // EXPLICIT_UNCHECKED and EXPLICIT_CHECKED respectively.
        if ((runOther == AUTO_KILLED) || (runOther == AUTO_NOT_KILLED)) {
            runOther = runOther - AUTO_NOT_KILLED;
        }
        if ((runthis == AUTO_KILLED) || (runthis == AUTO_NOT_KILLED)) {
            runthis = runthis - AUTO_NOT_KILLED;
        }
        // Entries of equal rank fall back to memory use; equal memory as well gives 0.
        if (runthis == runOther) {
            if (this.memory == runningAppInfo.memory) {
                order = 0;
            } else {
                order = this.memory > runningAppInfo.memory ? 1 : -1;
            }
        } else {
            order = runthis > runOther ? 1 : -1;
        }
        // Negation reverses the order, so a sort puts higher ranks first and larger memory first
        // within a rank. Example: this IMPORTANT (3) against EXPLICIT_UNCHECKED (0) gives order 1,
        // returns -1, and this sorts earlier; EXPLICIT_DEFAULT (-1) sorts last.
        return 0 - order;
    }
}
