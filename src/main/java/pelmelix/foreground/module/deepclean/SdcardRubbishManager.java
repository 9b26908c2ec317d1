/*
 * Collects the rubbish found by a storage scan into one SdcardScanResultHolder and later deletes
 * the selected part. During the scan, the add methods file each item under system rubbish, app
 * cache, cache of deleted apps or APK files. They keep running total and selected sizes and counts
 * and report them through ICallback.onScanFound. mergeSoftwareCaches then reorders both cache
 * lists. cleanAll deletes every entry whose status is 1, removes it from the holder and reports
 * progress through onCleanProgressChange; both callbacks use the type codes 0 for app cache, 1 for
 * system rubbish, 2 for APKs and 4 for deleted-app cache.
 */
package pelmelix.foreground.module.deepclean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelmelix.fg.module.deepclean.rubbish.APKModel;
import pelmelix.fg.module.deepclean.rubbish.SdcardScanResultHolder;
import pelmelix.fg.module.deepclean.rubbish.SoftwareCacheDetailModel;
import pelmelix.fg.module.deepclean.rubbish.SystemRubbishModel;
import pelmelix.fg.module.deepclean.rubbish.SystemRubbishTypeModel;

class SdcardRubbishManager {
    /**
     * Bytes removed by the latest cleanAll, per category; the total*Cleaned fields add these up
     * across runs.
     */
    public long apkCleaned;
    public long cacheCleaned;
    private ICallback callback;
    /**
     * Joins cache entries that share mKey so each key keeps a single model; entries with a null
     * key are never joined.
     */
    private Map<String, SoftwareCacheDetailModel> cacheByKey;
    /**
     * Sizes of entries with status 1, which are the ones cleanAll deletes; the total*Size fields
     * cover every entry found.
     */
    public long selectedApkSize;
    public long selectedCacheSize;
    /**
     * File counts: a cache entry adds its subFileCount, and each system file or APK adds one.
     */
    public long selectedCount;
    public long selectedSystemSize;
    public long selectedUninstalledSize;
    private SdcardScanResultHolder scanResult;
    public long systemCleaned;
    public long totalApkCleaned;
    public long totalApkSize;
    public long totalCacheCleaned;
    public long totalCacheSize;
    public long totalCount;
    public long totalSystemCleaned;
    public long totalSystemSize;
    public long totalUninstalledCleaned;
    public long totalUninstalledSize;
    public long uninstalledCleaned;

    /**
     * The cache models of one package with their summed size, used only to order the cache lists.
     */
    private class PackageCacheGroup {
        public String packageName;
        public List<SoftwareCacheDetailModel> models;
        public long totalSize;
    }

    /**
     * onCleanProgressChange passes the size of the entry just deleted and the percent of the
     * category's selected size cleaned so far; onScanFound passes the category's running totals.
     */
    public interface ICallback {
        void onCleanProgressChange(int type, long size, int percent);

        void onScanFound(int type, long totalSize, long selectedSize);
    }

    private List<PackageCacheGroup> sortGroups(Map<String, PackageCacheGroup> groupMap) {
        if (groupMap == null) {
            return null;
        }
        List<PackageCacheGroup> groups = new ArrayList();
        for (Map.Entry<String, PackageCacheGroup> group : groupMap.entrySet()) {
            groups.add(group.getValue());
        }
        // sort groups by total size, largest first
        int total = groups.size();
        // Bubble sort, descending; the strict comparison keeps equal sizes in map order. Example:
        // sizes [3, 9, 5] become [9, 3, 5] after the first pass and [9, 5, 3] after the second.
        for (int i = 0; i < total; i++) {
            for (int tail = total - 1; tail > i; tail--) {
                if (groups.get(tail).totalSize > groups.get(tail - 1).totalSize) {
                    PackageCacheGroup temp = groups.get(tail);
                    groups.set(tail, groups.get(tail - 1));
                    groups.set(tail - 1, temp);
                }
            }
        }
        return groups;
    }

