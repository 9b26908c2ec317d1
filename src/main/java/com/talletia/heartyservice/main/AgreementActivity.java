/*
 * Shows the agreement text from a bundled asset in a WebView, and hides a loading label after a
 * fixed delay.
 */
package com.talletia.heartyservice.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.mifavor.widget.ActivityHTS;

public class AgreementActivity extends ActivityHTS {
    private Handler handler = new Handler();
    private TextView loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement_layout);
        loading = (TextView) findViewById(R.id.loading);
        // The 900 ms timer is not tied to the page's load events, so the label can disappear
        // before or after the page actually renders.
        handler.postDelayed(runnable, 900);
        WebView agreement_web = (WebView) findViewById(R.id.agreement_web);
        agreement_web.loadUrl("file:///android_asset/agreement.htm");
    }

    @Override
    public boolean changeStatusBar() {
        return false;
    }

    /**
     * This is posted from onCreate and touches loading, so it must run only after findViewById has
     * assigned that field.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            loading.setVisibility(View.GONE);
        }
    };

}
