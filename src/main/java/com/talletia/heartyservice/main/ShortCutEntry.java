/*
 * A trampoline activity. It reads the action it was launched with, rewrites it into a target
 * action, starts that, and finishes at once. Normally the ".ALIAS" text is stripped. When
 * RetrieveUtil reports the retrieve feature in use, the retrieve alias is instead redirected to a
 * settings guide activity in another package, tagged with launcher value 3. The current theme type
 * and color are forwarded as extras.
 */
package com.talletia.heartyservice.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.RetrieveUtil;

/**
 * Forwards a shortcut alias action to the real activity.
 */
public class ShortCutEntry extends Activity {
    private static final String TAG = "ShortCutEntry";
    private static final int RETRIEVE_FROM_HEARTYSERVICE = 3;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent currentIntent = getIntent();
        String action = currentIntent.getAction();
        Intent intent = new Intent();

        if (RetrieveUtil.getRetrieveIsUsed(this) && "com.talletia.heartyservice.intent.action.startApk.RETRIEVE.ALIAS".equals(action)) {
            action = "com.talletia.RetrieveSetting.view.SettingGuideActivity";
            intent.putExtra("launcher",RETRIEVE_FROM_HEARTYSERVICE);
            intent.setPackage("com.talletia.retrieve");
        } else {
            // replace removes every occurrence of ".ALIAS", not only a trailing one; an action
            // without it passes through unchanged.
            action = action.replace(".ALIAS", "");
        }

        intent.setAction(action);

        intent.putExtra("themeType", ThemeUtils.getCurrentThemeType());
        intent.putExtra("themeColor", ThemeUtils.getCurrentThemeColor());

        // An action nothing resolves is swallowed, so the activity still reaches finish and leaves
        // no empty screen behind.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // no activity handles this action; just close
        }

        finish();
    }
}
