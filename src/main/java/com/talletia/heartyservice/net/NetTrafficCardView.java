/*
 * Supplies the main-screen card that prompts the user to set a monthly traffic threshold, taking
 * its icon, texts and colour from app resources. The card shows only while it has never been
 * clicked, a SIM is ready and no threshold above zero exists for the current data SIM. Clicking
 * stores the click flag in the shared setting data and opens the scanner screen by intent action,
 * which also turns isWatched true.
 */
package com.talletia.heartyservice.net;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.OnLoadCardViewInfo;
import com.talletia.heartyservice.msim.SimManager;

import java.util.ArrayList;

/**
 * this class is created to show the net traffic card on the main screen
 *
 */
public class NetTrafficCardView implements OnLoadCardViewInfo {
    private static final String TAG = "NetTrafficCardView";

    @Override
    public boolean needShow() {
        // Example: a ready SIM, no threshold and no prior click shows the card; saving any
        // threshold above zero later hides it through isHandled, and a click hides it for good.
        if (!NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).getNetCardViewClicked()
            && SimManager.getInstance().hasSimReady() && !isHandled()) {
            return true;
        }
        return false;
    }

    @Override
    public int getCardViewType() {
        return 0;
    }

    @Override
    public Drawable getItemIcon() {
        Drawable icon = HeartyServiceApp.getDefault().getResources()
                .getDrawable(R.drawable.card_flow);
        return icon;
    }

    @Override
    public String getItemAddition() {
        return null;
    }

    @Override
    public String getTitle() {
        String title = HeartyServiceApp.getDefault().getResources()
                .getString(R.string.net_traffic_label);
        return title;
    }

    @Override
    public String getMessage() {
        String message = HeartyServiceApp.getDefault().getResources()
                .getString(R.string.net_traffic_card_message);
        return message;
    }

    @Override
    public ArrayList<Drawable> getNeedLockedApps() {
        return new ArrayList<Drawable>();
    }

    @Override
    public void onClick(Context context) {
        // The flag is written before the activity starts, so needShow and isWatched already report
        // the clicked state when the main screen next asks.
        NetTrafficSettingDatas.getInstance(context).setNetCardViewClicked(true);
        Intent intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.NET_SCANNER");
        // SINGLE_TOP reuses the scanner activity if it is already on top instead of stacking a
        // second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public String getButtonText() {
        String btnText = HeartyServiceApp.getDefault().getResources()
                .getString(R.string.set_immediately);
        return btnText;
    }

    @Override
    public int getItemLeftBgColor() {
        return HeartyServiceApp.getDefault().getResources()
                .getColor(R.color.card_item_left_bg_nettraffic);
    }

    @Override
    public boolean isHandled() {
        // Single-SIM devices pass -1; on multi-SIM devices the threshold is read for the SIM that
        // currently carries mobile data.
        int mCurrentSim = -1;
        if (SimManager.getInstance().isMultiSim()) {
            mCurrentSim = SimManager.getInstance().getDataSim();
        }
        NetTrafficUtils netUtils = NetTrafficUtils.getInstance(HeartyServiceApp.getDefault());
        long monthThreshold = netUtils.getTrafficMonthThreshold(mCurrentSim);
        // A threshold of zero or less counts as not set.
        return monthThreshold > 0;
    }

    @Override
    public boolean isWatched() {
        return NetTrafficSettingDatas.getInstance(HeartyServiceApp.getDefault()).getNetCardViewClicked();
    }

    /**
     * Watched state comes only from the click flag written in onClick, so the value passed here
     * has no effect.
     */
    @Override
    public void setWatched(boolean ischeck) {
        //do nothing
    }

    @Override
    public String getCommentsAfterBeingWatched() {
        String comments = "";
        // The text is chosen at call time, so it switches to the already-set message as soon as a
        // threshold above zero exists.
        if (isHandled()) {
            comments  = HeartyServiceApp.getDefault().getResources()
                    .getString(R.string.traffic_already_setted);
        } else {
            comments  = HeartyServiceApp.getDefault().getResources()
                    .getString(R.string.traffic_set_later);
        }
        return comments;
    }

}
