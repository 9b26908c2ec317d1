/*
 * Shows an order summary for a data-traffic product passed in the fragment arguments and lets the
 * user pay for it with one of two payment methods listed in a ListView. Tapping a method stores it
 * and moves the status to STATUS_CLIENT_PAYMENT_CHOICED, which sends the purchase through the base
 * class's trade manager; result codes arriving in onBuy are mapped to further statuses. Each
 * status change goes through setPayStatus, which adjusts the layout and then calls showDialog to
 * show or dismiss the loading, waiting and failure dialogs. Failure statuses fall back to
 * STATUS_RESET once their dialog is shown, so a method can be picked again.
 */
package com.opera.max.sdk.traffic_sell;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class SellPaymentFragment extends SellBaseFragment {

    public static final String BUNDLE_PRODUCT = "PRODUCT";
    /**
     * Payment states kept in mPaymentStatus; STATUS_RESET is the only state in which a tap on a
     * payment method is accepted.
     */
    private static final int STATUS_RESET = 0;
    private static final int STATUS_CLIENT_PAYMENT_CHOICED = 1;
    private static final int STATUS_CLIENT_FAILED = 2;
    private static final int STATUS_SERVER_ORDER_SUCCEED = 3;
    private static final int STATUS_SERVER_PAY_SUCCEED = 4;
    private static final int STATUS_SERVER_PAY_FAILED = 5;
    private static final int STATUS_SERVER_NET_ERROR = 6;
    private TextView mPayOrderInfoView; // 购买流量信息
    private TextView mPayMethondView; // 支付方式
    private ListView mPaymentListView; // 支付方式选择 ListView
    private View mRootView;
    private SellPaymentInfo mSellPaymentInfo;

    private PaymentInfo mCurrentPaymentInfo;

    private TextView mProductOriginalFeeView;
    private TextView mProductFeeView;
    private TextView mProductDescriptionView;
    private TextView mProductPackageView;

    private TextView mProductOperatorView;
    private TextView mProductPhoneView;

    /**
     * Starts at 0, which is STATUS_RESET; it should only be changed through setPayStatus so that
     * the layout and dialogs follow it.
     */
    private int mPaymentStatus;

    /**
     * Shown while the purchase request is in flight; mWaitServerDialog is shown for
     * STATUS_SERVER_ORDER_SUCCEED instead.
     */
    private SellDialog.SellLoadingDialog mSellLoadingDialog;
    private SellDialog.SellLoadingDialog mWaitServerDialog;

    /**
     * Returns null when entity is null, so callers must check the result before adding it.
     */
    public static SellPaymentFragment NewInstance(SellPaymentInfo entity) {
        SellPaymentFragment pFragment = null;
        if (null != entity) {
            pFragment = new SellPaymentFragment();
            Bundle b = new Bundle();
            b.putSerializable(BUNDLE_PRODUCT, entity);
            pFragment.setArguments(b);
        }
        return pFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.v5_sell_fragment_payment, container, false);
        // initView runs before the arguments are read because setProdutLayout writes into the
        // views it looks up; its setPayStatus(STATUS_RESET) call reaches showDialog while the
        // fragment is not resumed, so the still-null dialog fields are not touched.
        initView();

        Bundle b = getArguments();
        // The instanceof check keeps a missing or wrongly typed argument from throwing on the
        // cast; in that case mSellPaymentInfo stays null and sendTradeRequest later resets instead
        // of buying.
        if (b != null && b.getSerializable(BUNDLE_PRODUCT) instanceof SellPaymentInfo) {
            SellPaymentInfo mSellProductInfo = (SellPaymentInfo) b.getSerializable(BUNDLE_PRODUCT);
            if (mSellProductInfo != null) {
                mSellPaymentInfo = mSellProductInfo;
                setProdutLayout(mSellProductInfo);
            }
        }

        // Both dialogs share one class and differ only in the string resource passed under
        // "ContentResId".
        mSellLoadingDialog = new SellDialog.SellLoadingDialog();
        Bundle loadingBundle = new Bundle();
        loadingBundle.putInt("ContentResId", SellUtils.getStringID("v5_sell_loading"));
        mSellLoadingDialog.setArguments(loadingBundle);
        mWaitServerDialog = new SellDialog.SellLoadingDialog();
        Bundle waitBundle = new Bundle();
        waitBundle.putInt("ContentResId", SellUtils.getStringID("v5_sell_wait_server_result"));
        mWaitServerDialog.setArguments(waitBundle);
        initTrafficTradeManager();
        return mRootView;
    }

    private void initView() {
        mPayOrderInfoView = (TextView) mRootView.findViewById(R.id.v5_sell_pay_order_info);
        mPayMethondView = (TextView) mRootView.findViewById(R.id.v5_sell_pay_methond);
        mPaymentListView = (ListView) mRootView.findViewById(SellUtils.getIDID("v5_sell_payment_list"));

        mProductPackageView = (TextView) mRootView.findViewById(SellUtils.getIDID("v5_sell_pay_order_package"));
        mProductOriginalFeeView = (TextView) mRootView.findViewById(SellUtils.getIDID("v5_sell_pay_order_original_price"));
        mProductFeeView = (TextView) mRootView.findViewById(SellUtils.getIDID("v5_sell_pay_order_discount_price"));
        mProductFeeView.setTextColor(ThemeUtils.getCurrentThemeColor());
        mProductDescriptionView = (TextView) mRootView.findViewById(SellUtils.getIDID("v5_sell_pay_order_description"));

        mProductOperatorView = (TextView) mRootView.findViewById(SellUtils.getIDID("v5_sell_pay_operator"));
        mProductPhoneView = (TextView) mRootView.findViewById(SellUtils.getIDID("v5_sell_pay_phone"));

        // The adapter builds its fixed list of payment methods in its constructor, so the list is
        // filled as soon as it is attached.
        mPaymentListView.setAdapter(new PaymentAdapter());
        setPayStatus(STATUS_RESET);
    }

    private void setProdutLayout(SellPaymentInfo mSellProductInfo) {
        if (mSellProductInfo != null) {
            mProductDescriptionView.setText(TextUtils.isEmpty(mSellProductInfo.getDdesc()) ? "" : mSellProductInfo
                    .getDdesc());
            mProductFeeView.setText(SellUtils.formatSimbolAndYuan(mSellProductInfo.getFee()));
            // The original price is filled in only for a discount: with fee 8 and original price
            // 10 both are shown, while with equal prices the original-price view keeps its layout
            // text.
            if (mSellProductInfo.getFee() < mSellProductInfo.getOriginalPrice()) {
                mProductOriginalFeeView.setText(SellUtils.formatSimbolAndYuan(mSellProductInfo.getOriginalPrice()));
            }

            mProductOperatorView.setText(mSellProductInfo.getOperator());
            mProductPhoneView.setText(mSellProductInfo.getPhone());

            // The package suffix string is appended only when the title does not already contain
            // it, so a title that already ends with it is not doubled.
            if (!TextUtils.isEmpty(mSellProductInfo.getTitle())) {
                if (mSellProductInfo.getTitle().contains(getString(SellUtils.getStringID("v5_sell_package")))) {
                    mProductPackageView.setText(mSellProductInfo.getTitle());
                } else {
                    mProductPackageView.setText(mSellProductInfo.getTitle()
                            + getString(SellUtils.getStringID("v5_sell_package")));
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        mHandler.removeCallbacks(null);
        super.onDetach();
    }

    @Override
    protected String getTitle() {
        return getString(SellUtils.getStringID("v5_sell_pay_order"));
    }

    @Override
    protected int getRightMenuVisiable() {
        return View.GONE;
    }

    /**
     * After a successful payment, back closes the whole activity and reports the event as handled;
     * otherwise it defers to the base class but still returns false, and nothing happens while
     * canClick() is false.
     */
    @Override
    protected boolean onBackClick() {
        if (canClick()) {
            if (mPaymentStatus == STATUS_SERVER_PAY_SUCCEED) {
                getActivity().finish();
                return true;
            }
            super.onBackClick();
        }
        return false;
    }

    /**
     * Same rule as onBackClick for the title-bar back button: a finished payment closes the
     * activity instead of stepping back.
     */
    @Override
    protected void onTitleBackClick() {
        if (canClick()) {
            if (mPaymentStatus == STATUS_SERVER_PAY_SUCCEED) {
                getActivity().finish();
            } else {
                super.onTitleBackClick();
            }
        }
    }

    @Override
    public void onResume() {
        showDialog();
        super.onResume();
    }

    /**
     * Pausing drops any in-progress state back to STATUS_RESET, so after returning the user starts
     * again from choosing a payment method.
     */
    @Override
    public void onPause() {
        if (mSellLoadingDialog.isAdded()) {
            mSellLoadingDialog.dismiss();
        }
        setPayStatus(STATUS_RESET);
        super.onPause();
    }

    /**
     * True hides the method label and list and shows the success container; false does the
     * reverse.
     */
    private void setPaymentLayout(boolean isShowPayMethond) {
        mRootView.findViewById(SellUtils.getIDID("v5_sell_pay_methond"))
                .setVisibility(!isShowPayMethond ? View.VISIBLE : View.GONE);
        mPaymentListView.setVisibility(!isShowPayMethond ? View.VISIBLE : View.GONE);
        mRootView.findViewById(SellUtils.getIDID("v5_sell_pay_successed_container"))
                .setVisibility(!isShowPayMethond ? View.GONE : View.VISIBLE);
    }

    /**
     * Lists the two supported payment methods, each row forwarding its tap to onPaymentChoiced.
     */
    private class PaymentAdapter extends BaseAdapter {
        private final LayoutInflater mInflater = LayoutInflater.from(getActivity());
        private final List<PaymentInfo> mInfos = new ArrayList<>();

        public PaymentAdapter() {
            PaymentInfo aliPayment = new PaymentInfo(SellUtils.getStringID("v5_sell_alipay"), SellUtils
                    .getDrawableID("sell_ic_alipay"),
                    TrafficTradeManager.Constant.ALIPAY);
            mInfos.add(aliPayment);
            PaymentInfo weixinPayment = new PaymentInfo(SellUtils.getStringID("v5_sell_weixin_pay"),
                    SellUtils.getDrawableID("sell_ic_weixin"), TrafficTradeManager.Constant.WXPAY);
            mInfos.add(weixinPayment);

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the PaymentInfo; getView reads mInfos directly, so
            // nothing here relies on the item object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            // Recycles convertView when given, inflating a new row only when the list has none to
            // reuse.
            if (convertView == null) {
                v = mInflater.inflate(R.layout.v5_sell_payment_item, null);
            } else {
                v = convertView;
            }

            final PaymentInfo info = mInfos.get(position);

            TextView textView = ((TextView) v.findViewById(SellUtils.getIDID("v5_sell_payment_name")));
            textView.setText(info.NAME);
            ImageView imageView = ((ImageView) v.findViewById(SellUtils.getIDID("v5_sell_payment_logo")));
            imageView.setImageResource(info.LOGO);
            // The listener is set again on each bind so a recycled row captures the PaymentInfo
            // for its current position, not the one it showed before.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPaymentChoiced(info);
                }
            });
            return v;
        }
    }

    /**
     * Holds a string resource id for the label, a drawable resource id for the logo and the
     * pay-type code passed to buyTraffic.
     */
    private class PaymentInfo {

        private final int NAME;
        private final int LOGO;
        private final String PAY_TYPE;

        public PaymentInfo(int name, int logo, String type) {
            NAME = name;
            LOGO = logo;
            PAY_TYPE = type;
        }
    }

    private void sendTradeRequest() {
        // Without a product or a chosen method there is nothing to buy, so the status returns to
        // STATUS_RESET, which also dismisses the loading dialog.
        if (mSellPaymentInfo == null || mCurrentPaymentInfo == null) {
            setPayStatus(STATUS_RESET);
            return;
        }
        // Result codes for this request are mapped to statuses in onBuy.
        getTradeManager().buyTraffic(mSellPaymentInfo.getPhone(), mCurrentPaymentInfo.PAY_TYPE,
                mSellPaymentInfo.getFlowType(), mSellPaymentInfo.getFlowPeriod(), mSellPaymentInfo.getFlowNum());
    }

    private void showDialog() {
        // Dialog transactions are skipped while not resumed; onResume calls this again so the
        // dialog for the current status appears once the fragment is visible.
        if (!isResumed()) {
            return;
        }

        // Dismissals come first so that moving from one status to another never leaves the
        // previous status's dialog on screen.
        if (mPaymentStatus != STATUS_SERVER_ORDER_SUCCEED) {
            mWaitServerDialog.dismiss();
        }

        if (mPaymentStatus == STATUS_CLIENT_FAILED || mPaymentStatus == STATUS_RESET) {
            mSellLoadingDialog.dismiss();
        }

        switch (mPaymentStatus) {
        case STATUS_CLIENT_PAYMENT_CHOICED:
            SellUtils.showDialog(getFragmentManager(), mSellLoadingDialog);
            break;
        // After the failure dialog is shown the status goes back to STATUS_RESET, whose recursive
        // showDialog call dismisses the loading dialog and unlocks the payment list.
        case STATUS_CLIENT_FAILED:
            SellUtils.showDialog(getFragmentManager(), new SellDialog.SellPayFailedDialog());
            setPayStatus(STATUS_RESET);
            break;
        case STATUS_SERVER_ORDER_SUCCEED:
            SellUtils.showDialog(getFragmentManager(), mWaitServerDialog);
            break;
        case STATUS_SERVER_PAY_SUCCEED:
            break;
        // Both server failures show the same query-failed dialog and then reset, the reset pass
        // also dismissing the loading dialog, which the checks above leave up for these statuses.
        case STATUS_SERVER_PAY_FAILED:
        case STATUS_SERVER_NET_ERROR:
            SellUtils.showDialog(getFragmentManager(), new SellDialog.SellQueryFailedDialog());
            setPayStatus(STATUS_RESET);
            break;
        default:
            break;
        }
    }

    /**
     * Synchronized so concurrent status changes apply one at a time; the lock is reentrant, so the
     * nested setPayStatus(STATUS_RESET) from showDialog does not block.
     */
    private synchronized void setPayStatus(int status) {
        mPaymentStatus = status;
        switch (mPaymentStatus) {
        case STATUS_CLIENT_PAYMENT_CHOICED:
            sendTradeRequest();
            break;
        case STATUS_CLIENT_FAILED:
            setPaymentLayout(false);
            break;
        case STATUS_SERVER_ORDER_SUCCEED:
            break;
        case STATUS_SERVER_PAY_SUCCEED:
            setPaymentLayout(true);
            break;
        case STATUS_SERVER_PAY_FAILED:
            setPaymentLayout(false);
            break;
        case STATUS_SERVER_NET_ERROR:
            setPaymentLayout(false);
            break;
        default:
            break;

        }
        // Runs after the layout change so the dialogs reflect the new status; for failures this
        // leads back into this method with STATUS_RESET.
        showDialog();
    }

    @Override
    public void onBuy(int type) {
        // Result codes reported by the trade manager
        switch (type) {
        // 1000 means paid: the success layout replaces the method list and back then finishes the
        // activity.
        case 1000:
            setPayStatus(STATUS_SERVER_PAY_SUCCEED);
            break;
        case 2000:
            setPayStatus(STATUS_SERVER_NET_ERROR);
            break;
        case 2001: {
            setPayStatus(STATUS_SERVER_PAY_FAILED);
            break;
        }
        // 2002 leaves the status untouched, so any dialog already shown stays up.
        case 2002:
            break;
        // Any code not listed is treated as a client-side failure and shows the pay-failed dialog.
        default: {
            setPayStatus(STATUS_CLIENT_FAILED);
            break;
        }
        }
    }

    private void onPaymentChoiced(PaymentInfo info) {
        // Only a tap made in STATUS_RESET starts an order, which keeps repeated taps from sending
        // a second purchase while one is still pending.
        if (canClick() && mPaymentStatus == STATUS_RESET) {
            if (info == null) {
                return;
            }

            mCurrentPaymentInfo = info;
            setPayStatus(STATUS_CLIENT_PAYMENT_CHOICED);
        }
    }
}
