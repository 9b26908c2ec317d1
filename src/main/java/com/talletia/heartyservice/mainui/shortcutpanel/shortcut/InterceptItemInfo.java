package com.talletia.heartyservice.mainui.shortcutpanel.shortcut;

/**
 * Shortcut whose badge counts the calls and messages the intercept blocked.
 */
public class InterceptItemInfo extends ItemInfo {

    @Override
    public void updateNotice() {
        cachedNotifyCount = NP.getInterceptCall() + NP.getInterceptSms();
    }
}
