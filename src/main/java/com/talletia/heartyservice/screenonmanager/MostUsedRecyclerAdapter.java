/*
 * Binds a list of AppUsage records to rows showing each app's icon, label, today's foreground time
 * and its share of today's total as a progress bar. The total is summed once in the constructor
 * and used as the denominator for each row. Missing icons are looked up by a GetImgRunnable on the
 * shared thread pool, posted back through the adapter's handler into a package-keyed cache, and
 * shown after notifyDataSetChanged rebinds the rows. Tapping a row opens AppUsageDetailsActivity
 * with the record and "display_today" true; release() empties and drops the cache.
 */
package com.talletia.heartyservice.screenonmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.AppUsage;
import com.talletia.heartyservice.common.utils.AppsStatisticsUtils;
import com.talletia.heartyservice.common.utils.ThreadPoolUtil;
import com.talletia.heartyservice.mainui.MostUsedItemHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class MostUsedRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "MostUsedAdapter";
    private Context mContext;
    private ArrayList<AppUsage> mItems;
    /**
     * Sum of every item's time today, computed once when the adapter is built.
     */
    private long mTotalTimeForToday;

    /**
     * Package name to icon; a failed lookup caches null, and because containsKey still finds it,
     * that package is not looked up again. release() sets the map to null.
     */
    private HashMap<String, Drawable> appIconMap;

    public MostUsedRecyclerAdapter(Context context, ArrayList<AppUsage> items) {
        mContext = context;
        mItems = items;
        mTotalTimeForToday = getTotalTimeForToday(mItems);
        appIconMap = new HashMap<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout. most_used_list_item, parent, false);
        return new MostUsedItemHolder(v);
    }

    /**
     * Adds up each item's time for today; an empty list yields 0.
     */
    public long getTotalTimeForToday(ArrayList<AppUsage> items) {
        long totalTime = 0;
        for (int i = 0; i < items.size(); i++) {
            AppUsage usage = items.get(i);
            totalTime += usage.totalTimeInforgroundToday;
        }
        return totalTime;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AppUsage item = mItems.get(position);
        MostUsedItemHolder usageHolder = (MostUsedItemHolder) holder;
        // A new listener is set on each bind so a recycled holder opens the item now at this
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, AppUsageDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("display_today", true);
                bundle.putParcelable("AppUsage", item);
                intent.putExtra("bundle", bundle);
                mContext.startActivity(intent);
            }
        });
        String pkgName = item.pkgName;
        if (appIconMap != null && appIconMap.containsKey(pkgName)) {
            Drawable appIcon = appIconMap.get(pkgName);
            usageHolder.appIcon.setImageDrawable(appIcon);
        } else {
            // Clears the previous row's icon while the lookup runs; binding the same package again
            // before it finishes queues a second lookup.
            usageHolder.appIcon.setImageDrawable(null);
            ThreadPoolUtil.getInstance().executeRunnable(new GetImgRunnable(pkgName));
        }
        usageHolder.appName.setText(item.label);
        // Divided by 1000 before formatting, e.g. 90000 becomes 90.
        usageHolder.appDuration.setText(AppsStatisticsUtils.formatElapsedTime(null, item.totalTimeInforgroundToday / 1000));
        //get app usage time percentage and set progress bar
        long totalTime = item.totalTimeInforgroundToday;
        Log.i(TAG, "Robin adapter to = " +totalTime + ", today = " + mTotalTimeForToday);
        // Float division then truncation, e.g. 1800000 of 60000000 gives 3, and 600000 of 60000000
        // gives 1. When the total is 0 the division gives NaN and the int cast yields 0.
        int percentage = (int) (totalTime / (float) mTotalTimeForToday * 100.0f);
        // Only a truncated 1 matches, and it is raised to 2 so a small share stays visible; 0 is
        // left as is.
        if (percentage > 0 && percentage < 2) {
            percentage = 2;
        }
        // Sets the bar without animation.
        usageHolder.durationProgress.setProgress(percentage, false);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Runs on the pool thread; any failure is printed and null is returned, which gets cached.
     */
    private Drawable getAppIcon(String pkgName) {
        Drawable appIcon = null;
        try {
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
            appIcon = pm.getApplicationIcon(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appIcon;
    }

    /**
     * Runs on a pool thread; the icon lookup happens there, and the cache write and refresh are
     * posted back through the handler.
     */
    class GetImgRunnable implements Runnable {

        private String pkgName;
        public GetImgRunnable(String pkgName) {
            this.pkgName = pkgName;
        }

        @Override
        public void run() {
            final Drawable drawable = getAppIcon(pkgName);
            // The handler belongs to the thread that built the adapter, so the map write and the
            // refresh run there, not on the pool thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (appIconMap != null) {
                        appIconMap.put(pkgName, drawable);
                    }
                    refreshRunnable.run();
                }
            });
        }
    }

    private Handler handler = new Handler();
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Rebinds all rows so the newly cached icon is read on the next bind.
            notifyDataSetChanged();
        }
    };

    /**
     * After this the cache is null: binds skip it and late lookup results are not stored.
     */
    public void release() {
        if (appIconMap != null) {
            appIconMap.clear();
            appIconMap = null;
        }
    }
}
