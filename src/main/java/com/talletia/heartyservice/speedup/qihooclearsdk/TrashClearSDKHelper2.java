/*
 * Splits the trash-scan results held by the parent helper into two parallel sets of six
 * categories, one set chosen by type 12 and the other by type 13. When the parent fires the
 * callback's re-split, doReSpitData partitions every entry, and the child lists nested in entry
 * bundles, through addSpitTrashInfo. createNewCate then builds a sorted category for each
 * non-empty side, and setTrashClearCategory stores it. Callers read the results through
 * getTrashClearCategoryList or getTrashClearCategory. The fields stay null until a re-split runs,
 * and each re-split replaces all twelve.
 */
package com.talletia.heartyservice.speedup.qihooclearsdk;

import android.content.Context;

import com.qihoo360.mobilesafe.opti.i.trashclear.TrashClearCategory;
import com.qihoo360.mobilesafe.opti.i.trashclear.TrashInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *  针对360垃圾清理接口的适配
 *  把sdk返回的集合中的子List数据拆分
 */
public class TrashClearSDKHelper2 extends TrashClearSDKHelper {

    /**
     * Categories of the set selected by type 12; each is null when its split side was empty.
     */
    private TrashClearCategory mSystemItemOneKey;
    private TrashClearCategory mAppCacheItemOneKey;
    private TrashClearCategory mAdpluginItemOneKey;
    private TrashClearCategory mUninstalledItemOneKey;
    private TrashClearCategory mApkItemOneKey;
    private TrashClearCategory mBigfileItemOneKey;

    /**
     * Categories of the set selected by type 13. After a re-split mSystemItemDepth is always null,
     * because its entries are moved into mAppCacheItemDepth.
     */
    private TrashClearCategory mSystemItemDepth;
    private TrashClearCategory mAppCacheItemDepth;
    private TrashClearCategory mAdpluginItemDepth;
    private TrashClearCategory mUninstalledItemDepth;
    private TrashClearCategory mApkItemDepth;
    private TrashClearCategory mBigfileItemDepth;

    public TrashClearSDKHelper2(Context context) {
        super(context);

        // The parent drives both hooks: reSpitData rebuilds all twelve fields from scratch, while
        // refreshData only recomputes the categories already stored, without moving entries
        // between sets.
        setExpandCallback(new ExpandCallback() {
            @Override
            public void reSpitData() {// 重新拆分数据
                doReSpitData();
            }

            @Override
            public void refreshData() {
                TrashClearUtils.refresh(mSystemItemOneKey);
                TrashClearUtils.refresh(mAppCacheItemOneKey);
                TrashClearUtils.refresh(mAdpluginItemOneKey);
                TrashClearUtils.refresh(mUninstalledItemOneKey);
                TrashClearUtils.refresh(mApkItemOneKey);
                TrashClearUtils.refresh(mBigfileItemOneKey);
                TrashClearUtils.refresh(mSystemItemDepth);
                TrashClearUtils.refresh(mAppCacheItemDepth);
                TrashClearUtils.refresh(mAdpluginItemDepth);
                TrashClearUtils.refresh(mUninstalledItemDepth);
                TrashClearUtils.refresh(mApkItemDepth);
                TrashClearUtils.refresh(mBigfileItemDepth);
            }
        });
    }

    @Override
    public void onTrashClearCategorySelectedChanged(TrashClearCategory category) {
        TrashClearUtils.onTrashClearCategorySelectedChanged(category);

        // Looks up the parent's own category with the same type through the one-argument lookup,
        // so that its totals follow the change made to the split category.
        TrashClearCategory defcate = getTrashClearCategory(category.type);

        refreshCategory(defcate);
    }

    /**
     * Returns the non-null categories of one set that have a positive count, in a fixed order that
     * does not depend on scan order. Types 11 and 12 both return the type-12 set, and any other
     * type besides 13 throws. For example, if only the app-cache and APK fields of the type-12 set
     * are filled, the list has two elements.
     */
    public List<TrashClearCategory> getTrashClearCategoryList(int type) {
        ArrayList<TrashClearCategory> categoryList = new ArrayList<>(6);
        TrashClearCategory category = null;

        if (12 == type || 11 == type) {
            TrashClearCategory[] cateArray = new TrashClearCategory[]{mSystemItemOneKey,mAppCacheItemOneKey,
                    mAdpluginItemOneKey,mUninstalledItemOneKey,mApkItemOneKey,mBigfileItemOneKey };

            for (int i = 0, size = cateArray.length; i < size; i++) {
                category = cateArray[i];
                if (category != null && category.count > 0) {
                    categoryList.add(category);
                }
            }
        } else if (13 == type) {
            TrashClearCategory[] cateArray = new TrashClearCategory[]{mSystemItemDepth,mAppCacheItemDepth,
                    mAdpluginItemDepth,mUninstalledItemDepth,mApkItemDepth,mBigfileItemDepth };

            for (int i = 0, size = cateArray.length; i < size; i++) {
                category = cateArray[i];
                if (category != null && category.count > 0) {
                    categoryList.add(category);
                }
            }
        } else {
            throw new RuntimeException("unknow type");
        }

        return categoryList;
    }