    /**
     * Sums mTotalSize per mPkg and keeps models in list order; a null mPkg forms its own group,
     * since HashMap accepts a null key.
     */
    private void groupByPackage(List<SoftwareCacheDetailModel> softCacheList, Map<String, PackageCacheGroup> groupMap) {
        for (SoftwareCacheDetailModel model : softCacheList) {
            PackageCacheGroup group = groupMap.get(model.mPkg);
            if (group == null) {
                group = new PackageCacheGroup();
                group.packageName = model.mPkg;
                group.totalSize = model.mTotalSize;
                group.models = new ArrayList();
                group.models.add(model);
                groupMap.put(model.mPkg, group);
            } else {
                group.totalSize += model.mTotalSize;
                group.models.add(model);
            }
        }
    }

    /**
     * Deletes every file of each selected type (status 1), emptying its file list from the front.
     * It reports the type's recorded size rather than the bytes actually freed. Example: with
     * selectedSystemSize at 400 and a first type of 100 bytes, the callback gets percent 25.
     */
    private void clearSystemRubbish() {
        this.systemCleaned = 0;
        List<SystemRubbishTypeModel> systemRubbish = new ArrayList();
        for (SystemRubbishTypeModel rubbishType : this.scanResult.mSystemRubbishList) {
            if (rubbishType.mFiles != null && rubbishType.mStatus == 1) {
                while (rubbishType.mFiles.size() > 0) {
                    File file = rubbishType.mFiles.get(0);
                    if (file != null) {
                        file.delete();
                    }
                    rubbishType.mFiles.remove(file);
                }
                this.systemCleaned += rubbishType.mTotalSize;
                if (this.callback != null) {
                    this.callback.onCleanProgressChange(1, rubbishType.mTotalSize, (int) ((100.0f * ((float) this.systemCleaned)) / ((float) this.selectedSystemSize)));
                }
                systemRubbish.add(rubbishType);
            }
        }
        // Removal waits until the loop ends, because removing from mSystemRubbishList while
        // iterating it would throw ConcurrentModificationException.
        for (SystemRubbishTypeModel rubbishType2 : systemRubbish) {
            this.scanResult.mSystemRubbishList.remove(rubbishType2);
        }
        this.totalSystemCleaned += this.systemCleaned;
    }

    /**
     * Same pattern for installed-app cache: deletes the files of each entry with status 1 through
     * FileSizeUtil.deleteFile, marks the entry status 2 and reports its recorded mTotalSize as a
     * percent of selectedCacheSize.
     */
    private void clearCacheSoftRubbish() {
        this.cacheCleaned = 0;
        List<SoftwareCacheDetailModel> cacheRubbishList = new ArrayList();
        long lostspaceSize = 0;
        for (SoftwareCacheDetailModel caheRubbish : this.scanResult.mCacheSoftRubbishList) {
            if (caheRubbish.mStatus == 1 && caheRubbish.mFiles != null) {
                for (File file : caheRubbish.mFiles) {
                    if (file != null) {
                        lostspaceSize += FileSizeUtil.deleteFile(file);
                    }
                }
                this.cacheCleaned += caheRubbish.mTotalSize;
                if (this.callback != null) {
                    this.callback.onCleanProgressChange(0, caheRubbish.mTotalSize, (int) ((100.0f * ((float) this.cacheCleaned)) / ((float) this.selectedCacheSize)));
                }
                caheRubbish.mStatus = 2;
                cacheRubbishList.add(caheRubbish);
            }
        }
        // Removed after the loop, as in clearSystemRubbish.
        for (SoftwareCacheDetailModel caheRubbish2 : cacheRubbishList) {
            this.scanResult.mCacheSoftRubbishList.remove(caheRubbish2);
        }
        this.totalCacheCleaned += this.cacheCleaned;
    }

