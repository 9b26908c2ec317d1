/*
 * Shows the auto-clean history, or a closed notice when auto-clean is off. onCreate picks the
 * layout once. The log layout builds an AutoCleanLog and fills in the days auto-clean has been on,
 * the total cleaned size split into value and unit, a description, and a RecyclerView listing each
 * log. The adapter holds the very list stored in mLogs, so the clean-logs menu action can empty
 * that list in place, reset the aggregate and texts, and refresh the list.
 */
package com.talletia.heartyservice.clear;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.ui.ThemeUtils;

import java.util.List;

public class AutoCleanLogsActivity extends AbstractHeartyActivity implements View.OnCreateContextMenuListener {

    private static final String TAG = "AutoCleanLogsActivity";

    /**
     * Set on the first showLogLayout call, so the data, texts and adapter are built only once per
     * activity instance.
     */
    private boolean logLayoutInit = false;

    private RecyclerView rvLogsList;
    private LogsListAdapter mLogsListAdapter;
    private List<AutoCleanLog.Log> mLogs;
    private MenuItem mClearAllItem;
    private View mViewLogLayout;
    private View mViewClosedLayout;
    private AutoCleanLog autoCleanLog;
    /**
     * Aggregate of all logs; it stays null while the closed layout is shown.
     */
    private AutoCleanLog.Log statisticLogs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_clean_logs_layout);
        initActionBar(getResources().getString(R.string.auto_clean_log_title), null);

        mViewLogLayout = findViewById(R.id.main_log_layout);
        mViewClosedLayout = findViewById(R.id.closed_log_layout);
        refreshLayout();
    }

    private void refreshLayout() {
        if (!ClearSettingUtils.autoClearOpen()) {
            showClosedLayout();
        } else {
            showLogLayout();
        }
    }

    private void showLogLayout() {
        mViewLogLayout.setVisibility(View.VISIBLE);
        mViewClosedLayout.setVisibility(View.GONE);

        if (logLayoutInit) {
            return;
        } else {
            logLayoutInit = true;
        }

        initLogInfo();

        // Computed after initLogInfo, because constructing AutoCleanLog can lower the earliest
        // clean time that getAutoCleanOpenedDays uses.
        long days = AutoCleanLog.getAutoCleanOpenedDays();
        updateThemeColor(findViewById(R.id.unit_day));

        // updateThemeColor returns its argument, so the cast applies to the same view.
        TextView view = (TextView) updateThemeColor(findViewById(R.id.open_days_txt));
        view.setText(String.valueOf(days));

        view = (TextView) updateThemeColor(findViewById(R.id.clean_size));
        // The first call splits and caches the size; the unit line below reuses that cache.
        view.setText(statisticLogs.generateFormatSizeAndValue().getFormatValue());

        view = (TextView) updateThemeColor(findViewById(R.id.clean_size_unit));
        view.setText(statisticLogs.generateFormatSizeAndValue().getFormatUnit());

        view = (TextView) findViewById(R.id.clean_description);
        // The description gets the full formatted size, not the split parts.
        view.setText(getString(R.string.auto_clean_opened_description, days, statisticLogs.formatSize()));

        rvLogsList = (RecyclerView) findViewById(R.id.rvLogsList);
        // Adapter and activity share one list object; clearing mLogs later empties the adapter's
        // data too.
        mLogsListAdapter = new LogsListAdapter(this, mLogs);
        rvLogsList.setOnCreateContextMenuListener(this);

        // A failure here is only logged, and the rest of the screen stays as already set.
        try {
            rvLogsList.setAdapter(mLogsListAdapter);
            LinearLayoutManager linear = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            // A scroll position set before attaching the layout manager applies on the first
            // layout, so the list starts at the first log.
            linear.scrollToPosition(0);
            rvLogsList.setLayoutManager(linear);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    private void initLogInfo() {
        autoCleanLog = new AutoCleanLog();
        mLogs = autoCleanLog.getAutoCleanLogs();
        statisticLogs = autoCleanLog.getAllCleanLog();
    }

    private View updateThemeColor(View view) {
        int color = ThemeUtils.getCurrentThemeColor();

        // Views that are not TextViews are returned unchanged.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }

        return view;
    }

    private void showClosedLayout() {
        mViewLogLayout.setVisibility(View.GONE);
        mViewClosedLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.auto_clean_log_menu, menu);
        mClearAllItem = menu.findItem(R.id.clean_logs);
        // Enabled only when the logs total more than 0 bytes and auto-clean is on. With the closed
        // layout, statisticLogs is null, so the item stays disabled and the clean branch below is
        // not reached without data.
        boolean enable = !AutoCleanLog.isEmpty(statisticLogs) && ClearSettingUtils.autoClearOpen();
        mClearAllItem.setEnabled(enable);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            case R.id.clean_logs:
                // Stored rows are deleted first. The in-memory list and aggregate are then emptied
                // in place, so the adapter and a later isEmpty check see no data.
                AutoCleanLog.clearLog();
                mLogs.clear();
                statisticLogs.clear();

                long days = AutoCleanLog.getAutoCleanOpenedDays();
                TextView view = (TextView) findViewById(R.id.clean_size);
                // The same value and unit that generateFormatSizeAndValue falls back to when it
                // finds no unit.
                view.setText("0");

                view = (TextView) findViewById(R.id.clean_size_unit);
                view.setText("B");

                view = (TextView) findViewById(R.id.clean_description);
                view.setText(getString(R.string.auto_clean_opened_description, days, "0 B"));

                mClearAllItem.setEnabled(false);
                // Redraws from the now-empty shared list.
                mLogsListAdapter.notifyDataSetChanged();
                break;
        }

        // Other items, and this one after it is handled, still go to the base class.
        return super.onOptionsItemSelected(item);
    }

    class LogsListAdapter extends RecyclerView.Adapter<LogsListAdapter.ViewHolder> {
        private List<AutoCleanLog.Log> mAutoCleanLogs;

        public LogsListAdapter(Context context, List<AutoCleanLog.Log> logs) {
            mAutoCleanLogs = logs;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the custom layout
            Context context = parent.getContext();

            // attachToRoot is false because RecyclerView attaches item views itself.
            View permissionLogView = LayoutInflater.from(context).inflate(R.layout.auto_clean_list_item_log, parent,
                    false);

            return new ViewHolder(permissionLogView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            AutoCleanLog.Log autoCleanLog = mAutoCleanLogs.get(position);

            viewHolder.dateTxt.setText(autoCleanLog.formatDate());
            viewHolder.sizeTxt.setText(autoCleanLog.formatSize());
            // The tint is set on each bind, so items follow the current theme color.
            viewHolder.backgroundImg.setBackgroundTintList(ColorStateList.valueOf(ThemeUtils.getCurrentThemeColor()));
        }

        @Override
        public int getItemCount() {
            // A null list counts as no items.
            return mAutoCleanLogs == null ? 0 : mAutoCleanLogs.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView dateTxt;

            public TextView sizeTxt;

            public ImageView backgroundImg;

            public ViewHolder(View itemView) {
                super(itemView);
                dateTxt = (TextView) itemView.findViewById(R.id.date);
                sizeTxt = (TextView) itemView.findViewById(R.id.clear_size);
                backgroundImg = (ImageView) itemView.findViewById(R.id.txt_background_img);
            }
        }
    }
}
