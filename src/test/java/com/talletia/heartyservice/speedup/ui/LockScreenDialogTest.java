package com.talletia.heartyservice.speedup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.speedup.SpeedupConstant;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class LockScreenDialogTest {

    @Test
    public void leftoverPromptShowsTheSizeAndAsksTheCleanServiceToClearIt() {
        Application app = RuntimeEnvironment.getApplication();
        AppFileInfo leftover = new AppFileInfo();
        leftover.path = "/sdcard/com.example.gone/cache";
        leftover.fileSize = 3L << 20;
        leftover.setCleantype(SpeedupConstant.TYPE_QUICK_JUNK_CLEAN);
        List<AppFileInfo> list = new ArrayList<AppFileInfo>();
        list.add(leftover);
        SpeedupSettingUtils.setLockScreenAppFileInfoList(list);
        LockScreenDialog.uninstall_pkgName = "com.example.gone";

        Robolectric.buildActivity(LockScreenDialog.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView text = (TextView) dialog.findViewById(R.id.text_content);
        assertTrue(text.getText().toString().contains(Formatter.formatFileSize(app, 3L << 20)));

        while (shadowOf(app).getNextStartedService() != null) {
            // services the app started on its own
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent clean = shadowOf(app).getNextStartedService();
        assertEquals("com.talletia.heartyservice.intent.action.startService.CLEAN_APP", clean.getAction());
        assertEquals(3, clean.getIntExtra("intent_type", 0));
    }
}
