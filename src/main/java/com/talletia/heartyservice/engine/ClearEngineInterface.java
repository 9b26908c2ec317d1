/*
 * Abstract entry point for the trash-cleaning engine. getInstance lazily builds one shared
 * TencentClearEngine, and all callers then share that instance. Callers start scans with one of
 * the scan flags, and deep scans also take one of the space types. Progress comes back through a
 * TrashListener, which a caller can unregister, or can use to cancel the scan it started.
 * deleteSync removes trash of a given type without further processing. Uninstalls and installs are
 * reported through scanRemovedAppTrash and appAdded.
 */
package com.talletia.heartyservice.engine;

import com.talletia.heartyservice.engine.tencent.TencentClearEngine;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.Map;

/**
 * 获取清理引擎的入口类
 *
 */
public abstract class ClearEngineInterface{
    
    public static final int NORMAL_SCAN_FLAG=0x00;                 //扫描类型：普通扫描
    public static final int FORCE_SCAN_FLAG=0x01;                  //扫描类型，强制扫描，不判断间隔
    public static final int NO_SCAN_FLAG=0x02;                  //扫描类型，不自动扫描
    
    /**
     * Space types are consecutive from 0.
     */
    public static final int SPACE_SCAN_BIG_FILE=0;
    public static final int SPACE_SCAN_RADIO=1;
    public static final int SPACE_SCAN_VIDEO=2;
    public static final int SPACE_SCAN_PHOTO=3;
    public static final int SPACE_COMPARE_PHOTO=4;
    public static final int SPACE_SCAN_WECHAT=5;
    public static final int SPACE_SCAN_APP=6;
    public static final int SPACE_SCAN_QQ=7;
    /**
     * Equals the number of space types above, 0 through 7, so it can size arrays indexed by type.
     */
    public static final int SPACE_SCAN_TOTAL_TYPE = 8;
    
    /**清理过程中的各阶段回调
     *
     */
    public interface TrashListener{
        public void onScanStarted(TrashInfo root);      //开始扫描的回调
        public void onScanFinished(TrashInfo root);     //扫描结束的回调
        public void onTrashFound(long size);           //扫描过程中，发现垃圾的回调
        public void onScanProcessChange(int percent, String msg);     //扫描进度百分比变化的回调
        public void onBackgroundCleaning();
        
    }
    
    /**
     * Holds the single shared engine, created on first request and kept for the life of the
     * process.
     */
    private static ClearEngineInterface sInstance = null;
    
    /**
     * 获取引擎实例
     * 
     * @return 引擎实例
     */
    public synchronized static ClearEngineInterface getInstance() {
        // Runs on every call, before the instance is created or returned.
        HeartyServiceApp.checkInUIProcess();
        if (sInstance == null) {
            // The concrete engine is always TencentClearEngine, and the synchronized method
            // ensures only one is built under concurrent calls.
            sInstance = new TencentClearEngine();
        }
        return sInstance;
    }

    public abstract void clearTrashCache();
    
    /**
     * 初始化引擎
     */
    public abstract void init();
    
    /**普通扫描
     * 
     * @param trashListener 清理过程的回调
     */
    public abstract void scanTrash(TrashListener trashListener, int scanflags);
    
    /**深度扫描
     * 
     * @param trashListener 清理过程的回调
     */
    public abstract void deepScanTrash(TrashListener trashListener, int spaceType, int scanflags);
    
    /** 仅删除， 不做其他处理
     * 
     * @param type  执行删除的垃圾类型
     * @param tmpPkgList  当type为系统缓存时，为清除缓存的应用列表；当type为残留垃圾时，为无效的安装包列表
     */
    public abstract void deleteSync(int type, Map<String, Boolean> tmpPkgList);
    
    /** 当有app卸载时，清理掉该app的痕迹垃圾
     * @param pkg 卸载的app名称
     */
    public abstract void scanRemovedAppTrash(String pkg);
    
    /**当有新安装app时被调用
     */
    public abstract void appAdded(String pln);

    /**取消注册扫描状态回调
     */
	public abstract void unregistTrashListener(TrashListener trashListener);

	/**取消当前正在执行的扫描
	 */
	public abstract void cancelScanTrash(TrashListener trashListener);
}
