package com.talletia.heartyservice.main;

import android.view.View;
import android.widget.TextView;

import com.talletia.heartyservice.R;

/**
 * Shortcut of the virus scanner whose badge is the count of viruses and malware found.
 */
public class VirusShortCutItem extends ShortCutItem {

    @Override
    public void bindView(View notice1Bg, View notice2Bg, TextView notice1Count, TextView notice2Count) {
        notice1Bg.setBackgroundResource(R.drawable.ic_reminder);
    }

    @Override
    public int getNoticeNum() {
        return getNoticeProvider().getAllVirusCount();
    }
}
