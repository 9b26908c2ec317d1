/*
 * Shortcut item for the interception screen. Its notice flags and its launch intent depend on the
 * intercepted call and SMS counts from the notice provider.
 */
package com.talletia.heartyservice.main;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

public class InterceptShortCutItem extends ShortCutItem {
    private View notice1Bg;
    private View notice2Bg;
    private TextView notice1Count;
    private TextView notice2Count;

    private boolean clicked1;
    private boolean clicked2;

    @Override
    public boolean showNoticeCall() {
        return getNoticeProvider().getInterceptCall() > 0;
    }

    @Override
    public boolean showNoticeSms() {
        return getNoticeProvider().getInterceptSms() > 0;
    }

    @Override
    public void bindView(View v1, View v2, TextView tv1, TextView tv2) {
    }

    @Override
    public void updateNotice() {
    }

    @Override
    public Intent getActivityIntent() {
        Intent intent = new Intent(action);
        // Calls take precedence: with both counts above 0 the target is intercepted_phone, and
        // with neither, no target extra is added.
        if (getNoticeProvider().getInterceptCall() > 0) {
            intent.putExtra("target", "intercepted_phone");
        } else if (getNoticeProvider().getInterceptSms() > 0) {
            intent.putExtra("target", "intercepted_msg");
        }
        return intent;
    }
}
