/*
 * Builds the cleanup cards shown to the user. A static factory maps an integer type to a new card
 * object, and each nested subclass decides in needShow whether its card appears, then supplies its
 * icon, title, message and button text from resources. The general trash card reads saved
 * quick-scan times and the trash size from shared preferences in needShow and keeps them in fields
 * that getMessage and getButtonText read later, so needShow is expected to run first. The app
 * cards compare a per-package size from DeepClearDBHelper against a fixed threshold. Clicking a
 * card starts the matching activity, and the static setHandled later flags the newest card of a
 * type through weak references, which changes the text returned by getCommentsAfterBeingWatched.
 */
package com.talletia.heartyservice.clear;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.OnLoadCardViewInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Shared base that holds the application context and the handled and watched flags; subclasses
 * supply needShow, the icon, title, message, click action and the after-watch comments.
 */
public abstract class ClearLoadCardViewInfo implements OnLoadCardViewInfo{
    /**
     * Type codes accepted by getClearLoadCardViewInfo and setHandled; setHandled does nothing for
     * TYPE_DEEP_CLEAR_TRASH because no reference is kept for that type.
     */
    public static final int TYPE_CLEAR_TRASH = 0;
    public static final int TYPE_DEEP_CLEAR_TRASH = 1;
    public static final int TYPE_WEIXIN_TRASH = 2;
    public static final int TYPE_QQ_TRASH = 3;
    
    // record the views which we provided to user just now.
    private static WeakReference<ClearLoadCardViewInfo> sClearTrashLoadCardViewInfo = 
            new WeakReference<ClearLoadCardViewInfo>(null);
    private static WeakReference<ClearLoadCardViewInfo> sWechatTrashLoadCardViewInfo = 
            new WeakReference<ClearLoadCardViewInfo>(null);
    private static WeakReference<ClearLoadCardViewInfo> sQQTrashLoadCardViewInfo = 
            new WeakReference<ClearLoadCardViewInfo>(null);

    /**
     * Private, so only the static setHandled in this class sets it; subclasses read it through
     * isHandled.
     */
    private boolean mHandled = false;
    /**
     * Becomes true once onClick of the general trash card or an app card has started its activity;
     * the deep-clear card never sets it, and setWatched leaves it unchanged.
     */
    protected boolean mWatched = false; // @see #isWatched()
    protected Context mContext;
    
    /**
     * Resources are always resolved through the application object taken here, while onClick
     * starts activities with the context its caller passes in.
     */
    protected ClearLoadCardViewInfo() {
        mContext = HeartyServiceApp.getApplication();
    }
    
    @Override
    public int getCardViewType() {
        return 0;
    }

    @Override
    public String getItemAddition() {
        return null;
    }

    @Override
    public ArrayList<Drawable> getNeedLockedApps() {
        return null;
    }

    @Override
    public String getButtonText() {
        return mContext.getString(R.string.trash_clear_card_button);
    }

    @Override
    public int getItemLeftBgColor() {
        return mContext.getResources().getColor(R.color.card_item_left_bg_clear);
    }
    
    @Override
    public boolean isHandled() {
        return mHandled;
    }

    @Override
    public boolean isWatched() {
        return mWatched;
    }
    
    @Override
    public void setWatched(boolean isWatched) {
        // nothing.
    }
    