    /**
     * Maps a set type (12 or 13) and a category type to one field. An unmatched category type
     * returns null rather than throwing, so callers must check for null.
     */
    public TrashClearCategory getTrashClearCategory(int type, int tyad) {
        TrashClearCategory res = null;

        if (12 == type) {
            switch(tyad) {
                case 36:
                    res = mSystemItemOneKey;
                    break;
                case 32:
                    res = mAppCacheItemOneKey;
                    break;
                case 323:
                    res = mAdpluginItemOneKey;
                    break;
                case 33:
                    res = mUninstalledItemOneKey;
                    break;
                case 34:
                    res = mApkItemOneKey;
                    break;
                case 35:
                    res = mBigfileItemOneKey;
                    break;
            }
        } else if (13 == type) {
            switch(tyad) {
                case 36:
                    res = mSystemItemDepth;
                    break;
                case 32:
                    res = mAppCacheItemDepth;
                    break;
                case 323:
                    res = mAdpluginItemDepth;
                    break;
                case 33:
                    res = mUninstalledItemDepth;
                    break;
                case 34:
                    res = mApkItemDepth;
                    break;
                case 35:
                    res = mBigfileItemDepth;
                    break;
            }
        } else {
            throw new RuntimeException("Parameter error");
        }

        return res;
    }

    /**
     * Write-side mirror of getTrashClearCategory. An unmatched category type is silently ignored,
     * so entries of such a category are dropped from both sets.
     */
    private void setTrashClearCategory(int type, int tyad, TrashClearCategory category) {
        if (12 == type) {
            switch(tyad) {
                case 36:
                    mSystemItemOneKey = category;
                    break;
                case 32:
                    mAppCacheItemOneKey = category;
                    break;
                case 323:
                    mAdpluginItemOneKey = category;
                    break;
                case 33:
                    mUninstalledItemOneKey = category;
                    break;
                case 34:
                    mApkItemOneKey = category;
                    break;
                case 35:
                    mBigfileItemOneKey = category;
                    break;
            }
        } else if (13 == type) {
            switch(tyad) {
                case 36:
                    mSystemItemDepth = category;
                    break;
                case 32:
                    mAppCacheItemDepth = category;
                    break;
                case 323:
                    mAdpluginItemDepth = category;
                    break;
                case 33:
                    mUninstalledItemDepth = category;
                    break;
                case 34:
                    mApkItemDepth = category;
                    break;
                case 35:
                    mBigfileItemDepth = category;
                    break;
            }
        } else {
            throw new RuntimeException("Parameter error");
        }
    }

