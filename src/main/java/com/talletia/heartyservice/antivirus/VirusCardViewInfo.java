/*
 * Supplies the virus card for the main screen. needShow counts the detected unsafe apps from
 * VirusDBUtils, compares their modification times with the last scan time stored in settings, and
 * sets msgType, which the message, button and comment getters then read. needShow therefore has to
 * run before those getters, or they return null or empty text. The peak count seen by this
 * instance is kept in maxVirusNum, so a later, smaller count marks the card as handled.
 */
package com.talletia.heartyservice.antivirus;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.ZTEVirusScanActivity;
import com.talletia.heartyservice.common.datatype.VirusScanResult;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.OnLoadCardViewInfo;

import java.util.ArrayList;
import java.util.List;

public class VirusCardViewInfo implements OnLoadCardViewInfo {
    /**
     * One day in milliseconds, 86,400,000, which still fits the int arithmetic before it is
     * widened to long.
     */
    private static final long ONE_DAY = 24 * 3600 * 1000;
    private static final int REMIND_DAY = 10;
    private MsgType msgType = MsgType.TYPE_NOTHING;

    private int virusNum = 0;
    /**
     * Highest virusNum seen by this instance; it never decreases.
     */
    private int maxVirusNum = 0;

    private long notScanDays = 0;
    private boolean isWatched = false;
    private VirusCardViewInfo() {
        
    }
    public static OnLoadCardViewInfo newInstance() {
        return new VirusCardViewInfo();
    }
    @Override
    public boolean needShow() {
        boolean ret = false;
        if (needShowVirus()) {
            msgType = MsgType.TYPE_FIND_VIRUS;
            ret = true;
        } else {
            long lastScanTime = getLastVirusScanTime();
            // A stored time of -1 (never scanned) gives zero days, so no scan reminder appears.
            // Example: a scan 12 days and some hours ago divides down to 12, which reaches
            // REMIND_DAY and selects TYPE_NEED_SCAN.
            notScanDays = (lastScanTime > 0 ? System.currentTimeMillis()
                    - lastScanTime : 0) / ONE_DAY;
            if (notScanDays >= REMIND_DAY) {
                ret = true;
                msgType = MsgType.TYPE_NEED_SCAN;
            } else if(virusNum > 0)  {
                msgType = MsgType.TYPE_FIND_VIRUS;
            }
        }
        return ret;
    }

    @Override
    public int getCardViewType() {
        return 0;
    }

    @Override
    public Drawable getItemIcon() {
        return HeartyServiceApp.getDefault().getResources()
                .getDrawable(R.drawable.card_virus);
    }

    @Override
    public String getItemAddition() {
    	return HeartyServiceApp.getDefault().getResources()
                .getString(R.string.main_label_virus);
    }

    @Override
    public String getTitle() {
        return HeartyServiceApp.getDefault().getString(R.string.main_label_virus);
    }

    @Override
    public String getMessage() {
        String result = null;
        if (msgType == MsgType.TYPE_FIND_VIRUS) {
            result = HeartyServiceApp.getDefault().getResources().getString(R.string.find_virus_tip, Integer.valueOf(virusNum));
            
        } else if (msgType == MsgType.TYPE_NEED_SCAN) {
            result = HeartyServiceApp.getDefault().getString(R.string.not_virus_scan_remind,
                    Long.valueOf(notScanDays));
        }
        return result;
    }

    /**
     * Marks the card as watched before starting the scan activity; setWatched leaves this flag
     * unchanged.
     */
    @Override
    public void onClick(Context context) {
        isWatched = true;
        Intent intent = new Intent(context, ZTEVirusScanActivity.class);
        context.startActivity(intent);
    }

    @Override
    public ArrayList<Drawable> getNeedLockedApps() {
        return null;
    }

    @Override
    public String getButtonText() {
        String result = "";
        if (msgType == MsgType.TYPE_FIND_VIRUS) {
            result = HeartyServiceApp.getDefault().getResources().getString(
                    R.string.deep_trash_clear);
        } else if (msgType == MsgType.TYPE_NEED_SCAN) {
            result = HeartyServiceApp.getDefault().getResources()
                    .getString(R.string.main_label_virus);
        }
        return result;
    }

    private int getVirusNumFromDB() {
        List<VirusScanResult> virusList = VirusDBUtils
                .getDetectedNotSecurityAppList();
        return virusList == null ? 0 : virusList.size();
    }
    
    private long getLastVirusScanTime() {

        long lastTrashScanTime = SettingUtils.getLongSetting(
                HeartyServiceApp.getDefault(), "lastVirusScanRecord",
                -1);
        return lastTrashScanTime;
    }

    /**
     * Returns true when any detected app was modified after the last scan; with no scan recorded,
     * the stored -1 makes any non-negative parsed time count as new. virusNum counts only entries
     * whose modifyTime parses as a long; entries that fail to parse are logged and skipped.
     */
    private boolean needShowVirus() {
        boolean result = false;
        virusNum = 0;
        long lastTime = getLastVirusScanTime();
        List<VirusScanResult> virusList = VirusDBUtils.getDetectedNotSecurityAppList();
        for (VirusScanResult virusApp : virusList) {
            try {
                long time = Long.parseLong(virusApp.modifyTime);
                if (time > lastTime) {
                    result = true;
                }
                virusNum ++;
            } catch(NumberFormatException e) {
                VirusLogHelper.trace(e);
            }
        }
        if (maxVirusNum < virusNum) {
            maxVirusNum = virusNum;
        }
        return result;
    }
    @Override
    public int getItemLeftBgColor() {
    	 return HeartyServiceApp.getDefault().getResources().getColor(
                 R.color.card_item_left_bg_virus);
    }
    enum MsgType {
        TYPE_NOTHING, TYPE_FIND_VIRUS, TYPE_NEED_SCAN
    }
    /**
     * For found viruses, the card counts as handled once the current count drops below the peak,
     * for example 3 found earlier and 1 now. A scan reminder always counts as handled.
     */
    @Override
    public boolean isHandled() {
        boolean result = false;
        if (msgType == MsgType.TYPE_FIND_VIRUS) {
            if (virusNum < maxVirusNum) {
                result = true;
            } else {
                result = false;
            }
        } else if(msgType == MsgType.TYPE_NEED_SCAN) {
            result = true;
        }
        return result;
    }
    @Override
    public boolean isWatched() {
        return isWatched;
    }
    @Override
    public void setWatched(boolean isWatched) {
    }
    /**
     * Mirrors isHandled: a dropped count or a scan reminder yields the completed text, an
     * unchanged virus count yields the virus tip, and any other state yields an empty string.
     */
    @Override
    public String getCommentsAfterBeingWatched() {
        String result = "";
        if (msgType == MsgType.TYPE_FIND_VIRUS) {
            if (virusNum < maxVirusNum) {
                result = HeartyServiceApp.getDefault().getResources().getString(R.string.kill_virus_completed);
            } else {
                result = HeartyServiceApp.getDefault().getResources().getString(R.string.card_virus_tip);
            }
        } else if(msgType == MsgType.TYPE_NEED_SCAN) {
            result = HeartyServiceApp.getDefault().getResources().getString(
                    R.string.kill_virus_completed);
        }
        return result;
    }
   
}