    /**
     * Fetch the ClearLoadCardViewInfo object by it's type.
     * @param aType type of the returning ClearLoadCardViewInfo object.<p>
     * <code>TYPE_CLEAR_TRASH</code> or
     * <code>TYPE_DEEP_CLEAR_TRASH</code> or
     * <code>TYPE_WEIXIN_TRASH</code> or 
     * <code>TYPE_QQ_TRASH</code>
     * @return the found ClearLoadCardViewInfo object, <code>null</code> if it can not be found.
     */
    public static ClearLoadCardViewInfo getClearLoadCardViewInfo(int aType) {
        // Each call builds a fresh card; an unknown type leaves this null, so the method returns
        // null.
        ClearLoadCardViewInfo cardViewInfo = null;
        switch (aType) {
        case TYPE_CLEAR_TRASH:
            cardViewInfo = new ClearTrashLoadCardViewInfo();
            // Only the newest card of each type is remembered, so setHandled reaches this instance
            // and no longer any card built earlier of the same type. Because the reference is
            // weak, the card can be collected, after which setHandled finds nothing.
            sClearTrashLoadCardViewInfo = new WeakReference<ClearLoadCardViewInfo>(cardViewInfo);
            break;
        case TYPE_DEEP_CLEAR_TRASH:
            // No reference is stored for the deep-clear card, so setHandled can never flag it.
            cardViewInfo = new DeepClearTrashLoadCardViewInfo();
            break;
        case TYPE_WEIXIN_TRASH:
            // WeChat and QQ share one class and differ only by the package name passed in.
            cardViewInfo = new AppTrashLoadCardViewInfo("com.tencent.mm");
            sWechatTrashLoadCardViewInfo = new WeakReference<ClearLoadCardViewInfo>(cardViewInfo);
            break;
        case TYPE_QQ_TRASH:
            cardViewInfo = new AppTrashLoadCardViewInfo("com.tencent.mobileqq");
            sQQTrashLoadCardViewInfo = new WeakReference<ClearLoadCardViewInfo>(cardViewInfo);
            break;
        default: 
            break;
        }
        
        return cardViewInfo;
    }

    /**
     * Set the given type of ClearLoadCardViewInfo object to handled.
     * @param aType type of the result ClearLoadCardViewInfo object.<p>
     * <code>TYPE_CLEAR_TRASH</code> or
     * <code>TYPE_WEIXIN_TRASH</code> or 
     * <code>TYPE_QQ_TRASH</code>
     */
    public static void setHandled(int aType) {
        // Looks up the most recently created card of the type; for TYPE_DEEP_CLEAR_TRASH, an
        // unknown type, a type never created or a collected card the lookup yields null and
        // nothing changes.
        ClearLoadCardViewInfo cardViewInfo = null;
        switch (aType) {
        case TYPE_CLEAR_TRASH:
            cardViewInfo = sClearTrashLoadCardViewInfo.get();
            break;
        case TYPE_WEIXIN_TRASH:
            cardViewInfo = sWechatTrashLoadCardViewInfo.get();
            break;
        case TYPE_QQ_TRASH:
            cardViewInfo = sQQTrashLoadCardViewInfo.get();
            break;
        default: 
            break;
        }
        
        if (cardViewInfo != null) {
            cardViewInfo.mHandled = true;
        }
    }
    
    public static class ClearTrashLoadCardViewInfo extends ClearLoadCardViewInfo {
        /**
         * The value -1 means not yet read. needShow fills these three, and getMessage,
         * getButtonText and getNotClearDays read them, so calling those before needShow yields the
         * generic message and the "try" button text.
         */
        private long mSize = -1;
        private long mLastTime = -1;
        private long mLastEnterTime = -1;
        
        @Override
        public boolean needShow() {
            boolean result = true;
            // Reads the public_clear_info preferences, where each missing value defaults to -1.
            SharedPreferences pref = SettingUtils.getSharedPreferences("public_clear_info");
            // If user just enter main page, don't show card. 
            mLastEnterTime = SettingUtils.getLongSetting(pref, "quick_scan_enter_time", -1L);
            // 604800000 ms is seven days; when isTimeValid accepts the enter time against it, the
            // card is hidden and mSize and mLastTime keep their earlier values.
            if (ClearSettingUtils.isTimeValid(mLastEnterTime, 604800000L)) {
                result = false;
            } else {
                mSize = SettingUtils.getLongSetting(pref, "quick_scan_trash_size", -1L);
                // The card stays visible when the saved trash size exceeds 1073741824 bytes (2^30)
                // or no enter time was saved; otherwise the last clear time decides.
                if ((mSize > 1073741824L)
                        // consider about the non-scaned status.
                        || (mLastEnterTime < 0)) { 
                    // do nothing.
                } else {
                    // consider about the just-cleared scenery.
                    mLastTime = SettingUtils.getLongSetting(pref, "quick_scan_clear_time", -1L);
                    // 864000000 ms is ten days; mLastTime is only refreshed on this branch, so
                    // getNotClearDays sees -1 unless needShow reached it.
                    if (ClearSettingUtils.isTimeValid(mLastTime, 864000000L)) {
                        result = false;
                    }
                }
            }
            
            return result;
        }

