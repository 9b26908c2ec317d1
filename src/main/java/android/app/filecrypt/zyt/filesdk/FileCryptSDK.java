/*
 * Gives static access to the MyCryptService singleton: init starts the service under a directory
 * named for this app, the task methods queue, remove or cancel CryptWork items and attach group or
 * progress listeners, and release frees what init set up. Apart from init, each method only
 * forwards its call, so state such as the task list is held by the singleton.
 */
package android.app.filecrypt.zyt.filesdk;

import android.app.filecrypt.zyt.callback.GroupListener;
import android.app.filecrypt.zyt.callback.ProgressListener;
import android.app.filecrypt.zyt.services.CommonConstant;
import android.app.filecrypt.zyt.services.CryptWork;
import android.app.filecrypt.zyt.services.MyCryptService;
import android.app.zyitong.veb.ZytException;
import android.content.Context;
import android.system.Os;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * FileCryptSDK
 * <p>
 * 使用完毕后调用release()释放资源
 */
public class FileCryptSDK {

    /**
     * 初始化加解密服务
     */
    public static void init(Context context) throws ZytException {
        // 初始化SDK
        int oldMask = Os.umask(0);
        // The process umask is cleared so files the service creates keep their requested
        // permissions, and the finally block restores the old mask even if init throws.
        try {
            String thisPakName = context.getPackageName();
            // The service path is CommonConstant.ZYT_PRIVATE joined with this app's package name,
            // so each app gets its own entry.
            MyCryptService.getInstance().init(context, CommonConstant.ZYT_PRIVATE + File.separator + thisPakName);
        } finally {
            Os.umask(oldMask);
        }
    }

    /**
     * 释放资源
     * <p>
     * 如果调用了init方法，那么需要调用release对加解密服务进行释放
     */
    public static void release() {
        MyCryptService.getInstance().release();
    }

    /**
     * 获取SDK版本信息
     */
    public static String getSDKVersion() {
        return MyCryptService.getInstance().getSDKVersion();
    }

    /**
     * 获取芯片序列号
     */
    public static byte[] getChipSN() {
        return MyCryptService.getInstance().getChipSN();
    }

    /**
     * 添加加解密任务
     */
    public static void addTasks(ArrayList<CryptWork> cryptWorks) {
        MyCryptService.getInstance().addTasks(cryptWorks);
    }

    /**
     * 添加加解密任务
     *
     * @param cryptWorks 加解密任务
     * @param call       任务组回调
     */
    public static void addTasks(ArrayList<CryptWork> cryptWorks, GroupListener call) {
        // The group listener is registered before the tasks are queued, so it is attached to them
        // by the time they are added.
        MyCryptService.getInstance().setGroupCallback(cryptWorks, call);
        MyCryptService.getInstance().addTasks(cryptWorks);
    }

    /**
     * 删除加解密任务
     *
     * @param cryptWork 加解密任务
     */
    public static void removeTask(CryptWork cryptWork) {
        MyCryptService.getInstance().removeTask(cryptWork);
    }

    /**
     * 取消所有加解密任务
     */
    public static void cancelAll() {
        MyCryptService.getInstance().cancelAll();
    }

    /**
     * 设置加解密进度回调
     */
    public static void setProgressCallback(CryptWork cryptWork, ProgressListener listener) {
        MyCryptService.getInstance().setProgressCallback(cryptWork, listener);
    }

    /**
     * 删除加解密进度回调
     */
    public static void removeProgressCallback(CryptWork cryptWork) {
        MyCryptService.getInstance().removeProgressCallback(cryptWork);
    }

    /**
     * 获取任务列表
     */
    public static List<CryptWork> getWorkTasks() {
        return MyCryptService.getInstance().getWorkTasks();
    }
}
