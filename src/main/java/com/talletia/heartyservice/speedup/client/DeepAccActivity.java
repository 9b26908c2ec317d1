/*
 * Shows the shortcut popup screen as a deep speed-up dialog by hiding the shortcut container and
 * settings title and replacing the title text.
 */
package com.talletia.heartyservice.speedup.client;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talletia.heartyservice.R;

public class DeepAccActivity extends ShortcutPopupActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These views are looked up after super.onCreate; if an id is absent from the content then
        // in place, findViewById returns null and the call throws.
        findViewById(R.id.shortcut_container).setVisibility(View.GONE);
        findViewById(R.id.title_setting).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.floater_title)).setText(R.string.deep_acc_name);
    }
}
