/*
 * Shows a paged list of past traffic-sale orders fetched through the trade manager, switching the
 * screen among loading, empty, error and list layouts. onCreateView builds the views and starts a
 * full load, and scrolling to the bottom while idle starts a footer load for more rows. Each load
 * records its kind in mLoadingStatus before calling fetchHistory. The asynchronous onFetchHistory
 * reads that status to send the result to onLoadingData, which replaces the rows, or to
 * onMoreLoadingData, which appends them, and then returns to idle. RecordListAdapter and
 * ViewHolder turn each order into a row with formatted date, amount, payment label and a status
 * colour.
 */
package com.opera.max.sdk.traffic_sell;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.mifavor.widget.ProgressDrawable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SellRecordFragment extends SellBaseFragment {

    private static final String TAG = "SellRecordFragment";
    private static final boolean DEBUG = false;

    /**
     * Load states kept in mLoadingStatus. LOAD_LOADING is a full-screen load whose result replaces
     * the list, and LOAD_FOOTER_LOADING is an extra page shown under the footer spinner.
     * onFetchHistory uses this value to decide where a result goes.
     */
    private static final int LOAD_FOOTER_LOADING = 2;
    private static final int LOAD_IDLE = 0;
    private static final int LOAD_LOADING = 1;

    /**
     * Values for setLayout. Each one picks which of the list, loading spinner, message text and
     * retry view is visible, and mLayoutStatus keeps the last value chosen.
     */
    private static final int LAYOUT_HAVE_DATA = 0;
    private static final int LAYOUT_NO_DATA = 1;
    private static final int LAYOUT_LOADING = 2;
    private static final int LAYOUT_ERROR = 3;

    private RecordListAdapter mAdapter;
    private View mFooterView;
    private ListView mSaleRecordListview;
    private TextView mErrorView;
    private ProgressBar mLoadingView;
    private View mTryAgainView;

    private int mLoadingStatus;

    /**
     * Incremented once for each successful result that holds at least one order, in both the full
     * and the footer path.
     */
    private int mCurrentPage; // page number of ptr loading data
    // true means has more data waiting for load, false means has no more data load.
    private boolean mHaveMoreDataLoad;
    private int mLayoutStatus;

    /**
     * Starts a footer load when scrolling stops and the last position is visible. The ListView's
     * count includes the footer row, so this fires when the footer position scrolls into view.
     * Nothing starts unless the fragment is idle.
     */
    private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(
                AbsListView listView, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && listView.getAdapter() != null
                    && listView.getAdapter().getCount() != 0
                    && listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
                if (mLoadingStatus == LOAD_IDLE) {
                    loadData(true);
                }
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

        }
    };

    /**
     * Page-size threshold. A page with fewer rows than this is taken as the last one. For example,
     * a page of 100 rows keeps footer loading enabled, while a page of 37 rows turns it off.
     */
    private int MAX_ITEM_PER_LOAD = 100;

    @Override
    protected String getTitle() {
        return getString(SellUtils.getStringID("v5_sell_order_record"));
    }

    @Override
    protected int getRightMenuVisiable() {
        return View.INVISIBLE;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.v5_sell_fragment_record, container, false);

        // The footer is inflated without a parent and starts hidden. It is shown only while a
        // footer load is running.
        mFooterView = inflater.inflate(R.layout.v5_sell_listview_footer, null);
        mFooterView.setVisibility(View.GONE);
        mSaleRecordListview = (ListView) rootView.findViewById(SellUtils.getIDID("v5_sell_record_list"));
        mSaleRecordListview.setOnScrollListener(mOnScrollListener);
        // The footer is added before setAdapter, because older Android releases reject
        // addFooterView after an adapter has been set.
        mSaleRecordListview.addFooterView(mFooterView);

        mErrorView = (TextView) rootView.findViewById(SellUtils.getIDID("v5_sell_no_content"));
        mLoadingView = (ProgressBar) rootView.findViewById(SellUtils.getIDID("v5_sell_loading"));

        ProgressDrawable progressDrawable = new ProgressDrawable();
        progressDrawable.setTint(getResources().getColor(R.color.black_54));
        mLoadingView.setIndeterminateDrawable(progressDrawable);

        mTryAgainView = rootView.findViewById(SellUtils.getIDID("v5_sell_try_again"));
        // Retry always does a full-screen load, going through the loading layout again.
        mTryAgainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(false);
            }
        });

        mAdapter = new RecordListAdapter();
        mSaleRecordListview.setAdapter(mAdapter);

        // This must run before loadData, because loadData reaches the manager through
        // getTradeManager().
        initTrafficTradeManager();
        loadData(false);

        return rootView;
    }

    /**
     * Starts a load only when idle. A footer load changes state and shows the footer only if more
     * data is expected. A full load switches to the loading layout.
     */
    private void loadData(boolean isFootLoading) {
        if (mLoadingStatus == LOAD_IDLE) {
            if (isFootLoading) {
                if (mHaveMoreDataLoad) {
                    setLoadingStatus(LOAD_FOOTER_LOADING);
                    mFooterView.setVisibility(View.VISIBLE);
                }
            } else {
                setLoadingStatus(LOAD_LOADING);
                setLayout(LAYOUT_LOADING);
            }
            // fetchHistory is called for every idle request, including a footer request made when
            // mHaveMoreDataLoad is false. In that case the status stays LOAD_IDLE, so
            // onFetchHistory matches neither branch and the result is dropped.
            getTradeManager().fetchHistory();
        }
    }

    /**
     * Reached on the main thread through the manager's listener. The status is reset to idle only
     * after the result has been handled, so a scroll can then start the next page. The footer is
     * hidden whether the footer load succeeded or failed.
     */
    @Override
    public void onFetchHistory(int err_code, HistoryOrderList orderList) {
        if (mLoadingStatus == LOAD_FOOTER_LOADING) {
            onMoreLoadingData(err_code, orderList);
            mFooterView.setVisibility(View.GONE);
        } else if (mLoadingStatus == LOAD_LOADING) {
            onLoadingData(err_code, orderList);
        }
        setLoadingStatus(LOAD_IDLE);
    }

    private synchronized void setLoadingStatus(int status) {
        mLoadingStatus = status;
    }

    /**
     * On SUCCESS, an empty list shows the empty-message layout, and a non-empty list replaces the
     * adapter rows and shows the list. Any other code shows the error text with the retry view.
     * orderList.list is read only on SUCCESS.
     */
    private void onLoadingData(int err_code, HistoryOrderList orderList) {
        switch (err_code) {
            case TrafficTradeManager.ErrCode.SUCCESS:
                if (SellUtils.isListEmpty(orderList.list)) {
                    setLayout(LAYOUT_NO_DATA);
                } else {
                    mCurrentPage++;
                    // For example, a first page of 100 orders sets this to true and a page of 12
                    // orders sets it to false.
                    mHaveMoreDataLoad = !(orderList.list.size() < MAX_ITEM_PER_LOAD);
                    setLayout(LAYOUT_HAVE_DATA);
                    mAdapter.setData(orderList.list);
                }
                break;
            default:
                setLayout(LAYOUT_ERROR);
                break;
        }
    }

    private HistoryOrderList.OrderInfo createOrderInfo(String timestamp, String status, String title, String phone, double price, String pay_type, int status_code){
        HistoryOrderList.OrderInfo info = new HistoryOrderList.OrderInfo();
        info.timestamp = timestamp;
        info.status = status;
        info.title = title;
        info.phone = phone;
        info.price = price;
        info.pay_type = pay_type;
        info.status_code = status_code;

        return info;
    }

    private List<HistoryOrderList.OrderInfo> getOrderInfos(){

        List<HistoryOrderList.OrderInfo> list = new ArrayList<>();

        String timestamp = "2017-05-12 11:09:42";
        String status = "paying";
        String title = "CT 5M";
        String phone = "13800000000";
        double price = 1.0;
        String pay_type = "weixin";
        int status_code = 101;

        HistoryOrderList.OrderInfo info = createOrderInfo(timestamp, status, title, phone, price, pay_type, status_code);
        list.add(info);

        timestamp = "2017-05-13 20:09:42";

        status_code = 400;
        status = "success";
        pay_type = "alipay";
        info = createOrderInfo(timestamp, status, title, phone, price, pay_type, status_code);
        list.add(info);

        status_code = 401;
        status = "fail";
        info = createOrderInfo(timestamp, status, title, phone, price, pay_type, status_code);
        list.add(info);

        return list;
    }

    /**
     * Appends a further page. A failed or empty result changes neither the rows nor
     * mHaveMoreDataLoad, so the next scroll to the bottom asks again.
     */
    private void onMoreLoadingData(int err_code, HistoryOrderList orderList) {
        if (TrafficTradeManager.ErrCode.SUCCESS == err_code) {
            if (!SellUtils.isListEmpty(orderList.list)) {
                mCurrentPage++;
                mHaveMoreDataLoad = (orderList.list.size() < MAX_ITEM_PER_LOAD) ? false : true;
                mAdapter.addData(orderList.list);
            }
            // else do nothing for you have no more data
        }
        // else do nothing for that you can try again when need load more data.
    }

    /**
     * Holds the rows shown in the list. The ListView wraps it to add the footer, so positions
     * passed to getView cover only these rows.
     */
    private class RecordListAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;

        private List<HistoryOrderList.OrderInfo> mEntities;

        public RecordListAdapter() {
            mInflater = LayoutInflater.from(getActivity());
            mEntities = new ArrayList<>();
        }

        /**
         * Empty input is ignored without a refresh. A null backing list adopts the given list
         * itself; otherwise the rows are appended in order.
         */
        public void addData(List<HistoryOrderList.OrderInfo> entities) {
            if (!SellUtils.isListEmpty(entities)) {
                if (mEntities == null) {
                    mEntities = entities;
                } else {
                    mEntities.addAll(entities);
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Replaces the rows with the caller's list reference. Empty input keeps the previous rows
         * on screen.
         */
        public void setData(List<HistoryOrderList.OrderInfo> entities) {
            if (!SellUtils.isListEmpty(entities)) {
                mEntities = entities;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mEntities.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new view is inflated and its ViewHolder is stored as the tag
            // only when no convertView is offered. Otherwise the tag is reused, so every row view
            // must carry a ViewHolder.
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.v5_sell_record_item_view, null);
                viewHolder = new ViewHolder();
                viewHolder.initView(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.setData(mEntities.get(position));
            return convertView;
        }
    }

    /**
     * Caches the text views of one row so that rebinding a recycled view skips the lookups by id.
     */
    private class ViewHolder {
        private TextView mDateView;
        private TextView mStatusView;
        private TextView mTitleView;
        private TextView mPhoneView;
        private TextView mAmountView;
        private TextView mPaymentView;

        private static final String ALIPAY = "alipay";
        private static final String WXPAY = "weixin";

        private void initView(View view) {
            mDateView = (TextView) view.findViewById(SellUtils.getIDID("v5_sell_item_date"));
            mStatusView = (TextView) view.findViewById(SellUtils.getIDID("v5_sell_item_status"));
            mTitleView = (TextView) view.findViewById(SellUtils.getIDID("v5_sell_item_title"));
            mPhoneView = (TextView) view.findViewById(SellUtils.getIDID("v5_sell_item_phone"));
            mAmountView = (TextView) view.findViewById(SellUtils.getIDID("v5_sell_item_amount"));
            mPaymentView = (TextView) view.findViewById(SellUtils.getIDID("v5_sell_item_payment"));
        }

        /**
         * The payment label is chosen by exact string match on pay_type, and any other value
         * leaves it blank. The status colour follows status_code: 400 is green, 401 is red, and
         * every other code is grey. These are the finished and closed codes in OrderCode.
         */
        public void setData(HistoryOrderList.OrderInfo entity) {
            mDateView.setText(formateTimestamp(entity.timestamp));
            mStatusView.setText(entity.status);
            // The localized recharge prefix is joined directly to the product title.
            mTitleView.setText(getString(SellUtils.getStringID("v5_sell_recharge")) + entity.title);
            mPhoneView.setText(entity.phone);
            mAmountView.setText(SellUtils.formatSimbolAndYuan(entity.price));
            mAmountView.setTextColor(ThemeUtils.getCurrentThemeColor());
            if (entity.pay_type.equals(ALIPAY)) {
                mPaymentView.setText(getString(SellUtils.getStringID("v5_sell_alipay")));
            } else if (entity.pay_type.equals(WXPAY)) {
                mPaymentView.setText(getString(SellUtils.getStringID("v5_sell_weixin_pay")));
            } else {
                mPaymentView.setText("");
            }

            if (entity.status_code == 400) {
                mStatusView.setTextColor(getResources().getColor(R.color.sell_pay_status_green));
            } else if (entity.status_code == 401) {
                mStatusView.setTextColor(getResources().getColor(R.color.red));
            } else {
                mStatusView.setTextColor(getResources().getColor(R.color.black_54));
            }
        }

        // Shows only the time for today's orders, otherwise only the date.
        private String formateTimestamp(String timestamp) {
            // Starts from the raw string, so input that does not parse as "yyyy-MM-dd HH:mm:ss" is
            // shown unchanged and only logged. A parsed timestamp from any other day keeps just
            // its "yyyy-MM-dd" part.
            String dateStr = timestamp;
            DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
            try {
                Date date = timestampFormat.parse(timestamp);
                dateStr = dateFormat.format(date);

                // Today is formatted with the same date pattern and the default time zone, so the
                // comparison matches whole calendar days as text.
                Date today = new Date();
                String todayStr = dateFormat.format(today);
                if (todayStr.equals(dateStr)) {
                    dateStr = timeFormat.format(date);
                }
            } catch (Exception e) {
            	Log.i(TAG,"getDateStr failed");
            }
            return dateStr;
        }
    }

    /**
     * Each case sets all four views, so the result does not depend on the previous layout. Unknown
     * values change nothing except mLayoutStatus.
     */
    private void setLayout(int status) {
        mLayoutStatus = status;
        switch (mLayoutStatus) {
            case LAYOUT_HAVE_DATA:
                mSaleRecordListview.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.GONE);
                mTryAgainView.setVisibility(View.GONE);
                break;
            case LAYOUT_NO_DATA:
                mSaleRecordListview.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.VISIBLE);
                mTryAgainView.setVisibility(View.GONE);
                // The message is set from a string resource id looked up by name.
                mErrorView.setText(SellUtils.getStringID("v5_order_record_empty"));
                break;
            case LAYOUT_LOADING:
                mSaleRecordListview.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mErrorView.setVisibility(View.GONE);
                mTryAgainView.setVisibility(View.GONE);
                break;
            case LAYOUT_ERROR:
                mSaleRecordListview.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.VISIBLE);
                mErrorView.setText(SellUtils.getStringID("v5_sell_request_failed"));
                mTryAgainView.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }
    }
}
