/*
 * Base class for the fragments that share one container in the sell activity. Static fields hold
 * the host activity, its title-bar listener and the fragment most recently made current. A
 * fragment becomes current when it attaches or is unhidden, and it then registers itself as the
 * trade manager's listener. On resume or unhide it pushes its title and right-menu visibility to
 * the activity. onActivityStart must run before hideFragment or onTitleBackClick is used.
 */
package com.opera.max.sdk.traffic_sell;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Handler;
import android.os.Looper;

abstract class SellBaseFragment extends Fragment implements TrafficTradeManager.TradeListener {

    /**
     * Shared by all instances. It is cleared by onActivityDestory only when that same activity is
     * destroyed, so an older activity finishing cannot wipe a newer one's reference.
     */
    protected static Activity sActivity;
    private static SellFragmentListener sSellFragmentListener;
    /**
     * The activity sends back, title-back, right-menu and activity-result events to this fragment.
     */
    private static SellBaseFragment sCurrentFragment;
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    protected abstract String getTitle();

    /**
     * The value is passed unchanged to View.setVisibility through setRightMenuVisiable.
     */
    protected abstract int getRightMenuVisiable();

    protected void onRightMenuClick() {

    }

    protected void onTitleBackClick() {
        if (canClick()) {
            sActivity.getFragmentManager().popBackStack();
        }

    }

    /**
     * Returning true tells SellMainActivity.onBackPressed that the press was handled. The default
     * false lets the activity pop normally.
     */
    protected boolean onBackClick() {
        return false;
    }

    /**
     * Adds showFragment on its first display, otherwise only shows it. The back-stack entry lets a
     * pop undo both the hide and the show. Does nothing while sActivity is null.
     */
    protected static void hideFragment(SellBaseFragment hideFragment, SellBaseFragment showFragment) {
		if (sActivity != null && sActivity.getFragmentManager() != null) {
	        SellUtils.hideIME(sActivity);
	        FragmentTransaction transation = sActivity.getFragmentManager().beginTransaction();

	        if (!showFragment.isAdded()) {
	            transation.hide(hideFragment).add(SellUtils.getIDID("v5_sale_fragment_container"), showFragment);
	        } else {
	            transation.hide(hideFragment).show(showFragment);
	        }

	        transation.addToBackStack(null);
	        transation.commitAllowingStateLoss();
		}
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding changes nothing here; the fragment being shown takes over as current.
        if (!hidden) {
            setCurrentFragment();
            initFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initFragment();
    }

    @Override
    public void onFetchProducts(int state, ProductList result) {

    }

    @Override
    public void onBuy(int state) {

    }

    @Override
    public void onFetchHistory(int state, HistoryOrderList result) {

    }

    @Override
    public void onServiceConnected() {

    }

    @Override
    public void onServiceDisconnected() {

    }

    /**
     * Does nothing before onActivityStart or after the activity is destroyed.
     */
    private void initFragment() {
        if (sSellFragmentListener != null) {
            sSellFragmentListener.setTitle(getTitle());
            sSellFragmentListener.setRightMenuVisiable(getRightMenuVisiable());
        }
    }

    public static void onActivityStart(Activity activity) {
        sActivity = activity;
        // Throws ClassCastException if the activity does not implement SellFragmentListener.
        sSellFragmentListener = (SellFragmentListener) activity;
    }

    public static void onActivityDestory(Activity activity) {
        if (sActivity == activity) {
            sSellFragmentListener = null;
            sActivity = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setCurrentFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears only while this fragment is still current, so destroying a hidden fragment leaves
        // the visible one in place.
        if (sCurrentFragment == this) {
            sCurrentFragment = null;
        }
    }

    private void setCurrentFragment() {
        // The guard keeps the same fragment from registering with the trade manager again.
        if (sCurrentFragment != this) {
            sCurrentFragment = this;
            initTrafficTradeManager();
        }
    }

    public static SellBaseFragment getCurrentBaseFragment() {
        return sCurrentFragment;
    }

    public void initTrafficTradeManager() {
        TrafficTradeManager manager = getTradeManager();

        if (manager != null) {
            manager.setListener(this);
        }
    }

    public boolean canClick() {
        return !isDetached() && isAdded() && !isRemoving();
    }

    public TrafficTradeManager getTradeManager() {
        // Assumes the host is SellMainActivity.
        return ((SellMainActivity) getActivity()).getTradeManager();
    }

    public interface SellFragmentListener {
        void setTitle(String title);

        void setRightMenuVisiable(int visiable);
    }
}
