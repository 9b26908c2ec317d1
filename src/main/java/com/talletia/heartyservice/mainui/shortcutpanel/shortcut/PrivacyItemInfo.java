package com.talletia.heartyservice.mainui.shortcutpanel.shortcut;

import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;

/**
 * Shortcut whose badge counts the calls and messages that arrived in the privacy space.
 */
public class PrivacyItemInfo extends ItemInfo {

    @Override
    public void updateNotice() {
        cachedNotifyCount = StandardInterfaceUtils.getCallLogNumInPrivacy() + StandardInterfaceUtils.getMsgNumInPrivacy();
    }
}
