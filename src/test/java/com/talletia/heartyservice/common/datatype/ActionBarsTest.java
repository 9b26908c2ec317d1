package com.talletia.heartyservice.common.datatype;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;
import com.talletia.heartyservice.clear.ClearTrashUnionActivity;
import com.talletia.heartyservice.clear.ClearTrashUnionActivityTest;
import com.talletia.heartyservice.clear.ClearUtils;
import com.talletia.heartyservice.main.HeartServiceActivity;
import com.talletia.heartyservice.net.NetTrafficActivity;
import com.talletia.heartyservice.permission.PermissionHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;

/** The screens' action bars show their titles readably, and the screens laid out under the system bars start their lines below the bar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActionBarsTest {

    @Test
    public void titlesStandApartFromTheBarAndFirstLinesStartBelowIt() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ClearUtils.requestPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        AppsTestSupport.registerPrivacyService(3);
        ClearTrashUnionActivityTest.installSystemApp();
        for (String qualifiers : new String[] {"", "w360dp-h640dp-xhdpi"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            // the trash screen's callers name it by class; the others are opened by their actions
            readable(Robolectric.buildActivity(ClearTrashUnionActivity.class, new Intent(app, ClearTrashUnionActivity.class)).setup().get());
            readable(Robolectric.buildActivity(PermissionHost.class,
                    new Intent("com.talletia.heartyservice.intent.action.startActivity.PERMISSION_SCANNER")).setup().get());
            NetTrafficActivity usage = Robolectric.buildActivity(NetTrafficActivity.class,
                    new Intent("com.talletia.heartyservice.intent.action.startActivity.NET_SCANNER")).setup().get();
            below(readable(usage), usage.findViewById(R.id.single_carrier));
        }
        // a MiFavor 4 phone lays the launcher's cover out under the system bars as well
        ShadowSystemProperties.override("ro.build.MiFavor_version", "4.0");
        for (String qualifiers : new String[] {"", "w360dp-h640dp-xhdpi"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            Activity cover = Robolectric.buildActivity(HeartServiceActivity.class).setup().get();
            below(readable(cover), cover.findViewById(R.id.version_name));
        }
    }

    /** The screen's first line is shown below its bar. */
    private static void below(View bar, View first) {
        int[] barAt = new int[2];
        int[] at = new int[2];
        bar.getLocationInWindow(barAt);
        first.getLocationInWindow(at);
        assertTrue(at[1] + " " + barAt[1] + "+" + bar.getHeight(), first.isShown() && at[1] >= barAt[1] + bar.getHeight());
    }

    /** The bar's title is shown in a colour 4.5:1 apart from the bar as the window draws it there; returns the bar. */
    private static View readable(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Toolbar bar = decor.findViewById(Resources.getSystem().getIdentifier("action_bar", "id", "android"));
        TextView title = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView && ((TextView) bar.getChildAt(i)).getText().equals(bar.getTitle())) {
                title = (TextView) bar.getChildAt(i);
            }
        }
        assertTrue(title.isShown() && title.length() > 0);
        Bitmap drawn = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(drawn));
        int[] at = new int[2];
        title.getLocationInWindow(at);
        int color = title.getCurrentTextColor();
        int background = drawn.getPixel(at[0], at[1]);
        assertTrue(activity.getClass().getSimpleName() + " " + Integer.toHexString(color) + " on " + Integer.toHexString(background),
                ClearTrashUnionActivityTest.contrast(color, background) >= 4.5);
        return bar;
    }
}