    /**
     * Mirrors clearCacheSoftRubbish for the deleted-app cache list, reporting type 4 against
     * selectedUninstalledSize.
     */
    private void clearUninstalledSoftRubbish() {
        this.uninstalledCleaned = 0;
        List<SoftwareCacheDetailModel> cacheRubbishList = new ArrayList();
        long lostspaceSize = 0;
        for (SoftwareCacheDetailModel caheRubbish : this.scanResult.mUnistallSoftRubbishList) {
            if (caheRubbish.mStatus == 1 && caheRubbish.mFiles != null) {
                for (File file : caheRubbish.mFiles) {
                    if (file != null) {
                        lostspaceSize += FileSizeUtil.deleteFile(file);
                    }
                }
                this.uninstalledCleaned += caheRubbish.mTotalSize;
                if (this.callback != null) {
                    this.callback.onCleanProgressChange(4, caheRubbish.mTotalSize, (int) ((100.0f * ((float) this.uninstalledCleaned)) / ((float) this.selectedUninstalledSize)));
                }
                caheRubbish.mStatus = 2;
                cacheRubbishList.add(caheRubbish);
            }
        }
        for (SoftwareCacheDetailModel caheRubbish2 : cacheRubbishList) {
            this.scanResult.mUnistallSoftRubbishList.remove(caheRubbish2);
        }
        this.totalUninstalledCleaned += this.uninstalledCleaned;
    }

    /**
     * Deletes each APK with status 1 at its path; the reported size is the one stored in its
     * AppInfo, not re-read from disk.
     */
    private void clearApkFiles() {
        this.apkCleaned = 0;
        List<APKModel> apkModelList = new ArrayList();
        long count = 0;
        for (APKModel apk : this.scanResult.mApkModelList) {
            if (apk.getStatus() == 1) {
                File file = new File(apk.getApkPath());
                long size = apk.getAppInfo().getSize();
                file.delete();
                count++;
                this.apkCleaned += size;
                if (this.callback != null) {
                    this.callback.onCleanProgressChange(2, size, (int) ((100.0f * ((float) this.apkCleaned)) / ((float) this.selectedApkSize)));
                }
                apk.setStatus(2);
                apkModelList.add(apk);
            }
        }
        for (APKModel apk2 : apkModelList) {
            this.scanResult.mApkModelList.remove(apk2);
        }
        this.totalApkCleaned += this.apkCleaned;
    }

    public SdcardRubbishManager() {
        init();
    }

