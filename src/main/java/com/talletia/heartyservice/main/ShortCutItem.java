package com.talletia.heartyservice.main;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talletia.heartyservice.indicator.NoticeProvider;

/**
 * Describes one shortcut entry whose identity is its action string: equality compares only the
 * action, and getActivityIntent turns that action into an Intent. The view-binding, notice-count
 * and notice-flag methods return empty defaults (nothing bound, zero, false) and updateNotice does
 * nothing, so a subclass has to supply real behavior; getNoticeProvider hands out whatever
 * NoticeProvider.getInstance() yields.
 */
public class ShortCutItem implements NoticeProvider.NotifyCallback {
    public int icon;
    public int logo;
    public int label;
    public String name = null;
    public String action;

    @Override
    public boolean equals(Object shortCut) {
        // Two items whose actions are both null count as equal, and a null argument fails the
        // instanceof test, so the method returns false.
        if (shortCut instanceof ShortCutItem && shortCut != null) {
            ShortCutItem item = (ShortCutItem) shortCut;
            if (action != null) {
                return action.equals(item.action);
            } else if (item.action == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return intent
     */
    public Intent getActivityIntent() {
        return (action == null ? null : new Intent(action));
    }
    
    public void bindView(View itemLayout, View itemContent,
            TextView itemLabel, TextView itemNoticeNum) {
    }

    public boolean isBlank() {
        return false;
    }

    public NoticeProvider getNoticeProvider() {
        return NoticeProvider.getInstance();
    }

    public int getNoticeNum() {
        return 0;
    }

    public boolean showNoticeCall() {
        return false;
    }

    public boolean showNoticeSms() {
        return false;
    }

    @Override
    public void updateNotice() {
    }
}