        @Override
        public Drawable getItemIcon() {
            return mContext.getResources().getDrawable(R.drawable.card_clear_storage);
        }

        @Override
        public String getTitle() {
            return mContext.getString(R.string.clear_space);
        }

        @Override
        public String getMessage() {
            String message;
            // A size above 2^30 bytes shows the short size; no enter time gives the generic
            // prompt; otherwise the days since the last clear are shown, or a long-time text when
            // that count is 0. For example, mSize 2147483648 takes the first branch with the value
            // from getShortSize.
            boolean unusualFlag = mSize > 1073741824L;
            if (unusualFlag) {
                String size;
                size = ClearUtils.getShortSize(mSize);
                message = mContext.getString(R.string.trash_clear_card_msg_trash_large, size);
            } else {
                if (!unusualFlag && (mLastEnterTime < 0)) {
                    message = mContext.getString(R.string.trash_clear_card_msg);
                } else {
                    long day = getNotClearDays();
                    if (day > 0) {
                        message = mContext.getString(R.string.trash_clear_card_msg_day, day);
                    } else {
                        message = mContext.getString(R.string.trash_clear_card_msg_long_time);
                    }
                }
            } 

            return message;
        }
        
        @Override
        public String getButtonText() {
            String buttonText;
            // Follows the same branching as getMessage: large trash or a known enter time keep the
            // base clear label, and a missing enter time switches to the "try" label.
            if (mSize > 1073741824L) {
                buttonText = super.getButtonText();
            } else {
                if (mLastEnterTime < 0) {
                    buttonText = mContext.getString(R.string.trash_clear_card_button_try);
                } else {
                    buttonText = super.getButtonText();
                }
            }
            
            return buttonText;
        }

        @Override
        public void onClick(Context aContext) {
            Intent intent = new Intent(aContext, ClearTrashUnionActivity.class);
            aContext.startActivity(intent);
            
           // Set right after the activity starts, so isWatched turns true even if the user cleans
           // nothing; isHandled depends only on setHandled.
           mWatched = true; 
        }

        @Override
        public String getCommentsAfterBeingWatched() {
            String comments;
            // Both branches insert getTitle into the format string.
            if (isHandled()) {
                comments = mContext.getString(R.string.finish_clear_trash, getTitle());
            } else {
                comments = mContext.getString(R.string.not_deal_notes, getTitle());
            }
            
            return comments;
        }
        
        /**
         * Counts whole days since mLastTime by integer division by 86400000 ms. For example, a
         * clear 3.5 days ago gives 3; an unset mLastTime, a time in the future (a negative count)
         * and any count of 1000 or more all give 0.
         */
        private long getNotClearDays() {
            long day = 0;
            if (mLastTime > 0) {
                day = (System.currentTimeMillis() - mLastTime) / 86400000L;
            }
            
            // in case of time error happened
            if ((day <= 0) || (day >= 1000)) {
                day = 0;
            }
            
            return day;
        }
    }
    
    public static class DeepClearTrashLoadCardViewInfo extends ClearLoadCardViewInfo {

        @Override
        public boolean needShow() {
            // Always shown, with no preference check.
            return true;
        }

        @Override
        public Drawable getItemIcon() {
            return mContext.getResources().getDrawable(R.drawable.card_deep_clear);
        }

        @Override
        public String getTitle() {
            return mContext.getString(R.string.deep_clear);
        }

        @Override
        public String getMessage() {
            return mContext.getString(R.string.trash_clear_card_deep_clear_msg);
        }
        
        @Override
        public String getButtonText() {
            return mContext.getString(R.string.trash_clear_card_button_try);
        }

        @Override
        public void onClick(Context aContext) {
            // Unlike the other cards, clicking here leaves mWatched false.
            Intent intent = new Intent(aContext, SlimPhoneActivity.class);
            aContext.startActivity(intent);
        }

        @Override
        public String getCommentsAfterBeingWatched() {
            // no comments
            return "";
        }
    }
    
    public static class AppTrashLoadCardViewInfo extends ClearLoadCardViewInfo {
        /**
         * If trash amount of an application is reach this, it should be reminded to user.
         */
        public static final long APP_TRASH_SIZE_THRESHOLD = 209715200L;  
        private String mPkg = "";

