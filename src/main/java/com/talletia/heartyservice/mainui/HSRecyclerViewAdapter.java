/*
 * Shows a list of cards in a RecyclerView, choosing each card's layout from the class of its item:
 * a FeaturesViewInfo item becomes a two-column grid of shortcuts, and an OnLoadStatisticsCardInfo
 * item becomes today's screen-time card. The item list is copied once in the constructor and is
 * not changed afterwards. Statistics arrive later through setStatisticsInfo, which stores them and
 * rebinds position 1; until then the statistics card shows its loading view. The shortcut adapter
 * made at bind time is kept so that updatePrivacyItemTitle can forward to it.
 */
package com.talletia.heartyservice.mainui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.AppUsage;
import com.talletia.heartyservice.common.utils.AppsStatisticsUtils;

import java.util.ArrayList;
import java.util.List;

public class HSRecyclerViewAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
	private static final String TAG = "HSRecyclerViewAdapter";
	private static final long REMOVED_DELAY_TIME = 3000L;
	/**
	 * View type codes returned by getItemViewType; onCreateViewHolder builds holders only for
	 * features and statistics.
	 */
	private final int TYPE_FEATURES = 0;
	private final int TYPE_STATISTICS = 1;
	private final int TYPE_ISSUES_REMINDER = 2;
	private final int TYPE_RECOMMENDATIONS = 3;
	/**
	 * The caller's list as passed in; mItems is the adapter's own copy, and it is what every other
	 * method reads.
	 */
	private List<Object> initialItems;
	private List<Object> mItems;
	private Context mContext;

	private OptimizingShortcutsRecyclerViewAdapter featuresViewPagerAdapter;
	private AppsStatisticsUtils mAppsStatisticsInfo;
	private MainUIController mainUIController;
	
	public HSRecyclerViewAdapter(Context context, List<Object> items) {
		mContext = context;
		handleItems(items);
		initialItems = items;
		mAppsStatisticsInfo = null;
	}

	/**
	 * Stores the statistics source and rebinds adapter position 1, the value of TYPE_STATISTICS,
	 * so the statistics card is expected at that position; the rebind hides the loading view and
	 * fills in the content.
	 */
	public void setStatisticsInfo(AppsStatisticsUtils statisticsInfo) {		
        mAppsStatisticsInfo = statisticsInfo;
        notifyItemChanged(TYPE_STATISTICS);
	}

	/**
	 * Copies the given items into a new list; null or empty input gives an empty list and so an
	 * item count of 0.
	 */
	private void handleItems(List<Object> items) {
		mItems = new ArrayList<>();
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				Object item = items.get(i);
				mItems.add(item);
			}
		}
	}

	/**
	 * Keeps the controller and turns scrolling off; mItems is set in the constructor, so the check
	 * passes on every call.
	 */
	public void updateItems(MainUIController controller) {
		mainUIController = controller;
		if (mItems != null) {
			controller.enableScrolling(false);
		}
	}

	/**
	 * Builds a holder for the two supported types; for any other type the holder stays null.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		RecyclerView.ViewHolder viewHolder = null;

		switch (viewType) {
			case TYPE_FEATURES:
				viewHolder = createFeaturesView(parent);
				break;

			case TYPE_STATISTICS:
				View itemCardView = inflater.inflate(R.layout.screen_time_cardview, parent, false);
				viewHolder = new ScreenTimeCardViewHolder(itemCardView);
				break;
			case TYPE_ISSUES_REMINDER:
				break;
			case TYPE_RECOMMENDATIONS:
				break;
			default:
				break;
		}
		return viewHolder;
	}

	private RecyclerView.ViewHolder createFeaturesView(ViewGroup parent) {
		Context context = parent.getContext();
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View featuresView = layoutInflater.inflate(R.layout.shortcusts_on_the_optimizing, parent, false);
		return new FeaturesViewHolder(featuresView);
	}

	/**
	 * Dispatches on the holder's type to the matching configure method; the other types bind
	 * nothing.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		switch (holder.getItemViewType()) {
            case TYPE_FEATURES:
                FeaturesViewHolder featuresViewHolder = (FeaturesViewHolder) holder;
                configureFeaturesView(featuresViewHolder, position);
                break;
			case TYPE_STATISTICS:
				ScreenTimeCardViewHolder normalCardViewHolder = (ScreenTimeCardViewHolder) holder;
				configureStatisticsCardView(normalCardViewHolder, position);
				break;
            case TYPE_ISSUES_REMINDER:
                break;
            case TYPE_RECOMMENDATIONS:
                break;
			default:
				break;
		}
	}

	/**
	 * Reads the features info from item 0 whatever the position, builds a fresh shortcut adapter
	 * for it and lays the shortcuts out two per row; the new adapter replaces the stored one used
	 * by updatePrivacyItemTitle.
	 */
	private void configureFeaturesView(FeaturesViewHolder holder, int position) {
		FeaturesViewInfo featuresViewInfo = (FeaturesViewInfo) mItems.get(0);
		featuresViewPagerAdapter = new OptimizingShortcutsRecyclerViewAdapter(mContext, featuresViewInfo);
        holder.shortcutsList.setAdapter(featuresViewPagerAdapter);
        holder.shortcutsList.setLayoutManager(new GridLayoutManager(mContext, 2));
	}

	/**
	 * Does nothing until the features card has been bound at least once.
	 */
	public void updatePrivacyItemTitle() {
		if (null != featuresViewPagerAdapter) {
			featuresViewPagerAdapter.updatePrivacyItemTitle();
		}
	}

	/**
	 * Fills the screen-time card with today's total, up to three top apps with their times, a
	 * fourth row summing the rest, the bar scales and a comparison with the daily average. Without
	 * statistics only the loading view is shown; with statistics but no usage list, the content is
	 * made visible but left unfilled.
	 */
	private void configureStatisticsCardView(
			final ScreenTimeCardViewHolder holder, int position) {
		final OnLoadStatisticsCardInfo info = (OnLoadStatisticsCardInfo) mItems
				.get(position);

		if (null != mAppsStatisticsInfo) {
			holder.loadingContainer.setVisibility(View.GONE);
			holder.contentContainer.setVisibility(View.VISIBLE);		
			
			final ArrayList<AppUsage> appUsages = mAppsStatisticsInfo
					.getAppsUsageForToday();
			if (null != appUsages) {
				// Four bar segments; the slots of missing apps stay 0.
				float[] scales = new float[4];
				for(int i=0; i<appUsages.size(); i++){
					AppUsage appUsage = appUsages.get(i);
					Log.i(TAG, "Robin appUsage aaa pkg = "+appUsage.pkgName+", LaunchCount = "+appUsage.launchCount+", Total: "+appUsage.totalTimeInforgroundToday+", size = "+appUsages.size());
				}
				holder.mScreenOnTime.setText(mAppsStatisticsInfo.getScreenOnTimeForToday());

				// Hide all rows first; the used ones are shown again below
				int count = 4; 
				// The holder is expected to have at least four app views and four period views,
				// indices 0 to 3.
				for(int i=0; i<count; i++){
					holder.mApps.get(i).setVisibility(View.GONE);
					holder.mPeriods.get(i).setVisibility(View.GONE);
				}
				
				int i = 0;
				// Shows at most three apps; foreground time is divided by 1000 before formatting,
				// so 90000 becomes 90.
				for (; i < appUsages.size() && i < 3; i++) {
					AppUsage appUsage = appUsages.get(i);
					holder.mApps.get(i).setText(appUsage.label);
					holder.mApps.get(i).setVisibility(View.VISIBLE);
										
					scales[i] = appUsage.percentageForTaday;
					holder.mPeriods.get(i).setText(
							AppsStatisticsUtils.formatElapsedTime(null,
									appUsage.totalTimeInforgroundToday/1000));
					holder.mPeriods.get(i).setVisibility(View.VISIBLE);
				}
				Log.i(TAG, "Robin other appUsages.size = "+appUsages.size());
				// The fourth row sums up all remaining apps
				if (appUsages.size() > 3) {
					// Example: with five apps, rows 0 to 2 show apps 0 to 2, and row 3 shows the
					// summed time of apps 3 and 4.
					long otherTime = 0;		
                    holder.mApps.get(3).setVisibility(View.VISIBLE);					
					for (int j = 3; j < appUsages
							.size(); j++) {
						AppUsage appUsage = appUsages.get(j);
						otherTime += appUsage.totalTimeInforgroundToday;
					}	
					holder.mPeriods.get(3)
							.setText(
									AppsStatisticsUtils.formatElapsedTime(null,
											otherTime/1000));
                    Log.i(TAG, "Robin other time = "+otherTime);	
					holder.mPeriods.get(3).setVisibility(View.VISIBLE);				
				}

				// The last segment takes what the top three leave: scales of 0.4, 0.3 and 0.1 give
				// 0.2, and a single app at 0.6 gives 0.4.
				scales[3] = 1.0f
						- scales[0]
						- scales[1]
						- scales[2];

				holder.mPeriodsBar.setScales(scales);

				long totalTime = mAppsStatisticsInfo.getTotalTimeForToday();
				Log.i(TAG, "Robin test totalTime = "+totalTime);	
				
				long averageTime = mAppsStatisticsInfo
						.getAllAppsAverageDurationPerDay();
				long comparationPeroid = 0;

				// Shows the gap to the daily average with its own string and colour. A total of
				// 5400000 against an average of 3600000 gives 1800000, which is formatted from
				// 1800 and shown as above average.
				if (totalTime > averageTime) {
					comparationPeroid = totalTime - averageTime;
					holder.resultOfComparing.setText(mContext.getString(
							R.string.above_average,
							AppsStatisticsUtils.formatElapsedTime(null,
									comparationPeroid/1000)));
					holder.resultOfComparing.setTextColor(mContext.
							getColor(R.color.above_average));
				} else if (totalTime < averageTime) {
					comparationPeroid = averageTime - totalTime;
					holder.resultOfComparing.setText(mContext.getString(
							R.string.below_average,
							AppsStatisticsUtils.formatElapsedTime(null,
									comparationPeroid/1000)));
					holder.resultOfComparing.setTextColor(mContext.
							getColor(R.color.below_average));
				} else {
					holder.resultOfComparing.setText(mContext
							.getString(R.string.equal_average));
					holder.resultOfComparing.setTextColor(mContext.getColor(R.color.equal_average));;
				}
				
				// The listener is set only once usage data has been bound, and it passes the
				// adapter's context to the item.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						info.onClick(mContext);
					}
				});
			}
		} else {
			holder.contentContainer.setVisibility(View.GONE);
			holder.loadingContainer.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Maps each item's class to a view type; items of any other class get -1.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = -1;
		if (mItems.get(position) instanceof OnLoadStatisticsCardInfo) {
			type = TYPE_STATISTICS;
		} else if(mItems.get(position) instanceof FeaturesViewInfo){
			type = TYPE_FEATURES;
		}

		return type;
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}
}