    /**
     * Starts with a fresh holder holding empty lists, an empty key map and every counter at zero.
     */
    private void init() {
        this.scanResult = new SdcardScanResultHolder();
        this.scanResult.mUnistallSoftRubbishList = new ArrayList();
        this.scanResult.mSystemRubbishList = new ArrayList();
        this.scanResult.mCacheSoftRubbishList = new ArrayList();
        this.scanResult.mApkModelList = new ArrayList();
        this.cacheByKey = new HashMap();
        this.selectedUninstalledSize = 0;
        this.totalUninstalledSize = 0;
        this.selectedCacheSize = 0;
        this.totalCacheSize = 0;
        this.selectedSystemSize = 0;
        this.totalSystemSize = 0;
        this.selectedApkSize = 0;
        this.totalApkSize = 0;
        this.systemCleaned = 0;
        this.totalSystemCleaned = 0;
        this.cacheCleaned = 0;
        this.totalCacheCleaned = 0;
        this.uninstalledCleaned = 0;
        this.totalUninstalledCleaned = 0;
        this.apkCleaned = 0;
        this.totalApkCleaned = 0;
        this.selectedCount = 0;
        this.totalCount = 0;
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    /**
     * Example: an entry with key K, 100 bytes and status 1 is listed and raises totalCacheSize and
     * selectedCacheSize to 100. A later entry with key K and 50 bytes is folded into the first,
     * whose size becomes 150, and both totals become 150.
     */
    public void addSoftwareCache(SoftwareCacheDetailModel caheRubbish, int subFileCount) {
        if (caheRubbish != null) {
            if (this.cacheByKey != null) {
                SoftwareCacheDetailModel cacheEntry = this.cacheByKey.get(caheRubbish.mKey);
                // A joined entry keeps the first entry's status and isAppDeleted; only its files
                // and size grow.
                if (cacheEntry != null) {
                    cacheEntry.mFiles.addAll(caheRubbish.mFiles);
                    cacheEntry.mTotalSize += caheRubbish.mTotalSize;
                } else {
                    if (caheRubbish.mKey != null) {
                        this.cacheByKey.put(caheRubbish.mKey, caheRubbish);
                    }
                    if (caheRubbish.isAppDeleted) {
                        this.scanResult.mUnistallSoftRubbishList.add(caheRubbish);
                    } else {
                        this.scanResult.mCacheSoftRubbishList.add(caheRubbish);
                    }
                }
            }
            // Totals rise whether the entry was joined or newly listed, and selection follows the
            // incoming entry's status.
            if (caheRubbish.isAppDeleted) {
                if (caheRubbish.mStatus == 1) {
                    this.selectedUninstalledSize += caheRubbish.mTotalSize;
                    this.selectedCount += (long) subFileCount;
                }
                this.totalUninstalledSize += caheRubbish.mTotalSize;
                if (this.callback != null) {
                    this.callback.onScanFound(4, this.totalUninstalledSize, this.selectedUninstalledSize);
                }
            } else {
                if (caheRubbish.mStatus == 1) {
                    this.selectedCacheSize += caheRubbish.mTotalSize;
                    this.selectedCount += (long) subFileCount;
                }
                this.totalCacheSize += caheRubbish.mTotalSize;
                if (this.callback != null) {
                    this.callback.onScanFound(0, this.totalCacheSize, this.selectedCacheSize);
                }
            }
            this.totalCount += (long) subFileCount;
        }
    }

    /**
     * Groups files by type name: the first file of a name creates a SystemRubbishTypeModel, and
     * later files join it and take on its status. File sizes are read with length() at the time
     * each file is added.
     */
    public void addSystemRubbish(SystemRubbishModel systemRubbish) {
        if (systemRubbish != null) {
            SystemRubbishTypeModel rubbishType = null;
            for (SystemRubbishTypeModel rubbishTypeTmp : this.scanResult.mSystemRubbishList) {
                if (rubbishTypeTmp.mName.equals(systemRubbish.mType)) {
                    rubbishType = rubbishTypeTmp;
                    break;
                }
            }
            if (rubbishType != null) {
                rubbishType.mFiles.add(systemRubbish.mFile);
                rubbishType.mTotalSize += systemRubbish.mFile.length();
                if (1 == rubbishType.mStatus) {
                    this.selectedSystemSize += systemRubbish.mFile.length();
                    this.selectedCount++;
                }
                this.totalSystemSize += systemRubbish.mFile.length();
                this.totalCount++;
                if (this.callback != null) {
                    this.callback.onScanFound(1, this.totalSystemSize, this.selectedSystemSize);
                    return;
                }
                return;
            }
            rubbishType = new SystemRubbishTypeModel();
            rubbishType.mName = systemRubbish.mType;
            rubbishType.mFiles = new ArrayList();
            rubbishType.mFiles.add(systemRubbish.mFile);
            rubbishType.mTotalSize = systemRubbish.mFile.length();
            // The name is tested against fixed substrings in this order, and the first match sets
            // mType; a name matching none keeps the default mType.
            if (rubbishType.mName.contains("破损")) {
                rubbishType.mType = 4;
            } else if (rubbishType.mName.contains("日志")) {
                rubbishType.mType = 1;
            } else if (rubbishType.mName.contains("失效")) {
                rubbishType.mType = 2;
            } else if (rubbishType.mName.contains("空")) {
                rubbishType.mType = 3;
            } else if (rubbishType.mName.contains("相机")) {
                rubbishType.mType = 5;
            } else if (rubbishType.mName.contains("缩略图")) {
                rubbishType.mType = 0;
            }
            // Types flagged isCarefulDel start unselected (status 0), so cleanAll skips them
            // unless their status changes later; all other types start selected.
            if (systemRubbish.isCarefulDel) {
                rubbishType.isCarefulDelete = true;
                rubbishType.mStatus = 0;
            } else {
                rubbishType.isCarefulDelete = false;
                rubbishType.mStatus = 1;
            }
            this.scanResult.mSystemRubbishList.add(rubbishType);
            if (1 == rubbishType.mStatus) {
                this.selectedSystemSize += systemRubbish.mFile.length();
                this.selectedCount++;
            }
            this.totalSystemSize += systemRubbish.mFile.length();
            this.totalCount++;
            if (this.callback != null) {
                this.callback.onScanFound(1, this.totalSystemSize, this.selectedSystemSize);
            }
        }
    }

    /**
     * Each APK is listed on its own, with no merging by path.
     */
    public void addApk(APKModel apk) {
        if (apk != null) {
            this.scanResult.mApkModelList.add(apk);
            if (apk.getStatus() == 1) {
                this.selectedApkSize += apk.getAppInfo().getSize();
                this.selectedCount++;
            }
            this.totalApkSize += apk.getAppInfo().getSize();
            this.totalCount++;
            if (this.callback != null) {
                this.callback.onScanFound(2, this.totalApkSize, this.selectedApkSize);
            }
        }
    }

    /**
     * Only empties the key map; listed entries and counters remain, and later entries with an old
     * key start new entries instead of joining.
     */
    public void clearCache() {
        this.cacheByKey.clear();
    }

    public SdcardScanResultHolder getScanResult() {
        return this.scanResult;
    }

    /**
     * Each clear method restarts its per-category cleaned counter at zero, while the totals keep
     * adding up.
     */
    public void cleanAll() {
        clearSystemRubbish();
        clearCacheSoftRubbish();
        clearUninstalledSoftRubbish();
        clearApkFiles();
    }

    /**
     * Replaces both cache lists with new lists. Packages are ordered by combined size, largest
     * first, and the entries within each package by size, largest first. Anything holding the old
     * list objects keeps the unsorted order.
     */
    public void mergeSoftwareCaches() {
        if (this.scanResult != null) {
            Map<String, PackageCacheGroup> groupMap;
            List<PackageCacheGroup> groups;
            if (this.scanResult.mCacheSoftRubbishList != null) {
                groupMap = new HashMap();
                groupByPackage(this.scanResult.mCacheSoftRubbishList, groupMap);
                groups = sortGroups(groupMap);
                this.scanResult.mCacheSoftRubbishList = flattenSortedGroups(groups);
            }
            if (this.scanResult.mUnistallSoftRubbishList != null) {
                groupMap = new HashMap();
                groupByPackage(this.scanResult.mUnistallSoftRubbishList, groupMap);
                groups = sortGroups(groupMap);
                this.scanResult.mUnistallSoftRubbishList = flattenSortedGroups(groups);
            }
        }
    }

    /**
     * Sorts each group's models in place, then concatenates the groups in the given order.
     */
    private List<SoftwareCacheDetailModel> flattenSortedGroups(List<PackageCacheGroup> groups) {
        if (groups == null) {
            return null;
        }
        List<SoftwareCacheDetailModel> softwareCacheList = new ArrayList();
        for (PackageCacheGroup group : groups) {
            if (group.models != null) {
                // sort the group's entries by size, largest first
                int total = group.models.size();
                for (int i = 0; i < total; i++) {
                    for (int tail = total - 1; tail > i; tail--) {
                        if (group.models.get(tail).mTotalSize > group.models.get(tail - 1).mTotalSize) {
                            SoftwareCacheDetailModel temp = group.models.get(tail);
                            group.models.set(tail, group.models.get(tail - 1));
                            group.models.set(tail - 1, temp);
                        }
                    }
                }
            }
            softwareCacheList.addAll(group.models);
        }
        return softwareCacheList;
    }
}