    /**
     * Clearing first ensures that categories with no entries on a side end up null instead of
     * keeping stale results from an earlier split.
     */
    private void doReSpitData() {
        mSystemItemOneKey = null;
        mAppCacheItemOneKey = null;
        mAdpluginItemOneKey = null;
        mUninstalledItemOneKey = null;
        mApkItemOneKey = null;
        mBigfileItemOneKey = null;

        mSystemItemDepth = null;
        mAppCacheItemDepth = null;
        mAdpluginItemDepth = null;
        mUninstalledItemDepth = null;
        mApkItemDepth = null;
        mBigfileItemDepth = null;

        List<TrashClearCategory> allCateList = getTrashClearCategoryList();

        for (TrashClearCategory category: allCateList) {
            // A category without an entry list contributes to neither set, so both of its fields
            // stay null.
            if (category.trashInfoList == null) continue;

            ArrayList<TrashInfo> newOneKeyClearList = new ArrayList<>();
            ArrayList<TrashInfo> newDepthClearList = new ArrayList<>();

            ArrayList<TrashInfo> subList = null;
            ArrayList<TrashInfo> subOneKeyClearList = null;
            ArrayList<TrashInfo> subDepthClearList = null;
            TrashInfo newInfo = null;
            for (TrashInfo trashInfo: category.trashInfoList) {
                // An entry that has children is not placed as a whole. Its children are split one
                // by one, and the parent entry is re-emitted once for each non-empty side, as a
                // clone that carries only that side's children.
                subList = trashInfo.bundle.getParcelableArrayList("subList");
                if (subList == null) {
                    addSpitTrashInfo(newOneKeyClearList, newDepthClearList, trashInfo);
                } else {
                    subOneKeyClearList = new ArrayList<TrashInfo>(6);
                    subDepthClearList = new ArrayList<TrashInfo>(6);

                    for (TrashInfo subInfo: subList) {
                        addSpitTrashInfo(subOneKeyClearList, subDepthClearList, subInfo);
                    }

                    // Example: a parent with three children, two for one-key and one for depth,
                    // yields two clones. The first has clearType 2, is selected, and holds two
                    // children. The second has clearType 1, is unselected, and holds one child.
                    if (subOneKeyClearList.size() > 0) {
                        try {
                            newInfo = (TrashInfo) trashInfo.clone();
                        } catch (CloneNotSupportedException e) {
                            // A clone failure abandons this entry entirely, including the depth
                            // half, and moves on to the next entry.
                            continue;
                        }
                        newInfo.clearType = 2;
                        newInfo.isSelected = true;
                        newInfo.bundle.putParcelableArrayList("subList", subOneKeyClearList);

                        // The clone still goes through the routing rule, so a whitelisted parent
                        // lands in the depth list even though its children were one-key.
                        addSpitTrashInfo(newOneKeyClearList, newDepthClearList, newInfo);
                    }

                    if (subDepthClearList.size() > 0) {
                        try {
                            newInfo = (TrashInfo) trashInfo.clone();
                        } catch (CloneNotSupportedException e) {
                            continue;
                        }
                        newInfo.clearType = 1;
                        newInfo.isSelected = false;
                        newInfo.bundle.putParcelableArrayList("subList", subDepthClearList);

                        // clearType 1 always routes this clone to the depth list.
                        addSpitTrashInfo(newOneKeyClearList, newDepthClearList, newInfo);
                    }
                }
            }

            // The same category type is stored into both sets. A null from createNewCate marks an
            // empty side, which getTrashClearCategoryList then skips.
            setTrashClearCategory(12,category.type,createNewCate(category,newOneKeyClearList));
            setTrashClearCategory(13,category.type,createNewCate(category,newDepthClearList));
        }

        // 深度清理中的系统垃圾并入应用缓存分类的最前面
        if (mSystemItemDepth != null) {
            if (mAppCacheItemDepth == null) {
                // Created only when the depth split produced no app-cache entries, so that the
                // system entries still have a category to join.
                mAppCacheItemDepth = new TrashClearCategory(32);
            }
            mAppCacheItemDepth.trashInfoList.addAll(0, mSystemItemDepth.trashInfoList);
            mSystemItemDepth = null;

            // Recomputed after the merge so that the app-cache totals include the moved system
            // entries.
            TrashClearUtils.refresh(mAppCacheItemDepth);
        }
    }

    /**
     * Returns null for an empty list. Otherwise the returned category wraps the given list itself,
     * not a copy, so the removal and re-insertion below act on the same list.
     */
    private TrashClearCategory createNewCate(TrashClearCategory category, ArrayList<TrashInfo> child) {
        TrashClearCategory newCate = null;
        if (child.size() > 0) {
            newCate = new TrashClearCategory(category.type);
            newCate.trashInfoList = child;
            TrashClearUtils.refresh(newCate);
            if (32 == category.type && newCate.trashInfoList != null && newCate.trashInfoList.size() > 0) {
                // 类型322的首项不参与排序，固定在最前
                TrashInfo specialCacheInfo = newCate.trashInfoList.get(0);
                // A leading type-322 entry is held out of the sort and put back at index 0. Any
                // other first entry is sorted with the rest.
                if (specialCacheInfo.type == 322) {
                    child.remove(0);
                }

                TrashClearUtils.sort(newCate.trashInfoList);

                if (specialCacheInfo.type == 322) {
                    newCate.trashInfoList.add(0, specialCacheInfo);
                }
            }

            // Only types 32 and 33 are sorted here; other categories keep the order produced by
            // the split.
            if (33 == category.type && newCate.trashInfoList != null && newCate.trashInfoList.size() > 0) {
                TrashClearUtils.sort(newCate.trashInfoList);
            }
        }

        return newCate;
    }

    /**
     * Routes an entry to the depth list if it has clearType 1, is whitelisted, or is an unselected
     * type-322 entry; every other entry goes to one-key. For example, a selected type-322 entry
     * with clearType 2 that is not whitelisted goes to one-key, and the same entry unselected goes
     * to depth.
     */
    private void addSpitTrashInfo(ArrayList<TrashInfo> newOneKeyClearList, ArrayList<TrashInfo> newDepthClearList, TrashInfo info) {
        if (1 == info.clearType || info.isInWhiteList
                || (322 == info.type && !info.isSelected)) {
            newDepthClearList.add(info);
        } else {
            newOneKeyClearList.add(info);
        }
    }

}
