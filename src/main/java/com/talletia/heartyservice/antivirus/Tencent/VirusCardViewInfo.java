/*
 * Supplies the main screen's virus card. needShow picks a message type from two sources: detected
 * unsafe apps newer than the last card click, and days since the stored lastVirusScanRecord time.
 * It also records the counts and day totals that getMessage, getButtonText, isHandled and
 * getCommentsAfterBeingWatched read, so needShow has to run before them. A click saves the current
 * time under NOT_SHOW_CARD and opens the scan activity, which stops the detections present at that
 * moment from raising the card again.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.VirusScanResult;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.OnLoadCardViewInfo;

import java.util.ArrayList;
import java.util.List;

public class VirusCardViewInfo implements  OnLoadCardViewInfo{
    public static final String TAG = "VirusCardViewInfo";

    private VirusCardViewInfo() {
    }

    public static OnLoadCardViewInfo newInstance() {
        return new VirusCardViewInfo();
    }

    private MsgType msgType = MsgType.TYPE_NOTHING;
    /**
     * Setting key holding the time of the last card click; detections whose modifyTime is not
     * later than it no longer count as new.
     */
    private String NOT_SHOW_CARD = "ignoreShowVirusCard";
    enum MsgType {
        TYPE_NOTHING,          //没有需要提示的信息
        TYPE_FIND_VIRUS,       // 查杀到病毒，提示清理
        TYEPE_NEED_SCAN      // 提示需要扫描
    }
    int virusNum = 0;
    /**
     * Highest detection count this object has seen; a later, lower count means some detections
     * were dealt with.
     */
    int maxVirusNum = 0;
    long lastScanTime = 0;

    private boolean isWhatched = false;
    private boolean isNeedShow = true;//是否可以显示病毒卡片

    @Override
    public boolean needShow() {
        boolean result = false;
         // Order decides the message: new detections win, otherwise a reminder once REMIND_DAY
         // days have passed. The last branch keeps FIND_VIRUS for older detections but still
         // returns false. lastScanTime is refreshed only when the first test fails.
         if(needShowVirus()) {
             result = true;
             msgType = MsgType.TYPE_FIND_VIRUS;
         }
        else if((lastScanTime = getLastVirusScanTime()) >= REMIND_DAY ) {
            result = true;
            msgType = MsgType.TYEPE_NEED_SCAN;
        }
        else if(virusNum>0) msgType = MsgType.TYPE_FIND_VIRUS;

        return result;
    }

    @Override
    public int getCardViewType() {
        return 0;
    }

    @Override
    public Drawable getItemIcon() {
        return HeartyServiceApp.getDefault().getResources().getDrawable(R.drawable.card_virus);
    }

    @Override
    public String getItemAddition() {
        return HeartyServiceApp.getDefault().getResources().getString(R.string.main_label_virus);
    }

    @Override
    public String getTitle() {
        String text = HeartyServiceApp.getDefault().getString(R.string.main_label_virus);
        return text;
    }

    @Override
    public String getMessage() {
        String text = null;
        if(msgType == MsgType.TYPE_FIND_VIRUS)
            text = HeartyServiceApp.getDefault().getResources().getString(R.string.find_virus_tip, virusNum);
        else if(msgType == MsgType.TYEPE_NEED_SCAN)
            text = HeartyServiceApp.getDefault().getString(R.string.not_virus_scan_remind, lastScanTime);

        return text;
    }

    @Override
    public void onClick(Context context) {
        isWhatched = true;
        // Storing the current time makes every present detection look old to needShowVirus until a
        // newer one appears.
        recordEnterTimeFromCard();
        Intent intent = new Intent(context, ZTEVirusScanActivity.class);
        context.startActivity(intent);
    }

    private static final int REMIND_DAY = 10;
    /**
     * 86,400,000 ms; the int product fits without overflow.
     */
    private static final long ONE_DAY = 1000*60*60*24;

    @Override
    public ArrayList<Drawable> getNeedLockedApps() {
        return null;
    }

    @Override
    public String getButtonText() {
        String text = "";
        if(msgType == MsgType.TYPE_FIND_VIRUS)
            text = HeartyServiceApp.getDefault().getResources().getString(R.string.deep_trash_clear);
        else if(msgType == MsgType.TYEPE_NEED_SCAN)
          text = HeartyServiceApp.getDefault().getResources().getString(R.string.main_label_virus);
        return text;
    }



    private int getVirusNumFromDB(){
        List<VirusScanResult> list = StandardInterfaceUtils.getDetectedNotSecurityAppList();
        if(list == null) return 0;
        return list.size();
    }
    private long getLastVirusScanTime() {
        long result = 0;
        long lastScanRecord = SettingUtils.getLongSetting(HeartyServiceApp.getDefault(), "lastVirusScanRecord",-1);
        // With no stored record the current time is saved and 0 returned, so the first check never
        // reminds and the day count starts from then.
        if(lastScanRecord == -1) {
            SettingUtils.putLongSetting(HeartyServiceApp.getDefault(), "lastVirusScanRecord", System.currentTimeMillis());
            result = 0;  //proclaim that the time has been establishd
        }
        else  result =  (System.currentTimeMillis() - lastScanRecord)/ONE_DAY;
        return result;
    }


    private boolean needShowVirus() {
        boolean result = false;
        virusNum = 0;
        // -1 when the card was never clicked, so every detection with a non-negative modifyTime
        // counts as new.
        long recordTime = SettingUtils.getLongSetting(HeartyServiceApp.getDefault(), NOT_SHOW_CARD,-1);
        List<VirusScanResult> list = StandardInterfaceUtils.getDetectedNotSecurityAppList();
        long modifyTime = 0;
        for( VirusScanResult temp : list) {
            try {
                // Entries whose modifyTime is not a number are logged and left out of virusNum as
                // well.
                modifyTime = Long.parseLong(temp.modifyTime);
                if(modifyTime > recordTime) result = true;
                virusNum++;
            }
            catch (NumberFormatException e) {
                Log.d(TAG, e.toString());
            }
        }
        if(maxVirusNum <virusNum) maxVirusNum = virusNum;
        return result;
    }

    //引导用户进入查毒界面后不再提示info
    private void recordEnterTimeFromCard() {
        long currentTime = System.currentTimeMillis();
        SettingUtils.putLongSetting(HeartyServiceApp.getDefault(),NOT_SHOW_CARD, currentTime);
    }

    @Override
    public int getItemLeftBgColor() {
        return HeartyServiceApp.getDefault().getResources().getColor(R.color.card_item_left_bg_virus);
    }

    @Override
    public boolean isHandled() {
        boolean result = false;
        if(msgType == MsgType.TYPE_FIND_VIRUS){
            // Handled when fewer detections remain than the peak, e.g. a peak of 3 and now 1; an
            // equal count means none were removed.
            if(virusNum<maxVirusNum) result = true;
            else result = false;
        }
        else if(msgType == MsgType.TYEPE_NEED_SCAN)
            result = true;

        return result;
    }

    @Override
    public boolean isWatched() {
        return isWhatched;
    }

    @Override
    public void setWatched(boolean value) {
    }

    @Override
    public String getCommentsAfterBeingWatched() {
        String result = "";
        if(msgType == MsgType.TYPE_FIND_VIRUS) {
            // Mirrors isHandled: a drop below the peak reports completion, otherwise the virus tip
            // is shown.
            if(virusNum<maxVirusNum) result = HeartyServiceApp.getDefault().getResources().getString(R.string.kill_virus_completed);
            else result = HeartyServiceApp.getDefault().getResources().getString(R.string.card_virus_tip);
         }

        else if(msgType == MsgType.TYEPE_NEED_SCAN) result = HeartyServiceApp.getDefault().getResources().getString(R.string.kill_virus_completed);

        return result;
    }
}
