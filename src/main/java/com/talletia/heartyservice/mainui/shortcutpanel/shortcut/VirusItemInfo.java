package com.talletia.heartyservice.mainui.shortcutpanel.shortcut;

/**
 * Shortcut whose badge counts the viruses the scans found.
 */
public class VirusItemInfo extends ItemInfo {

    @Override
    public void updateNotice() {
        cachedNotifyCount = NP.getVirusCount();
    }
}