        AppTrashLoadCardViewInfo(String aPkg) {
            mPkg = aPkg;
        }

        @Override
        public boolean needShow() {
            boolean show = false;
            final SharedPreferences pref = SettingUtils.getSharedPreferences("clear_info");
            // Uses the deep-scan success time from the clear_info preferences; 259200000 ms is
            // three days. The card shows only when isTimeValid accepts that time and the app size
            // reaches the threshold.
            final long lastSuccessScanTime = SettingUtils.getLongSetting(pref, "deep_scan_success_time_type_6", -1L);
            // check if it is the valid time.
            if (ClearSettingUtils.isTimeValid(lastSuccessScanTime, 259200000L)) {
                // getAppSize returns -1 for a package that is not installed, which is below the
                // threshold, so the card stays hidden.
                if (getAppSize() >= APP_TRASH_SIZE_THRESHOLD) {
                    show = true;
                }
            }
            
            return show;
        }
        
        private long getAppSize() {
            long result = -1;
            if (InstalledPackages.isPackageExist(mPkg)) {
                final SharedPreferences pref = SettingUtils.getSharedPreferences("clear_info");
                SettingUtils.getLongSetting(pref, "deep_scan_app_enter_time_" + mPkg, -1L);
                // The size for the package comes from DeepClearDBHelper.
                result = DeepClearDBHelper.getAppSize(mPkg);
            }           
            
            return result;
        }

        @Override
        public Drawable getItemIcon() {
            Drawable drawableIcon;
            // Packages other than WeChat and QQ fall back to the deep-clear icon, and getTitle
            // likewise falls back to the deep-clear title.
            if ("com.tencent.mm".equals(mPkg)) {
                drawableIcon = mContext.getResources().getDrawable(R.drawable.card_clear_wechat);
            } else if ("com.tencent.mobileqq".equals(mPkg)) {
                drawableIcon = mContext.getResources().getDrawable(R.drawable.card_clear_qq);
            } else {
                drawableIcon = mContext.getResources().getDrawable(R.drawable.card_deep_clear);
            }
            
            return drawableIcon;
        }

        @Override
        public String getTitle() {
            String title;
            if ("com.tencent.mm".equals(mPkg)) {
                title = mContext.getString(R.string.wechat_trash_clear);
            } else if ("com.tencent.mobileqq".equals(mPkg)) {
                title = mContext.getString(R.string.qq_trash_clear);
            } else {
                title = mContext.getString(R.string.deep_clear);
            }
            
            return title;
        }

        @Override
        public String getMessage() {
            // The message quotes the threshold, formatted by StringUtils.byteConverse2GMK,
            // together with the installed app name, and not the measured app size.
            return mContext.getString(R.string.trash_clear_card_app_msg, 
                    InstalledPackages.getAppName(mPkg),
                    StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, mContext, APP_TRASH_SIZE_THRESHOLD));
        }

        @Override
        public void onClick(Context aContext) {
            Intent intent;
            if ("com.tencent.mm".equals(mPkg)) {
                intent = new Intent(aContext, WechatFileActivity.class);
            } else if ("com.tencent.mobileqq".equals(mPkg)) {
                intent = new Intent(aContext, QQFileActivity.class);
            } else {
                intent = new Intent(aContext, AppDetailActivity.class);
                // Only the generic detail screen receives the package name as an extra; every
                // target gets scan_flag 0.
                intent.putExtra("trash_pkg", mPkg);
            } 
            intent.putExtra("scan_flag", 0);
            
            aContext.startActivity(intent);
            mWatched = true;
        }

        @Override
        public String getCommentsAfterBeingWatched() {
            String comments;
            // Unhandled WeChat and QQ cards name their cleanup path in the note, and any other
            // package gets an empty string.
            if (isHandled()) {
                comments = mContext.getString(R.string.finish_clear_trash, getTitle());
            } else {
                if ("com.tencent.mm".equals(mPkg)) {
                    comments = mContext.getString(R.string.not_deal_notes, mContext.getString(R.string.wechat_clear_path));
                } else if ("com.tencent.mobileqq".equals(mPkg)) {
                    comments = mContext.getString(R.string.not_deal_notes, mContext.getString(R.string.qq_clear_path));
                } else {
                    comments = "";
                }
            }
            
            return comments;
        }
    }
}
