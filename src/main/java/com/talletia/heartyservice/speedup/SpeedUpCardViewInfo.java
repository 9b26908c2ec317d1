/*
 * Builds the speed-up cards for the main UI. getInstance picks one of two nested implementations
 * by type, and callers ask each card whether to show before reading its title, message, icon,
 * colour and button text. SpeedUpCardViewInfo1 always reports too many protected apps and opens
 * ClearAppSettingsActivity. SpeedUpCardViewInfo2 recomputes its state in the constructor and in
 * needShow from the auto-run framework version, the auto-run whitelist and settings kept through
 * SettingUtils, and its other getters read the msgType that leaves, so needShow must run before
 * them. Its isHandled call changes the outcome of the next needShow.
 */
package com.talletia.heartyservice.speedup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.autorun.AppAutoRunManager;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.OnLoadCardViewInfo;
import com.talletia.heartyservice.speedup.ui.ClearAppSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class SpeedUpCardViewInfo implements OnLoadCardViewInfo {
    /**
     * Type codes accepted by getInstance; TYPE_NOTHING also serves as the no-message state of
     * SpeedUpCardViewInfo2.
     */
    public static final int TYPE_NOTHING=0;
    public static final int TYPE_FIND_TOO_MANY_PROTECTED= 1;
    public static final int TYEP_AUTO_RUN = 2;
    /**
     * Read once when the class loads; SpeedUpCardViewInfo2 only examines the whitelist when this
     * is at least 2, and below that it never shows.
     */
    static private int autorun_version = 0;
    /**
     * A whitelist larger than this count can trigger the too-many-auto-run message.
     */
    static private int MAX_AUTORUN_WHITELIST_COUNT = 2;
    public   static final String TAG="SpeedUpCardViewInfo";


    static {
        autorun_version = AutoRunUtil
                .getAutoRunFrameworkVersion(HeartyServiceApp.getApplication());
    }

    /**
     * Private, so only the nested classes can extend this type and callers obtain instances
     * through getInstance.
     */
    private SpeedUpCardViewInfo(){
        Log.d(TAG, "SpeedUpCardViewInfo ");
    }

    /**
     * Maps TYPE_FIND_TOO_MANY_PROTECTED to SpeedUpCardViewInfo1 and TYEP_AUTO_RUN to
     * SpeedUpCardViewInfo2, building a new card on each call; any other type, TYPE_NOTHING
     * included, is logged and yields null, so callers must check the result.
     */
    public static OnLoadCardViewInfo getInstance(int type){
        Log.d(TAG, "getInstance, type="+type);
        SpeedUpCardViewInfo  switcharSpeedUpCardViewInfo = null;
        switch (type){
            case TYPE_FIND_TOO_MANY_PROTECTED:
                switcharSpeedUpCardViewInfo = new SpeedUpCardViewInfo1();
                break;
            case TYEP_AUTO_RUN:
                switcharSpeedUpCardViewInfo = new SpeedUpCardViewInfo2();
                break;
            default:
                Log.e(TAG,"getInstance,error type="+type);
                break;
        }

        return switcharSpeedUpCardViewInfo;
    }



    /**
     * Default for cards that show no app icons; SpeedUpCardViewInfo2 overrides it.
     */
    @Override
    public ArrayList<Drawable> getNeedLockedApps() {
        return null;
    }

    /**
     * Default null; both nested cards override it with the same set-immediately text.
     */
    @Override
    public String getButtonText(){
        return null;
    }


    /**
     * Card for the too-many-protected-apps case; it is never watched or handled, and clicking it
     * opens ClearAppSettingsActivity.
     */
    public static class SpeedUpCardViewInfo1 extends SpeedUpCardViewInfo{
        public static final String TAG = "SpeedUpCardViewInfo1";
        private int msgType = 0;

        private SpeedUpCardViewInfo1(){
            updateMsgType();
        }

        /**
         * Always sets msgType to 1, so needShow always returns true for this card.
         */
        private void updateMsgType() {
            msgType = 1;
            Log.d(TAG," msgType="+msgType);
        }

        @Override
        public String getTitle() {
            return HeartyServiceApp.getDefault().getResources().getString(R.string.exam_white_list);
        }


        @Override
        public int getCardViewType() {
            return 1;
        }

        public boolean needShow(){
            updateMsgType();
            Log.d(TAG,"needShow,msgType="+msgType);
            return msgType!=0;
        }

        @Override
        public String getMessage() {
            return HeartyServiceApp.getDefault().getResources().getString(R.string.too_many_protected);
        }

        @Override
        public void onClick(Context context) {
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed when the given context is not an
            // activity.
            Intent intent = new Intent(context, ClearAppSettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        @Override
        public String getButtonText() {
            return HeartyServiceApp.getDefault().getResources().getString(R.string.set_immediately);
        }

        @Override
        public int getItemLeftBgColor() {
            return HeartyServiceApp.getDefault().getResources().getColor(R.color.card_item_left_bg_speedup);
        }

        @Override
        public boolean isWatched() {
            return false;
        }

        @Override
        public void setWatched(boolean watched) {

        }

        @Override
        public String getCommentsAfterBeingWatched(){
            return"";
        }

        @Override
        public boolean isHandled() {
            return false;
        }


        @Override
        public Drawable getItemIcon() {
            return HeartyServiceApp.getDefault().getResources().getDrawable(R.drawable.card_lock_clear);
        }

        @Override
        public String getItemAddition() {
            return HeartyServiceApp.getDefault().getResources().getString(R.string.exam_white_list);
        }

    }

/**
 * Auto-run card with two messages: TYPE_TOO_MANY_AUTORUN_WHITELIST when the whitelist grew past
 * the limit, and TYPE_APP_KILLED_START_AGAIN when apps recorded as killed and then relaunched are
 * on the whitelist.
 */
public   static class SpeedUpCardViewInfo2 extends SpeedUpCardViewInfo {
        public  static final String TAG="SpeedUpCardViewInfo2";
        public static final int TYPE_APP_KILLED_START_AGAIN=1;
        public static final int TYPE_TOO_MANY_AUTORUN_WHITELIST=2;
        private int msgType = TYPE_NOTHING;
        /**
         * Last whitelist read from the framework; stays null until an update runs with version 2
         * or above, and again when the framework returns none.
         */
        private List<String> autoRunWhiteList = null;
        /**
         * Packages from the killed_then_autorun setting that are also whitelisted; their icons
         * feed getNeedLockedApps.
         */
        private List<String> displayPkglist = new ArrayList<String>();
        private boolean isWatched = false;
        private String commentsAfterBeingWatched="";
        /**
         * Copy of the isModifyAutoRunList setting from the last update; isHandled returns it and
         * it selects commentsAfterBeingWatched.
         */
        boolean isModifyAutoRunList = false;
        /**
         * Set by isHandled so that the next updateMsgType clears the card once instead of
         * recomputing it.
         */
        boolean isHandleCalled=false;

        private SpeedUpCardViewInfo2(){
            updateMsgType();
        }


        private void updateMsgType() {
            // After isHandled, one update resets msgType to TYPE_NOTHING and isWatched to false
            // and returns, so that needShow returns false; the flag is cleared here, so the call
            // after that recomputes normally.
            if(isHandleCalled){
                isWatched = false;
                isHandleCalled = false;
                msgType = TYPE_NOTHING;
                return;
            }
            isModifyAutoRunList = SettingUtils.getBooleanSetting(
                    HeartyServiceApp.getDefault(), "isModifyAutoRunList",
                    false);
            Log.d(TAG,"1 updateMsgType, autorun_version = "+autorun_version+",isModifyAutoRunList="+isModifyAutoRunList);
            if (autorun_version >= 2) {
                autoRunWhiteList = SpeedupSettingUtils.getAutoRunAppListByFramework(HeartyServiceApp.getApplication());
                if (isModifyAutoRunList) {
                    commentsAfterBeingWatched=HeartyServiceApp.getDefault().
                            getString(R.string.app_autorun_settings_finished);
                } else {
                    commentsAfterBeingWatched=HeartyServiceApp.getDefault().
                            getString(R.string.autorun_set_path);
                }

                // Whitelist size stored when the user last clicked the card or when no warning was
                // due; 0 means no size has been stored yet.
                int autoRunWhiteListCount = SettingUtils.getIntSetting(HeartyServiceApp.getDefault(), "auto_run_white_list_count", 0);
                if (null != autoRunWhiteList) {
                    Log.d(TAG, "3 updateMsgType, autoRunWhiteListCount=" + autoRunWhiteListCount + ",autoRunWhiteList.size = " + autoRunWhiteList.size());
                    // Example with the limit 2: stored 0 and size 3 warns by the first rule;
                    // stored 4 and size 5 warns by the second, since the list grew and was already
                    // above the limit; stored 2 and size 5 gives nothing, because the second rule
                    // needs the stored count above 2.
                    if (autoRunWhiteListCount == 0 && autoRunWhiteList.size() > MAX_AUTORUN_WHITELIST_COUNT) {
                        msgType = TYPE_TOO_MANY_AUTORUN_WHITELIST;
                    } else if (autoRunWhiteList.size() > autoRunWhiteListCount && autoRunWhiteListCount > MAX_AUTORUN_WHITELIST_COUNT) {
                        msgType = TYPE_TOO_MANY_AUTORUN_WHITELIST;
                    } else {
                        msgType = TYPE_NOTHING;
                    }

                    Log.d(TAG, "4 updateMsgType, msgType = " + msgType);

                    // With no warning the current size becomes the new baseline, so a later
                    // warning needs the list to grow past it.
                    if (msgType == TYPE_NOTHING) {
                        SettingUtils.putIntSetting(HeartyServiceApp.getDefault(), "auto_run_white_list_count", autoRunWhiteList.size());
                    }
                } else {
                    msgType = TYPE_NOTHING;
                }

                // The killed-then-relaunched message is only considered when no whitelist warning
                // applies, so the warning takes priority.
                if (msgType == TYPE_NOTHING) {
                    // Stored as a comma-separated package list; empty entries from leading,
                    // trailing or doubled commas are skipped below.
                    String autoRunList = SettingUtils.getStringSetting(HeartyServiceApp.getApplication(), "killed_then_autorun", "");
                    String[] pkgArray = autoRunList.split(",");
                    // Cleared first so packages from an earlier update do not linger.
                    displayPkglist.clear();
                    for (String pkg : pkgArray) {
                        if (!TextUtils.isEmpty(pkg)) {
                            // Nothing is added when the framework returned no whitelist. Example:
                            // "a,b,,c" with whitelist [b, c] yields [b, c] and so
                            // TYPE_APP_KILLED_START_AGAIN.
                            if (null!=autoRunWhiteList&&autoRunWhiteList.contains(pkg)) {
                                displayPkglist.add(pkg);
                            }
                        }
                    }

                    Log.d(TAG, "5 updateMsgType, displayPkglist = " + displayPkglist.toString());
                    if (displayPkglist.size() > 0) {
                        msgType = TYPE_APP_KILLED_START_AGAIN;
                    } else {
                        msgType = TYPE_NOTHING;
                    }
                }

                Log.d(TAG, "6 updateMsgType, msgType = " + msgType);
            } else {
                msgType = TYPE_NOTHING;
            }


        }



        @Override
        public ArrayList<Drawable> getNeedLockedApps() {
            // The whitelist warning shows no icons; otherwise the icons of displayPkglist are
            // returned, possibly as an empty list.
            if (msgType==TYPE_TOO_MANY_AUTORUN_WHITELIST){
                return null;
            }else{
                ArrayList<Drawable> drawList = new ArrayList<Drawable>();
                HeartyServiceApp.getDefault()
                        .getPackageManager();
                Log.d(TAG, "1 getNeedLockedApps displayPkglist=" +displayPkglist.toString());
                if(displayPkglist.size()>0){
                    // The try wraps the whole loop, so an exception for one package ends the loop
                    // and keeps only the icons gathered before it.
                    try{
                        for (String packageName:displayPkglist){
                            drawList.add(InstalledPackages.getIcon(packageName));
                        }
                    }catch (Exception e){
                        Log.e(TAG,"queryAppType ex="+e.getMessage());
                    }
                }
                Log.d(TAG, "2 getNeedLockedApps drawList.size=" +drawList.size());
                return drawList;
            }

        }


        @Override
        public int getCardViewType() {
            // Card layout type: 0 for the whitelist warning, 2 for the killed-then-relaunched
            // list.
            return msgType == TYPE_TOO_MANY_AUTORUN_WHITELIST ? 0 : 2;
        }


        public String getTitle() {
            return HeartyServiceApp.getDefault().getResources().getString(R.string.background_auto_running_app);
        }

        /**
         * Recomputes state on every call, which may also rewrite the stored baseline count, and
         * returns true for either message type.
         */
        public boolean needShow(){
            updateMsgType();
            Log.d(TAG,"needShow");
            return msgType==TYPE_NOTHING?false:true;
        }

        @Override
        public String getMessage() {
            Log.d(TAG,"getMessage,msgType="+msgType);
            String mgs;
            // The warning text is formatted with the current whitelist size.
            if(msgType == TYPE_TOO_MANY_AUTORUN_WHITELIST){
                mgs = HeartyServiceApp
                        .getDefault()
                        .getResources()
                        .getString(R.string.too_many_autorun,
                                autoRunWhiteList.size());
            }else{
                mgs=HeartyServiceApp.getDefault().getResources().getString(R.string.killed_then_autorun);
            }
            return mgs;
        }

        @Override
        public void onClick(Context context) {
            // Marks the card watched and stores the current whitelist size as the baseline, so the
            // same count does not warn again until the list grows past it.
            isWatched=true;
            SettingUtils.putIntSetting(HeartyServiceApp.getDefault(), "auto_run_white_list_count", autoRunWhiteList.size());
            Intent intent = new Intent(context, AppAutoRunManager.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        @Override
        public String getButtonText() {
            return HeartyServiceApp.getDefault().getResources().getString(R.string.set_immediately);
        }

        @Override
        public int getItemLeftBgColor() {
            return HeartyServiceApp.getDefault().getResources().getColor(R.color.card_item_left_bg_autorun);
        }

        @Override
        public boolean isWatched() {
            return isWatched;
        }

        @Override
        public  void setWatched(boolean watched){
            isWatched=watched;
        }

        @Override
        public String getCommentsAfterBeingWatched(){
            return commentsAfterBeingWatched;
        }

        @Override
        public Drawable getItemIcon() {
            return HeartyServiceApp.getDefault().getResources().getDrawable(R.drawable.card_auto);
        }


        @Override
        public String getItemAddition() {
            return HeartyServiceApp.getDefault().getResources().getString(R.string.background_auto_running_app);
        }

        /**
         * Returns the isModifyAutoRunList value read by the last update and sets isHandleCalled,
         * so the next needShow hides the card once.
         */
        @Override
        public boolean isHandled() {
            isHandleCalled=true;
            boolean handled=isModifyAutoRunList;
            Log.i(TAG,"handled="+handled+",msgType="+msgType+",isWatch="+isWatched);
            return handled;
        }
    }

}
